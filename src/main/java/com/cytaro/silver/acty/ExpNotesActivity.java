/*
 * Shows a vertical list of records loaded from the "habit/getExpNotes" API. onCreate wires the
 * views and sends the first request, and pull-to-refresh sends the same request again. The Success
 * and Failed callbacks clear the loading indicators. Page-view analytics start in onResume and end
 * in onPause.
 */
package com.cytaro.silver.acty;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tendcloud.tenddata.TCAgent;
import com.cytaro.silver.Application;
import com.cytaro.silver.R;
import com.cytaro.silver.adapter.ExpNotesAdapter;
import com.cytaro.silver.api.ApiGetExpNotes;
import com.cytaro.silver.api.HttpRestClient;
import com.cytaro.silver.api.OnApiListener;
import com.cytaro.silver.util.ToastHelper;
import com.cytaro.silver.util.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class ExpNotesActivity extends Activity implements OnApiListener {

    private ExpNotesAdapter adapter;
    private RecyclerView recyclerView;
	private AVLoadingIndicatorView loadingView;
	private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_exp_notes);
        Util.setStatusBarColor(this);
        loadingView = findViewById(R.id.loading);
        swipeRefreshLayout = findViewById(R.id.recycler_refresh);

        // Pull-to-refresh sends the same request again, and the refresh indicator is cleared in
        // Success or Failed.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                getList();
            }});

        recyclerView = findViewById(R.id.recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ExpNotesAdapter(this);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only the first load shows the full-screen loading view; later refreshes rely on the
        // swipe indicator instead.
        getList();
        loadingView.show();
    }

    private void getList(){
        HttpRestClient.api(new ApiGetExpNotes(),this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the class simple name as the page key, so it pairs with the onPageEnd call in
        // onPause.
        TCAgent.onPageStart(this,this.getClass().getSimpleName());
    }

    @Override
    public void Success(String name, Object obj) {
        // Results for any other request name are ignored, so neither indicator is cleared for
        // them.
        if(name.equals("habit/getExpNotes")){
			swipeRefreshLayout.setRefreshing(false);
			// This is a raw cast, so a result that is not an ArrayList throws ClassCastException
			// here.
			ArrayList expNotes = (ArrayList) obj;
            loadingView.hide();
			adapter.addList(expNotes);
        }
    }

    @Override
    public void Failed(String name, String msg) {
        // Any failure, whatever its request name, hides both indicators and shows the server
        // message as a toast.
        loadingView.hide();
		swipeRefreshLayout.setRefreshing(false);
        ToastHelper.show(this,msg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this,this.getClass().getSimpleName());
    }
}
