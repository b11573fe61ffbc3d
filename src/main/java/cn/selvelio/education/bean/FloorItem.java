/*
 * Groups the RoomItem list of one floor under its name.
 */
package cn.selvelio.education.bean;

import java.util.List;

public class FloorItem {
    private String floorName;
    /**
     * Returned by reference and null until set.
     */
    private List<RoomItem> roomList;

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public List<RoomItem> getRoomList() {
        return roomList;
    }

    public void setRoomList(List<RoomItem> roomList) {
        this.roomList = roomList;
    }
}
