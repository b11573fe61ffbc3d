/*
 * Holds one news item: id, subject, source, contents, header image and video URLs, a list of
 * content images, read and comment counts, a read-status int, and a date string. The fields are
 * independent, and objects stay null until set.
 */
package cn.selvelio.education.bean;

import java.util.List;

public class BaseNews {
    private String id;
    private String subject;
    private String excerptFrom;
    private String contents;
    /**
     * URLs are plain strings; nothing checks their form, and they may be null.
     */
    private String headerImageUrl;
    private String videoNameUrl;
    /**
     * Returned by reference and null until set, so callers should check for null before iterating.
     */
    private List<String> contentsImageList;
    /**
     * readCount and readStatus are set separately; marking an item read here does not raise the
     * count.
     */
    private int readCount;
    private int commentCount;
    private int readStatus;//1 已读
    private String strDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getExcerptFrom() {
        return excerptFrom;
    }

    public void setExcerptFrom(String excerptFrom) {
        this.excerptFrom = excerptFrom;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    public void setHeaderImageUrl(String headerImageUrl) {
        this.headerImageUrl = headerImageUrl;
    }

    public String getVideoNameUrl() {
        return videoNameUrl;
    }

    public void setVideoNameUrl(String videoNameUrl) {
        this.videoNameUrl = videoNameUrl;
    }

    public List<String> getContentsImageList() {
        return contentsImageList;
    }

    public void setContentsImageList(List<String> contentsImageList) {
        this.contentsImageList = contentsImageList;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public String getStrDate() {
        return strDate;
    }

    public void setStrDate(String strDate) {
        this.strDate = strDate;
    }
}
