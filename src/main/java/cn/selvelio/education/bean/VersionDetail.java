/*
 * Describes one version entry: a name, content text, a download URL and a cancelable flag, as
 * plain properties. The boolean is read through isCancelable and is false until set.
 */
package cn.selvelio.education.bean;

public class VersionDetail {
    /**
     * The field and its accessors are spelled versonName, so any lookup by property name has to
     * use that spelling.
     */
    private String versonName;
    private String content;
    private String downloadUrl;
    private boolean cancelable;

    public String getVersonName() {
        return versonName;
    }

    public void setVersonName(String versonName) {
        this.versonName = versonName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }
}
