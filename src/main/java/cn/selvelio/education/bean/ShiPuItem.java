/*
 * Groups ShiPuCaiPin entries, in a list field named areaList, under an int code and a name. The
 * list is kept by reference, and ShiPuItem itself is not Serializable, unlike its entries.
 */
package cn.selvelio.education.bean;

import java.util.List;

public class ShiPuItem {
    private int code;
    private String name;
    private List<ShiPuCaiPin> areaList;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ShiPuCaiPin> getAreaList() {
        return areaList;
    }

    public void setAreaList(List<ShiPuCaiPin> areaList) {
        this.areaList = areaList;
    }
}
