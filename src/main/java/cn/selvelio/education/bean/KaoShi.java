/*
 * Groups an id and a name with a list of KaoShiSubject entries. The list is stored and returned by
 * reference, so edits through either side show in both.
 */
package cn.selvelio.education.bean;

import java.util.List;

public class KaoShi {
    private String id;
    private String name;
    /**
     * Null until setSubjectList runs, so callers should check before iterating.
     */
    private List<KaoShiSubject> subjectList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<KaoShiSubject> getSubjectList() {
        return subjectList;
    }

    public void setSubjectList(List<KaoShiSubject> subjectList) {
        this.subjectList = subjectList;
    }
}
