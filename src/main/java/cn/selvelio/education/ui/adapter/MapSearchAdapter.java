/*
 * Shows AMap input tips as a list of rows, each with the tip's name and district, and reports taps
 * with the position and the tapped Tip. The adapter keeps its own list. setData replaces its
 * contents and addItems appends to it, and both redraw the whole list. Each ViewHolder registers a
 * click handler on its row that reads the current adapter position and looks the Tip up in mList.
 */
package cn.selvelio.education.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;

import com.amap.api.services.help.Tip;

import java.util.ArrayList;
import java.util.List;

public class MapSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter's own copy of the tips. Both binding and click lookups read from it.
     */
    private List<Tip> mList;
    private Context mContext;

    /**
     * Copies the tips, so the caller's list can change freely. The list must be non-null.
     */
    public MapSearchAdapter(Context context, List<Tip> list) {
        this.mList = new ArrayList<>();
        this.mContext = context;
        this.mList.addAll(list);
    }

    /**
     * Appends to the current list, as for loading more results. The list must be non-null because
     * ArrayList.addAll throws on null.
     */
    public void addItems(List<Tip> list) {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Replaces all current tips, for example with the results of a new query, and then redraws the
     * list.
     */
    public void setData(List<Tip> list) {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_map_search, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            if (mList == null) {
                return;
            }
            final Tip item = (Tip) mList.get(position);
            ViewHolder h = (ViewHolder) holder;
            h.mName.setText(item.getName());
            h.mDes.setText(item.getDistrict());
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout mItemMain;
        private ImageView mImgMap;
        private TextView mName;
        private TextView mDes;

        public ViewHolder(View itemView) {
            super(itemView);
            mItemMain = (ConstraintLayout) itemView.findViewById(R.id.item_main);
            mImgMap = (ImageView) itemView.findViewById(R.id.img_map);
            mName = (TextView) itemView.findViewById(R.id.name);
            mDes = (TextView) itemView.findViewById(R.id.des);

            // The position is read when the row is tapped. NO_POSITION, which a row gets while it
            // is being removed or its layout is pending, is ignored, so mList.get never receives
            // -1.
            mItemMain.setOnClickListener(view -> {
                int position = getAdapterPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(view, position, mList.get(position));
                }
            });

        }
    }

    /**
     * Null until setOnItemClickListener is called, and taps are ignored while it is null.
     */
    private OnItemClickListener mOnItemClickListener = null;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, Tip tip);
    }
}
