/*
 * Shows selectable habit icons in a RecyclerView and reports the tapped one to a listener. addList
 * replaces the held icons and redraws them. onBindViewHolder tags each cell's image view with its
 * HabitIcon, and the click handler created in onCreateViewHolder reads that tag and passes it to
 * OnHabitIconListener. Icons load through Picasso, with the default add icon used as both
 * placeholder and error image.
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

import java.util.ArrayList;

public class HabitIconSelectAdapter extends RecyclerView.Adapter<HabitIconSelectAdapter.ViewHolder> {
    private Context context;
    private ArrayList<HabitIcon> list;
    /**
     * Optional; while it is unset, taps on icons are ignored.
     */
    private OnHabitIconListener onHabitIconListener;

    public HabitIconSelectAdapter(Context context) {
        this.context = context;
    }

    public void setOnHabitIconListener(OnHabitIconListener onHabitIconListener) {
        this.onHabitIconListener = onHabitIconListener;
    }

    /**
     * A null input is ignored. Otherwise the contents are cleared and replaced, so repeated calls
     * do not pile up duplicate icons.
     */
    public void addList(ArrayList<HabitIcon> tempList) {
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_habit_icon_select, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.habitImage = view.findViewById(R.id.habit_image);

        // Reading the icon from the tag rather than keeping a captured position keeps the handler
        // correct after the cell is rebound to another icon.
        viewHolder.habitImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag() == null) return;
                HabitIcon hi = (HabitIcon) view.getTag();

                if (onHabitIconListener != null) onHabitIconListener.onClick(hi);
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        HabitIcon hi = list.get(i);
        viewHolder.habitImage.setTag(hi);
        // An empty icon URL skips loading and shows the default add icon, so a reused cell does
        // not keep another icon's image.
        if (!TextUtils.isEmpty(hi.getIconUrl())) {
            Picasso.get().load(hi.getIconUrl()).placeholder(R.mipmap.icon_add_default).error(R.mipmap.icon_add_default).into(viewHolder.habitImage);
        } else {
            Picasso.get().cancelRequest(viewHolder.habitImage);
            viewHolder.habitImage.setImageResource(R.mipmap.icon_add_default);
        }
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        // Reports zero items until a non-null list has been supplied.
        return list == null ? 0 : list.size();
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView habitImage;

        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives the HabitIcon bound to the tapped cell at the time of the tap.
     */
    public interface OnHabitIconListener {
        public void onClick(HabitIcon hi);
    }

}
