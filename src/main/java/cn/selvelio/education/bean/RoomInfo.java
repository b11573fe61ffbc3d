/*
 * Pairs a floor set id and name with one RoomCount of totals. sum is null until setSum runs, so a
 * chained call such as getSum().getSumRoomPeopleQty() needs a null check first.
 */
package cn.selvelio.education.bean;

public class RoomInfo {

    private long floorSetId;
    private String floorSetName;
    private RoomCount sum;

    public long getFloorSetId() {
        return floorSetId;
    }

    public void setFloorSetId(long floorSetId) {
        this.floorSetId = floorSetId;
    }

    public String getFloorSetName() {
        return floorSetName;
    }

    public void setFloorSetName(String floorSetName) {
        this.floorSetName = floorSetName;
    }

    public RoomCount getSum() {
        return sum;
    }

    public void setSum(RoomCount sum) {
        this.sum = sum;
    }
}
