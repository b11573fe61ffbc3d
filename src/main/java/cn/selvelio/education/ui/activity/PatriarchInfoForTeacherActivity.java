/*
 * Lists parents returned by the class parent endpoint and re-queries by name as the user types in
 * the search box. loadDatas runs the first query with an empty search text. Every text change
 * reruns findClassPatriarch, which first cancels any request still pending under the same API tag,
 * so only the latest query is expected to update the list. Tapping a row opens JzInfoActivity with
 * that parent's id.
 */
package cn.selvelio.education.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.PatriarchInfoList;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.common.Config;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.adapter.PatriarchListForTeacherAdapter;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatriarchInfoForTeacherActivity extends BaseActivity {

    private EditText mEditSearch;
    private RecyclerView mRecyclerView;

    private TextView mTitle,
    mTitleRight;
    private ImageView mBack, mImgSearchIcon;


    private ConstraintLayout mLayoutTitleMain, mLayoutSearch, mLayoutTitleList;
    private TextView mTvLabelName, mTvLabelStu, mTvLabelTel;

    private LinearLayoutManager layoutManager;

    private PatriarchListForTeacherAdapter adapter;

    @Override
    protected void init() {
        super.init();
        // Opaque white status bar with dark icons. fitsSystemWindows(true) makes the content start
        // below the status bar.
        ImmersionBar.with(this).statusBarDarkFont(true, Config.IMMERSIONBAR).fitsSystemWindows(true).statusBarColor(R.color.color_ffffff).init();
        mLayoutTitleMain = findViewById(R.id.layout_title_main);
        mBack = findViewById(R.id.back);
        mTitle = findViewById(R.id.title);
        mTitleRight = findViewById(R.id.title_right);

        mLayoutSearch = findViewById(R.id.layout_search);
        mImgSearchIcon = findViewById(R.id.img_search_icon);
        mEditSearch = findViewById(R.id.edit_search);

        mRecyclerView = findViewById(R.id.recyclerView);

        mLayoutTitleList = findViewById(R.id.layout_title_list);
        mTvLabelName = findViewById(R.id.tv_label_name);
        mTvLabelStu = findViewById(R.id.tv_label_stu);
        mTvLabelTel = findViewById(R.id.tv_label_tel);


        mTitle.setText("家长信息");

        mBack.setOnClickListener(v -> finish());

        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        //item增删的动画
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter starts with an empty list, and findClassPatriarch replaces its contents
        // after each query.
        adapter = new PatriarchListForTeacherAdapter(this, new ArrayList<>());
        mRecyclerView.setAdapter(adapter);

        // Opens the detail screen, passing the clicked item's id as the patriarchId extra.
        adapter.setOnItemClickListener((view, position, item) -> {
            Intent intent = new Intent(PatriarchInfoForTeacherActivity.this,JzInfoActivity.class);
            intent.putExtra("patriarchId",item.getId());
            startActivity(intent);

        });

        mEditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Queries on every keystroke. The cancel at the start of findClassPatriarch keeps
                // older requests from piling up.
                findClassPatriarch();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        findClassPatriarch();
    }


    /**
     * The API URL doubles as the request tag, so cancelTag drops a still-running search before the
     * new one starts.
     */
    private void findClassPatriarch() {
        final String api = Api.getApi("/schPatriarch/findClassPatriarch");
        NetworkTask.getInstance().cancelTag(api);

        Map<String, String> hashMap = new HashMap<>();
        // The current search text is sent as patriarchName, and an empty box sends an empty name.
        // No filtering is done locally.
        hashMap.put("patriarchName", mEditSearch.getText().toString() == null ? "" : mEditSearch.getText().toString());

        NetworkTask.getInstance().OkHttpApi(api, hashMap, new FastJsonCallback(this, api, hashMap) {
            @Override
            public void onError(String s) {
                showToast(s);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                if (httpRes.isSuccess()) {
                    List<PatriarchInfoList> infoLists = JSON.parseArray(httpRes.getData(), PatriarchInfoList.class);
                    // Both branches pass the result to the adapter, so an empty or null result is
                    // handed over too, together with a toast saying nothing was found.
                    if (infoLists != null && infoLists.size() > 0) {
                        adapter.updateData(infoLists, true);
                    }else {
                        adapter.updateData(infoLists, true);
                        showToast("未查询到数据");
                    }
                } else {
                    // A failed response leaves the previous rows in place and shows only the
                    // server message.
                    showToast(httpRes.getMessage());
                }
            }
        });
    }


    @Override
    public int getContentViewId() {
        return R.layout.activity_patriarch_info_for_teacher;
    }
}
