/*
 * Lets the user tick users in a letter-indexed list and returns the ticked ones to the caller. The
 * caller's list arrives in the intent. loadDatas builds the user list, marks entries whose ids
 * match that list, sorts by py with "#" last and copies the result into adapterData. allData is
 * the full set and holds the selection state, while adapterData is the subset left by the search
 * box. MyAdapter reads adapterData and rebuilds its section index on each refresh; the side bar
 * jumps to a section's first row, and the finish action gathers the selected entries of allData.
 */
package cn.selvelio.education.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.SendScopeUser;
import cn.selvelio.education.ui.widget.PinnedHeaderListView;
import cn.selvelio.education.ui.widget.YCSideBar;
import cn.selvelio.education.utils.S;
import cn.selvelio.education.utils.ViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.gyf.immersionbar.ImmersionBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class SelectUserActivity extends BaseActivity {
    public static final String KEY_BAN_LIST = "banList";
    private SwipeRefreshLayout swipeRefreshLayout;
    private PinnedHeaderListView listView;
    private List<SendScopeUser> banList;
    private ArrayList<SendScopeUser> allData = new ArrayList<>();
    private ArrayList<SendScopeUser> adapterData = new ArrayList<>();
    private MyAdapter adapter;
    private TextView actionText;



    /**
     * The list goes under KEY_BAN_LIST. At runtime it must be a Serializable list, or the cast
     * throws ClassCastException; a null list passes through the cast and arrives as a null
     * banList.
     */
    public static void startActivityForResult(Activity activity, List<SendScopeUser> banList, int requestCode) {
        Intent intent = new Intent(activity, SelectUserActivity.class);
        intent.putExtra(KEY_BAN_LIST, (Serializable) banList);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_select_user;
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(Color.parseColor("#eeeeee"));
        // This is null when the caller passed no list, so later uses check for null first.
        banList = (List<SendScopeUser>) getIntent().getSerializableExtra(KEY_BAN_LIST);
    }

    @Override
    protected void init() {
        super.init();
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false).transparentStatusBar().init();
        findViewById(R.id.backIv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.titleTv)).setText("选择好友");

        findViewById(R.id.actionView).setVisibility(View.VISIBLE);
        findViewById(R.id.actionIcon).setVisibility(View.GONE);
        actionText = (TextView) findViewById(R.id.actionText);
        actionText.setTextColor(getResources().getColor(R.color.colorAccent));
        actionText.setText("完成");
        // Clears and refills the incoming list from allData rather than adapterData, so selections
        // hidden by the current search are still returned.
        actionText.setOnClickListener(v -> {
            if (banList == null) {
                banList = new ArrayList<>();
            }
            banList.clear();
            for(SendScopeUser sendScopeUser : allData){
                if (sendScopeUser.isSelected()) banList.add(sendScopeUser);
            }
            Intent intent = new Intent();
            intent.putExtra(KEY_BAN_LIST, (Serializable) banList);
            setResult(RESULT_OK, intent);
            finish();
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        // Pull-to-refresh is turned off; the layout only shows progress, driven by S.startRefresh
        // and S.stopRefresh in loadDatas.
        swipeRefreshLayout.setEnabled(false);

        YCSideBar sideBar = (YCSideBar) findViewById(R.id.sideBar);
        sideBar.setTextBold(false);
        sideBar.setSelectedTextBold(true);
        sideBar.setTextColor(Color.parseColor("#333333"));
        sideBar.setSelectedTextColor(getResources().getColor(R.color.colorAccent));
        sideBar.setTextSize(S.dp2px(activity, 11));
        sideBar.setSelectedTextSize(S.dp2px(activity, 11));
        listView = (PinnedHeaderListView) findViewById(R.id.listView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 隐藏软键盘
                hideSoftKeyboard();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Keeps the pinned header in step with the section of the first visible row.
                if (view instanceof PinnedHeaderListView) {
                    ((PinnedHeaderListView) view).controlPinnedHeader(firstVisibleItem);
                }
            }
        });
        ((EditText) findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing is ignored until data has loaded, since adapter stays null until the
                // first initList.
                if (adapter == null || !S.isNotEmpty(allData)) return;

                // 搜索
                input_text = s.toString().trim();
                adapterData.clear();
                if (TextUtils.isEmpty(input_text)) {
                    // 显示所有
                    adapterData.addAll(allData);
                } else {
                    // 检索
                    for (SendScopeUser dqzhbBean : allData) {
                        // A row matches when its py starts with the query ignoring case, or its
                        // name contains the query exactly as typed. For example, query "b" keeps
                        // rows whose py is "b", and query "好友 1" keeps "好友 1", "好友 12" and "好友
                        // 150".
                        if (dqzhbBean.getPy().toUpperCase().startsWith(input_text.toUpperCase())) {
                            adapterData.add(dqzhbBean);
                        } else if (dqzhbBean.getName().contains(input_text)) {
                            adapterData.add(dqzhbBean);
                        }
                    }
                }

                // Refreshing through notifyDataSetChanged also rebuilds the section index from the
                // filtered rows, so headers and side-bar jumps follow the filter.
                initList();
            }

        });

        sideBar.setOnTouchingLetterChangedListener(new YCSideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                if (adapter != null) {
                    // Sections are keyed by upper-case py, so the touched letter is upper-cased
                    // too. A letter with no rows in adapterData gives -1, and the list stays where
                    // it is.
                    int position = adapter.getPositionForSection(s.toUpperCase());
                    if (position != -1) {
                        listView.setSelection(position);
                    }
                }
            }

            @Override
            public void onDown() {
                // 隐藏软键盘
                hideSoftKeyboard();
            }

            @Override
            public void onUp() {

            }
        });
    }

    /**
     * Holds the trimmed search text; it is null until the first edit.
     */
    private String input_text;

    @Override
    protected void loadDatas() {
        super.loadDatas();

        // 获取数据(对数据进行排序，耗时时间)
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                // Builds 200 entries with ids "0" to "199" and names "好友 " plus the index. Each py
                // is one random character of the 27-character string; nextInt(27) spans every
                // index, including the trailing "#".
                Random random = new Random();
                allData.clear();
                for (int i = 0; i < 200; i++) {
                    SendScopeUser dqzhbBean = new SendScopeUser();
                    dqzhbBean.setPy("" + "qwertyuioplkjhgfdsazxcvbnm#".charAt(random.nextInt(27)));
                    dqzhbBean.setNewcuserId("" + i);
                    dqzhbBean.setName("好友 " + i);
                    allData.add(dqzhbBean);

                    // An entry starts selected when its id equals the id of any banList entry; the
                    // inner loop stops at the first match.
                    if (S.isNotEmpty(banList)){
                        for(SendScopeUser user : banList){
                            if (user.getNewcuserId().equals(dqzhbBean.getNewcuserId())){
                                dqzhbBean.setSelected(true);
                                break;
                            }
                        }
                    }
                }
// 排序（"#" 排在最后）
                Comparator cmp = new Comparator<SendScopeUser>() {
                    @Override
                    public int compare(SendScopeUser lhs, SendScopeUser rhs) {
                        // Every "#" entry sorts after all lettered entries, and two "#" entries
                        // compare equal. Letters compare ignoring case, so "b" sorts before "C"
                        // and "z" before "#".
                        if ("#".equals(lhs.getPy())) {
                            if ("#".equals(rhs.getPy())) {
                                return 0;
                            }
                            return 1;
                        } else {
                            // 排序
                            if ("#".equals(rhs.getPy())) {
                                return -1;
                            }
                            return lhs.getPy().compareToIgnoreCase(rhs.getPy());
                        }
                    }
                };
// 根据a-z进行排序
                Collections.sort(allData, cmp);

                // 显示所有
                adapterData.clear();
                // adapterData starts as the full sorted list, so the first display shows every
                // entry.
                adapterData.addAll(allData);

                initList();

                // Sets the finish label's count from the entries preselected by banList.
                initCount();

                S.stopRefresh(swipeRefreshLayout);
            }
        });
    }

    /**
     * The first call creates the adapter, whose constructor builds the sections, and attaches the
     * pinned header. Later calls only refresh, and the overridden notifyDataSetChanged rebuilds
     * the sections.
     */
    private void initList() {
        if (adapter == null) {
            adapter = new MyAdapter();
            View pinnedHeader = LayoutInflater.from(activity).inflate(R.layout.item_list_pinned_header, null);
            // 设置布局参数
            pinnedHeader.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            // 设置固定头
            listView.setPinnedHeader(pinnedHeader);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Counts selections across allData, not just the visible rows. For example, three selected
     * entries give "完成(3)", and none gives the plain label.
     */
    private void initCount() {
        int count = 0;
        for (SendScopeUser sendScopeUser : allData) {
            if (sendScopeUser.isSelected()) count++;
        }
        if (count == 0) {
            actionText.setText("完成");
        } else {
            actionText.setText(String.format("完成(%s)", count));
        }
    }

    /**
     * Adapter over adapterData. It also gives the side bar its section lookup, gives the pinned
     * header its state codes and handles row taps.
     */
    private class MyAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter, View.OnClickListener {
        RequestOptions requestOptions;
        /**
         * Maps each upper-case section to its first row index in adapterData. It is only valid for
         * the data it was built from, so notifyDataSetChanged rebuilds it.
         */
        private HashMap<String, Integer> sections = new HashMap<String, Integer>();

        MyAdapter() {
            requestOptions = new RequestOptions()
                    .error(R.drawable.default_image)
                    .placeholder(R.drawable.default_image)
                    .transform(new CircleCrop());
            initSections();
        }

        @Override
        public int getCount() {
            return adapterData == null ? 0 : adapterData.size();
        }

        @Override
        public SendScopeUser getItem(int position) {
            return adapterData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SendScopeUser item = getItem(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_select_user, null);
            }
            // The headIv view shows the selected or unselected icon, not the avatar.
            ImageView selectIv = ViewHolder.get(convertView, R.id.headIv);
            if (item.isSelected()) {
                selectIv.setImageResource(R.mipmap.ic_select);
            } else {
                selectIv.setImageResource(R.mipmap.ic_no_select);
            }

            ImageView head = ViewHolder.get(convertView, R.id.head);
            // Every row loads the same bundled image, circle-cropped by requestOptions.
            Glide.with(SelectUserActivity.this)
                    .load(R.mipmap.menu_aqzs)
                    .apply(requestOptions)
                    .into(head);
            TextView name = ViewHolder.get(convertView, R.id.name);
            name.setText(S.getSearchText(item.getName(), input_text));
            // 分类
            TextView headerText = ViewHolder.get(convertView, R.id.headerText);
            String key = getSectionForPosition(position);
            // Only the first row of a section shows its header text. With sections {A:0, B:2}, row
            // 2 shows "B" while rows 1 and 3 hide theirs.
            if (position == getPositionForSection(key)) {
                headerText.setText(key);
                headerText.setVisibility(View.VISIBLE);
            } else {
                headerText.setVisibility(View.GONE);
            }
            // Storing the item and its icon on the row lets one shared listener toggle the right
            // entry. The tags are set again on every bind because recycled rows change items.
            ViewHolder.get(convertView, R.id.item_main).setTag(R.id.tag_001, item);
            ViewHolder.get(convertView, R.id.item_main).setTag(R.id.tag_002, selectIv);
            ViewHolder.get(convertView, R.id.item_main).setOnClickListener(this);

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // The section index must be rebuilt before the list redraws, because getView compares
            // positions against it.
            initSections();
            super.notifyDataSetChanged();
        }

        public int getPositionForSection(String section) {
            Integer result = sections.get(section);
            return result == null ? -1 : result;
        }

        private void initSections() {
            sections.clear();
            for (int i = 0; i < adapterData.size(); i++) {
                String section = getSectionForPosition(i);
                // Keeps only the first index of each section. This is correct only because
                // adapterData stays in sorted order, which filtering keeps, so each section is
                // contiguous.
                if (!sections.containsKey(section)) {
                    sections.put(section, i);
                }
            }
        }

        public String getSectionForPosition(int position) {
            SendScopeUser item = getItem(position);
            // Sorting and section keys both come from py, so section boundaries line up with the
            // sort order.
            return item == null ? "#" : item.getPy().toUpperCase();
        }

        @Override
        public int getPinnedHeaderState(int position) {
            // Returns 0 for an empty list or a negative position, 2 when the row is the last of
            // its section, and 1 otherwise; PinnedHeaderListView acts on these codes.
            if (getCount() == 0 || position < 0) {
                return 0;
            }
            if (isMove(position)) {
                return 2;
            } else {
                return 1;
            }
        }

        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            // Writes the section of the given row into the header's text view.
            S.setText(header, R.id.headerText, getSectionForPosition(position));
        }

        private boolean isMove(int position) {
            // The final row has no next row to compare with, so it never counts as a section
            // boundary.
            if (position + 1 == getCount()) {
                return false;
            }
            String section = getSectionForPosition(position);
            String nextSection = getSectionForPosition(position + 1);
            return !section.equals(nextSection);
        }

        @Override
        public void onClick(View v) {
            SendScopeUser item = (SendScopeUser) v.getTag(R.id.tag_001);
            ImageView selectIv = (ImageView) v.getTag(R.id.tag_002);
            // Toggles the SendScopeUser object that allData and adapterData both hold, so the
            // change shows in both. The icon is updated directly instead of redrawing the whole
            // list.
            item.setSelected(!item.isSelected());
            if (item.isSelected()) {
                selectIv.setImageResource(R.mipmap.ic_select);
            } else {
                selectIv.setImageResource(R.mipmap.ic_no_select);
            }
            initCount();
        }
    }

}
