/*
 * Groups ReportAreaItem entries under a code and name. The list is stored by reference, so later
 * changes a caller makes to it show through getAreaList.
 */
package cn.selvelio.education.bean;

import java.util.List;

public class ReportAreaType {
    private String code;
    private String name;
    private List<ReportAreaItem> areaList;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ReportAreaItem> getAreaList() {
        return areaList;
    }

    public void setAreaList(List<ReportAreaItem> areaList) {
        this.areaList = areaList;
    }
}
