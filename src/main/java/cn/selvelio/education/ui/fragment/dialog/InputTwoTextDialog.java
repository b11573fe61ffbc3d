/*
 * A dialog fragment with two text fields that passes both texts to a caller's listener when OK is
 * tapped. Each field has its own chained setters for text, hint, line limit, input type and
 * watcher. Each setter stores its value in a field and updates the widget only once the view
 * exists; onViewCreated then copies every stored value onto the inflated views with defaults. Both
 * fields share one focus handler that moves the cursor to the end of whichever field gains focus.
 * Cancel and OK both dismiss the dialog; only OK calls the listener.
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

public class InputTwoTextDialog extends DialogFragment implements View.OnClickListener, View.OnFocusChangeListener {
    private TextView title;
    private TextView ok;
    private TextView cancel;
    private EditText input;
    private EditText input2;
    private String titleText;
    /**
     * Applied to the title only when above zero; 0 leaves the layout's width.
     */
    private int minWidth;
    private String okText;
    private String cancelText;
    private String inputText;
    private String inputText2;
    private String inputTextHint;
    private String inputTextHint2;
    /**
     * Each limit maps zero or below to one line, and a limit of one also puts that field in
     * single-line mode.
     */
    private int maxLines;
    private int maxLines2;
    private TextWatcher textWatcher;
    private TextWatcher textWatcher2;
    private OnOkClickListener onOkClickListener;
    private int inputType  = InputType.TYPE_CLASS_TEXT;
    /**
     * Both fields default to plain text input until inputType or inputType2 is called.
     */
    private int inputType2 = InputType.TYPE_CLASS_TEXT;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new Dialog(requireActivity(), android.R.style.Theme_Material_Light_Dialog_NoActionBar);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_input_two_text, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        title   = view.findViewById(R.id.dialog_title);
        ok      = view.findViewById(R.id.dialog_ok);
        cancel  = view.findViewById(R.id.dialog_cancel);
        input   = view.findViewById(R.id.dialog_input);
        input2  = view.findViewById(R.id.dialog_input_2);
        if(minWidth > 0){
            title.setMinWidth(minWidth);
        }
        // Null texts fall back to fixed defaults; fields set before the view existed are applied
        // here.
        title.setText(titleText != null ? titleText : "请输入");
        ok.setText(okText != null ? okText : "确定");
        cancel.setText(cancelText != null ? cancelText : "取消");
        input.setText(inputText != null ? inputText : "");
        input2.setText(inputText2 != null ? inputText2 : "");
        input.setHint(inputTextHint != null ? inputTextHint : "");
        input.setInputType(inputType);
        input.setMaxLines(maxLines <= 0 ? 1 : maxLines);
        // Single-line mode is switched on only when the limit came out as 1: maxLines 0 becomes 1
        // and gives single-line, while maxLines 4 gives multi-line.
        input.setSingleLine(input.getMaxLines() == 1);
        // Turning single-line mode off resets the widget's line limit, so the limit is applied a
        // second time after it.
        input.setMaxLines(maxLines <= 0 ? 1 : maxLines);

        input2.setHint(inputTextHint2 != null ? inputTextHint2 : "");
        // The second field follows the same rule from maxLines2, for example maxLines2 -1 becomes
        // 1 and gives a single-line field.
        input2.setMaxLines(maxLines2 <= 0 ? 1 : maxLines2);
        input2.setSingleLine(input2.getMaxLines() == 1);
        input2.setInputType(inputType2);

        // Both fields report to this fragment; onFocusChange tells them apart by the view it
        // receives.
        input.setOnFocusChangeListener(this);
        input2.setOnFocusChangeListener(this);
        if(textWatcher != null){
            input.addTextChangedListener(textWatcher);
        }
        if(textWatcher2 != null){
            input2.addTextChangedListener(textWatcher2);
        }
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);
    }

    /**
     * Before onViewCreated input is null, so the text only waits in the field until the view is
     * built.
     */
    public InputTwoTextDialog inputText(String inputText) {
        this.inputText = inputText;
        if(input != null){
            input.setText(inputText);
        }
        return this;
    }

    public InputTwoTextDialog inputText2(String inputText) {
        this.inputText2 = inputText;
        if(input2 != null){
            input2.setText(inputText);
        }
        return this;
    }

    public InputTwoTextDialog title(String title) {
        this.titleText = title;
        if(this.title != null){
            this.title.setText(title);
        }
        return this;
    }
    public InputTwoTextDialog hint(String hint) {
        this.inputTextHint = hint;
        if(input != null){
            input.setHint(hint);
        }
        return this;
    }
    public InputTwoTextDialog hint2(String hint) {
        this.inputTextHint2 = hint;
        if(input2 != null){
            input2.setHint(hint);
        }
        return this;
    }

    public InputTwoTextDialog ok(String ok) {
        this.okText = ok;
        if(this.ok != null){
            this.ok.setText(ok);
        }
        return this;
    }

    public InputTwoTextDialog cancel(String cancel) {
        this.cancelText = cancel;
        if(this.cancel != null){
            this.cancel.setText(cancel);
        }
        return this;
    }

    public InputTwoTextDialog maxLines(int maxLines) {
        this.maxLines = maxLines;
        if(input != null){
            input.setMaxLines(maxLines <= 0 ? 1 : maxLines);
            // Single-line mode is recomputed on each call, so maxLines(1) makes the field
            // single-line and a later maxLines(5) makes it multi-line.
            input.setSingleLine(input.getMaxLines() == 1);
        }
        return this;
    }
    public InputTwoTextDialog maxLines2(int maxLines) {
        this.maxLines2 = maxLines;
        if(input2 != null){
            input2.setMaxLines(maxLines <= 0 ? 1 : maxLines);
            input2.setSingleLine(input2.getMaxLines() == 1);
        }
        return this;
    }


    public InputTwoTextDialog inputType(int inputType){
        this.inputType = inputType;
        if(input != null){
            input.setInputType(inputType);
        }
        return this;
    }

    public InputTwoTextDialog inputType2(int inputType){
        this.inputType2 = inputType;
        if(input2 != null){
            input2.setInputType(inputType);
        }
        return this;
    }



    public InputTwoTextDialog minWidth(int minWidth) {
        this.minWidth = minWidth;
        if(this.title != null && minWidth > 0){
            this.title.setMinWidth(minWidth);
        }
        return this;
    }

    public InputTwoTextDialog textWatcher(TextWatcher watcher){
        this.textWatcher = watcher;
        // A null watcher is stored but not added; a non-null one joins any earlier watcher on the
        // first field rather than replacing it.
        if(input != null && watcher != null){
            input.addTextChangedListener(watcher);
        }
        return this;
    }
    public InputTwoTextDialog textWatcher2(TextWatcher watcher){
        this.textWatcher2 = watcher;
        // Same rule as textWatcher, but for the second field only.
        if(input2 != null && watcher != null){
            input2.addTextChangedListener(watcher);
        }
        return this;
    }

    /**
     * Only stored; it is read at the moment OK is tapped.
     */
    public InputTwoTextDialog okClickListener(OnOkClickListener onOkClickListener) {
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
                // The field references outlive dismiss, so both texts are read after dismissal and
                // passed in order: first field, then second.
                dismiss();
                if(onOkClickListener != null){
                    onOkClickListener.onOkClick(this, input.getText().toString(), input2.getText().toString());
                }
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus){
            // The cast holds because onViewCreated registers this listener only on the two
            // EditText fields.
            EditText editText = (EditText) v;
            Selection.setSelection(editText.getText(), editText.getText().length());
        }
    }


    public interface OnOkClickListener{
        /**
         * text comes from the first field and text2 from the second, with the dialog itself passed
         * first.
         */
        void onOkClick(InputTwoTextDialog dialog, String text, String text2);
    }
}
