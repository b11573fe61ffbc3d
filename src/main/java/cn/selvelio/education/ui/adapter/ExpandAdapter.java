/*
 * Feeds an expandable list with SignTotalGroupEntity groups and ItemSignTotal children, where
 * mItemList holds one child list per group at the same index. Group rows show the name and the
 * count followed by "天"; child rows show getCurrentsDate and toast it when tapped. update swaps
 * both lists at once and redraws, so callers must keep the two aligned.
 */
package cn.selvelio.education.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.ItemSignTotal;
import cn.selvelio.education.bean.SignTotalGroupEntity;

import java.util.ArrayList;

public class ExpandAdapter extends BaseExpandableListAdapter {
    private ArrayList<SignTotalGroupEntity> mGroup;// 定义组列表变量
    private ArrayList<ArrayList<ItemSignTotal>> mItemList; // 子项列表
    private final LayoutInflater mInflater;
    private Context mContext;
    public ExpandAdapter(Context context,
                         ArrayList<SignTotalGroupEntity> group, ArrayList<ArrayList<ItemSignTotal>> itemList) {
        mContext = context;
        mGroup = group;
        mItemList = itemList;
        // Built once from the constructor's context and reused for every row inflation.
        mInflater = LayoutInflater.from(mContext);
    }

    /***
     * 数据刷新
     * @param group
     * @param itemList
     */
    public void update(ArrayList<SignTotalGroupEntity> group, ArrayList<ArrayList<ItemSignTotal>> itemList) {
        mGroup = group;
        mItemList = itemList;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mGroup.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group index past the end of mItemList reports zero children instead of throwing;
        // getChild and getChildView still assume the index exists.
        return groupPosition >= mItemList.size() ? 0 : mItemList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroup.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mItemList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and hasStableIds returns false because they change whenever the
        // data shifts; child ids repeat across groups.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * 功能描述：重载方法同getChildView，填入组布局显示数据
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // A recycled row is reused, so its text views are always rewritten below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_expan_group,
                    parent, false);
        }
        String text = mGroup.get(groupPosition).getName();
        TextView tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
        TextView tv_count = (TextView) convertView.findViewById(R.id.tv_count);
        tv_group_name.setText(text);
        // The count is shown as the number directly followed by the unit, e.g. 5 becomes "5天".
        tv_count.setText((mGroup.get(groupPosition).getCount())+"天");
        return convertView;
    }


    /**
     * 功能描述：重载方法，填入子项布局显示数据
     */
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        //子项
        String text = mItemList.get(groupPosition).get(childPosition).getCurrentsDate();
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_expan_child,
                    parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.tv_item);
        //设置监听
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
            }
        });
        textView.setText(text);
        return convertView;
    }

    /**
     * 功能描述：设置子布局条目可点击
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


}
