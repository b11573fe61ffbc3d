/*
 * Bottom-anchored dialog fragment listing options, with an optional title and a bottom button. The
 * Builder collects colors, texts, height, gravity, listeners and cancel flags, and create() copies
 * them into the fragment. setListData fills the shared mList that the inner ListAdapter reads.
 * onCreateView sizes the dialog window, inflates the list layout and calls initView, which styles
 * the title and button, attaches the adapter and wires outside-tap and back-key handling. Tapping
 * a row reports its position to the OnOptionsSelectListener.
 */
package cn.selvelio.education.ui.widget.bottomSheet;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.selvelio.education.R;
import cn.selvelio.education.ui.widget.bottomSheet.model.IBottomSheetViewData;
import cn.selvelio.education.utils.DensityUtil;
import cn.selvelio.education.utils.S;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述:  底部BottomSheet Fragment 列表
 */
public class BottomSheetFragment<T> extends DialogFragment {

    protected Context mContext;
    private View rootView;

    private CanceledOnTouchOutsideListener canceledOnTouchOutsideListener;
    private OnClickListener mBottomListener;
    /**
     * Never reassigned; setListData clears and refills this same list, so the adapter always reads
     * the current contents.
     */
    private List<T> mList =new ArrayList<>();

    /**
     * Null until initView runs; setListData checks for this.
     */
    private ListAdapter mAdapter;
    private boolean mIsCanceledOnTouchOutside = true;       //点外部是否自动消失(true/false)
    private boolean mIsCanceledonKeyBack      = true;       //物理返回键是否消失(true/false)
    /**
     * These defaults only hold when the no-argument constructor is used; the Builder constructor
     * overwrites every styling field with the builder's values.
     */
    private int mBottomColor=Color.parseColor("#007DFF");
    private int mItemColor=Color.parseColor("#333333");
    private int mItemSelectColor=Color.parseColor("#007DFF");
    private String mBottomText;
    private int mItemTextSize=17;
    private OnOptionsSelectListener    optionsSelectListener;

    private int        mTitleTextColor            = Color.parseColor("#9B9B9B");//标题颜色
    private int        mTitleBgColor              = Color.parseColor("#F3F3F5");//标题背景颜色
    /**
     * Dialog height passed to DensityUtil.dip2px; 0 or less means wrap content.
     */
    private int        height=0;
    private String     mTitleText;//标题
    /**
     * Applied to the text of every row as it is inflated.
     */
    private int mGravity = Gravity.CENTER;

    /**
     * Receives the zero-based row position and the fragment, so the callback can dismiss the sheet
     * itself.
     */
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options, BottomSheetFragment dialogFragment);
    }




    /**
     * Called just before the sheet dismisses after a tap on the main layout, which happens only
     * when outside-cancel is on.
     */
    public interface CanceledOnTouchOutsideListener {
        void canceledOnTouchOutside();
    }


    public static class Builder {
        private Context mContext;
        private boolean mIsCanceledOnTouchOutside = true;
        private CanceledOnTouchOutsideListener canceledOnTouchOutsideListener;
        private boolean mIsCanceledonKeyBack      = true;

        private OnClickListener mBottomListener;
        private int mBottomColor=Color.parseColor("#7E7E7E");
        private int mItemColor=Color.parseColor("#333333");
        private String mBottomText;
        private int mItemTextSize=17;
        private OnOptionsSelectListener    optionsSelectListener;
        private int        mItemSelectColor   = Color.parseColor("#FF3429");   //选中颜色
        private int        mTitleTextColor   = Color.parseColor("#9B9B9B");
        private int        mTitleBgColor     = Color.parseColor("#F3F3F5");
        private String     mTitleText;
        private int        height=0;
        private int mGravity = Gravity.CENTER;

        /**
         * Keeps the field defaults, so item text defaults to #333333.
         */
        public Builder(Context context,OnOptionsSelectListener listener) {
            optionsSelectListener = listener;
            mContext = context;
            mIsCanceledOnTouchOutside = true;
            mIsCanceledonKeyBack = true;
        }

        /**
         * Unlike the two-argument form, item text defaults to #FF3429. The Builder has no setter
         * for the select listener, so sheets built this way ignore row taps.
         */
        public Builder(Context context) {
            mContext = context;
            mIsCanceledOnTouchOutside = true;
            mIsCanceledonKeyBack = true;
            mBottomColor=Color.parseColor("#7E7E7E");
            mItemColor=Color.parseColor("#FF3429");
            mItemSelectColor=Color.parseColor("#FF3429");
            mGravity = Gravity.CENTER;
        }

        /**
         * The boxed Boolean is unboxed on assignment, so null throws a NullPointerException;
         * setCanceledonKeyBack behaves the same.
         */
        public Builder setCanceledOnTouchOutside(Boolean cancel) {
            mIsCanceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setCanceledOnTouchOutsideListener(CanceledOnTouchOutsideListener listener) {
            this.canceledOnTouchOutsideListener = listener;
            return this;
        }

        public Builder setCanceledonKeyBack(Boolean cancel) {
            mIsCanceledonKeyBack = cancel;
            return this;
        }

        /**
         * A listener set here replaces the default dismiss on the bottom button, so it must
         * dismiss the sheet itself if that is wanted.
         */
        public Builder setBottomClickListener(OnClickListener listener) {
            this.mBottomListener = listener;
            return this;
        }

        /**
         * Sets the text gravity of each list row, not of the title.
         */
        public Builder setTipGravity(int gravity){
            this.mGravity  =  gravity;
            return this;
        }

        public Builder setBottomText(String text){
            this.mBottomText  =  text;
            return this;
        }
        public Builder setItemTextColor(int color){
            this.mItemColor  = color;
            return this;
        }
        /**
         * Passed to DensityUtil.dip2px in onCreateView; 0 keeps wrap content.
         */
        public Builder setViewHeight(int height){
            this.height  = height;
            return this;
        }
        /**
         * Applied through TextView.setTextSize(float), so the value is in sp units.
         */
        public Builder setItemTextSize(int size){
            this.mItemTextSize  = size;
            return this;
        }
        public Builder setTitleTextColor(int color){
            this.mTitleTextColor  = color;
            return this;
        }
        public Builder setTitleBgColor(int color){
            this.mTitleBgColor  = color;
            return this;
        }

        public Builder setTitleText(String text){
            this.mTitleText  = text;
            return this;
        }

        public Builder setItemTextSelectedColor(int color){
            this.mItemSelectColor   = color;
            return this;
        }

        public Builder setBottomTextColor(int color){
            this.mBottomColor  = color;
            return this;
        }

        public BottomSheetFragment create() {
            return new BottomSheetFragment(this);
        }
    }


    public BottomSheetFragment() {
        super();
    }

    /**
     * The builder's Context is not copied; mContext comes from onAttach.
     */
    public BottomSheetFragment(Builder builder) {
        this();
        mIsCanceledOnTouchOutside = builder.mIsCanceledOnTouchOutside;
        mIsCanceledonKeyBack = builder.mIsCanceledonKeyBack;
        canceledOnTouchOutsideListener = builder.canceledOnTouchOutsideListener;
        mBottomListener = builder.mBottomListener;
        mBottomColor=builder.mBottomColor;
        mItemColor=builder.mItemColor;
        mItemSelectColor=builder.mItemSelectColor;
        mBottomText=builder.mBottomText;
        mGravity=builder.mGravity;
        mItemTextSize=builder.mItemTextSize;
        optionsSelectListener=builder.optionsSelectListener;
        mTitleBgColor=builder.mTitleBgColor;
        mTitleText=builder.mTitleText;
        mTitleTextColor=builder.mTitleTextColor;
        height=builder.height;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //这个虽然不显示标题但是任然占位，不可以少
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // For example, height 300 makes the window height the int cast of
        // DensityUtil.dip2px(mContext, 300), while height 0 makes the window wrap its content. The
        // width is always the full width, since the decor padding is cleared.
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (height>0)
            attributes.height =(int) DensityUtil.dip2px(mContext,height);
        else
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.BOTTOM;
        attributes.windowAnimations = R.style.BottomDialogAnimation;
        window.setAttributes(attributes);
        window.setBackgroundDrawable(new ColorDrawable());
        // rootView must be assigned before initView, which looks up every view through it.
        rootView = inflater.inflate(R.layout.fragment_bottom_sheet_list, container, false);
        initView();
        return rootView;
    }

    /**
     * @param manager FragmentManager
     * @param tag     String
     *                解决Can not perform this action after onSaveInstanceState问题
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // The sheet dismisses first if it is already showing and returns if it is still showing,
        // so the fragment is not added twice. commitAllowingStateLoss keeps a late show from
        // throwing after state is saved.
        if (getDialog() != null && getDialog().isShowing())
            this.dismiss();
        //解决java.lang.IllegalStateException: Fragment already added
        if (getDialog() != null && getDialog().isShowing())
            return;
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
        ft.show(this);
    }

    /**
     * 解决Can not perform this action after onSaveInstanceState问题
     */
    @Override
    public void dismiss() {
        // Every dismiss() call, including the bottom-button and outside-tap paths, uses
        // dismissAllowingStateLoss, so it does not throw after state is saved.
        super.dismissAllowingStateLoss();
    }

    private void initView() {

        TextView tv_title = rootView.findViewById(R.id.tv_title);
        // An empty or null title hides the title view entirely, so its colors are applied only
        // when there is text.
        if (!TextUtils.isEmpty(mTitleText)) {
            tv_title.setText(mTitleText);
            tv_title.setTextColor(mTitleTextColor);
            tv_title.setBackgroundColor(mTitleBgColor);
            tv_title.setVisibility(View.VISIBLE);
        }else{
            tv_title.setVisibility(View.GONE);
        }

        TextView tv_button = rootView.findViewById(R.id.tv_button);

        if (mBottomListener != null)
            tv_button.setOnClickListener(mBottomListener);
        else {
            tv_button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BottomSheetFragment.this.dismiss();
                }
            });

        }
        // Without bottom text, the layout's own button text stays, but the bottom color is applied
        // either way.
        if (!TextUtils.isEmpty(mBottomText))
            tv_button.setText(mBottomText);
        tv_button.setTextColor(mBottomColor);

        // The adapter is created only here, so data given earlier through setListData shows as
        // soon as the list view is attached.
        mAdapter = new ListAdapter();
        ListView gridView = rootView.findViewById(R.id.listview);
        gridView.setAdapter(mAdapter);

        RelativeLayout mainLayout = rootView.findViewById(R.id.main_layout);
        if (mIsCanceledOnTouchOutside) { //点击外部是否关闭弹出层
            mainLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The outside-tap callback fires before the dismissal and only on this path;
                    // back-key or window-level cancels do not call it.
                    if(canceledOnTouchOutsideListener!=null){
                        canceledOnTouchOutsideListener.canceledOnTouchOutside();
                    }
                    BottomSheetFragment.this.dismiss();
                }
            });
        }

        // These flags also go to the Dialog itself, so the window's own outside-touch and back
        // handling agrees with the main-layout listener.
        getDialog().setCanceledOnTouchOutside(mIsCanceledOnTouchOutside);
        getDialog().setCancelable(mIsCanceledonKeyBack);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Returning true consumes the back key when back-cancel is off; every other
                    // key falls through with false to default handling.
                    if (!mIsCanceledonKeyBack)
                        return true;
                }
                return false;
            }
        });
    }


    /**
     * 设置数据
     *
     */
    public void setListData(List<T> list) {
        // The list is cleared first, so if S.isNotEmpty rejects the input the sheet ends up empty.
        // Entries are copied into mList, so later changes to the caller's list are not seen until
        // this is called again.
        mList.clear();
        if(S.isNotEmpty(list)){
            mList.addAll(list);
        }
        // Before initView the adapter is null, so the data only sits in mList until the adapter is
        // created.
        if(mAdapter!=null)
        mAdapter.notifyDataSetChanged();
    }



    private class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public T getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final T data = getItem(position);
            ViewHolder holder;
            // Gravity, color and size are set only when a row view is first inflated; recycled
            // views keep them, since the values are the same for every row.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.fragment_bottom_sheet_list_item, parent,false);
                holder = new ViewHolder();
                holder.textView = view.findViewById(R.id.tv_name);
                holder.textView.setGravity(mGravity);
                holder.textView.setTextColor(mItemColor);
                holder.textView.setTextSize(mItemTextSize);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Items implementing IBottomSheetViewData supply their own label; every other item is
            // labelled with toString().
            if (data instanceof IBottomSheetViewData) {
                IBottomSheetViewData viewData=(IBottomSheetViewData)data;
                holder.textView.setText(viewData.getBottomSheetViewText());//数据填充
            } else {
                holder.textView.setText(data.toString());//数据填充
            }

            // The click listener is replaced on every bind, so a recycled view reports its current
            // position: a view first used for row 0 and reused for row 5 reports 5.
            holder.textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (optionsSelectListener!=null) {
                        optionsSelectListener.onOptionsSelect(position,BottomSheetFragment.this);
                    }
                }
            });
            return view;
        }

    }

    private static class ViewHolder {
        TextView textView;
    }

}
