/*
 * Carries two int people counts as a plain holder with getters and setters; nothing here checks
 * that nullRoomPeopleQty stays within sumRoomPeopleQty, or computes one from the other.
 */
package cn.selvelio.education.bean;

public class RoomCount {
    private int nullRoomPeopleQty;
    private int sumRoomPeopleQty;

    public int getNullRoomPeopleQty() {
        return nullRoomPeopleQty;
    }

    public void setNullRoomPeopleQty(int nullRoomPeopleQty) {
        this.nullRoomPeopleQty = nullRoomPeopleQty;
    }

    public int getSumRoomPeopleQty() {
        return sumRoomPeopleQty;
    }

    public void setSumRoomPeopleQty(int sumRoomPeopleQty) {
        this.sumRoomPeopleQty = sumRoomPeopleQty;
    }
}
