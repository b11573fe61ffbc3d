/*
 * Shows the students of a teacher's class as searchable, paged cards, each with a photo, gender,
 * class, school and a face-capture button. Reloads start from the first-visible callback, each
 * search edit, and the refresh or student-changed broadcasts, and they all go through initNet. A
 * delete broadcast instead removes the matching row locally, without a request. initNet replaces
 * the rows for page 1 and appends them for later pages, and currentPage advances only when a page
 * has rows. The row and face buttons share listeners that read the student from the view tag set
 * during binding.
 */
package cn.selvelio.education.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.bean.StuEntity;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.FaceRecognitionActivity;
import cn.selvelio.education.ui.activity.StuInfoActivity;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentTeacherStudentList extends FragmentRefreshRecycler implements BaseQuickAdapter.RequestLoadMoreListener {

    private MyAdapter adapter;
    private int currentPage = 1;
    private String studentName;
    public static final String ACTION_REFRESH_LIST = FragmentTeacherStudentList.class.getSimpleName() + "_refresh";
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refresh and student-changed both reload from page 1, while a delete edits the
            // adapter in place.
            if (ACTION_REFRESH_LIST.equals(intent.getAction())) {
                onFirstUserVisible();
            } else if ("action_delete_student".equals(intent.getAction())) {
                String studentId = intent.getStringExtra("studentId");
                // A missing extra is replaced so the equals call below has a non-null receiver; a
                // null id on a row simply fails to match.
                if (studentId == null) {
                    studentId = "";
                }
                // Removes only the first row whose id matches, then stops; if no row matches, the
                // list is left unchanged.
                for (int i = 0; i < adapter.getData().size(); i++) {
                    if (studentId.equals(adapter.getData().get(i).getId())) {
                        adapter.remove(i);
                        break;
                    }
                }
            } else if ("action_student_changed".equals(intent.getAction())) {
                onFirstUserVisible();
            }
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.fragment_teacher_student_list;
    }

    /**
     * Broadcasts through LocalBroadcastManager, so only receivers registered in this app process
     * get the reload request.
     */
    public static void refreshList(Context context) {
        Intent intent = new Intent(ACTION_REFRESH_LIST);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    protected void loadDatas() {

    }

    public static FragmentTeacherStudentList newInstance() {
        FragmentTeacherStudentList fragment = new FragmentTeacherStudentList();
        return fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Offsets are in pixels. Only the first card gets a top inset, so the gap between
                // cards is one card's 25 px bottom inset rather than 50 px.
                outRect.top = parent.getChildAdapterPosition(view) == 0 ? 25 : 0;
                outRect.left = 25;
                outRect.right = 25;
                outRect.bottom = 25;
            }
        });
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        setEmptyView();
        // Hides the empty view until the first response or error, so it does not show before data
        // has loaded.
        adapter.isUseEmpty(false);
        adapter.openLoadAnimation(1);

        EditText editText = view.findViewById(R.id.search_edit);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                studentName = editable.toString().trim();
                // Each edit reloads at once with the new name; there is no delay between
                // keystrokes and requests here.
                onFirstUserVisible();
            }
        });
        IntentFilter intentFilter = new IntentFilter(ACTION_REFRESH_LIST);
        intentFilter.addAction("action_delete_student");
        intentFilter.addAction("action_student_changed");
        // Registered here and released in onDestroy with the same receiver instance.
        LocalBroadcastManager.getInstance(context).registerReceiver(localReceiver, intentFilter);
    }

    /**
     * Needs the fragment attached, because requireContext is used to inflate; the add button is
     * hidden so only the message shows.
     */
    public void setEmptyView() {
        View emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_order_list_empty, null);
        TextView tvEmptyText = emptyView.findViewById(R.id.textView);
        TextView tvEmptyAdd = emptyView.findViewById(R.id.add);
        tvEmptyText.setText("暂无学生信息哦");
        tvEmptyAdd.setVisibility(View.GONE);
        adapter.setEmptyView(emptyView);
    }

    @Override
    public void onFirstUserVisible() {
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    /**
     * Sends only studentName. A page of 1 replaces the adapter data and any higher page appends;
     * the page value itself only drives those branches and currentPage.
     */
    private void initNet(final int page) {
        String api = Api.getApi("/schStudentInfo/findClassStudentInfo");
        Map map = new HashMap();
        map.put("studentName", studentName);
        NetworkTask.getInstance().OkHttpApi(api, map, new FastJsonCallback(getActivity(), api, map) {
            @Override
            public void onError(String error) {
                S.stopRefresh(swipeRefreshLayout);
                BaseFragment.showToast(getActivity(), error);
                adapter.isUseEmpty(true);
                // A failed first page only stops the refresh indicator; a failed later page marks
                // load-more as failed so the footer can retry.
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes response) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (response.isSuccess()) {
                    List<StuEntity> data = JSON.parseArray(response.getData(), StuEntity.class);
                    if (page == 1) {
                        adapter.setNewData(data);
                        // Disables load-more when the first page does not fill the screen, so a
                        // short list never asks for page 2.
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        // An empty later page ends load-more and keeps currentPage, so page 3 is
                        // never requested after an empty page 2.
                        if (S.isNotEmpty(data)) {
                            adapter.addData(data);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    BaseFragment.showToast(getActivity(), response.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        this.initNet(1);
    }

    @Override
    public void onLoadMoreRequested() {
        this.initNet(currentPage + 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(localReceiver);
    }

    private class MyAdapter extends BaseQuickAdapter<StuEntity, BaseViewHolder> {
        public MyAdapter() {
            super(R.layout.item_student_list);
        }

        /**
         * Parsed once per adapter and reused by every bind, rather than parsed again for each row.
         */
        private int color1 = Color.parseColor("#fe7533");
        private int color2 = Color.parseColor("#00d784");

        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StuEntity student = (StuEntity) v.getTag();
                Intent intent = new Intent(context, StuInfoActivity.class);
                intent.putExtra("studentId", student.getId());
                startActivity(intent);
            }
        };
        private View.OnClickListener faceClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StuEntity student = (StuEntity) v.getTag();
                // A student with no name gets a prompt instead of the capture screen; next, an
                // isPayment of 1 shows a long toast and also blocks capture.
                if (TextUtils.isEmpty(student.getName())) {
                    showToast("请先完善信息");
                } else {
                    if (1 == student.getIsPayment()) {
                        Toast.makeText(context, "该学生未开通信息推送服务 暂无法采集照片 请及时通知家长", Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(context, FaceRecognitionActivity.class);
                        intent.putExtra("sourceId", student.getId());
                        // The source type string is passed as written, and the student id is sent
                        // as the source id.
                        intent.putExtra("sourceType", "STUDEND");
                        startActivity(intent);
                    }
                }
            }
        };

        @Override
        protected void convert(BaseViewHolder helper, StuEntity item) {
            helper.setGone(R.id.active, false);
            ImageView img = helper.getView(R.id.icon);
            // Skips both the memory and the disk cache, so each bind loads the photo from its
            // source again; the default face icon covers loading and failure.
            Glide.with(FragmentTeacherStudentList.this).load(item.getStudentImage())
                    .placeholder(R.mipmap.icon_face)
                    .error(R.mipmap.icon_face)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .priority(Priority.IMMEDIATE)
                    .into(img);

            helper.setText(R.id.name, item.getName());
            // Gender 1 and 2 each set their own label and icon. Any other value shows the unset
            // label and clears the icon, so a recycled row keeps no stale icon.
            if (item.getGender() == 1) {
                helper.setText(R.id.sex, "女");
                helper.setImageResource(R.id.sexIcon, R.mipmap.ic_nv);
            } else if (item.getGender() == 2) {
                helper.setText(R.id.sex, "男");
                helper.setImageResource(R.id.sexIcon, R.mipmap.ic_nan);
            } else {
                helper.setText(R.id.sex, "未设置");
                helper.setImageDrawable(R.id.sexIcon, null);
            }
            helper.setText(R.id.className, item.getClassName());
            helper.setText(R.id.icNo, item.getSchoolName());
            // Status 2 gets the re-capture label in the green style; every other status gets the
            // capture label in the orange style.
            if (item.getFaceRecognitionStatus() == 2) {
                helper.setTextColor(R.id.faceStatus, color2);
                helper.setText(R.id.faceStatus, "重新采集");
                helper.setBackgroundRes(R.id.faceStatus, R.drawable.selector_line_bg_00d784);
            } else {
                helper.setTextColor(R.id.faceStatus, color1);
                helper.setText(R.id.faceStatus, "采集人脸");
                helper.setBackgroundRes(R.id.faceStatus, R.drawable.selector_line_bg_fe7533);
            }
            // Both tags are reset on every bind because rows are recycled, and each shared
            // listener reads the item back from its tag.
            helper.getView(R.id.faceStatus).setTag(item);
            helper.getView(R.id.faceStatus).setOnClickListener(faceClick);
            helper.getView(R.id.cardView).setTag(item);
            helper.getView(R.id.cardView).setOnClickListener(infoClick);

        }
    }
}
