/*
 * Adds to TeacherInfo only a bottom-sheet label, which is the class name from getClassName() and
 * is null when unset.
 */
package cn.selvelio.education.bean;

import cn.selvelio.education.ui.widget.bottomSheet.model.IBottomSheetViewData;

public class TeacherClass extends TeacherInfo implements IBottomSheetViewData {
    @Override
    public String getBottomSheetViewText() {
        return getClassName();
    }
}
