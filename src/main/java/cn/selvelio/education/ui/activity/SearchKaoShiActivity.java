/*
 * Lets the user search exams by name and hands one match back to the caller. A caller opens the
 * screen through startActivityForResult with a starting query. init fills the input with it, and
 * then loadDatas or the search button call initNet, which sends the query and fills MyAdapter.
 * Tapping a row returns its NameId under "data" with RESULT_OK and closes the screen. contentInput
 * is shared state: both the request and the row text read it, so each new search changes both.
 */
package cn.selvelio.education.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.NameId;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchKaoShiActivity extends TitleRefreshRecyclerActivity<NameId> {
    /**
     * Page number of the last successful load; a first-page load sets it to 1, and it rises only
     * when a later page adds rows.
     */
    private int currentPage;
    /**
     * Current query; it starts as the "name" extra and is replaced by the trimmed input on each
     * search.
     */
    private String contentInput;

    /**
     * Passes the starting query under "name", which init reads back; the chosen item comes back to
     * the caller's onActivityResult under "data".
     */
    public static void startActivityForResult(Activity activity, String contentInput, int requestCode) {
        Intent intent = new Intent(activity, SearchKaoShiActivity.class);
        intent.putExtra("name", contentInput);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void init() {
        super.init();

        contentInput = getIntent().getStringExtra("name");

        EditText name = findViewById(R.id.kaoShiName);
        name.setText(contentInput);   //这里添加EditText的文本
        Selection.setSelection(name.getText(), name.getText().length());   //这里将光标当前位置设置在文字末尾

        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();
            }
        });
    }
    private void doSearch() {
        // Trimmed so that input of only spaces counts as empty and shows the "please enter the
        // exam name" toast instead of sending a request.
        contentInput = S.getText(this, R.id.kaoShiName).trim();
        if (S.isNotEmpty(contentInput)) {
            S.startRefresh(swipeRefreshLayout, new Runnable() {
                @Override
                public void run() {
                    initNet(1);
                }
            });
        } else {
            showToast("请输入考试名称");
        }
    }

    @Override
    protected void setSwipeRefreshLayoutOffset() {
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(0xffeeeeee);
    }

    @Override
    protected String getTitleText() {
        return "搜索考试";
    }

    @Override
    protected View onCreateHeaderView() {
        return null;
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView, BaseQuickAdapter<NameId, BaseViewHolder> adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // Searches at once when the screen was opened with a non-empty query; with an empty one it
        // waits for the search button.
        if (S.isNotEmpty(contentInput)) {
            S.startRefresh(swipeRefreshLayout, new Runnable() {
                @Override
                public void run() {
                    initNet(1);
                }
            });
        }
    }

    @Override
    protected void onRefresh() {
        // Pull-to-refresh always reloads page 1 with the current query.
        initNet(1);
    }

    /**
     * Only the exam name goes into the request; page only decides whether the response replaces
     * the list (1) or is appended (above 1).
     */
    private void initNet(final int page) {
        final String api = Api.getApi("/examinationExaminationRecord/findByExaminationNameLike");
        Map<String, String> params = new HashMap<String, String>();
        params.put("examinationName", contentInput);
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String errorMessage) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(errorMessage);
                // Lets the adapter show its empty view now that a request has finished.
                adapter.isUseEmpty(true);
                // Load-more failure is flagged only for later pages; a page-1 error just ends the
                // refresh.
                if (page > 1) adapter.loadMoreFail();
            }

            @Override
            public void onResponse(HttpRes response) {
                S.stopRefresh(swipeRefreshLayout);
                adapter.isUseEmpty(true);
                if (response.isSuccess()) {
                    List<NameId> list = JSON.parseArray(response.getData(), NameId.class);
                    if (page == 1) {
                        adapter.setNewData(list);
                        // Turns off load-more when the first page doesn't fill the screen, so a
                        // short result never asks for page 2.
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        if (S.isNotEmpty(list)) {
                            adapter.addData(list);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            // An empty later page means there are no more results, so load-more is
                            // ended rather than failed.
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    showToast(response.getMessage());
                    if (page > 1) adapter.loadMoreFail();
                }
            }
        });
    }

    @Override
    protected BaseQuickAdapter<NameId, BaseViewHolder> onCreateAdapter() {
        return new SearchKaoShiActivity.MyAdapter();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_search_kao_shi;
    }

    private class MyAdapter extends BaseQuickAdapter<NameId, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.item_search_kao_shi);
        }

        @Override
        protected void convert(BaseViewHolder helper, NameId info) {
            // Builds the row text from the exam name and contentInput, so rows bound after a new
            // search use the new query.
            helper.setText(R.id.textView, S.getSearchText(info.getName(), contentInput));

            // Stores the item on the row view so that one shared listener can recover it on click.
            helper.getView(R.id.item_main).setTag(info);
            helper.getView(R.id.item_main).setOnClickListener(infoClick);

        }

        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NameId info = (NameId) v.getTag();
                // Sends the tapped NameId back as "data" with RESULT_OK and closes the search.
                Intent i = new Intent();
                i.putExtra("data", info);
                setResult(RESULT_OK, i);
                finish();
            }
        };
    }
}
