/*
 * Holds a list of sign-in records as plain data. The outer class carries only the list, and each
 * nested record is a mutable set of fields read and written through matching getter and setter
 * pairs. Nothing here checks or converts values, so whatever a caller sets is returned unchanged.
 * The list field stays null until setData is called. Numeric fields are primitive ints, so an
 * unset one reads as zero, while the string fields and the temperature array read as null.
 */
package cn.selvelio.education.bean;

import com.alibaba.fastjson.JSONArray;

import java.util.List;

public class SignInListEntity {

    /**
     * Null until setData runs. getData returns the same list reference it was given, so any change
     * made through that list shows up in this object.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Static nested, so records can be created without an outer instance; each one is a single
     * entry of the data list.
     */
    public static class DataBean {
        private String signInTypeName;
        private String peopleType;
        /**
         * Kept as text, separate from temperatureList below; nothing here keeps the two in step,
         * so a caller that fills one must fill the other itself.
         */
        private String temperature;
        /**
         * This int, like id, peopleId, inOutType and status, defaults to 0, so a value that was
         * never set cannot be told apart from a real zero.
         */
        private int classNo;
        private String gateMachineNo;
        private String currentsDate;
        private int id;
        private String imgPath;
        private String signInType;
        private int peopleId;
        private String signInTime;
        private int inOutType;
        private String peopleTypeName;
        private String inOutTypeName;
        private String peopleName;

        private int status;
        /**
         * A fastjson JSONArray, so its elements are untyped and each reader must cast or convert
         * entries itself; it stays null until set.
         */
        private JSONArray temperatureList;

        public JSONArray getTemperatureList() {
            return temperatureList;
        }

        public void setTemperatureList(JSONArray temperatureList) {
            this.temperatureList = temperatureList;
        }

        public String getTemperature() {
            return temperature;
        }

        public void setTemperature(String temperature) {
            this.temperature = temperature;
        }

        public String getSignInType() {
            return signInType;
        }

        public void setSignInType(String signInType) {
            this.signInType = signInType;
        }

        public String getPeopleTypeName() {
            return peopleTypeName;
        }

        public void setPeopleTypeName(String peopleTypeName) {
            this.peopleTypeName = peopleTypeName;
        }

        public String getPeopleName() {
            return peopleName;
        }

        public void setPeopleName(String peopleName) {
            this.peopleName = peopleName;
        }

        public String getPeopleType() {
            return peopleType;
        }

        public void setPeopleType(String peopleType) {
            this.peopleType = peopleType;
        }

        public String getInOutTypeName() {
            return inOutTypeName;
        }

        public void setInOutTypeName(String inOutTypeName) {
            this.inOutTypeName = inOutTypeName;
        }

        public String getSignInTime() {
            return signInTime;
        }

        public void setSignInTime(String signInTime) {
            this.signInTime = signInTime;
        }

        public int getInOutType() {
            return inOutType;
        }

        public void setInOutType(int inOutType) {
            this.inOutType = inOutType;
        }

        public int getPeopleId() {
            return peopleId;
        }

        public void setPeopleId(int peopleId) {
            this.peopleId = peopleId;
        }

        public String getImgPath() {
            return imgPath;
        }

        public void setImgPath(String imgPath) {
            this.imgPath = imgPath;
        }

        public int getClassNo() {
            return classNo;
        }

        public void setClassNo(int classNo) {
            this.classNo = classNo;
        }

        public String getGateMachineNo() {
            return gateMachineNo;
        }

        public void setGateMachineNo(String gateMachineNo) {
            this.gateMachineNo = gateMachineNo;
        }

        public String getCurrentsDate() {
            return currentsDate;
        }

        public void setCurrentsDate(String currentsDate) {
            this.currentsDate = currentsDate;
        }

        public String getSignInTypeName() {
            return signInTypeName;
        }

        public void setSignInTypeName(String signInTypeName) {
            this.signInTypeName = signInTypeName;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * Reads 0 until setStatus is called; no range of allowed values is enforced here.
         */
        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

}
