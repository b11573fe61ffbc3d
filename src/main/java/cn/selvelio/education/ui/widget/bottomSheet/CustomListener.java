/*
 * Callback that receives the inflated custom sheet content and its dialog fragment.
 */
package cn.selvelio.education.ui.widget.bottomSheet;

import android.view.View;

import androidx.fragment.app.DialogFragment;

/**
 * 功能描述: 自定义弹窗布局接口
 */
public interface CustomListener {
    void customLayout(View view,DialogFragment dialogFragment);
}
