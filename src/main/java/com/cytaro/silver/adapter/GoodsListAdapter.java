/*
 * Drives the shop screen. Position 0 is an info cell with the user's sunshine totals, position 1
 * holds a lottery view, and each later position shows one Goods. getItemViewType fixes this layout
 * by position, onCreateViewHolder inflates the matching cell, and onBindViewHolder shifts goods
 * positions down by two. The adapter keeps the lottery view it created so that startLottery can
 * reach it. setUsedExp feeds the info cell and addList feeds the goods cells, each forcing a full
 * redraw. Tapping a goods cell hands that item to GoodsDetailActivity through
 * Application.tempGoods.
 */
package com.cytaro.silver.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;
import com.cytaro.silver.Application;
import com.cytaro.silver.R;
import com.cytaro.silver.acty.GoodsDetailActivity;
import com.cytaro.silver.api.OnApiListener;
import com.cytaro.silver.model.Goods;
import com.cytaro.silver.model.UsedExp;
import com.cytaro.silver.util.LogHelper;
import com.cytaro.silver.widget.FontTextView;
import com.cytaro.silver.widget.LotteryView;

import java.util.ArrayList;

public class GoodsListAdapter extends RecyclerView.Adapter<GoodsListAdapter.ViewHolder> {
    private final static int ITEM_TYPE_INFO = 0;
    private final static int ITEM_TYPE_LOTTERY = 1;
    private final static int ITEM_TYPE_GOODS = 2;
    private Context context;
    private ArrayList<Goods> list;
    private UsedExp usedExp;
    private OnApiListener apiListener;
    /**
     * Filled when a lottery cell is inflated and pointing at the most recently created one; it
     * stays null until then.
     */
    private LotteryView lotteryView;
    private LotteryView.OnLotteryListener lotteryListener;

    public GoodsListAdapter(Context context, OnApiListener apiListener,LotteryView.OnLotteryListener lotteryListener) {
        this.context = context;
        this.apiListener = apiListener;
        this.lotteryListener = lotteryListener;
    }

    public void addList(ArrayList<Goods> tempList) {
        if (tempList == null) {
            return;
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        list.clear();
        list.addAll(tempList);
        notifyDataSetChanged();
        LogHelper.i(getClass(), "addGoodsList size = " + list.size());
    }

    /**
     * Forwards the category to the lottery cell; if that cell has not been created yet, the call
     * does nothing.
     */
    public void startLottery(int category) {
        if (lotteryView != null) {
            lotteryView.startLottery(category);
        }
    }

    /**
     * Null is accepted and blanks the info text on the next bind.
     */
    public void setUsedExp(UsedExp usedExp) {
        this.usedExp = usedExp;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = null;

        if (viewType == ITEM_TYPE_INFO) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_shop_info, parent, false);
            viewHolder = new ViewHolder(view);
            viewHolder.infoText = view.findViewById(R.id.info_text);
        } else if (viewType == ITEM_TYPE_LOTTERY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_shop_lottery, parent, false);
            viewHolder = new ViewHolder(view);
            viewHolder.lotteryView = view.findViewById(R.id.lotteryView);
            // Keeping this reference is what lets startLottery reach a view that exists only
            // inside the RecyclerView.
            lotteryView = viewHolder.lotteryView; //动态加载的view,得到唯一实例的lotteryView;
            viewHolder.lotteryView.setOnLotteryListener(lotteryListener);
        } else if (viewType == ITEM_TYPE_GOODS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_shop_goods, parent, false);
            viewHolder = new ViewHolder(view);
            viewHolder.cellView = view.findViewById(R.id.cell_layout);
            viewHolder.goodsImage = view.findViewById(R.id.goods_image);
            viewHolder.line1Text = view.findViewById(R.id.line_1);
            viewHolder.line2Text = view.findViewById(R.id.line_2);
            viewHolder.line3Text = view.findViewById(R.id.line_3);

            // The listener is attached once per created cell and reads the goods from the view's
            // tag, which every bind refreshes. A recycled cell therefore opens the item it
            // currently shows, and the null check covers a tap before any bind.
            viewHolder.cellView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getTag() == null) return;
                    Goods goods = (Goods) view.getTag();
                    // The detail screen gets the chosen item through this static field rather than
                    // through the Intent. An analytics event naming the goods is sent before the
                    // screen starts.
                    Application.tempGoods = goods;
                    TCAgent.onEvent(context, "Shop_阳光小店  商品详情 "+goods.getGoodsName());
                    Intent intent = new Intent(context, GoodsDetailActivity.class);
                    context.startActivity(intent);

                }
            });
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final int type = getItemViewType(i);
        if (type == ITEM_TYPE_INFO) {
            if (usedExp != null) {
                // Available sunshine is the total minus the used amount, so 120 total with 45 used
                // shows 75 available.
                viewHolder.infoText.setText("总阳光：" + usedExp.getExp() + "       "
                        + "剩余可用阳光：" + (usedExp.getExp() - usedExp.getUsedExp()) + "\n"
                        + "每次抽奖消耗15阳光");
            } else {
                viewHolder.infoText.setText("");
            }
        } else if (type == ITEM_TYPE_LOTTERY) {

        } else if (type == ITEM_TYPE_GOODS) {
            // The first two positions belong to the info and lottery cells, so position 2 maps to
            // list index 0 and position 5 to index 3.
            Goods goods = list.get(i - 2);
            viewHolder.cellView.setTag(goods);
            // An empty image URL skips loading and empties the image, so a reused cell does not
            // show another goods' picture.
            if (!TextUtils.isEmpty(goods.getSmallPic())) {
                Picasso.get().load(goods.getSmallPic()).into(viewHolder.goodsImage);
            } else {
                Picasso.get().cancelRequest(viewHolder.goodsImage);
                viewHolder.goodsImage.setImageDrawable(null);
            }
            viewHolder.line1Text.setText("" + goods.getGoodsName());
            // The price value is followed by a literal ".00", so 39 shows as "¥39.00".
            viewHolder.line2Text.setText("¥" + goods.getRmbPrice() + ".00");
            viewHolder.line3Text.setText("阳光免费兑换：" + goods.getExpPrice());
        }
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        // The two fixed rows are always counted, so even before any goods arrive the info and
        // lottery cells still appear.
        return list == null ? 2 : list.size() + 2;
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemViewType(int position) {
        // This position-to-type mapping must match the offset of two used in onBindViewHolder and
        // in getItemCount.
        if (position == 0) {
            return ITEM_TYPE_INFO;
        } else if (position == 1) {
            return ITEM_TYPE_LOTTERY;
        } else {
            return ITEM_TYPE_GOODS;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        LotteryView lotteryView;
        FontTextView infoText;
        View cellView;
        ImageView goodsImage;
        FontTextView line1Text;
        FontTextView line2Text;
        FontTextView line3Text;

        ViewHolder(View itemView) {
            super(itemView);
        }
    }

}
