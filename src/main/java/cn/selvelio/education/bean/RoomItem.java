/*
 * Holds one room's id, name, personnel count and status code, all set directly with no checks.
 */
package cn.selvelio.education.bean;

public class RoomItem {
    private String roomId;
    private String roomName;
    /**
     * As a primitive int, the count reads 0 until set and accepts negative values.
     */
    private int roomPersonnelQtyCount;
    /**
     * status also reads 0 until set.
     */
    private int status;//1 全部正常

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getRoomPersonnelQtyCount() {
        return roomPersonnelQtyCount;
    }

    public void setRoomPersonnelQtyCount(int roomPersonnelQtyCount) {
        this.roomPersonnelQtyCount = roomPersonnelQtyCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
