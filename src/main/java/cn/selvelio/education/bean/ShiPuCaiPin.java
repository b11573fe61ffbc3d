/*
 * Serializable food entry with an id, a name, a money amount held as a double, and two image
 * strings, foodImage and foodImageUrl, which are set independently.
 */
package cn.selvelio.education.bean;

import java.io.Serializable;

public class ShiPuCaiPin implements Serializable {
    private String foodId;
    private String foodName;
    /**
     * foodMoney reads 0.0 until set, so an unset amount looks the same as an explicit zero.
     */
    private double foodMoney;
    /**
     * Nothing here derives foodImageUrl from foodImage; each one must be set on its own.
     */
    private String foodImage;
    private String foodImageUrl;

    public String getFoodId() {
        return foodId;
    }

    public void setFoodId(String foodId) {
        this.foodId = foodId;
    }

    public String getFoodName() {
        return foodName;
    }

    public void setFoodName(String foodName) {
        this.foodName = foodName;
    }

    public double getFoodMoney() {
        return foodMoney;
    }

    public void setFoodMoney(double foodMoney) {
        this.foodMoney = foodMoney;
    }

    public String getFoodImage() {
        return foodImage;
    }

    public void setFoodImage(String foodImage) {
        this.foodImage = foodImage;
    }

    public String getFoodImageUrl() {
        return foodImageUrl;
    }

    public void setFoodImageUrl(String foodImageUrl) {
        this.foodImageUrl = foodImageUrl;
    }
}
