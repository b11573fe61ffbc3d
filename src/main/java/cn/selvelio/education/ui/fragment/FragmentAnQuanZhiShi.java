/*
 * Lists news items of one type through FragmentBaseNewsList, taking the type and its display name
 * from the arguments and opening AnQuanZhiShiInfoActivity when an item is tapped.
 */
package cn.selvelio.education.ui.fragment;

import android.os.Bundle;

import cn.selvelio.education.ui.activity.AnQuanZhiShiInfoActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;

public class FragmentAnQuanZhiShi extends FragmentBaseNewsList implements BaseQuickAdapter.RequestLoadMoreListener {
    private String typeName;
    private String type;

    /**
     * Both strings go through the arguments Bundle, which Android restores when it recreates the
     * fragment, unlike constructor fields.
     */
    public static FragmentAnQuanZhiShi newInstance(String typeName, String type) {
        FragmentAnQuanZhiShi fragment = new FragmentAnQuanZhiShi();
        Bundle bundle = new Bundle();
        bundle.putString("typeName", typeName);
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, and getType and getTitle then return null.
        if (getArguments() != null) {
            typeName = getArguments().getString("typeName");
            type = getArguments().getString("type");
        }
    }

    @Override
    protected String getType() {
        return type;
    }

    @Override
    protected String getTitle() {
        return typeName;
    }

    @Override
    protected void onInfoClick(String infoId) {
        // Passes the same typeName and type along with the tapped item's id.
        AnQuanZhiShiInfoActivity.startActivity(activity, typeName, type, infoId);
    }

    @Override
    protected boolean hasTitleLayout() {
        return false;
    }
}
