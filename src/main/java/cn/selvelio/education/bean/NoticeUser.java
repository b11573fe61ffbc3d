package cn.selvelio.education.bean;

/**
 * Holds an id, a person type, a title, an image reference and an int status for one entry, each
 * stored and returned as set.
 */
public class NoticeUser {
    private String id;
    private String personType;
    private String title;
    private String image;
    /**
     * Defaults to 0 when never set, and values outside those listed are accepted without a check.
     */
    private int status;//0 不可通知 1 可通知

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPersonType() {
        return personType;
    }

    public void setPersonType(String personType) {
        this.personType = personType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
