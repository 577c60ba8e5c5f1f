/*
 * Drives the diary screens against the test server. The helpers add and sign a habit, read diaries
 * back through ApiSignDiaryList, and open EditDiaryActivity with an intent, type text and press
 * save. Each test then checks both what the screens show (toasts, titles, list rows, dialogs) and
 * what the server stored. It waits on isFinishing or on view states because saving and loading go
 * through asynchronous calls. The static imports from HabitJobsTest supply addHabit, sign, main,
 * text, waitToast and confirm, so the two test classes share their setup steps.
 */
package com.cytaro.silver;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cytaro.silver.acty.*;
import com.cytaro.silver.api.*;
import com.cytaro.silver.model.Habit;
import com.cytaro.silver.model.SignDiary;
import com.cytaro.silver.widget.DiaryGuideDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import static com.cytaro.silver.HabitJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DiaryJobsTest extends AppTestBase {
    static Habit signedHabit() throws Exception {
        // Aim 3 within a scope of 5. The sign that follows is what lets a diary be written today.
        Habit h = addHabit("早起", "3", "5");
        sign(h);
        return h;
    }

    static ArrayList<SignDiary> diaries(Habit h) throws Exception {
        // Unchecked cast of the reply object. Once every diary is deleted the list comes back
        // empty rather than null, as the last test asserts.
        return (ArrayList<SignDiary>) call(new ApiSignDiaryList(h.getHabitId())).object;
    }

    static EditDiaryActivity save(Intent intent, String content) throws Exception {
        // setup() takes the activity to resumed, so the content field exists before its text is
        // set. The save click is not awaited here, so each caller waits for the outcome it needs.
        final EditDiaryActivity edit = Robolectric.buildActivity(EditDiaryActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.content_edit)).setText(content);
        edit.findViewById(R.id.save).performClick();
        return edit;
    }

    @Test
    public void writeAndEditTodaysDiary() throws Exception {
        signUp("writer");
        Habit h = signedHabit();
        MainActivity main = main(true).get();
        // The HabitJobsTest qualifier is needed because the row inherited from AppTestBase hides
        // the statically imported one. The diary button is on the row of the signed habit.
        HabitJobsTest.row(main, 0).findViewById(R.id.diary_view).performClick();
        Intent intent = nextStarted(main);
        // The intent the list started carries the habit. It is kept so the editor can be opened
        // again for the same habit below.
        final EditDiaryActivity edit = save(intent, "六点起床");
        assertEquals("早起 | 打卡日记", text(edit, R.id.title));
        // The title is read right after the click, but the toast and the server content only once
        // the save has finished the activity.
        waitFor(edit::isFinishing);
        assertEquals("日记已保存", ShadowToast.getTextOfLatestToast());
        assertEquals("六点起床", diaries(h).get(0).getDiaryContent());

        // opened again the same day, it edits today's diary
        final EditDiaryActivity again = Robolectric.buildActivity(EditDiaryActivity.class, intent).setup().get();
        waitFor(() -> "六点起床".equals(text(again, R.id.content_edit)));
        ((EditText) again.findViewById(R.id.content_edit)).setText("五点起床");
        again.findViewById(R.id.save).performClick();
        waitFor(again::isFinishing);
        // A size of 1 shows that the second save replaced today's diary instead of adding another.
        assertEquals(1, diaries(h).size());
        assertEquals("五点起床", diaries(h).get(0).getDiaryContent());
    }

    @Test
    public void diaryRefusalsAndVipPicture() throws Exception {
        signUp("painter");
        Habit h = addHabit("早起", "3", "5");
        // Cleared so that no diary left in this static field reaches the new editor. The intent
        // carries only the habit id.
        Application.tempSignDiary = null;
        Intent intent = new Intent(Application.sContext, EditDiaryActivity.class).putExtra("habitId", h.getHabitId());
        // A single space counts as empty content. Its toast is read without any wait, so this
        // refusal comes before anything asynchronous.
        EditDiaryActivity edit = save(intent, " ");
        assertEquals("日记内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.content_edit)).setText("还没打卡");
        edit.findViewById(R.id.save).performClick();
        // The habit is not signed yet. This refusal arrives later than the empty-content one, so
        // it is awaited, and the editor stays open.
        waitToast("今天打卡后才能写日记");
        assertFalse(edit.isFinishing());

        // a picture is for VIP: others are shown the guide to VIP
        edit.findViewById(R.id.add_picture).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DiaryGuideDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.go).performClick();
        // The guide's go button starts the recharge screen with a rechargeFrom extra of 14. The
        // default of 0 passed here would show that the extra was missing.
        assertEquals(14, nextStarted(edit).getIntExtra("rechargeFrom", 0));

        // a VIP's picture from the album goes to the picture host and is saved with the diary
        sign(h);
        becomeVip();
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File album = edit.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        album.mkdirs();
        byte[] photo = {1, 2, 3, 4};
        // The four bytes are not a real image. The upload is judged only by the URL prefix stored
        // with the diary.
        Files.write(new File(album, "photo.jpg").toPath(), photo);
        edit.findViewById(R.id.add_picture).performClick();
        final View image = edit.findViewById(R.id.diary_image);
        // Save is pressed only after the image view has appeared, so that the chosen picture goes
        // into the diary.
        waitFor(() -> image.getVisibility() == View.VISIBLE);
        edit.findViewById(R.id.save).performClick();
        waitFor(edit::isFinishing);
        // The stored image URL must start with the habit.picDomain system property followed by
        // diary_.
        assertTrue(diaries(h).get(0).getDiaryImage().startsWith(System.getProperty("habit.picDomain") + "diary_"));
    }

    @Test
    public void diaryListFromTheDetail() throws Exception {
        signUp("reader");
        Habit h = signedHabit();
        // Added through the API with no picture, so the list has exactly one row when it loads.
        call(new ApiAddSignDiary(h.getHabitId(), "六点起床", null));
        final HabitDetailActivity detail = Robolectric.buildActivity(HabitDetailActivity.class,
                new Intent(Application.sContext, HabitDetailActivity.class).putExtra("habitId", h.getHabitId())).setup().get();
        // The detail loads the habit by the id in its intent. Its title is awaited so the diary
        // button has the habit's data to pass on.
        waitFor(() -> "早起".equals(text(detail, R.id.title)));
        detail.findViewById(R.id.diary).performClick();
        // The controller is kept so the list can later be paused and resumed, which is when it
        // reloads its rows.
        ActivityController<DiaryActivity> c = Robolectric.buildActivity(DiaryActivity.class, nextStarted(detail)).setup();
        final DiaryActivity list = c.get();
        final RecyclerView rv = list.findViewById(R.id.recycler);
        waitFor(() -> rv.getChildCount() == 1);
        assertEquals("早起 | 打卡日记", text(list, R.id.title));
        assertEquals("六点起床", text(rv.getChildAt(0), R.id.diary_content));
        assertEquals(View.GONE, list.findViewById(R.id.empty_view).getVisibility());
        list.findViewById(R.id.tip).performClick();
        // The tip dialog's texts are gathered from its decor view, and only their start is
        // compared.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith("打卡日记须知\n1.打卡成功后才可以添加日记"));

        // edit from the row; back on the list it shows the new text
        rv.getChildAt(0).findViewById(R.id.diary_edit).performClick();
        EditDiaryActivity edit = Robolectric.buildActivity(EditDiaryActivity.class, nextStarted(list)).setup().get();
        assertEquals("六点起床", text(edit, R.id.content_edit));
        ((EditText) edit.findViewById(R.id.content_edit)).setText("五点起床");
        edit.findViewById(R.id.save).performClick();
        waitFor(edit::isFinishing);
        // Pausing and resuming is how the list comes back to the foreground after the editor. The
        // row shows the new text only after this reload.
        c.pause().resume();
        waitFor(() -> "五点起床".equals(text(rv.getChildAt(0), R.id.diary_content)));

        rv.getChildAt(0).findViewById(R.id.diary_delete).performClick();
        // Presses the positive button of the latest alert dialog, here the delete confirmation.
        confirm();
        waitToast("删除成功");
        // Once no diary is left, the empty view turns visible.
        waitFor(() -> list.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertTrue(diaries(h).isEmpty());
    }
}
