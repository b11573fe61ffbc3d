/*
 * Holds one sign-in record as three strings: a type code, its display name and a date, with plain
 * accessors.
 */
package cn.selvelio.education.bean;

public class ItemSignTotal {
    private String signInType;
    /**
     * The date is kept as text; no format is checked or parsed here.
     */
    private String currentsDate;
    private String signInTypeName;

    public String getSignInType() {
        return signInType;
    }

    public void setSignInType(String signInType) {
        this.signInType = signInType;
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
}
