/*
 * One point of a recorded path: a location string, a time string and a whole-number speed.
 */
package cn.selvelio.education.bean;

public class HistoryPathLocation {
    /**
     * The location is one String rather than separate coordinates, and nothing here splits it.
     */
    private String location;
    private String trackTime;
    private long speed;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTrackTime() {
        return trackTime;
    }

    public void setTrackTime(String trackTime) {
        this.trackTime = trackTime;
    }

    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }
}
