/*
 * Shows one reward item and lets the user exchange it for points. The item is read from the static
 * Application.tempGoods, and the screen closes at once if that is null. The exchange button checks
 * stock, opens a GoodsExchangeDialog to collect contact details, then sends ApiExchangeGoods while
 * the button shows a spinner. On success the screen opens GoodsExListActivity and finishes; on
 * failure the button returns to its normal state.
 */
package com.cytaro.silver.acty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;
import com.cytaro.silver.Application;
import com.cytaro.silver.R;
import com.cytaro.silver.api.ApiExchangeGoods;
import com.cytaro.silver.api.HttpRestClient;
import com.cytaro.silver.api.OnApiListener;
import com.cytaro.silver.model.Goods;
import com.cytaro.silver.util.ToastHelper;
import com.cytaro.silver.util.Util;
import com.cytaro.silver.widget.FontTextView;
import com.cytaro.silver.widget.GoodsExchangeDialog;
import com.cytaro.silver.widget.loadingButton.CircularProgressButton;

public class GoodsDetailActivity extends Activity  implements OnApiListener {

    private Goods goods;
    private FontTextView title;

    private ImageView goodsImage;
    private FontTextView goodsName;
    private FontTextView goodsRmb;
    private FontTextView goodsExp;
    private FontTextView beenSale;
    private FontTextView inventory;
    private FontTextView goodsDescription;
    private FontTextView exchangeDescription;

    private GoodsExchangeDialog goodsExchangeDialog;

    private CircularProgressButton exchangeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_goods_detail);
        Util.setStatusBarColor(this);
        // The item comes through a static field rather than the intent, so the caller must set it
        // before starting this activity.
        goods = Application.tempGoods;
        if(goods == null){
            finish();
            // Returning here keeps the view setup below from dereferencing a null item.
            return;
        }
        title = findViewById(R.id.title);
        goodsImage = findViewById(R.id.goods_image);
        goodsName = findViewById(R.id.goods_name);
        goodsRmb = findViewById(R.id.goods_rmb);
        goodsExp = findViewById(R.id.goods_exp);
        beenSale = findViewById(R.id.been_sale);
        inventory = findViewById(R.id.inventory);
        goodsDescription = findViewById(R.id.goods_description);
        exchangeDescription = findViewById(R.id.exchange_description);
        exchangeBtn = findViewById(R.id.exchange);

        // The image is loaded only when a detail picture URL is present; otherwise the view keeps
        // its layout default.
        if(!TextUtils.isEmpty(goods.getDetailPic())) Picasso.get().load(goods.getDetailPic()).into(goodsImage);
        title.setText(goods.getGoodsName());
        goodsName.setText(goods.getGoodsName());
        goodsRmb.setText("¥" + goods.getRmbPrice());
        // Adds the strike-through flag to the existing paint flags, so the RMB price shows crossed
        // out next to the points price.
        goodsRmb.getPaint().setFlags(goodsRmb.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        goodsExp.setText("阳光免费兑换：" + goods.getExpPrice());
        beenSale.setText("已兑换数量：" + goods.getBeenSale());
        inventory.setText("剩余数量：" + goods.getInventory());
        goodsDescription.setText("奖品介绍：" + goods.getGoodsDescription());
        exchangeDescription.setText("兑换说明：" + goods.getExchangeDescription());
        exchangeBtn.setText(goods.getExpPrice()+"阳光免费兑换");
        exchangeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stock check uses the count loaded with this item, which this screen never
                // refreshes.
                if(goods.getInventory() <= 0){
                    ToastHelper.show(GoodsDetailActivity.this,"库存暂时不足");
                    return;
                }
                // A new dialog is built only when none is showing, so repeated taps cannot stack
                // dialogs; each new dialog starts with empty fields.
                if(goodsExchangeDialog == null || !goodsExchangeDialog.isShowing()){
                    goodsExchangeDialog = new GoodsExchangeDialog(GoodsDetailActivity.this, goods, new GoodsExchangeDialog.OnExchangeListener(){
                        @Override
                        public void onExchange(int type,String realName,String mobile,String email,String address) {
                            // Indeterminate mode with progress 1 turns the button into a spinner
                            // until Success or Failed resets it to 0.
                            exchangeBtn.setIndeterminateProgressMode(true);
                            exchangeBtn.setProgress(1);
                            // Sends the item id together with the contact details the user entered
                            // in the dialog.
                            HttpRestClient.api(new ApiExchangeGoods(goods.getGoodsId(),realName,mobile,email,address),GoodsDetailActivity.this);
                        }
                    });
                    goodsExchangeDialog.show();
                }
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this,this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this,this.getClass().getSimpleName());
    }

    @Override
    public void Success(String name, Object obj) {
        if (name.equals("habit/exchangeGoods")) {
            ToastHelper.show(GoodsDetailActivity.this,"兑换成功");
            exchangeBtn.setIndeterminateProgressMode(false);
            exchangeBtn.setProgress(0);
            // A successful exchange opens the exchange list and closes this screen, so going back
            // does not return to this item.
            startActivity(new Intent(GoodsDetailActivity.this,GoodsExListActivity.class));
            finish();
        }
    }

    @Override
    public void Failed(String name, String msg) {
        // Every failure shows its message, but only a failed exchange resets the button.
        ToastHelper.show(GoodsDetailActivity.this,msg);
        if(name.equals("habit/exchangeGoods")){
            exchangeBtn.setIndeterminateProgressMode(false);
            exchangeBtn.setProgress(0);
        }
    }
}
