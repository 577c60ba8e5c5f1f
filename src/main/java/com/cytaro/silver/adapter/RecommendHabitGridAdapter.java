/*
 * Shows recommended habits as a grid of icon-and-caption cells filled through addList. Tapping a
 * cell reports its HabitIcon to the listener set with setOnRecommendHabitListener.
 */
package com.cytaro.silver.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.cytaro.silver.R;
import com.cytaro.silver.model.HabitIcon;
import com.cytaro.silver.util.LogHelper;
import com.cytaro.silver.widget.FontTextView;

import java.util.ArrayList;

public class RecommendHabitGridAdapter extends RecyclerView.Adapter<RecommendHabitGridAdapter.ViewHolder> {

    private Context context;
    private ArrayList<HabitIcon> list;

    public RecommendHabitGridAdapter(Context context) {
        this.context = context;
    }

    /**
     * Callback for a tapped cell; it receives the HabitIcon bound to that cell.
     */
    public interface OnRecommendHabitListener {
        void onClick(HabitIcon info);
    }

    private OnRecommendHabitListener onRecommendHabitListener;

    public void setOnRecommendHabitListener(OnRecommendHabitListener onRecommendHabitListener) {
        this.onRecommendHabitListener = onRecommendHabitListener;
    }

    /**
     * Replaces the items with a copy of the given list, rebinds all cells and logs the new size. A
     * null argument is ignored and the current items stay.
     */
    public void addList(ArrayList<HabitIcon> items) {
        if (items == null) {
            return;
        }

        if (this.list == null) {
            this.list = new ArrayList<>();
        }
        this.list.clear();
        this.list.addAll(items);

        notifyDataSetChanged();

        LogHelper.i(getClass(), "addHabitIconList infoList.size = " + list.size());
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View cellView;
        ImageView habitImage;
        FontTextView habitText;

        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_recommend_habit, parent, false);
        holder = new ViewHolder(itemView);
        holder.cellView = itemView.findViewById(R.id.layout);
        holder.habitImage = itemView.findViewById(R.id.habit_image);
        holder.habitText = itemView.findViewById(R.id.habit_text);

        // Attached once per cell. The HabitIcon comes from the tag written in onBindViewHolder,
        // and if no listener is set the tap is dropped.
        holder.cellView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() == null) {
                    return;
                }
                HabitIcon info = (HabitIcon) v.getTag();
                if (onRecommendHabitListener != null) {
                    onRecommendHabitListener.onClick(info);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The tag is rewritten on every bind, so a reused cell reports the item it now shows.
        final HabitIcon info = list.get(position);
        holder.cellView.setTag(info);
        // An empty URL shows the default icon, so a reused cell does not keep another habit's;
        // otherwise the default icon shows while loading and on failure.
        if (!TextUtils.isEmpty(info.getIconUrl())) {
            Picasso.get().load(info.getIconUrl()).placeholder(R.mipmap.icon_add_default).error(R.mipmap.icon_add_default).into(holder.habitImage);
        } else {
            Picasso.get().cancelRequest(holder.habitImage);
            holder.habitImage.setImageResource(R.mipmap.icon_add_default);
        }
        holder.habitText.setText(info.getIconDescribe());
    }


    /**
     * Defers to the base adapter, so cells have no stable ids.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        // Gives no cells before the first non-null addList.
        return list == null ? 0 : list.size();
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
    }
}
