/*
 * Feeds an AdapterView with picture cells plus, while fewer than the maximum are present, one
 * trailing add cell. Each filled cell loads its image with Glide, from the local path when one is
 * set and otherwise from the remote URL. It also shows a delete button that passes the cell's
 * position to DelListener, and it shows a marker when the picture's path is in the list given to
 * setEligibility. The maximum falls back to 4 when maxNum is zero or negative.
 */
package cn.selvelio.education.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.FacePic;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片列表，未达到最多个数时末尾显示添加入口
 */
public class PicAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Holds the caller's list itself, or a new empty one for null. Changes made by the caller or
     * through getList therefore appear after the next notifyDataSetChanged.
     */
    private List<FacePic> mLists;
    //需要标记的图片路径
    private List<String> eligibilityList;


    //最多添加个数
    private int maxNum;
    private RequestOptions requestOptions;

    public interface DelListener {
        void deleteListener(int position);
    }

    // 删除图片的接口
    private DelListener onClickListener;

    /**
     * listener may be null, in which case delete taps do nothing.
     */
    public PicAdapter(Context c, List<FacePic> data, DelListener listener, int maxNum) {
        super();
        this.mContext = c;
        if (data == null) {
            mLists = new ArrayList<>();
        } else {
            mLists = data;
        }
        this.onClickListener = listener;
        this.maxNum = maxNum;

        requestOptions = new RequestOptions().centerCrop()
                .fitCenter();
    }

    /**
     * A null data resets the adapter to an empty list, which getCount still turns into one add
     * cell.
     */
    public void setData(List<FacePic> data) {
        if (data == null) {
            mLists = new ArrayList<>();
        } else {
            mLists = data;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One trailing slot for the add entry while below the limit (4 when maxNum is not set). With
        // maxNum 4, 3 pictures give 4 cells and 4 pictures also give 4 cells.
        int max = maxNum <= 0 ? 4 : maxNum;
        return mLists.size() >= max ? mLists.size() : (mLists.size() + 1);
    }

    @Override
    public Object getItem(int arg0) {
        // Only positions below mLists.size() hold a picture; asking for the trailing add cell
        // throws.
        return mLists.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        // A new view is inflated on every call instead of reusing convertView, so no visibility or
        // marker state from an earlier cell carries over.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_face_pic, null);
        viewHolder.mLayoutPic = view.findViewById(R.id.layout_pic);
        viewHolder.mLayoutPicHit = view.findViewById(R.id.layout_pic_hit);
        viewHolder.mLayoutEligibility = view.findViewById(R.id.layout_eligibility);
        viewHolder.mPic = view.findViewById(R.id.pic);
        viewHolder.mImgDelete = view.findViewById(R.id.img_delete);

        view.setTag(viewHolder);

        if (position < mLists.size()) {
            FacePic facePic = mLists.get(position);
            // A non-empty local path is loaded in preference to the remote URL.
            String url = TextUtils.isEmpty(facePic.getImgLocalPath()) ? facePic.getImgUrl() : facePic.getImgLocalPath();
            viewHolder.mImgDelete.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(url).apply(requestOptions).into(viewHolder.mPic);
            viewHolder.mPic.setVisibility(View.VISIBLE);

            // The marker is matched on getImgPath, not on the URL or local path used for loading.
            if (eligibilityList != null) {
                if (eligibilityList.contains(facePic.getImgPath())) {
                    viewHolder.mLayoutEligibility.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // 未设置最多个数时按4个处理
            int max = maxNum <= 0 ? 4 : maxNum;

            if (mLists.size() == max) {
                viewHolder.mLayoutPic.setVisibility(View.GONE);
            } else {
                // This is the add cell: the picture and the delete button are hidden, and only the
                // surrounding layout stays visible.
                viewHolder.mLayoutPic.setVisibility(View.VISIBLE);
                viewHolder.mImgDelete.setVisibility(View.GONE);
                viewHolder.mPic.setTag(0);
                viewHolder.mPic.setVisibility(View.GONE);
            }
        }

        // The delete button is hidden on the add cell, so only filled cells deliver a position
        // here.
        viewHolder.mImgDelete.setOnClickListener(view1 -> {
            if (onClickListener != null) {
                onClickListener.deleteListener(position);
            }
        });

        return view;
    }

    public ArrayList<FacePic> getList() {
        // This returns the backing list itself, not a copy. The cast succeeds only if the list
        // given to the constructor or setData is an ArrayList; a null argument satisfies this
        // because a new ArrayList is created.
        return (ArrayList<FacePic>) mLists;
    }

    /**
     * 设置最多上传图片个数
     */
    public void setMaxNum(int maxNum) {
        // This does not call notifyDataSetChanged, so getCount uses the new limit only after the
        // next refresh.
        this.maxNum = maxNum;
    }

    /**
     * 设置需要标记的图片
     */
    public void setEligibility(List<String> eligibilityList) {
        // Passing null turns all markers off. The redraw makes the markers match the new list.
        this.eligibilityList = eligibilityList;
        notifyDataSetChanged();
    }

    class ViewHolder {
        private ConstraintLayout mLayoutPic;
        private ConstraintLayout mLayoutPicHit;
        private ConstraintLayout mLayoutEligibility;
        private ImageView mPic;
        private ImageView mImgDelete;
    }
}
