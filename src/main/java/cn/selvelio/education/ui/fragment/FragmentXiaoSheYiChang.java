/*
 * Shows a paged list of student entries, each with a status badge, and lets staff send a notice to
 * the student's relatives. initNet(page) is the only loader. Page 1 comes from first visibility or
 * pull-to-refresh and replaces the list, while later pages come from the adapter's load-more hook
 * and are appended. currentPage holds the last page that loaded with data, and the next load-more
 * asks for the page after it. A tap on a row's notify button goes through doNotice, which reloads
 * from page 1 on success.
 */
package cn.selvelio.education.ui.fragment;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.XiaoSheYiChang;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.MyGPreviewActivity;
import cn.selvelio.education.utils.RoundTransform;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentXiaoSheYiChang extends FragmentRefreshRecycler {

    private MyAdapter adapter;

    public static FragmentXiaoSheYiChang newInstance() {
        return new FragmentXiaoSheYiChang();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_order_list_empty, null);
        TextView emptyText = emptyView.findViewById(R.id.textView);
        TextView emptyAdd = emptyView.findViewById(R.id.add);
        emptyText.setText("暂无异常信息哦");
        emptyAdd.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        // The empty view stays off until the first response, so the empty message does not appear
        // before data has loaded.
        adapter.isUseEmpty(false);

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Load-more asks for the page after the last one that loaded with data.
                initNet(currentPage + 1);
            }
        }, recyclerView);

    }

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();

        // The first load shows the refresh spinner while it fetches page 1.
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });

    }

    @Override
    public void onRefresh() {
        initNet(1);
    }

    /**
     * The last page applied. It advances only on a page that returned data, so a failed page is
     * asked for again and an empty one ends paging. For example, at 2 load-more asks for 3; if
     * page 3 is empty, loadMoreEnd runs and currentPage stays 2.
     */
    private int currentPage = 1;

    private void initNet(final int page) {
        String url = Api.getApi("/campusFloorPersonnelRecordApp/findAllAbnormal");
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String errorText) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(errorText);
                adapter.isUseEmpty(true);
                // Only load-more requests have a footer to put into the failed state. A failure on
                // page 1 just shows a toast and keeps the current list.
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);

                if (res.isSuccess()) {

                    List<XiaoSheYiChang> data = JSON.parseArray(res.getData(), XiaoSheYiChang.class);
                    if (page == 1) {
                        adapter.setNewData(data);
                        // After the data is replaced, load-more is switched off when page 1 does
                        // not fill the screen.
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {

                        if (S.isNotEmpty(data)) {
                            adapter.addData(data);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            // An empty later page marks the end of the list.
                            adapter.loadMoreEnd();
                        }

                    }

                } else {
                    showToast(res.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    private class MyAdapter extends BaseQuickAdapter<XiaoSheYiChang, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.item_stu_zhu_su_list);
        }

        @Override
        protected void convert(BaseViewHolder holder, XiaoSheYiChang item) {

            ImageView icon = holder.getView(R.id.icon);
            Glide.with(FragmentXiaoSheYiChang.this).load(item.getFacePath())
                    .priority(Priority.IMMEDIATE).apply(imageR).into(icon);
            holder.setText(R.id.name, item.getStudentName());
            holder.setText(R.id.bj, item.getClassName());
            holder.setText(R.id.position, item.getFloorSetName());

            // Status 10 is the only normal case: it gets a green badge, a blank description and no
            // action button. Status 1, status 2 and any other value share the orange badge and
            // show the description.
            if (item.getStatus() == 10) {
                //正常
                holder.setText(R.id.status, "正常");
                holder.setTextColor(R.id.status, color2);
                holder.setBackgroundRes(R.id.status, R.drawable.selector_c_5_line_bg_01d89c);
                holder.setText(R.id.statusDesc, "");
            } else {
                if (item.getStatus() == 1) {
                    //请假
                    holder.setText(R.id.status, "请假");
                } else if (item.getStatus() == 2) {
                    //未知
                    holder.setText(R.id.status, "未知");
                } else {
                    //异常
                    holder.setText(R.id.status, "异常");
                }
                holder.setTextColor(R.id.status, color1);
                holder.setBackgroundRes(R.id.status, R.drawable.selector_c_5_line_bg_fe7533);
                holder.setText(R.id.statusDesc, item.getDescriptions());
                // When a date is present, it is appended after four spaces to the description
                // already set.
                if (S.isNotEmpty(item.getStrDate())) {
                    ((TextView) holder.getView(R.id.statusDesc)).append("    " + item.getStrDate());
                }
            }

            // The action button is hidden for status 10 and shown otherwise. remindStatus 1 makes
            // it a live notify button, and any other value makes it a grey label that cannot be
            // clicked.
            if (item.getStatus() == 10) {
                holder.setGone(R.id.action, false);
            } else {
                holder.setGone(R.id.action, true);
                if (item.getRemindStatus() == 1) {
                    //通知家长
                    holder.setText(R.id.action, "通知家长");
                    holder.setTextColor(R.id.action, color2);
                    holder.setBackgroundRes(R.id.action, R.drawable.selector_c_100_line_bg_00d784);
                    // The item rides in the tag so the shared noticeClick listener can read it.
                    holder.getView(R.id.action).setTag(item);
                    holder.getView(R.id.action).setOnClickListener(noticeClick);
                } else {
                    //已通知
                    holder.setText(R.id.action, "已通知");
                    holder.setTextColor(R.id.action, color4);
                    holder.setBackgroundRes(R.id.action, R.drawable.selector_c_100_line_bg_999999);
                    holder.getView(R.id.action).setClickable(false);
                }
            }

        }

        private int color1 = Color.parseColor("#fe7533");
        private int color2 = Color.parseColor("#01d89c");
        private int color3 = Color.parseColor("#3a6bbc");
        private int color4 = Color.parseColor("#999999");

        /**
         * Shared image options: a placeholder is shown while the face image loads, and corners are
         * rounded by RoundTransform.
         */
        RequestOptions imageR = new RequestOptions().placeholder(R.drawable.default_image)
                .transform(new RoundTransform(context, 5));

        private View.OnClickListener imageClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the path stored under tag_001 and opens a one-image preview that starts
                // from the view's on-screen bounds.
                String path = (String) v.getTag(R.id.tag_001);
                //大图查看
                Rect bounds = new Rect();
                v.getGlobalVisibleRect(bounds);
                List<String> paths = Collections.singletonList(path);
                MyGPreviewActivity.start(activity, bounds, paths, 0);
            }
        };

        private View.OnClickListener noticeClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //通知家长
                v.setClickable(false);
                // The button was disabled just above, so repeat taps cannot send a second notice
                // while this request runs. doNotice enables it again in both callbacks.
                XiaoSheYiChang item = (XiaoSheYiChang) v.getTag();

                doNotice(item, v);
            }
        };

    }

    /**
     * Posts a message aimed at relatives, sourced from this record. sourceId and creatorId come
     * from the item, content joins the floor set name and the student name, and strDate is passed
     * through unchanged.
     */
    private void doNotice(XiaoSheYiChang item, View v) {
        showLoading(activity);

        String url = Api.getApi("/messageManagement/releaseSchMessageRecord");
        Map<String, String> params = new HashMap<>();
        params.put("sourceType", "SCHOOL_BUILDING");
        params.put("sourceId", item.getId());
        params.put("creatorId", item.getCreatorId());
        params.put("personType", "RELATIVES");
        params.put("content", item.getFloorSetName() + item.getStudentName());
        params.put("strDate", item.getStrDate());

        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String errorText) {
                closeLoading();
                showToast(errorText);
                v.setClickable(true);
            }

            @Override
            public void onResponse(HttpRes res) {
                v.setClickable(true);
                closeLoading();

                if (res.isSuccess()) {
                    // On success, reloads page 1 through onFirstUserVisible. This drops any
                    // appended pages and redraws the row from fresh server data.
                    onFirstUserVisible();
                    showToast("已发送通知提醒该学生家长");
                } else {
                    showToast(res.getMessage());
                }
            }
        });

    }

}
