/*
 * Holds a city code and name together with the list of its Area entries.
 */
package cn.selvelio.education.bean;

import java.util.List;

public class City {
    private String cityCode;
    private String cityName;
    /**
     * Null until set and returned as the same list object, so edits made through the getter change
     * this city.
     */
    private List<Area> areaMapList;

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public List<Area> getAreaMapList() {
        return areaMapList;
    }

    public void setAreaMapList(List<Area> areaMapList) {
        this.areaMapList = areaMapList;
    }
}
