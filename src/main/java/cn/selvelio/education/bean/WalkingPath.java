/*
 * Holds one walking-path record: an id, a student name, start and end positions as text, an int
 * status and a creation time as text. It implements Serializable and every field is a String or an
 * int, so Java serialization can write a whole instance.
 */
package cn.selvelio.education.bean;

import java.io.Serializable;

public class WalkingPath implements Serializable {
    private String id;
    private String studentName;
    private String startPosition;
    private String endPosition;
    /**
     * The inline note gives a meaning only to 0, and 0 is also the value of a status that was
     * never set.
     */
    private int status;//0 进行中
    private String createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(String startPosition) {
        this.startPosition = startPosition;
    }

    public String getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(String endPosition) {
        this.endPosition = endPosition;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
