/*
 * A dialog fragment that asks for one text value and passes it to a caller's listener when OK is
 * tapped. Callers configure it through chained setters. Each setter stores its value in a field
 * and, if the view already exists, also pushes it straight to the widget, so the setters work
 * before or after the dialog is shown. onViewCreated then copies every stored value onto the
 * inflated views, with defaults for anything null or non-positive.
 */
package cn.selvelio.education.ui.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.selvelio.education.R;

public class InputTextDialog extends DialogFragment implements View.OnClickListener, View.OnFocusChangeListener {
    private TextView title;
    private TextView ok;
    private TextView cancel;
    private EditText input;
    private String titleText;
    /**
     * Applied to the title only when above zero, so the default 0 leaves the layout's width.
     */
    private int minWidth;
    private String okText;
    private String cancelText;
    private String inputText;
    private String inputTextHint;
    /**
     * Zero or below is shown as one line, so the default 0 gives a one-line limit.
     */
    private int maxLines;
    private TextWatcher textWatcher;
    private OnOkClickListener onOkClickListener;
    private int inputType = InputType.TYPE_CLASS_TEXT;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new Dialog(requireActivity(), android.R.style.Theme_Material_Light_Dialog_NoActionBar);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_input_text, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        title        = view.findViewById(R.id.dialog_title);
        ok           = view.findViewById(R.id.dialog_ok);
        cancel       = view.findViewById(R.id.dialog_cancel);
        input        = view.findViewById(R.id.dialog_input);
        // Setters called before the view existed only saved their values in fields, so they are
        // applied here; null texts fall back to fixed defaults.
        if(minWidth > 0){
            title.setMinWidth(minWidth);
        }
        title.setText(titleText != null ? titleText : "请输入");
        ok.setText(okText != null ? okText : "确定");
        cancel.setText(cancelText != null ? cancelText : "取消");
        input.setText(inputText != null ? inputText : "");
        input.setHint(inputTextHint != null ? inputTextHint : "");
        // For example maxLines 0 or -2 becomes 1, and maxLines 3 stays 3.
        input.setMaxLines(maxLines <= 0 ? 1 : maxLines);
        input.setInputType(inputType);
        input.setOnFocusChangeListener(this);
        if(textWatcher != null){
            input.addTextChangedListener(textWatcher);
        }
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);
    }

    /**
     * input is null until onViewCreated, so before that the value only waits in the field; returns
     * this for chaining like the other setters.
     */
    public InputTextDialog inputText(String inputText) {
        this.inputText = inputText;
        if(input != null){
            input.setText(inputText);
        }
        return this;
    }

    public InputTextDialog title(String title) {
        this.titleText = title;
        if(this.title != null){
            this.title.setText(title);
        }
        return this;
    }
    public InputTextDialog hint(String hint) {
        this.inputTextHint = hint;
        if(input != null){
            input.setHint(hint);
        }
        return this;
    }

    public InputTextDialog ok(String ok) {
        this.okText = ok;
        if(this.ok != null){
            this.ok.setText(ok);
        }
        return this;
    }

    public InputTextDialog cancel(String cancel) {
        this.cancelText = cancel;
        if(this.cancel != null){
            this.cancel.setText(cancel);
        }
        return this;
    }

    public InputTextDialog maxLines(int maxLines) {
        this.maxLines = maxLines;
        if(input != null){
            input.setMaxLines(maxLines <= 0 ? 1 : maxLines);
        }
        return this;
    }


    public InputTextDialog inputType(int inputType){
        this.inputType = inputType;
        if(input != null){
            input.setInputType(inputType);
        }
        return this;
    }


    public InputTextDialog minWidth(int minWidth) {
        this.minWidth = minWidth;
        if(this.title != null && minWidth > 0){
            this.title.setMinWidth(minWidth);
        }
        return this;
    }

    public InputTextDialog textWatcher(TextWatcher watcher){
        this.textWatcher = watcher;
        // A null watcher is stored but never added; a non-null one is added alongside any earlier
        // watcher, which is not removed.
        if(input != null && watcher != null){
            input.addTextChangedListener(watcher);
        }
        return this;
    }

    /**
     * Only stored here; it is read when OK is tapped, so it can be set any time before that.
     */
    public InputTextDialog okClickListener(OnOkClickListener onOkClickListener) {
        this.onOkClickListener = onOkClickListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_cancel:
                dismiss();
                break;
            case R.id.dialog_ok:
                // input still refers to the view after dismiss, so its text is read after
                // dismissal and passed along with this dialog.
                dismiss();
                if(onOkClickListener != null){
                    onOkClickListener.onOkClick(this, input.getText().toString());
                }
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Puts the cursor at the end of the text each time input gains focus, so typing continues
        // after any preset text.
        if(hasFocus){
            Selection.setSelection(input.getText(), input.getText().length());
        }
    }


    public interface OnOkClickListener{
        void onOkClick(InputTextDialog dialog, String text);
    }
}
