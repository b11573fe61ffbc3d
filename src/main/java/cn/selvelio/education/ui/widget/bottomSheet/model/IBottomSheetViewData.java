package cn.selvelio.education.ui.widget.bottomSheet.model;

/**
 * An item of BottomSheetFragment's list that gives the text of its own row.
 */
public interface IBottomSheetViewData {

    String getBottomSheetViewText();
}
