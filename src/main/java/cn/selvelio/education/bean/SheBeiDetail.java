/*
 * Holds five electrical and thermal readings: power, current, voltage, temperature and leakage
 * current. Each is an unparsed String, so units and number format are whatever the setter
 * received.
 */
package cn.selvelio.education.bean;

/**
 * Because the readings are Strings, a missing reading stays null instead of 0, which keeps an
 * absent value distinguishable from a zero reading.
 */
public class SheBeiDetail {
    private String power;
    private String electricCurrent;
    private String voltage;
    private String temperature;
    private String leakageCurrent;

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getElectricCurrent() {
        return electricCurrent;
    }

    public void setElectricCurrent(String electricCurrent) {
        this.electricCurrent = electricCurrent;
    }

    public String getVoltage() {
        return voltage;
    }

    public void setVoltage(String voltage) {
        this.voltage = voltage;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getLeakageCurrent() {
        return leakageCurrent;
    }

    public void setLeakageCurrent(String leakageCurrent) {
        this.leakageCurrent = leakageCurrent;
    }
}
