/*
 * Feeds a RecyclerView of the user's habits. Each habit becomes a card with its name, icon, days
 * done against the target, a check box for today's sign-in, a month calendar with the signed days
 * marked, a progress bar and a background image. An empty list becomes one row that opens
 * AddHabitActivity. Callers pass data through addList, which replaces the adapter's own copy and
 * rebinds every row. Click handlers read their Habit from view tags set during binding and send
 * sign, cancel or make-up requests through HttpRestClient, and each result goes to the
 * OnApiListener given to the constructor.
 */
package com.cytaro.silver.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.necer.ndialog.NDialog;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;
import com.cytaro.silver.Application;
import com.cytaro.silver.Global;
import com.cytaro.silver.HabitSharedPre;
import com.cytaro.silver.R;
import com.cytaro.silver.acty.AddHabitActivity;
import com.cytaro.silver.acty.EditDiaryActivity;
import com.cytaro.silver.acty.HabitDetailActivity;
import com.cytaro.silver.api.ApiCancelSignToday;
import com.cytaro.silver.api.ApiHabitSignToday;
import com.cytaro.silver.api.ApiHabitSignYesterday;
import com.cytaro.silver.api.HttpRestClient;
import com.cytaro.silver.api.OnApiListener;
import com.cytaro.silver.model.Habit;
import com.cytaro.silver.util.SoundUtils;
import com.cytaro.silver.util.ToastHelper;
import com.cytaro.silver.util.Util;
import com.cytaro.silver.util.ViewUtil;
import com.cytaro.silver.widget.AnimNumberText;
import com.cytaro.silver.widget.FontTextView;
import com.cytaro.silver.widget.HabitProgress;
import com.cytaro.silver.widget.SignYesterdayDialog;
import com.cytaro.silver.widget.SmoothCheckBox;
import com.cytaro.silver.widget.VipGuideDialog;
import com.cytaro.silver.widget.calendarview.MaterialCalendarView;
import com.cytaro.silver.widget.decorator.SignDecorator;

import java.util.ArrayList;

public class HabitListAdapter extends RecyclerView.Adapter<HabitListAdapter.ViewHolder> {

    /**
     * Row kinds that getItemViewType returns and that onCreateViewHolder and onBindViewHolder
     * switch on to pick the layout and the binding branch.
     */
    private static final int ITEM_TYPE_HABIT = 0;
    private static final int ITEM_TYPE_HABIT_ADD_1LINE = 1;
    private static final int ITEM_TYPE_HABIT_ADD = 2;
    /**
     * The adapter's own copy of the habits. It stays null until the first non-null addList, and
     * while it is null getItemCount returns 0.
     */
    private ArrayList<Habit> list;
    private Context context;
    /**
     * Receives the responses to the sign, cancel and yesterday make-up requests started from the
     * rows.
     */
    private OnApiListener apiListener;

    public HabitListAdapter(Context context, OnApiListener apiListener) {
        this.context = context;
        this.apiListener = apiListener;
    }

    /**
     * Replaces the shown habits rather than appending to them. A null argument is ignored and the
     * current rows stay; an empty list leaves one add-first-habit row. The items are copied into
     * the adapter's own list, so later adds or removals on the caller's list show nothing until
     * addList is called again.
     */
    public void addList(ArrayList<Habit> items) {
        if (items == null) {
            return;
        }

        if (this.list == null) {
            this.list = new ArrayList<>();
        }
        this.list.clear();
        this.list.addAll(items);

        notifyDataSetChanged();
    }

    /**
     * Holds the views of any row kind, and onCreateViewHolder fills only the fields its layout
     * has. Habit-card fields therefore stay null in add rows, and addView and addText stay null in
     * habit cards.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View cellView, addView, signView;
        View diaryView, expAddView;
        FontTextView name;
        ImageView habitIcon;
        AnimNumberText text;
        TextView textAll;
        FontTextView expAddText, addText;
        MaterialCalendarView calendarView;
        HabitProgress progressBar;
        ImageView depositImage, expIcon, diaryIcon, habitBg;
        SmoothCheckBox checkBox;

        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * One instance serves every card and the long-press menu's first item. It finds the habit in
     * the clicked view's tag, so a view with no tag does nothing. The habit reaches
     * HabitDetailActivity through the static Application.tempHabit rather than the intent, which
     * is why that field is written before startActivity.
     */
    private View.OnClickListener habitClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() == null) {
                return;
            }
            final Habit habit = (Habit) v.getTag();
            TCAgent.onEvent(context, "HabitLit_主页  点击目标项");
            Application.tempHabit = habit;
            Intent intent = new Intent(context, HabitDetailActivity.class);
            context.startActivity(intent);
        }
    };

    /**
     * Side margin for the add row in onBindViewHolder, computed once from Global.density when the
     * adapter is built.
     */
    int leftAndRight = (int) (0 * Global.density);

    /**
     * Inflates the layout for the row kind and looks up its views once. Listeners that need only
     * the tag are attached here; listeners that capture the holder, such as the sign area and the
     * long press, are attached in onBindViewHolder instead.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;

        if (viewType == ITEM_TYPE_HABIT) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_habit, parent, false);
            holder = new ViewHolder(itemView);
            holder.cellView = itemView.findViewById(R.id.cell_layout);
            holder.habitIcon = itemView.findViewById(R.id.habit_icon);
            holder.name = itemView.findViewById(R.id.title_text);
            holder.signView = itemView.findViewById(R.id.checkbox_view);
            holder.diaryView = itemView.findViewById(R.id.diary_view);
            holder.text = itemView.findViewById(R.id.habit_progress_text);
            holder.textAll = itemView.findViewById(R.id.habit_progress_all);
            holder.checkBox = itemView.findViewById(R.id.checkbox);
            holder.calendarView = itemView.findViewById(R.id.habit_calendarView);
            holder.progressBar = itemView.findViewById(R.id.progress);
            holder.depositImage = itemView.findViewById(R.id.deposit);
            holder.expIcon = itemView.findViewById(R.id.exp_icon);
            holder.expAddView = itemView.findViewById(R.id.exp_add_layout);
            holder.expAddText = itemView.findViewById(R.id.exp_add_text);
            holder.diaryIcon = itemView.findViewById(R.id.diary_icon);
            holder.habitBg = itemView.findViewById(R.id.habit_bg);

            holder.cellView.setOnClickListener(habitClick);
            // The diary icon sets the shared Application.tempSignDiary to null and passes the
            // habit id and name as intent extras before it opens the diary editor.
            holder.diaryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() == null) {
                        return;
                    }
                    final Habit habit = (Habit) v.getTag();
                    TCAgent.onEvent(context, "HabitLit_主页  点击日记图标");
                    Application.tempSignDiary = null;
                    Intent intent = new Intent(context, EditDiaryActivity.class);
                    intent.putExtra("habitId", habit.getHabitId());
                    intent.putExtra("habitName", habit.getName());
                    context.startActivity(intent);
                }
            });
        } else if (viewType == ITEM_TYPE_HABIT_ADD_1LINE) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_habit_add_1line, parent, false);
            holder = new ViewHolder(itemView);
            holder.addView = itemView.findViewById(R.id.cell_layout);

            // This row is the only row while the habit list is empty, and tapping it opens
            // AddHabitActivity.
            holder.addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TCAgent.onEvent(context, "HabitLit_主页  添加第一个目标");
                    Intent intent = new Intent(context, AddHabitActivity.class);
                    context.startActivity(intent);
                }
            });
        } else if (viewType == ITEM_TYPE_HABIT_ADD) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_habit_add, parent, false);
            holder = new ViewHolder(itemView);
            holder.addView = itemView.findViewById(R.id.cell_layout);
            holder.addText = itemView.findViewById(R.id.habit_add);

            holder.addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TCAgent.onEvent(context, "HabitLit_主页  添加第2/3个目标");
                    Intent intent = new Intent(context, AddHabitActivity.class);
                    context.startActivity(intent);
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        int itemType = getItemViewType(position);
        if (itemType == ITEM_TYPE_HABIT) {
            // get model
            final Habit habit = list.get(position);

            // cell layout
            holder.cellView.setTag(habit);

            // name
            if (!TextUtils.isEmpty(habit.getName())) {
                // Only a non-empty name is written; otherwise the view is emptied, so a reused
                // row does not keep the name of the habit it showed before.
                holder.name.setText(habit.getName());
            } else {
                holder.name.setText("");
            }

            // habit icon image
            if (!TextUtils.isEmpty(habit.getHabitIcon())) {
                // The default icon shows while loading and on failure; an empty URL starts no
                // load, and shows the default icon instead of a reused row's.
                Picasso.get().load(habit.getHabitIcon())
                        .placeholder(R.mipmap.icon_add_default)
                        .error(R.mipmap.icon_add_default)
                        .into(holder.habitIcon);
            } else {
                Picasso.get().cancelRequest(holder.habitIcon);
                holder.habitIcon.setImageResource(R.mipmap.icon_add_default);
            }

            // text progress
            holder.text.showNumberWithAnimation(habit.getTotalDay(), "%1$01.0f");
            // Shows the target after the animated count; "%1$01.0f" prints the count with no
            // decimals. For example, 12 days done toward 21 reads 12/21.
            holder.textAll.setText("/" + habit.getAimSignDay());

            // checkbox
            holder.checkBox.setChecked(habit.isSignToday());
            // The box is made non-checkable here, and the handlers below set its state themselves
            // with setChecked.
            holder.checkBox.setCheckable(false);

            // sign
            if (habit.isSignToday()) {
                // A signed habit shows the diary icon and today's gain as +N, and an unsigned one
                // hides both. The sign area is visible in both states, so the same tap can sign or
                // cancel.
                holder.signView.setVisibility(View.VISIBLE);
                holder.diaryView.setVisibility(View.VISIBLE);
                holder.expAddView.setVisibility(View.VISIBLE);
                holder.expAddText.setText("+" + habit.getTodaySignAdd());
            } else {
                holder.signView.setVisibility(View.VISIBLE);
                holder.diaryView.setVisibility(View.GONE);
                holder.expAddView.setVisibility(View.GONE);
            }

            // tag
            holder.cellView.setTag(habit);
            holder.diaryView.setTag(habit);
            // All three tags are refreshed on every bind, so the listeners act on the habit now in
            // this row and not on one a reused holder showed earlier.
            holder.signView.setTag(habit);

            // click sign today layout
            holder.signView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() == null) {
                        return;
                    }
                    final Habit habit = (Habit) v.getTag();
                    // An unsigned habit is signed here, and a signed one is cancelled in the else
                    // branch. If Util.canSignYesterday returns 0, a dialog offers today or
                    // yesterday; any other code signs today at once.
                    if (!habit.isSignToday()) {
                        // can sign yesterday?
                        int canSignYesterdayFlag = Util.canSignYesterday(habit);
                        if (canSignYesterdayFlag == 0) {
                            new SignYesterdayDialog(context, new SignYesterdayDialog.OnSignListener() {
                                @Override
                                public void onSignToday() {
                                    // In the dialog path the sign area is hidden and the diary
                                    // icon shown only when the check animation's change callback
                                    // runs.
                                    holder.checkBox.setChecked(true, true, new SmoothCheckBox.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                                            holder.signView.setVisibility(View.GONE);
                                            holder.diaryView.setVisibility(View.VISIBLE);
                                        }
                                    });
                                    // api
                                    HttpRestClient.api(new ApiHabitSignToday(context, habit.getHabitId(), habit.getContinueDays()), apiListener);
                                    SoundUtils.playSignSound(context, R.raw.ok);
                                    SoundUtils.vibrator(context, 200);
                                    TCAgent.onEvent(context, "HabitLit_主页  打卡");
                                }

                                @Override
                                public void onSignYesterday() {
                                    // The yesterday make-up request is sent only when the stored
                                    // isVip flag is true; otherwise a VIP guide dialog opens and
                                    // nothing is sent. This path changes no views.
                                    if (HabitSharedPre.instance().getBoolean("isVip")) {
                                        TCAgent.onEvent(context, "HabitLit_主页  昨日补签");
                                        // api
                                        HttpRestClient.api(new ApiHabitSignYesterday(context, habit.getHabitId(), habit.getContinueDays()), apiListener);
                                    } else {
                                        TCAgent.onEvent(context, "HabitLit_主页  昨日补签 - VIP引导");
                                        new VipGuideDialog(context, 12).show();
                                    }
                                }
                            }).show();
                        } else {
                            // Direct sign: the box animates, then the request is sent and sound
                            // and vibration play. The diary icon appears at once and the sign area
                            // stays visible.
                            TCAgent.onEvent(context, "HabitLit_主页  打卡");
                            // update ui
                            holder.checkBox.setChecked(true, true);
                            // api
                            HttpRestClient.api(new ApiHabitSignToday(context, habit.getHabitId(), habit.getContinueDays()), apiListener);
                            SoundUtils.playSignSound(context, R.raw.ok);
                            SoundUtils.vibrator(context, 200);

                            holder.diaryView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // cancel sign today
                        TCAgent.onEvent(context, "HabitLit_主页  取消打卡");
                        // update ui
                        holder.diaryView.setVisibility(View.GONE);
                        holder.signView.setVisibility(View.VISIBLE);
                        holder.checkBox.setChecked(false, true);
                        // api
                        HttpRestClient.api(new ApiCancelSignToday(context, habit.getHabitId()), apiListener);
                    }
                }
            });

            // long click
            holder.cellView.setOnLongClickListener(new View.OnLongClickListener() {
                // A long press opens a three-item menu: details, cancel today's sign and yesterday
                // make-up. Each item checks the habit's state itself, so cancelling an unsigned
                // habit only shows a toast.
                @Override
                public boolean onLongClick(View v) {
                    if (v.getTag() == null) {
                        return false;
                    }
                    final Habit habit = (Habit) v.getTag();
                    TCAgent.onEvent(context, "HabitLit_主页  目标长按");
                    String[] menus = {"查看详情", "取消打卡", "补签昨日"};
                    new NDialog(context)
                            .setItems(menus)
                            .setItemGravity(Gravity.CENTER) // cell 中文字位置 居中
                            .setItemColor(ViewUtil.getAttrColor(context, R.attr.color_5)) // cell 字体颜色
                            .setItemHeigh(60) // cell 高度
                            .setItemSize(15) // cell 字体大小 sp
                            .setDividerHeigh(1) // 分割线高度
                            .setAdapter(null)
                            .setDividerColor(Color.parseColor("#c1c1c1"))
                            .setHasDivider(true)
                            .setOnChoiceListener(new NDialog.OnChoiceListener() {
                                @Override
                                public void onClick(String selectedText, int position) {
                                    if (position == 0) {
                                        // Passes this view, whose tag holds the habit, to the
                                        // shared card listener, so details open the same way as a
                                        // tap.
                                        habitClick.onClick(v);
                                    } else if (position == 1) {
                                        if (habit.isSignToday()) {
                                            TCAgent.onEvent(context, "HabitLit_主页  目标长按 - 取消打卡");
                                            // update ui
                                            holder.diaryView.setVisibility(View.GONE);
                                            // Making the sign area visible undoes the dialog path,
                                            // which hides the area after signing.
                                            holder.signView.setVisibility(View.VISIBLE);
                                            holder.checkBox.setChecked(false, true);
                                            // api
                                            HttpRestClient.api(new ApiCancelSignToday(context, habit.getHabitId()), apiListener);
                                        } else {
                                            ToastHelper.show(context, "今日未打卡");
                                        }
                                    } else if (position == 2) {
                                        TCAgent.onEvent(context, "HabitLit_主页  目标长按 - 补签昨日");
                                        int canSignYesterday = Util.canSignYesterday(habit);
                                        // As on the sign button, 0 allows the make-up for VIP
                                        // users only; here 1, 2 and 3 each show a toast, and any
                                        // other code does nothing.
                                        if (canSignYesterday == 0) {
                                            if (HabitSharedPre.instance().getBoolean("isVip")) {
                                                TCAgent.onEvent(context, "HabitLit_主页 长按菜单 昨日补签");
                                                // api
                                                HttpRestClient.api(new ApiHabitSignYesterday(context, habit.getHabitId(), habit.getContinueDays()), apiListener);
                                            } else {
                                                TCAgent.onEvent(context, "HabitLit_主页 长按菜单 昨日补签 - VIP引导");
                                                new VipGuideDialog(context, 13).show();
                                            }
                                        } else if (canSignYesterday == 1) {
                                            ToastHelper.show(context, "每天23:59前，可为昨日补签");
                                        } else if (canSignYesterday == 2) {
                                            ToastHelper.show(context, "新目标不支持补签昨日");
                                        } else if (canSignYesterday == 3) {
                                            ToastHelper.show(context, "昨日已打卡，不需要补签");
                                        }
                                    }
                                }

                            })
                            .create(300).show();
                    // Returning true consumes the long press, so lifting the finger delivers no
                    // normal click on this view.
                    return true;
                }
            });

            // image
            if (habit.isRechargeSucceed()) {
                // The deposit badge follows isRechargeSucceed on every bind.
                holder.depositImage.setVisibility(View.VISIBLE);
            } else {
                holder.depositImage.setVisibility(View.GONE);
            }

            // calendar view
            holder.calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_MULTIPLE);
            holder.calendarView.setTopbarVisible(false);
            holder.calendarView.setPagingEnabled(false);
            holder.calendarView.removeDecorators();
            holder.calendarView.clearSelection();
            for (int i = 0; i < habit.getSignList().size(); i++) {
                holder.calendarView.setDateSelected(habit.getSignList().get(i), true);
            }
            // decorator styles every day grey, and signDecorator styles only the habit's signed
            // days white.
            SignDecorator decorator = new SignDecorator(context);
            decorator.setDecorateAll(true);
            decorator.setTextColor(R.color.grey_4);
            decorator.setTextSize(SignDecorator.TextSize.NORMAL);
            SignDecorator signDecorator = new SignDecorator(context);
            signDecorator.setCalendarDays(habit.getSignList());
            signDecorator.setTextColor(R.color.white);
            signDecorator.setTextSize(SignDecorator.TextSize.NORMAL);
            holder.calendarView.addDecorators(decorator, signDecorator);

            // progress bar
            holder.progressBar.setProgressWithAnimation(habit.getProgress(), Global.windowsWidth - 30F * Global.density);

            // bg image
            switch (habit.getBackImage()) {
                // Background codes 1 to 7 each pick their own image, and 8 to 11 share habit_bg8.
                // Any other value, such as 0 or 12, falls back to habit_bg1.
                case 1:
                    holder.habitBg.setImageResource(R.mipmap.habit_bg1);
                    break;
                case 2:
                    holder.habitBg.setImageResource(R.mipmap.habit_bg2);
                    break;
                case 3:
                    holder.habitBg.setImageResource(R.mipmap.habit_bg3);
                    break;
                case 4:
                    holder.habitBg.setImageResource(R.mipmap.habit_bg4);
                    break;
                case 5:
                    holder.habitBg.setImageResource(R.mipmap.habit_bg5);
                    break;
                case 6:
                    holder.habitBg.setImageResource(R.mipmap.habit_bg6);
                    break;
                case 7:
                    holder.habitBg.setImageResource(R.mipmap.habit_bg7);
                    break;
                case 8:
                case 9:
                case 10:
                case 11:
                    holder.habitBg.setImageResource(R.mipmap.habit_bg8);
                    break;
                default:
                    holder.habitBg.setImageResource(R.mipmap.habit_bg1);
                    break;
            }
        } else if (itemType == ITEM_TYPE_HABIT_ADD) {
            // Add-row branch: sets a 25 dp top margin and leftAndRight side margins, then labels
            // the row for position 0, 1 or 2, and other positions keep their old text. The cast
            // needs the parent of cell_layout in cell_habit_add to be a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.addView.getLayoutParams();
            params.setMargins(leftAndRight, (int) (25 * Global.density), leftAndRight, 0);
            holder.addView.setLayoutParams(params);
            if (position == 0) {
                holder.addText.setText("添加第一个目标");
            } else if (position == 1) {
                holder.addText.setText("添加第二个目标");
            } else if (position == 2) {
                holder.addText.setText("添加最后一个目标");
            }
        }
    }

    /**
     * Defers to the base adapter, so rows have no stable ids.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * A null list, or an empty list at position 0, gives the single add-first-habit row, and every
     * other position is a habit card. For example, an empty list has a count of 1, and its
     * position 0 maps to the add row.
     */
    @Override
    public int getItemViewType(int position) {
        if (list == null) {
            return ITEM_TYPE_HABIT_ADD_1LINE;
        } else if ((list.size() == 0 && position == 0)) {
            return ITEM_TYPE_HABIT_ADD_1LINE;
        } else {
            return ITEM_TYPE_HABIT;
        }
    }

    /**
     * Counts one row per habit, or 1 for an empty list so the add row shows, and 0 before the
     * first non-null addList.
     */
    @Override
    public int getItemCount() {
        if (list == null) {
            return 0;
        } else {
            int count = list.size();
            if (count == 0) {
                count = 1;
            }
            return count;
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
    }
}
