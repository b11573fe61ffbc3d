/*
 * Holds one conversation summary: source type, template name and image, the last content text, a
 * date string and an unread count. Every field is a String or an int, so Java serialization can
 * write it.
 */
package cn.selvelio.education.bean;

import java.io.Serializable;

public class Conversation implements Serializable {
    private String sourceType;
    private String templateName;
    /**
     * Only the image name is stored; turning it into a loadable address happens elsewhere.
     */
    private String templateImageName;
    private String content;
    /**
     * Date text kept raw, never parsed here.
     */
    private String strDate;
    /**
     * Starts at 0 and changes only through the setter; nothing here counts messages.
     */
    private int unreadCount;

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getTemplateImageName() {
        return templateImageName;
    }

    public void setTemplateImageName(String templateImageName) {
        this.templateImageName = templateImageName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getStrDate() {
        return strDate;
    }

    public void setStrDate(String strDate) {
        this.strDate = strDate;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
