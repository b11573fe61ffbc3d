/*
 * A bottom sheet row that holds one mutable string; getBottomSheetViewText and getText both return
 * it, so setText changes the row's text.
 */
package cn.selvelio.education.ui.widget.bottomSheet.model;

/**
 * A plain text row of BottomSheetFragment.
 */
public class ComBottomSheetData implements IBottomSheetViewData {
    private String text;

    public ComBottomSheetData(String text) {
        this.text = text;
    }

    @Override
    public String getBottomSheetViewText() {
        return text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
