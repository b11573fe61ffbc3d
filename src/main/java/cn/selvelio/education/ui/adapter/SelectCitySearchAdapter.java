/*
 * Adapts a list of CityEntity to a ListView. Each row inflates items_select_city, hides its
 * catalog header and shows the city's name in the title.
 */
package cn.selvelio.education.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.CityEntity;

/**
 * Search results of the city picker: one plain name row per city, in the city list's row layout
 * without its letter header.
 */
public class SelectCitySearchAdapter extends BaseAdapter {
    private Activity mActivity;
    private List<CityEntity> list;

    public SelectCitySearchAdapter(Activity activity, List<CityEntity> list) {
        this.mActivity = activity;
        this.list = list;
    }

    /**
     * Keeps the given list object itself rather than a copy. A null list shows zero rows, as
     * getCount checks.
     */
    public void updateListView(List<CityEntity> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return null == list ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions must be in the range 0 to getCount() - 1.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.items_select_city, parent, false);
            // The catalog is hidden only when a row is first inflated. Recycled rows come from
            // this adapter and already have it hidden.
            convertView.findViewById(R.id.catalog).setVisibility(View.GONE);
        }
        TextView title = convertView.findViewById(R.id.title);
        // Only the name is bound. Every other view in the row keeps its layout default.
        title.setText(list.get(position).getName());
        return convertView;
    }
}
