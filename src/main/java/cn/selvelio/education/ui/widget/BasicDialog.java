/*
 * Builds a confirmation dialog with an optional title, a message and cancel/OK buttons, and dims
 * the window behind it to 0.65. The constructor inflates the layout and wires both buttons to this
 * class. Callers then change texts, colours and gravity through the setters before showing it. A
 * button press reports 0 for cancel or 1 for OK to the registered listener, then dismisses the
 * dialog. A flag decides whether the back key is swallowed.
 */
package cn.selvelio.education.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.selvelio.education.R;

public class BasicDialog extends Dialog implements View.OnClickListener {

    public BasicDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        initDialog(context);
    }


    private View v_line;
    private TextView mDialogTvMsg, mDialogTvCancel, mDialogTvOk, mDialogTvTitle;
    private Context mContext;

    /**
     * 是否允许使用返回键
     */
    private boolean isEanbleBackKey = false;

    private void initDialog(Context context) {
        mContext = context;
        setContentView(R.layout.basic_view_dialog);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.65f;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);//弹出框背景变暗
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true marks back as handled, so the dialog's default cancel does not
                // run; other keys, and back while the flag is false, go on to normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && isEanbleBackKey) {
                    return true;
                } else {
                    return false;//默认返回 false
                }
            }
        });

        mDialogTvMsg = (TextView) findViewById(R.id.dialog_tv_msg);
        mDialogTvCancel = (TextView) findViewById(R.id.dialog_tv_cancel);
        mDialogTvOk = (TextView) findViewById(R.id.dialog_tv_ok);
        mDialogTvTitle = findViewById(R.id.dialog_tv_title);
        v_line = findViewById(R.id.v_line);
        // Both buttons share this class's onClick, which tells them apart by view id.
        mDialogTvCancel.setOnClickListener(this);
        mDialogTvOk.setOnClickListener(this);
    }

    public void setMsg(String msg) {
        // Null or empty text is ignored and the current message stays; the HTML, title and
        // button-label setters follow the same rule.
        if (!TextUtils.isEmpty(msg)) {
            mDialogTvMsg.setText(msg);
        }
    }
    public void setMsgColor(int color) {
        mDialogTvMsg.setTextColor(color);
    }


    public void setHtmlMsg(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            mDialogTvMsg.setText(Html.fromHtml(msg));
        }
    }

    public void setMsgGravity(int g) {
        mDialogTvMsg.setGravity(g);
    }
    public void setMytitle(String string) {
        if (!TextUtils.isEmpty(string)) {
            // The title is made visible only here, so a dialog that never gets a non-empty title
            // keeps the visibility the layout gives it.
            mDialogTvTitle.setVisibility(View.VISIBLE);
            mDialogTvTitle.setText(string);
        }
    }
    public void setTitleColor(int color) {
        mDialogTvTitle.setTextColor(color);
    }

    public void setMytitleGravity(int gravity){
        mDialogTvTitle.setGravity(gravity);
    }

    public void setMsgGone() {
        mDialogTvMsg.setVisibility(View.GONE);
    }

    private OnDialogBtnListener onDialogBtnListener;

    public void setOnDialogBtnListener(OnDialogBtnListener onDialogBtnListener) {
        this.onDialogBtnListener = onDialogBtnListener;
    }

    public void setCancelText(String cancel) {
        if (!TextUtils.isEmpty(cancel)) {
            mDialogTvCancel.setText(cancel);
        }
    }

    public void setOkText(String ok) {
        if (!TextUtils.isEmpty(ok)) {
            mDialogTvOk.setText(ok);
        }
    }

    public void setOkTextColor(int color){
        mDialogTvOk.setTextColor(color);
    }

    public void setCancelTextColor(int color){
        mDialogTvCancel.setTextColor(color);
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_tv_cancel) {
            if (onDialogBtnListener != null) {
                onDialogBtnListener.onClick(0, BasicDialog.this);
            }
        } else if (v.getId() == R.id.dialog_tv_ok) {
            if (onDialogBtnListener != null) {
                onDialogBtnListener.onClick(1, BasicDialog.this);
            }
        }
        // Runs for every click, so the dialog closes even with no listener set, and only after the
        // listener returns.
        dismiss();
    }

    public void setSingleBtn(boolean isSingle) {
        // Passing false changes nothing, so this cannot bring back a hidden cancel button. The OK
        // label is overwritten with 确定, so call setOkText after this method to use a custom label.
        if (isSingle) {
            mDialogTvCancel.setVisibility(View.GONE);
            v_line.setVisibility(View.GONE);
            mDialogTvOk.setText("确定");
        }
    }

    public void setEanbleBackKey(boolean flag) {
        this.isEanbleBackKey = flag;
    }

    /**
     * 设置提示内容的显示位置
     */
    public void setTextGravity(int gravity) {
        mDialogTvMsg.setGravity(gravity);
    }

    public interface OnDialogBtnListener {
        void onClick(int position, BasicDialog dialog);
    }
}
