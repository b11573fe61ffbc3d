/*
 * Fills a ListView of cities grouped by initial letter, with a letter header above the first city
 * of each group and a divider line on the others. A city's section is the first character of its
 * initials: getSectionForPosition returns that character as an int. getPositionForSection scans
 * from the top for the first city whose upper-cased initial equals that character, and getView
 * shows the header only where the two positions agree. An initial of ☆ shows the fixed
 * current-location heading instead of the star, and a city with the fixed failure name shows the
 * location icon.
 */
package cn.selvelio.education.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.CityEntity;

import java.util.List;

public class SelectCityAdapter extends BaseAdapter implements SectionIndexer {

    private LayoutInflater inflater;
    private Activity mActivity;
    private List<CityEntity> list;
    String keyWord,whichFrom;

    public SelectCityAdapter(Activity activity,List<CityEntity> list,String whichFrom,String keyWord) {
        this.mActivity = activity;
        this.list = list;
        this.keyWord=keyWord;
        this.whichFrom=whichFrom;
    }
    /**
     * Replaces the reference, not the contents. The rows follow the new list after the redraw.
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
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Rows are recycled through convertView, with the holder stored as its tag. This is why
        // each branch below sets visibility both ways, clearing whatever the previous city showed.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.items_select_city,parent, false);
            holder = new ViewHolder();
            holder.tvTitle =  convertView.findViewById(R.id.title);
            holder.tvLetter =  convertView.findViewById(R.id.catalog);
            holder.line =  convertView.findViewById(R.id.line);
            holder.dingwei =  convertView.findViewById(R.id.dingwei);
            holder.layout_name=convertView.findViewById(R.id.layout_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CityEntity mContent = list.get(position);
        if (mContent != null) {
            // 每组首项显示字母标题
            int title = getSectionForPosition(position);
            // Example with initials ☆, A, A, B: position 2 has section 'A', and the first 'A' is
            // at 1, so position 2 gets no header and shows the line. Positions 0, 1 and 3 each
            // head their group.
            int suggestedPosition = getPositionForSection(title);
            if (position == suggestedPosition) {
                holder.tvLetter.setVisibility(View.VISIBLE);
                if (mContent.getInitials().equals("☆")){
                    holder.tvLetter.setText("当前定位");
                }else {
                    holder.tvLetter.setText(mContent.getInitials());
                }

                holder.line.setVisibility(View.GONE);
            } else {
                holder.tvLetter.setVisibility(View.GONE);
                holder.line.setVisibility(View.VISIBLE);
            }
            if(mContent.getName().equals("定位失败")){
                holder.dingwei.setVisibility(View.VISIBLE);
            }else {
                holder.dingwei.setVisibility(View.GONE);
            }

            holder.tvTitle.setText(mContent.getName());
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvLetter;
        TextView tvTitle;
        View line;
        ImageView dingwei;
        RelativeLayout layout_name;
    }

    @Override
    public Object[] getSections() {
        // No section array is provided; getView relies only on the two lookups below.
        return null;
    }

    @Override
    public int getPositionForSection(int section) {
        // A linear scan runs from the top on every call, and getView makes one call per row. The
        // first match is the start of the group only when the list is sorted by initial. Each
        // initial must be non-empty, since charAt(0) is read, and -1 is returned when no city
        // matches.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getInitials();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The first character is returned without upper-casing. A lower-case initial therefore
        // finds no match in getPositionForSection, which returns -1, and its rows get no header.
        return list.get(position).getInitials().charAt(0);
    }

}
