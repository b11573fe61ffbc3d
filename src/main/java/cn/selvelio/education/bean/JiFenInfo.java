/*
 * One points entry: module and action codes with their display names, a description, an int amount
 * and an addIntegral flag, all behind plain accessors.
 */
package cn.selvelio.education.bean;

public class JiFenInfo {
    /**
     * Each code field is paired with a ...Name field, and nothing here keeps a code and its name
     * in step.
     */
    private String modularType;
    private String modularTypeName;
    private String operatingAction;
    private String operatingActionName;
    private String description;
    /**
     * integral and addIntegral are independent; nothing here adjusts integral based on the flag.
     */
    private int integral;
    private boolean addIntegral;

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public String getModularType() {
        return modularType;
    }

    public void setModularType(String modularType) {
        this.modularType = modularType;
    }

    public String getModularTypeName() {
        return modularTypeName;
    }

    public void setModularTypeName(String modularTypeName) {
        this.modularTypeName = modularTypeName;
    }

    public String getOperatingAction() {
        return operatingAction;
    }

    public void setOperatingAction(String operatingAction) {
        this.operatingAction = operatingAction;
    }

    public String getOperatingActionName() {
        return operatingActionName;
    }

    public void setOperatingActionName(String operatingActionName) {
        this.operatingActionName = operatingActionName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The boolean getter uses the is prefix, so the bean property is named addIntegral.
     */
    public boolean isAddIntegral() {
        return addIntegral;
    }

    public void setAddIntegral(boolean addIntegral) {
        this.addIntegral = addIntegral;
    }
}
