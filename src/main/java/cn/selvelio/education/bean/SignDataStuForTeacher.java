/*
 * Holds one sign-in row: a person's name, a sign-in type name and a sign-in time. All three are
 * display strings, with no type code and no parsed time.
 */
package cn.selvelio.education.bean;

public class SignDataStuForTeacher {
    private String peopleName;
    private String signInTypeName;
    /**
     * signInTime stays an unparsed string, so sorting rows by it depends on its text format.
     */
    private String signInTime;

    public String getPeopleName() {
        return peopleName;
    }

    public void setPeopleName(String peopleName) {
        this.peopleName = peopleName;
    }

    public String getSignInTypeName() {
        return signInTypeName;
    }

    public void setSignInTypeName(String signInTypeName) {
        this.signInTypeName = signInTypeName;
    }

    public String getSignInTime() {
        return signInTime;
    }

    public void setSignInTime(String signInTime) {
        this.signInTime = signInTime;
    }
}
