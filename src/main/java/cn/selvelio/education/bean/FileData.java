/*
 * Holds a file's url, name, size text and an optional File object.
 */
package cn.selvelio.education.bean;

import java.io.File;

public class FileData {
    private String url;
    private String name;
    /**
     * Size is a String set by the caller, not computed from file, so the two can disagree.
     */
    private String size;
    /**
     * Null until set.
     */
    private File file;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
