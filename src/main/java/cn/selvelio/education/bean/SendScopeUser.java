/*
 * Serializable entry for a selectable user: two id strings, a display name, a head image name, a
 * py string, an int status and a selected flag. The selected flag is plain mutable state, so it
 * can be toggled in place on the same object.
 */
package cn.selvelio.education.bean;

import java.io.Serializable;

public class SendScopeUser implements Serializable {
    private String id;
    private String newcuserId;
    private String name;
    private String headImageName;
    private String py;
    private int status;
    /**
     * selected starts false. It is a non-transient field, so it is serialized with the others and
     * a toggled state survives serialization.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNewcuserId() {
        return newcuserId;
    }

    public void setNewcuserId(String newcuserId) {
        this.newcuserId = newcuserId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadImageName() {
        return headImageName;
    }

    public void setHeadImageName(String headImageName) {
        this.headImageName = headImageName;
    }

    public String getPy() {
        return py;
    }

    public void setPy(String py) {
        this.py = py;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
