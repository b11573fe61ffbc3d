/*
 * Bottom-anchored dialog fragment that hosts a layout supplied by the caller. The Builder collects
 * a layout resource, a CustomListener and two cancel flags, and create() copies them into a new
 * fragment. onCreateView inflates a fixed base layout. initView then inflates the custom layout
 * into the base layout's content container, hands it to the listener with the fragment, and wires
 * outside-tap and back-key handling from the flags. After the activity is created, the dialog
 * window is sized full width at the bottom, and show and dismiss use transactions that tolerate
 * state loss.
 */
package cn.selvelio.education.ui.widget.bottomSheet;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.selvelio.education.R;

/**
 * 功能描述: 底部BottomSheet Fragment 可自定义布局
 */
public class BottomSheetBaseFragment extends DialogFragment {
    protected Context              mContext;
    protected View                 rootView;
    protected ViewGroup            contentContainer;
    protected CustomListener       customListener;
    protected  boolean                 mIsCanceledOnTouchOutside = true;   //点外部是否自动消失(true/false)
    protected  boolean                 mIsCanceledonKeyBack      = true;   //点返回是否消失(true/false)
    protected  int                     layoutRes;
    /**
     * Full width, wrap-content height, pinned to the bottom; initView applies this to the content
     * container so the custom content sits at the bottom of the base layout.
     */
    protected final FrameLayout.LayoutParams params              = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

    /**
     * Both cancel flags start true; layoutRes stays 0 and the listener stays null until
     * setLayoutRes is called.
     */
    public static class Builder {
        private Context mContext;
        private boolean mIsCanceledOnTouchOutside = true;       //点外部是否自动消失(true/false)
        private boolean mIsCanceledonKeyBack      = true;       //物理返回键消失

        private  int layoutRes;
        private  CustomListener customListener;

        public Builder(Context context) {
            mContext = context;
            mIsCanceledOnTouchOutside = true;
            mIsCanceledonKeyBack = true;
        }

        /**
         * The boxed Boolean is unboxed on assignment, so passing null throws a
         * NullPointerException; the same holds for setCanceledonKeyBack.
         */
        public Builder setCanceledOnTouchOutside(Boolean cancel) {
            mIsCanceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setCanceledonKeyBack(Boolean cancel) {
            mIsCanceledonKeyBack = cancel;
            return this;
        }

        /**
         * The layout is inflated only when a listener is present as well (see initView).
         */
        public Builder setLayoutRes(@LayoutRes int layoutRes,CustomListener customListener) {
            this.layoutRes   =  layoutRes;
            this.customListener  = customListener;
            return this;
        }

        public BottomSheetBaseFragment create() {
            return new BottomSheetBaseFragment(this);
        }
    }


    public BottomSheetBaseFragment() {
        super();
    }

    /**
     * The builder's Context is not copied; mContext is assigned in onAttach instead.
     */
    public BottomSheetBaseFragment(Builder builder) {
        this();
        mIsCanceledOnTouchOutside = builder.mIsCanceledOnTouchOutside;
        mIsCanceledonKeyBack = builder.mIsCanceledonKeyBack;

        customListener = builder.customListener;
        layoutRes = builder.layoutRes;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // initView inflates the custom layout with mContext, and onAttach always runs before
        // onCreateView in the fragment lifecycle.
        mContext = activity;
    }

    /**
     * This runs after onCreateView, so the window is sized once the content exists. Clearing the
     * decor padding and replacing the background with a blank ColorDrawable lets the sheet span
     * the full screen width.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.BOTTOM;
        attributes.windowAnimations = R.style.BottomDialogAnimation;
        window.setAttributes(attributes);
        window.setBackgroundDrawable(new ColorDrawable());
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned before initView, which reads every view from it.
        rootView = inflater.inflate(R.layout.fragment_bottom_sheet_base, container, false);
        initView();
        return rootView;
    }


    /**
     * With no listener and layoutRes 0, the sheet dismisses at once. With no listener but a
     * non-zero layoutRes, nothing is inflated and an empty sheet stays up. With a listener,
     * inflate(layoutRes, contentContainer) attaches the layout and returns the container itself,
     * which is what the listener receives.
     */
    protected void initView() {
        contentContainer = rootView.findViewById(R.id.content_container);
        contentContainer.setLayoutParams(params);
        if(customListener==null){
            if(layoutRes==0){
                this.dismiss();
            }
        }else{
            customListener.customLayout(LayoutInflater.from(mContext).inflate(layoutRes, contentContainer),this);
        }

        FrameLayout mainLayout = rootView.findViewById(R.id.main_layout);
        // Without outside-cancel, no click listener is set on the main layout at all.
        if (mIsCanceledOnTouchOutside) { //点击外部是否关闭弹出层
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BottomSheetBaseFragment.this.dismiss();
                }
            });
        }

        // The same flags also go to the Dialog itself, so the window's own outside-touch and back
        // handling agrees with the custom handling.
        getDialog().setCanceledOnTouchOutside(mIsCanceledOnTouchOutside);
        getDialog().setCancelable(mIsCanceledonKeyBack);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Returning true consumes the back key, so it cannot dismiss the sheet when
                    // back-cancel is off; every other key, and back when it is allowed, returns
                    // false for default handling.
                    if (!mIsCanceledonKeyBack)
                        return true;
                }
                return false;
            }
        });
    }



    /**
     * @param manager FragmentManager
     * @param tag     String
     * 解决Can not perform this action after onSaveInstanceState问题
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // The sheet dismisses first if it is already showing, then bails out if it is still
        // showing, so the fragment is not added a second time. The add is committed with
        // commitAllowingStateLoss, so showing after state is saved does not throw.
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
        // Every call to dismiss(), including the outside-tap path, goes through
        // dismissAllowingStateLoss, so it does not throw after onSaveInstanceState.
        super.dismissAllowingStateLoss();
    }

}
