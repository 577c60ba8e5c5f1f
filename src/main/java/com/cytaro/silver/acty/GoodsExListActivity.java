/*
 * Shows a vertical list of exchangeable goods loaded from the server. onCreate builds the views
 * and requests the list once, and a pull-to-refresh gesture requests it again. Both requests
 * report back to this activity through Success and Failed, which stop the refresh spinner and then
 * either pass the received list to the adapter or show the error text as a toast. Page start and
 * end are reported to the TCAgent analytics agent on resume and pause.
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
import com.cytaro.silver.adapter.GoodsExchangeAdapter;
import com.cytaro.silver.api.ApiGoodsExchangeList;
import com.cytaro.silver.api.HttpRestClient;
import com.cytaro.silver.api.OnApiListener;
import com.cytaro.silver.util.ToastHelper;
import com.cytaro.silver.util.Util;

import java.util.ArrayList;

public class GoodsExListActivity extends Activity implements OnApiListener{

    private GoodsExchangeAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_goods_ex_list);

        Util.setStatusBarColor(this);

        swipeRefreshLayout = findViewById(R.id.recycler_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList();
            }
        });

        recyclerView = findViewById(R.id.recycler);
        final LinearLayoutManager layoutManager =  new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GoodsExchangeAdapter(this);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getList();
    }

    private void getList(){
        // The activity is its own listener, so the result comes back in Success or Failed, tagged
        // with the API's URL string.
        HttpRestClient.api(new ApiGoodsExchangeList(),this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this,getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this,getClass().getSimpleName());
    }

    @Override
    public void Success(String apiUrl, Object obj) {
        // The spinner is cleared for every successful call, before the URL check, so it also stops
        // for responses this screen does not render.
        swipeRefreshLayout.setRefreshing(false);
        if(apiUrl.equals("habit/getGoodsExchangeList")){
            // The payload is cast without a check, because only the goods-exchange URL is expected
            // to carry an ArrayList.
            ArrayList list = (ArrayList)obj;
            adapter.addList(list);

        }
    }

    @Override
    public void Failed(String apiUrl, String msg) {
        swipeRefreshLayout.setRefreshing(false);
        ToastHelper.show(this,msg);
    }
}
