/*
 * Shows sunshine-point change records in a RecyclerView, one cell per ExpNotes entry with its
 * time, its signed amount and a label picked from its type code. A caller passes a whole list to
 * addList, which replaces the held contents and redraws everything. onCreateViewHolder looks up
 * the cell's views once, and onBindViewHolder fills them for each position. Until addList gets a
 * non-null list, the adapter reports zero items.
 */
package com.cytaro.silver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytaro.silver.R;
import com.cytaro.silver.model.ExpNotes;
import com.cytaro.silver.util.LogHelper;
import com.cytaro.silver.widget.FontTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ExpNotesAdapter extends RecyclerView.Adapter<ExpNotesAdapter.ViewHolder> {
    private Context context;
    private ArrayList<ExpNotes> list;
    /**
     * Formats each record's time as year-month-day followed by 24-hour time with seconds; one
     * instance is shared by every bind.
     */
    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public ExpNotesAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the current contents rather than appending to them. A null argument is ignored and
     * the old rows stay, while an empty list clears the view.
     */
    public void addList(ArrayList<ExpNotes> tempList) {
        if (tempList == null) {
            return;
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        list.clear();
        list.addAll(tempList);
        notifyDataSetChanged();
        LogHelper.i(getClass(), "addExpNotesList size = " + list.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_exp_notes, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.time = view.findViewById(R.id.time);
        viewHolder.type = view.findViewById(R.id.type);
        viewHolder.content = view.findViewById(R.id.content);
        viewHolder.leafIcon = view.findViewById(R.id.leaf_icon);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        ExpNotes expNotes = list.get(i);
        viewHolder.time.setText(sf.format(expNotes.getTime()));
        // Non-negative amounts get an explicit plus sign, so 5 shows "+5" and 0 shows "+0";
        // negative numbers already carry their minus, so -3 shows "-3".
        if (expNotes.getNotes() >= 0) {
            viewHolder.content.setText("+" + expNotes.getNotes());
        } else if (expNotes.getNotes() < 0) {
            viewHolder.content.setText("" + expNotes.getNotes());
        }

        // Type codes 0 through 8 each map to a fixed label. Any other code sets empty text, so a
        // reused cell does not keep the previous record's label.
        int type = expNotes.getType();
        if (type == 0) {
            viewHolder.type.setText("通过打卡获得");
        } else if (type == 1) {
            viewHolder.type.setText("当天未打卡，阳光自动损耗");
        } else if (type == 2) {
            viewHolder.type.setText("取消打卡");
        } else if (type == 3) {
            viewHolder.type.setText("补签");
        } else if (type == 4) {
            viewHolder.type.setText("其他途径");
        } else if (type == 5) {
            viewHolder.type.setText("放弃目标");
        } else if (type == 6) {
            viewHolder.type.setText("偷取阳光");
        } else if (type == 7) {
            viewHolder.type.setText("异常偷取阳光恢复");
        } else if (type == 8) {
            viewHolder.type.setText("阳光抽奖获取");
        } else {
            viewHolder.type.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView leafIcon;
        FontTextView time;
        FontTextView type;
        FontTextView content;

        ViewHolder(View itemView) {
            super(itemView);
        }
    }

}
