/*
 * The tab's view is inflated once and cached in mRootView, so switching back reuses it. The list
 * is fetched only on first creation, on pull-to-refresh and after a page view is counted. Every
 * request reports to this fragment: Success tells them apart by path, and Failed stops the spinner
 * and toasts for whichever call failed. Each row holds its Soup as the view tag, which the click
 * handler reads to open it.
 */
package com.cytaro.silver.acty;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.necer.ndialog.NDialog;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;
import com.cytaro.silver.Application;
import com.cytaro.silver.R;
import com.cytaro.silver.api.ApiGetSoupList;
import com.cytaro.silver.api.ApiSubmitSoup;
import com.cytaro.silver.api.ApiUpdateSoupPv;
import com.cytaro.silver.api.HttpRestClient;
import com.cytaro.silver.api.OnApiListener;
import com.cytaro.silver.model.Soup;
import com.cytaro.silver.util.ToastHelper;
import com.cytaro.silver.widget.FontTextView;

import java.util.ArrayList;

/**
 * Circle tab: the soup list. A soup opens in WebActivity (through Application.tempSoupUrl and
 * tempSoupTitle) and its page view is counted; a link can be submitted as a new soup.
 */
public class CircleFragment extends Fragment implements OnApiListener {

    protected View mRootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SoupAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On later calls the cached view is returned as is, keeping the adapter and listeners from
        // the first call.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_circle, container, false);

            swipeRefreshLayout = mRootView.findViewById(R.id.recycler_refresh);
            RecyclerView recyclerView = mRootView.findViewById(R.id.recycler);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            adapter = new SoupAdapter();
            recyclerView.setAdapter(adapter);

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getList();
                }
            });

            mRootView.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSubmitDialog();
                }
            });

            getList();
        }
        return mRootView;
    }

    private void getList() {
        // The spinner is turned on for every load, not only pulls, and is cleared only by the list
        // reply or a failure.
        swipeRefreshLayout.setRefreshing(true);
        HttpRestClient.api(new ApiGetSoupList(), this);
    }

    private void openSoup(Soup soup) {
        TCAgent.onEvent(getActivity(), "Circle_鸡汤  " + soup.getTitle());
        Application.tempSoupUrl = soup.getUrl();
        Application.tempSoupTitle = soup.getTitle();
        // The page-view request and the new screen start together; when that reply comes back
        // here, it reloads the list behind the web page.
        HttpRestClient.api(new ApiUpdateSoupPv(soup.getSoupId()), this);
        startActivity(new Intent(getActivity(), WebActivity.class));
    }

    private void showSubmitDialog() {
        new NDialog(getActivity()).setTitle("投稿（请粘贴文章链接）").setTitleColor(Color.parseColor("#0d6557")).setTitleSize(15)
                .setInputText("").setInputTextColor(Color.parseColor("#0d6557")).setInputTextSize(15)
                .setInputType(InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE).setInputLineColor(Color.parseColor("#177c6c"))
                .setPositiveButtonText("提交").setPositiveTextColor(Color.parseColor("#177c6c")).setNegativeButtonText("取消")
                .setNegativeTextColor(Color.parseColor("#239381")).setOnInputListener(new NDialog.OnInputListener() {
            @Override
            public void onClick(String inputText, int which) {
                // Only which 1 acts. The text is trimmed before both the check and the send, so a
                // whitespace-only link is refused and surrounding spaces are not sent.
                if (which == 1) {
                    if (inputText.trim().length() == 0) {
                        ToastHelper.show(getActivity(), "链接不能为空");
                    } else {
                        HttpRestClient.api(new ApiSubmitSoup(inputText.trim()), CircleFragment.this);
                    }
                }
            }
        }).create(200).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(getActivity(), getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(getActivity(), getClass().getSimpleName());
    }

    @Override
    public void Success(String apiUrl, Object obj) {
        if (apiUrl.equals("habit/getSoupList")) {
            swipeRefreshLayout.setRefreshing(false);
            adapter.setList((ArrayList<Soup>) obj);
        } else if (apiUrl.equals("habit/updateSoupPv")) {
            // Reloads the list so the counted view shows.
            getList();
        } else if (apiUrl.equals("habit/submitSoup")) {
            // The list is not reloaded here.
            ToastHelper.show(getActivity(), "投稿成功，感谢分享");
        }
    }

    @Override
    public void Failed(String apiUrl, String msg) {
        // Any of the three calls can land here; the spinner is stopped even if no list load is
        // running.
        swipeRefreshLayout.setRefreshing(false);
        ToastHelper.show(getActivity(), msg);
    }

    private class SoupAdapter extends RecyclerView.Adapter<SoupHolder> {

        private ArrayList<Soup> list = new ArrayList<>();

        void setList(ArrayList<Soup> tempList) {
            // The items are copied into the adapter's own list, so later changes to the passed
            // list do not show until setList runs again; a null list fails at addAll.
            list.clear();
            list.addAll(tempList);
            notifyDataSetChanged();
        }

        @Override
        public SoupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_soup, parent, false);
            SoupHolder holder = new SoupHolder(view);
            // The bound soup is read from the tag, so the click acts on the row as it is now.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is set in every bind, so it is null only for a row not yet bound.
                    if (v.getTag() != null) {
                        openSoup((Soup) v.getTag());
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(SoupHolder holder, int position) {
            Soup soup = list.get(position);
            holder.itemView.setTag(soup);
            holder.title.setText(soup.getTitle());
            holder.subTitle.setText(soup.getSubTitle());
            // The count follows a fixed label; for example, a pv of 12 shows as "阅读 12".
            holder.pv.setText("阅读 " + soup.getPv());
            // Visibility is set in both branches because holders are recycled; without that, a row
            // with no image could keep a previous row's picture showing.
            if (TextUtils.isEmpty(soup.getImage())) {
                holder.image.setVisibility(View.GONE);
            } else {
                holder.image.setVisibility(View.VISIBLE);
                Picasso.get().load(soup.getImage()).into(holder.image);
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    private static class SoupHolder extends RecyclerView.ViewHolder {
        ImageView image;
        FontTextView title;
        FontTextView subTitle;
        FontTextView pv;

        /**
         * Looks up the four views once per holder, so binding does no lookups.
         */
        SoupHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            subTitle = itemView.findViewById(R.id.sub_title);
            pv = itemView.findViewById(R.id.pv);
        }
    }
}
