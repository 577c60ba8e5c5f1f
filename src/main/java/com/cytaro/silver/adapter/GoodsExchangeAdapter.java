/*
 * Lists goods exchange records, one cell per GoodsExchange showing the ids, prize name, sunshine
 * cost, exchange time, and the recipient's contact details and description. addList replaces the
 * held list and redraws every row. onCreateViewHolder finds each text view once per cell, and
 * onBindViewHolder writes prefixed text into them. The item count stays zero until a non-null list
 * has been supplied.
 */
package com.cytaro.silver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cytaro.silver.R;
import com.cytaro.silver.model.GoodsExchange;
import com.cytaro.silver.util.LogHelper;
import com.cytaro.silver.widget.FontTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class GoodsExchangeAdapter extends RecyclerView.Adapter<GoodsExchangeAdapter.ViewHolder> {
    private Context context;
    private ArrayList<GoodsExchange> list;
    /**
     * This pattern has two spaces between the date and the time; one shared formatter serves every
     * bind.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");

    public GoodsExchangeAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null input is ignored and keeps the previous rows. Otherwise the old contents are cleared
     * before the new ones are added, so repeated calls replace rows instead of piling up
     * duplicates.
     */
    public void addList(ArrayList<GoodsExchange> tempList) {
        if (tempList == null) {
            return;
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        list.clear();
        list.addAll(tempList);
        notifyDataSetChanged();
        LogHelper.i(getClass(), "GoodsExchangeList size = " + list.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot set to false leaves it to the RecyclerView to add the cell
        // to its parent, while the parent's layout parameters still apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_goods_exchange, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        viewHolder.clickView = view.findViewById(R.id.cell_layout);
        viewHolder.goodsId = view.findViewById(R.id.goods_id);
        viewHolder.goodsName = view.findViewById(R.id.goods_name);
        viewHolder.goodsExp = view.findViewById(R.id.goods_exp);
        viewHolder.goodsExTime = view.findViewById(R.id.goods_ex_time);
        viewHolder.goodsPersonName = view.findViewById(R.id.goods_person_name);
        viewHolder.goodsPersonPhone = view.findViewById(R.id.goods_person_phone);
        viewHolder.goodsPersonMail = view.findViewById(R.id.goods_person_mail);
        viewHolder.goodsPersonAddress = view.findViewById(R.id.goods_person_address);
        viewHolder.exchangeDescription = view.findViewById(R.id.exchange_description);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        GoodsExchange goodsExchange = list.get(i);
        // Combines both ids into one tag line, so user 12 and goods 7 give "ID12/GOODS7".
        viewHolder.goodsId.setText("ID" + goodsExchange.getUserId() + "/GOODS" + goodsExchange.getGoodsId());
        viewHolder.goodsName.setText("兑换奖品：" + goodsExchange.getGoodsName());
        viewHolder.goodsExp.setText("消耗阳光：" + goodsExchange.getExchangePrice());
        viewHolder.goodsExTime.setText("兑换时间：" + simpleDateFormat.format(goodsExchange.getExchangeTime()));
        viewHolder.goodsPersonName.setText("收货人：" + goodsExchange.getPersonName());
        viewHolder.goodsPersonPhone.setText("手机号：" + goodsExchange.getPersonPhone());
        viewHolder.goodsPersonMail.setText("邮箱：" + goodsExchange.getPersonMail());
        viewHolder.goodsPersonAddress.setText("收货地址：" + goodsExchange.getPersonAddress());
        // Concatenating with an empty string turns the description value into text before it is
        // set.
        viewHolder.exchangeDescription.setText("" + goodsExchange.getExchangeDescription());

    }

    @Override
    public int getItemCount() {
        // With no list supplied yet, the count is zero instead of failing on a null list.
        return list == null ? 0 : list.size();
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        View clickView;
        FontTextView goodsId;
        FontTextView goodsName;
        FontTextView goodsExp;
        FontTextView goodsExTime;
        FontTextView goodsPersonName;
        FontTextView goodsPersonPhone;
        FontTextView goodsPersonMail;
        FontTextView goodsPersonAddress;
        FontTextView exchangeDescription;

        ViewHolder(View itemView) {
            super(itemView);
        }
    }

}
