/*
 * Screen for creating a habit. The icon list is read once from assets and feeds two views: the
 * recommended grid, whose taps fill both name and icon, and the horizontal icon row, whose taps
 * only change the icon. The first entry is preselected. Saving validates the three fields,
 * disables the button and posts ApiAddHabit. The reply arrives in Success or Failed: success marks
 * the habit list for refresh and then leaves or shows the deposit guide, while failure re-enables
 * the button.
 */
package com.cytaro.silver.acty;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;
import com.cytaro.silver.Application;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.R;
import com.cytaro.silver.adapter.HabitIconSelectAdapter;
import com.cytaro.silver.adapter.RecommendHabitGridAdapter;
import com.cytaro.silver.api.ApiAddHabit;
import com.cytaro.silver.api.HttpRestClient;
import com.cytaro.silver.api.OnApiListener;
import com.cytaro.silver.model.Habit;
import com.cytaro.silver.model.HabitIcon;
import com.cytaro.silver.util.ToastHelper;
import com.cytaro.silver.util.Util;
import com.cytaro.silver.widget.DepositGuideDialog;
import com.cytaro.silver.widget.FontButton;
import com.cytaro.silver.widget.FontEdit;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddHabitActivity extends Activity implements OnApiListener {

    private ImageView habitIcon;
    private FontEdit nameEdit, aimEdit, scopeEdit;
    private FontButton addBtn;
    /**
     * Sent as the habit's icon; it stays empty when the asset list is empty, since nothing then
     * calls selectIcon.
     */
    private String iconUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_add_habit);
        Util.setStatusBarColor(this, R.color.dark);

        habitIcon = findViewById(R.id.habit_icon);
        nameEdit = findViewById(R.id.name_edit);
        aimEdit = findViewById(R.id.aim_edit);
        scopeEdit = findViewById(R.id.scope_edit);
        addBtn = findViewById(R.id.add);

        // Read synchronously on the main thread before the lists are filled; an empty list means
        // nothing is preselected.
        ArrayList<HabitIcon> icons = loadHabitIcons(this);
        if (icons.size() > 0) {
            selectIcon(icons.get(0).getIconUrl());
        }

        RecyclerView recommendView = findViewById(R.id.recommend_recycler);
        recommendView.setLayoutManager(new GridLayoutManager(this, 4));
        RecommendHabitGridAdapter recommendAdapter = new RecommendHabitGridAdapter(this);
        recommendAdapter.setOnRecommendHabitListener(new RecommendHabitGridAdapter.OnRecommendHabitListener() {
            @Override
            public void onClick(HabitIcon info) {
                TCAgent.onEvent(AddHabitActivity.this, "AddHabit_添加目标  推荐目标");
                // A recommendation overwrites whatever name was typed, and replaces the icon too.
                nameEdit.setText(info.getIconDescribe());
                selectIcon(info.getIconUrl());
            }
        });
        recommendView.setAdapter(recommendAdapter);
        recommendAdapter.addList(icons);

        RecyclerView iconView = findViewById(R.id.icon_recycler);
        iconView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        HabitIconSelectAdapter iconAdapter = new HabitIconSelectAdapter(this);
        iconAdapter.setOnHabitIconListener(new HabitIconSelectAdapter.OnHabitIconListener() {
            @Override
            public void onClick(HabitIcon hi) {
                selectIcon(hi.getIconUrl());
            }
        });
        iconView.setAdapter(iconAdapter);
        iconAdapter.addList(icons);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addHabit();
            }
        });
    }

    /**
     * The recommended habits and the selectable icons, both read from assets/habit_icons.json.
     */
    public static ArrayList<HabitIcon> loadHabitIcons(Context context) {
        // Reads the whole asset in 1 KB chunks and decodes it as UTF-8. It expects a JSON array of
        // objects with the string keys iconDescribe and iconUrl. Any failure, such as a missing
        // file, bad JSON or a missing key, is only printed, and the entries parsed before it are
        // returned. The result may be partial or empty but is never null.
        ArrayList<HabitIcon> list = new ArrayList<>();
        try {
            InputStream in = context.getAssets().open("habit_icons.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            JSONArray array = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.getJSONObject(i);
                HabitIcon hi = new HabitIcon();
                hi.setIconDescribe(jo.getString("iconDescribe"));
                hi.setIconUrl(jo.getString("iconUrl"));
                list.add(hi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    private void selectIcon(String url) {
        iconUrl = url;
        // The default picture shows while loading and after a failed load. iconUrl is set before
        // the load, so it holds the choice even if the picture fails.
        Picasso.get().load(url).placeholder(R.mipmap.icon_add_default).error(R.mipmap.icon_add_default).into(habitIcon);
    }

    private void addHabit() {
        String name = nameEdit.getText().toString().trim();
        String aim = aimEdit.getText().toString().trim();
        String scope = scopeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastHelper.show(this, "请输入目标名称");
            return;
        }
        // Checks run in order and stop at the first failure. With aim 21 and scope 30 all of them
        // pass; aim 0 fails here, and aim 40 with scope 30 fails the next check.
        if (TextUtils.isEmpty(aim) || TextUtils.isEmpty(scope) || Integer.parseInt(aim) < 1) {
            ToastHelper.show(this, "请输入打卡天数");
            return;
        }
        if (Integer.parseInt(aim) > Integer.parseInt(scope)) {
            ToastHelper.show(this, "目标天数不能多于计划天数");
            return;
        }
        TCAgent.onEvent(this, "AddHabit_添加目标  添加");
        // Disabled so a second tap cannot post the habit twice. Failed turns it back on, while
        // success leaves it off as the screen closes or the guide shows.
        addBtn.setEnabled(false);
        HttpRestClient.api(new ApiAddHabit(this, name, iconUrl, aim, scope), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same simple class name, so each visit is
        // reported as one page.
        TCAgent.onPageStart(this, this.getClass().getSimpleName());
    }

    @Override
    public void Success(String apiName, Object data) {
        if (apiName.equals("habit/add")) {
            ToastHelper.show(this, "添加成功");
            Application.tempNeedRefreshList = true;
            // The guide appears only when the stored depositAfterAdd flag is true; it reads false
            // when unset.
            if (HabitSharedPre.instance().getBoolean("depositAfterAdd")) {
                // The guide finishes this screen when it closes.
                Application.tempDepositHabit = (Habit) data;
                new DepositGuideDialog(this).show();
            } else {
                finish();
            }
        }
    }

    @Override
    public void Failed(String apiName, String msg) {
        addBtn.setEnabled(true);
        ToastHelper.show(this, msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, this.getClass().getSimpleName());
    }
}
