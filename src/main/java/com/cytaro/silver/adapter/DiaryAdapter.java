/*
 * Shows one habit's diaries in a RecyclerView. addList replaces the rows. onBindViewHolder fills a
 * cached holder and tags its image, edit and delete views with that row's SignDiary, and the click
 * listeners made once in onCreateViewHolder read that tag. A picture tap opens PictureViewActivity
 * with the image URL. An edit hands the diary over through the static Application.tempSignDiary
 * plus habit id and name extras. A confirmed delete sends ApiDeleteSignDiary, whose reply goes to
 * the listener given at construction. The adapter never removes a row itself, so the new list must
 * come back through addList.
 */
package com.cytaro.silver.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.necer.ndialog.NDialog;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;
import com.cytaro.silver.Application;
import com.cytaro.silver.R;
import com.cytaro.silver.acty.EditDiaryActivity;
import com.cytaro.silver.acty.PictureViewActivity;
import com.cytaro.silver.api.ApiDeleteSignDiary;
import com.cytaro.silver.api.HttpRestClient;
import com.cytaro.silver.api.OnApiListener;
import com.cytaro.silver.model.SignDiary;
import com.cytaro.silver.widget.FontTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Diary rows of one habit; a delete goes to the api listener, an edit opens EditDiaryActivity.
 */
public class DiaryAdapter extends RecyclerView.Adapter<DiaryAdapter.ViewHolder> {
    private Context context;
    /**
     * Passed only to EditDiaryActivity as the habitName extra; the rows never show it.
     */
    private String habitName;
    /**
     * Receives the delete request's result; the adapter uses it for nothing else.
     */
    private OnApiListener apiListener;
    /**
     * Stays null until the first non-null addList, and getItemCount counts that as zero rows.
     */
    private ArrayList<SignDiary> list;
    /**
     * Formats each row's time to the minute in 24-hour form, using the device's default locale and
     * time zone.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public DiaryAdapter(Context context, String habitName, OnApiListener apiListener) {
        this.context = context;
        this.habitName = habitName;
        this.apiListener = apiListener;
    }

    /**
     * Replaces all rows rather than appending to them. A null list is ignored and keeps the
     * current rows, while an empty one clears them. The elements are copied into this adapter's
     * own list, so later adds or removes on tempList do not reach it.
     */
    public void addList(ArrayList<SignDiary> tempList) {
        if (tempList == null) {
            return;
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        list.clear();
        list.addAll(tempList);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_diary, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.time = view.findViewById(R.id.diary_time);
        holder.content = view.findViewById(R.id.diary_content);
        holder.image = view.findViewById(R.id.diary_image);
        holder.edit = view.findViewById(R.id.diary_edit);
        holder.delete = view.findViewById(R.id.diary_delete);

        // Listeners are attached once per holder and find their diary through the view tag, so a
        // recycled holder always acts on the row it was last bound to.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignDiary diary = (SignDiary) v.getTag();
                Intent intent = new Intent(context, PictureViewActivity.class);
                intent.putExtra("url", diary.getDiaryImage());
                context.startActivity(intent);
            }
        });

        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignDiary diary = (SignDiary) v.getTag();
                TCAgent.onEvent(context, "Diary_日记列表  编辑日记");
                // The diary itself is left in this static field instead of the intent; only the
                // habit id and name travel as extras.
                Application.tempSignDiary = diary;
                Intent intent = new Intent(context, EditDiaryActivity.class);
                intent.putExtra("habitId", diary.getHabitId());
                intent.putExtra("habitName", habitName);
                context.startActivity(intent);
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declared final so the dialog's confirm listener, which runs later, can capture
                // it.
                final SignDiary diary = (SignDiary) v.getTag();
                new NDialog(context).setTitle("删除日记").setTitleColor(Color.parseColor("#0d6557")).setTitleSize(16)
                        .setMessage("删除后无法恢复，确定删除这篇日记吗？").setMessageSize(15).setMessageColor(Color.parseColor("#3b3b3b"))
                        .setPositiveButtonText("删除").setPositiveTextColor(Color.parseColor("#177c6c"))
                        .setNegativeButtonText("取消").setNegativeTextColor(Color.parseColor("#239381"))
                        .setCancleable(true)
                        .setOnConfirmListener(new NDialog.OnConfirmListener() {
                            @Override
                            public void onClick(int which) {
                                // Only which == 1 sends the delete request; any other value sends
                                // nothing.
                                if (which == 1) {
                                    TCAgent.onEvent(context, "Diary_日记列表  删除日记");
                                    HttpRestClient.api(new ApiDeleteSignDiary(diary.getDiaryId()), apiListener);
                                }
                            }
                        }).create(100).show();
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        SignDiary diary = list.get(i);
        holder.time.setText(simpleDateFormat.format(diary.getTime()));
        holder.content.setText(diary.getDiaryContent());
        // A null or empty image URL hides the picture. The else branch must set VISIBLE again
        // because a recycled holder may have been hidden for an earlier row.
        if (TextUtils.isEmpty(diary.getDiaryImage())) {
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            Picasso.get().load(diary.getDiaryImage()).into(holder.image);
        }
        // Tags are set on every bind so the listeners created in onCreateViewHolder see this row's
        // diary.
        holder.image.setTag(diary);
        holder.edit.setTag(diary);
        holder.delete.setTag(diary);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Its view fields are filled by onCreateViewHolder, not by the constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        FontTextView time, content;
        ImageView image;
        View edit, delete;

        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
