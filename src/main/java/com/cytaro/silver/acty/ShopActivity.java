/*
 * Shows the shop's goods list and runs its turntable lottery. onCreate wires a vertical
 * RecyclerView to GoodsListAdapter and sends two requests, one for the goods list and one for used
 * exp. The answers come back through Success or Failed, which are keyed on the api path string,
 * and are pushed into the adapter. A lottery tap sends one turntable request, guarded by
 * isLotterying; the returned id starts the adapter's lottery. When it ends, showResult clears the
 * guard, fetches used exp again and shows the result dialog.
 */
package com.cytaro.silver.acty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tendcloud.tenddata.TCAgent;
import com.cytaro.silver.Application;
import com.cytaro.silver.R;
import com.cytaro.silver.adapter.GoodsListAdapter;
import com.cytaro.silver.api.ApiExpTurntable;
import com.cytaro.silver.api.ApiGetUsedExp;
import com.cytaro.silver.api.ApiGoodsList;
import com.cytaro.silver.api.HttpRestClient;
import com.cytaro.silver.api.OnApiListener;
import com.cytaro.silver.model.UsedExp;
import com.cytaro.silver.util.ToastHelper;
import com.cytaro.silver.util.Util;
import com.cytaro.silver.widget.LotteryDialog;
import com.cytaro.silver.widget.LotteryView;

import java.util.ArrayList;

public class ShopActivity extends Activity implements OnApiListener{

    private RecyclerView recyclerView;
    private GoodsListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_shop);
        Util.setStatusBarColor(this);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        swipeRefreshLayout = findViewById(R.id.recycler_refresh);
        // A pull repeats both requests. Success and Failed stop the spinner on whichever answer
        // arrives first, so it can stop before the second answer lands.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getList();
                getUsedExp();
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = findViewById(R.id.recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new GoodsListAdapter(this, this, new LotteryView.OnLotteryListener() {
            @Override
            public void getResult() {
                // A tap while a spin is pending sends nothing, so only one turntable request is
                // ever in flight.
                if(!isLotterying) {
                    isLotterying = true;
                    TCAgent.onEvent(ShopActivity.this, "Shop_阳光小店  点击阳光抽奖");
                    HttpRestClient.api(new ApiExpTurntable(), ShopActivity.this);
                }
            }

            @Override
            public void showResult(String message) {
                // The guard is cleared only here or on a failed turntable request, so a new spin
                // cannot start while the current result is still being shown.
                isLotterying = false;
                TCAgent.onEvent(ShopActivity.this, "Shop_阳光小店  阳光抽奖结果：" + message);
                // Used exp is fetched again so the adapter shows the figure as it stands after the
                // spin.
                getUsedExp();
                LotteryDialog lotteryDialog = new LotteryDialog(ShopActivity.this, message);
                lotteryDialog.show();
            }
        });
        recyclerView.setAdapter(adapter);

        findViewById(R.id.exchange_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(ShopActivity.this, "Shop_阳光小店  兑换记录");
                Intent intent = new Intent(ShopActivity.this, GoodsExListActivity.class);
                startActivity(intent);
            }
        });
        // The first load uses the same two requests as pull-to-refresh.
        getList();
        getUsedExp();
    }

    /**
     * True from the moment a turntable request is sent until showResult runs or that request
     * fails.
     */
    private boolean isLotterying;

    private void getList(){
        HttpRestClient.api(new ApiGoodsList(), this);
    }

    private void getUsedExp(){
        HttpRestClient.api(new ApiGetUsedExp(), this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause under the same simple class name, so the analytics page
        // spans the time the screen is in front.
        TCAgent.onPageStart(this, this.getClass().getSimpleName());
    }

    @Override
    public void Success(String api, Object object) {
        // Every answer stops the refresh spinner, including the turntable answer that a pull never
        // asks for.
        swipeRefreshLayout.setRefreshing(false);
        // The type of object depends on the path: an ArrayList for the goods list, an Integer for
        // the turntable and a UsedExp for used exp. Paths not listed here are ignored.
        if(api.equals("habit/getGoodsList")){
            ArrayList list = (ArrayList)object;
            adapter.addList(list);
        }else if(api.equals("habit/expTurntable")){
            // The cast unboxes the Integer, so a null result would throw NullPointerException
            // here.
            int id = (int)object;
            adapter.startLottery(id);
        }else if(api.equals("habit/getUsedExp")){
            UsedExp usedExp = (UsedExp) object;
            adapter.setUsedExp(usedExp);
        }
    }

    @Override
    public void Failed(String api, String message) {
        swipeRefreshLayout.setRefreshing(false);
        ToastHelper.show(this, message);
        // Only a failed turntable request releases the guard; a failed list or exp request leaves
        // a pending spin as it is.
        if(api.equals("habit/expTurntable")){
            isLotterying = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, this.getClass().getSimpleName());
    }

}
