package cn.selvelio.education.bean;

/**
 * Adds a studentName field to everything SchPatriarch holds.
 */
public class PatriarchInfoList extends SchPatriarch {
    private String studentName;

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }
}
