/*
 * Holds one message in a conversation: a layout style int, template image, name, title, content,
 * image, tag, status text with a separate status int, an extra type and extra data pair, and a
 * date string. The class only stores values; it does not interpret them.
 */
package cn.selvelio.education.bean;

public class ConversationMessage {
    /**
     * 0 until set; the setter takes any int.
     */
    private int layoutStyle;
    private String templateImageName;
    private String name;
    private String title;
    private String content;
    private String image;
    private String tag;
    /**
     * The status text and statusType are stored separately; setting one does not update the other.
     */
    private String status;
    private int statusType;
    /**
     * extraType and extraData are both raw strings; nothing here reads or parses extraData by its
     * type.
     */
    private String extraType;
    private String extraData;
    /**
     * Date text kept as given.
     */
    private String strDate;

    public int getLayoutStyle() {
        return layoutStyle;
    }

    public void setLayoutStyle(int layoutStyle) {
        this.layoutStyle = layoutStyle;
    }

    public String getTemplateImageName() {
        return templateImageName;
    }

    public void setTemplateImageName(String templateImageName) {
        this.templateImageName = templateImageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getStatusType() {
        return statusType;
    }

    public void setStatusType(int statusType) {
        this.statusType = statusType;
    }

    public String getExtraType() {
        return extraType;
    }

    public void setExtraType(String extraType) {
        this.extraType = extraType;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getStrDate() {
        return strDate;
    }

    public void setStrDate(String strDate) {
        this.strDate = strDate;
    }
}
