/*
 * Searches dishes by name for the recipe context passed in by the caller. The user either picks a
 * found dish or creates a new one named after the typed text; both paths open the dish editor with
 * the same context and close this screen. Typing updates a header card and, after 600 ms with no
 * further edits, a handler message starts a page-1 search, while clearing the text removes the
 * header and results. initNet replaces data for page 1 and appends later pages requested by
 * load-more. Replies whose query text no longer matches the current input are discarded.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.ShiPuCaiPin;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchCaiPinActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener {

    @Override
    protected int getContentViewId() {
        return R.layout.activity_search_cai_pin;
    }

    /**
     * The caller's recipe context travels as a Serializable extra and is read back in
     * onCreateBeforeSetContentView.
     */
    public static void startActivity(Context context, ShiPuActivity.ShiPuContext shiPuContext) {
        Intent intent = new Intent(context, SearchCaiPinActivity.class);
        intent.putExtra("context", shiPuContext);
        context.startActivity(intent);
    }

    private SwipeRefreshLayout swipeRefreshLayout;
    private MyAdapter adapter;
    private View headerView;
    /**
     * Last page that loaded; load-more asks for currentPage + 1, and only a non-empty reply moves
     * it forward.
     */
    private int currentPage = 1;
    private ShiPuActivity.ShiPuContext shiPuContext;

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Read before the content view is set, so the context is present before any click handler
        // can run.
        shiPuContext = (ShiPuActivity.ShiPuContext) getIntent().getSerializableExtra("context");
        setWindowBgColor(0xFFEEEEEE);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected void init() {
        super.init();
        findViewById(R.id.backIv).setOnClickListener(v -> finish());
        TextView title = findViewById(R.id.titleTv);
        title.setText("添加菜品");
        findViewById(R.id.titleLine).setVisibility(View.GONE);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        // Pull-to-refresh is turned off; the layout only shows the spinner while a search runs.
        swipeRefreshLayout.setEnabled(false);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        // The header is inflated once and reused; it is attached only while the search text is
        // non-empty.
        headerView = LayoutInflater.from(activity).inflate(R.layout.layout_search_cai_pin_header, null);
        headerView.findViewById(R.id.cardView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new dish carries only the typed name; the editor receives it with the same
                // recipe context.
                ShiPuCaiPin caiPin = new ShiPuCaiPin();
                caiPin.setFoodName(searchInput);
                EditCaiPinActivity.startActivity(activity, shiPuContext, caiPin);
                finish();
            }
        });
        // Adds 16 dp of space on the left, right and bottom of every child view, the header
        // included.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            private int space = S.dp2px(activity, 16.0F);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = space;
                outRect.right = space;
                outRect.bottom = space;
            }
        });
        adapter.setOnLoadMoreListener(this, recyclerView);
        // This local shadows the searchInput field, so the watcher writes the field through
        // SearchCaiPinActivity.this.
        EditText searchInput = findViewById(R.id.searchInput);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                SearchCaiPinActivity.this.searchInput = s.toString().trim();
                // Dropping the pending message restarts the 600 ms wait. For example, typing "a"
                // and then "ab" within 600 ms triggers one search, for "ab".
                handler.removeMessages(1);
                if (S.isNotEmpty(SearchCaiPinActivity.this.searchInput)) {
                    S.setText(headerView, R.id.addName, SearchCaiPinActivity.this.searchInput);
                    // The header count check keeps the same header from being added twice.
                    if (adapter.getHeaderLayoutCount() == 0) {
                        adapter.setHeaderView(headerView);
                    }
                    handler.sendEmptyMessageDelayed(1, 600);
                } else {
                    // Clearing removes the header and results. The pending search was already
                    // cancelled above, and any reply still in flight is dropped because its
                    // foodName no longer equals the empty input.
                    adapter.removeAllHeaderView();
                    adapter.setNewData(null);
                }
            }
        });
    }

    private String searchInput;

    /**
     * Created without a looper argument, so it runs on the thread that builds the activity. Any
     * message starts a page-1 search whatever its content.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onFirstUserVisible();
        }
    };


    private void onFirstUserVisible() {
        // The page-1 search is handed to S.startRefresh as a Runnable.
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    private void initNet(final int page) {
        String url = Api.getApi("/foodRecipeRecordApp/findByFoodNameLike");
        final Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        // The query text is captured in the map at send time, so both callbacks can compare it
        // with the current input.
        map.put("foodName", searchInput);
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(activity, url, map) {
            @Override
            public void onError(String msg) {
                // The spinner is stopped before the staleness check, so it is cleared even when
                // the reply is dropped.
                S.stopRefresh(swipeRefreshLayout);
                // A reply to a query that has since changed is dropped.
                if (!TextUtils.equals(map.get("foodName"), searchInput)) return;
                showToast(msg);
                // Only a load-more request has adapter state to mark as failed; a page-1 failure
                // just shows the toast.
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);
                if (!TextUtils.equals(map.get("foodName"), searchInput)) return;
                if (res.isSuccess()) {
                    List<ShiPuCaiPin> list = JSON.parseArray(res.getData(), ShiPuCaiPin.class);
                    if (page == 1) {
                        adapter.setNewData(list);
                        // If the first page does not fill the screen, load-more is turned off so
                        // it does not fire at once.
                        adapter.disableLoadMoreIfNotFullPage();
                        currentPage = page;
                    } else {
                        // An empty later page means the end is reached: loadMoreEnd is called and
                        // currentPage stays on the last full page.
                        if (S.isNotEmpty(list)) {
                            adapter.addData(list);
                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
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

    @Override
    public void onLoadMoreRequested() {
        // For example, after pages 1 and 2 have loaded, this requests page 3.
        initNet(currentPage + 1);
    }

    private class MyAdapter extends BaseQuickAdapter<ShiPuCaiPin, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.item_search_cai_pin_list);
        }

        /**
         * One listener is shared by all rows; the clicked dish is read from the card's tag set in
         * convert.
         */
        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShiPuCaiPin caiPin = (ShiPuCaiPin) v.getTag();
                EditCaiPinActivity.startActivity(activity, shiPuContext, caiPin);
                finish();
            }
        };

        @Override
        protected void convert(BaseViewHolder holder, ShiPuCaiPin item) {
            holder.setText(R.id.name, item.getFoodName());
            // The raw food money value is formatted for display by S.getPriceString.
            holder.setText(R.id.price, S.getPriceString(item.getFoodMoney()));
            ImageView icon = holder.getView(R.id.icon);
            Glide.with(SearchCaiPinActivity.this)
                    .load(item.getFoodImageUrl())
                    .placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image)
                    .into(icon);
            // The tag is reset on every bind so a recycled card always points at its current dish.
            holder.getView(R.id.cardView).setTag(item);
            holder.getView(R.id.cardView).setOnClickListener(infoClick);
        }
    }

}
