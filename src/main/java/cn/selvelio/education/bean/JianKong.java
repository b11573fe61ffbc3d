package cn.selvelio.education.bean;

import java.io.Serializable;

/**
 * Holds connection and permission fields for one monitoring entry and implements Serializable so
 * instances can be passed whole. Setters store values unchanged and getters return them, with no
 * parsing or checks. No serialVersionUID is declared, so Java derives one from the class
 * structure, and adding or removing a field changes it and stops older serialized forms from
 * reading back.
 */
public class JianKong implements Serializable {
    private String areaName;
    private String place;
    private String serialNumber;
    private String channelNumber;
    /**
     * The IP and port are Strings, so the caller must convert them before opening a connection,
     * and a malformed value fails there, not here.
     */
    private String ipNumber;
    private String portNumber;
    private String accountNumber;
    /**
     * The field is not transient, so default serialization writes it out along with the other
     * fields.
     */
    private String password;
    /**
     * A plain int with no constants or range check here, and 0 when never set.
     */
    private int monitoringType;
    private int viewMonitoring;//1 可预览
    /**
     * viewMonitoring and viewReplay are independent ints, so either can be set without the other.
     */
    private int viewReplay;//1 可回放

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(String channelNumber) {
        this.channelNumber = channelNumber;
    }

    public String getIpNumber() {
        return ipNumber;
    }

    public void setIpNumber(String ipNumber) {
        this.ipNumber = ipNumber;
    }

    public String getPortNumber() {
        return portNumber;
    }

    public void setPortNumber(String portNumber) {
        this.portNumber = portNumber;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getMonitoringType() {
        return monitoringType;
    }

    public void setMonitoringType(int monitoringType) {
        this.monitoringType = monitoringType;
    }

    public int getViewMonitoring() {
        return viewMonitoring;
    }

    public void setViewMonitoring(int viewMonitoring) {
        this.viewMonitoring = viewMonitoring;
    }

    public int getViewReplay() {
        return viewReplay;
    }

    public void setViewReplay(int viewReplay) {
        this.viewReplay = viewReplay;
    }
}
