/*
 * A fragment that shows the users who have read (type 1) or not read (type 0) a school notice,
 * loaded in a single unpaged request keyed by the source, school and class ids from its arguments.
 * In the unread tab, rows with status 1 offer a reminder button that calls doNotice. doNotice
 * sends the reminder and then reloads the whole list through onFirstUserVisible, and refresh and
 * first visibility also go through initNet.
 */
package cn.selvelio.education.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.NoticeUser;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 家校通知 阅读人数页
public class FragmentInfoReadStatus extends FragmentRefreshRecycler {

    // 阅读状态0：未读；1：已读
    private int type;
    /**
     * These identifiers come from newInstance; they are sent as given in the list request, and
     * sourceType and sourceId are also sent in the reminder request.
     */
    private String sourceType;
    private String sourceId;
    private String schoolId;
    private String classId;

    public static FragmentInfoReadStatus newInstance(String sourceType, String sourceId, String schoolId,
                                                     String classId, int type) {
        FragmentInfoReadStatus fragment = new FragmentInfoReadStatus();
        Bundle args = new Bundle();
        args.putString("sourceType", sourceType);
        args.putString("sourceId", sourceId);
        args.putString("schoolId", schoolId);
        args.putString("classId", classId);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    private MyAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sourceType = getArguments().getString("sourceType");
            sourceId = getArguments().getString("sourceId");
            schoolId = getArguments().getString("schoolId");
            classId = getArguments().getString("classId");
            // getInt returns 0 when the key is absent, which selects the unread list.
            type = getArguments().getInt("type");
        }
    }

    @Override
    protected void initView(View rootview) {
        super.initView(rootview);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_order_list_empty, null);
        TextView tv = emptyView.findViewById(R.id.textView);
        TextView add = emptyView.findViewById(R.id.add);
        tv.setText("暂无通知人数信息哦");
        add.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
        // The empty message stays hidden until the first response or error turns it on.
        adapter.isUseEmpty(false);
    }

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
        // Also reused by doNotice after a successful reminder to reload the list.
        S.startRefresh(swipeRefreshLayout, this::initNet);
    }

    @Override
    public void onRefresh() {
        initNet();
    }

    private void initNet() {
        String url = Api.getApi("/schNotificationManager/noticeCountDetails");
        Map<String, String> params = new HashMap<>();
        // type becomes the readStatus string, for example 0 becomes "0".
        params.put("readStatus", type + "");
        params.put("sourceType", sourceType);
        params.put("sourceId", sourceId);
        params.put("schoolId", schoolId);
        params.put("classId", classId);
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(getActivity(), url, params) {

            @Override
            public void onError(String error) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(getActivity(), error);
                adapter.isUseEmpty(true);
            }

            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (res.isSuccess()) {
                    List<NoticeUser> opens = JSON.parseArray(res.getData(), NoticeUser.class);
                    // The whole list is replaced on every load; there is no paging.
                    adapter.setNewData(opens);
                    adapter.disableLoadMoreIfNotFullPage();
                } else {
                    showToast(getActivity(), res.getMessage());
                }
            }
        });
    }

    private class MyAdapter extends BaseQuickAdapter<NoticeUser, BaseViewHolder> {

        /**
         * If an avatar fails to load, the launcher icon is shown instead, and it is cropped to a
         * circle like the avatars.
         */
        RequestOptions requestOptions = new RequestOptions().error(R.mipmap.ic_launcher).transform(new CircleCrop());

        public MyAdapter() {
            super(R.layout.item_notice_user_list);
        }

        @Override
        protected void convert(BaseViewHolder helper, NoticeUser item) {
            ImageView imageView = helper.getView(R.id.headIv);
            Glide.with(FragmentInfoReadStatus.this).load(item.getImage()).apply(requestOptions).into(imageView);
            helper.setText(R.id.name, item.getTitle());
            // The reminder button only appears in the unread tab (type 0).
            helper.setVisible(R.id.noticeView, type == 0);

            // setOnClickListener also makes the view clickable again, which matters for a recycled
            // row whose click was disabled in the else branch.
            if (item.getStatus() == 1) { // 0 不可通知 1 可通知
                helper.setText(R.id.noticeText, "提    醒");
                helper.setTextColor(R.id.noticeText, greenColor);
                helper.getView(R.id.noticeView).setBackgroundResource(R.drawable.selector_c_100_line_bg_00d784);
                helper.getView(R.id.noticeView).setTag(item);
                helper.getView(R.id.noticeView).setOnClickListener(noticeClick);
            } else {
                helper.setText(R.id.noticeText, "已提醒");
                helper.setTextColor(R.id.noticeText, greyColor);
                helper.getView(R.id.noticeView).setBackgroundResource(R.drawable.selector_c_100_line_bg_999999);
                helper.getView(R.id.noticeView).setClickable(false);
            }
        }

        private View.OnClickListener noticeClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled to block repeated taps while the request is pending; doNotice
                // re-enables the view on both success and error.
                v.setClickable(false);
                NoticeUser item = (NoticeUser) v.getTag();
                doNotice(item, v);
            }
        };

        private int greyColor = Color.parseColor("#999999");
        private int greenColor = Color.parseColor("#00d784");
    }

    /**
     * Sends the user's id as creatorId together with their personType, and shows a loading dialog
     * until the server replies. On success the list reloads, so the row is redrawn from the status
     * the server returns.
     */
    private void doNotice(final NoticeUser item, final View clickView) {
        showLoading(activity);
        String url = Api.getApi("/messageManagement/releaseSchMessageRecord");
        Map<String, String> params = new HashMap<>();
        params.put("sourceType", sourceType);
        params.put("sourceId", sourceId);
        params.put("creatorId", item.getId());
        params.put("personType", item.getPersonType());
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {

            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
                clickView.setClickable(true);
            }

            @Override
            public void onResponse(HttpRes res) {
                clickView.setClickable(true);
                closeLoading();

                if (res.isSuccess()) {
                    // Reloads through the same path as first visibility, which restarts the
                    // refresh spinner.
                    FragmentInfoReadStatus.this.onFirstUserVisible();
                    showToast("已发送通知提醒该学生家长");
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }
}
