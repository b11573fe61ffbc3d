/*
 * Pairs a subject id with a subject name as String fields, and is the element type of KaoShi's
 * subject list.
 */
package cn.selvelio.education.bean;

public class KaoShiSubject {
    private String subjectId;
    private String subjectName;

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }
}
