package cn.selvelio.education.bean;

import cn.selvelio.education.ui.widget.bottomSheet.model.IBottomSheetViewData;

import java.io.Serializable;

/**
 * Holds an id, name, code and selection flag for one choice, and supplies its name as the text a
 * bottom sheet shows. The constructors set different subsets of fields, and none sets id.
 */
public class NameId implements Serializable, IBottomSheetViewData {
    private String id;
    private String name;
    private String code;
    private boolean selected;

    public NameId() {
    }

    /**
     * Leaves id null and selected false.
     */
    public NameId(String name, String code) {
        this.name = name;
        this.code = code;
    }

    /**
     * Leaves id and code null.
     */
    public NameId(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public NameId(String name, String code, boolean selected) {
        this.name = name;
        this.code = code;
        this.selected = selected;
    }

    /**
     * Returns name directly, so calling setName changes the displayed text and a null name yields
     * null here.
     */
    @Override
    public String getBottomSheetViewText() {
        return name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Only this object's flag changes; other NameId entries are never cleared, so single-choice
     * behaviour is up to the caller.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
