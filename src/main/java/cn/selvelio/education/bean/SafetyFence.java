/*
 * Describes a fence by a location string, a radius string and a type code, none of them parsed.
 * Callers must convert radius and location themselves before using them as numbers.
 */
package cn.selvelio.education.bean;

public class SafetyFence {
    private String location;
    private String radius;
    private String fenceType;//0 家 1 学校

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getRadius() {
        return radius;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public String getFenceType() {
        return fenceType;
    }

    public void setFenceType(String fenceType) {
        this.fenceType = fenceType;
    }
}
