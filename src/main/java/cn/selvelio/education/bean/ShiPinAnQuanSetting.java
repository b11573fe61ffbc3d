/*
 * Holds fourteen independent int settings as a plain mutable holder, with one getter and setter
 * per field. There is no validation, no default other than 0 and no link between fields.
 */
package cn.selvelio.education.bean;

public class ShiPinAnQuanSetting {

    /**
     * Every field starts at 0, the Java default for int, so an instance that was never filled
     * reads as all zeros rather than as unset.
     */
    private int foodInspection;
    private int canteenHygiene;
    /**
     * disinfection and disinfectionWarning are separate fields; changing one leaves the other as
     * it was.
     */
    private int disinfection;
    private int staffDaily;
    /**
     * temperatureWarning and temperatureRecord are likewise independent of each other.
     */
    private int temperatureWarning;
    /**
     * The warning fields share no common setter, so a caller turning all of them on or off has to
     * set each one in turn.
     */
    private int dailyWarning;
    private int healthWarning;
    private int disinfectionWarning;
    private int qualificationWarning;
    /**
     * Setters may be called in any order, because none of them reads or depends on another field.
     */
    private int realTimeMonitoring;
    private int inspectionReport;
    private int temperatureRecord;
    private int personnel;
    private int foodIngredientsWarning;

    public int getFoodInspection() {
        return foodInspection;
    }

    public void setFoodInspection(int foodInspection) {
        this.foodInspection = foodInspection;
    }

    public int getCanteenHygiene() {
        return canteenHygiene;
    }

    public void setCanteenHygiene(int canteenHygiene) {
        this.canteenHygiene = canteenHygiene;
    }

    public int getDisinfection() {
        return disinfection;
    }

    public void setDisinfection(int disinfection) {
        this.disinfection = disinfection;
    }

    public int getStaffDaily() {
        return staffDaily;
    }

    public void setStaffDaily(int staffDaily) {
        this.staffDaily = staffDaily;
    }

    public int getTemperatureWarning() {
        return temperatureWarning;
    }

    public void setTemperatureWarning(int temperatureWarning) {
        this.temperatureWarning = temperatureWarning;
    }

    public int getDailyWarning() {
        return dailyWarning;
    }

    public void setDailyWarning(int dailyWarning) {
        this.dailyWarning = dailyWarning;
    }

    public int getHealthWarning() {
        return healthWarning;
    }

    public void setHealthWarning(int healthWarning) {
        this.healthWarning = healthWarning;
    }

    public int getDisinfectionWarning() {
        return disinfectionWarning;
    }

    public void setDisinfectionWarning(int disinfectionWarning) {
        this.disinfectionWarning = disinfectionWarning;
    }

    public int getQualificationWarning() {
        return qualificationWarning;
    }

    public void setQualificationWarning(int qualificationWarning) {
        this.qualificationWarning = qualificationWarning;
    }

    public int getRealTimeMonitoring() {
        return realTimeMonitoring;
    }

    public void setRealTimeMonitoring(int realTimeMonitoring) {
        this.realTimeMonitoring = realTimeMonitoring;
    }

    public int getInspectionReport() {
        return inspectionReport;
    }

    public void setInspectionReport(int inspectionReport) {
        this.inspectionReport = inspectionReport;
    }

    public int getTemperatureRecord() {
        return temperatureRecord;
    }

    public void setTemperatureRecord(int temperatureRecord) {
        this.temperatureRecord = temperatureRecord;
    }

    public int getPersonnel() {
        return personnel;
    }

    public void setPersonnel(int personnel) {
        this.personnel = personnel;
    }

    public int getFoodIngredientsWarning() {
        return foodIngredientsWarning;
    }

    /**
     * Stores any int, negatives included; nothing here maps the value to a boolean.
     */
    public void setFoodIngredientsWarning(int foodIngredientsWarning) {
        this.foodIngredientsWarning = foodIngredientsWarning;
    }
}
