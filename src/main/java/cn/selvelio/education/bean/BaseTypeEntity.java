/*
 * Pairs a base code with its name and exposes the name to the bottom-sheet widget through
 * IBottomSheetViewData.
 */
package cn.selvelio.education.bean;

import cn.selvelio.education.ui.widget.bottomSheet.model.IBottomSheetViewData;

public class BaseTypeEntity implements IBottomSheetViewData {
    private String baseCode;
    private String baseName;

    /**
     * Leaves both fields null, so getBottomSheetViewText returns null until a name is set.
     */
    public BaseTypeEntity() {
    }

    public BaseTypeEntity(String baseCode, String baseName) {
        this.baseCode = baseCode;
        this.baseName = baseName;
    }

    @Override
    public String getBottomSheetViewText() {
        return baseName;
    }

    public String getBaseCode() {
        return baseCode;
    }

    public void setBaseCode(String baseCode) {
        this.baseCode = baseCode;
    }

    public String getBaseName() {
        return baseName;
    }

    public void setBaseName(String baseName) {
        this.baseName = baseName;
    }
}
