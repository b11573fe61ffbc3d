package cn.selvelio.education.bean;

import java.util.List;

/**
 * Holds a province code and name with a list of City entries, storing the list by reference
 * without copying it.
 */
public class Province {
    private String provinceCode;
    private String provinceName;
    /**
     * Null until setCityMapList runs, so callers iterating it must check first.
     */
    private List<City> cityMapList;

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public List<City> getCityMapList() {
        return cityMapList;
    }

    public void setCityMapList(List<City> cityMapList) {
        this.cityMapList = cityMapList;
    }
}
