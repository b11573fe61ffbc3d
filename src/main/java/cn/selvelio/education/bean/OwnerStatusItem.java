package cn.selvelio.education.bean;

import java.util.List;

/**
 * Holds an id, a name and a list of StatusItem entries. The list is stored and returned by
 * reference, with no copy.
 */
public class OwnerStatusItem {
    private String canId;
    private String canName;
    /**
     * Despite the name, this is a List, so entries are read by index or iteration, not by key.
     */
    private List<StatusItem> map;

    public String getCanId() {
        return canId;
    }

    public void setCanId(String canId) {
        this.canId = canId;
    }

    public String getCanName() {
        return canName;
    }

    public void setCanName(String canName) {
        this.canName = canName;
    }

    public List<StatusItem> getMap() {
        return map;
    }

    public void setMap(List<StatusItem> map) {
        this.map = map;
    }
}
