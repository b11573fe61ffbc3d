/*
 * Holds one ZhangDanItem record: a title, content, an avatar, a payment type as text, a money
 * amount as double, and a date as text. The properties are plain, and each setter stores its
 * argument without checks.
 */
package cn.selvelio.education.bean;

public class ZhangDanItem {
    private String title;
    private String content;
    private String loginAvatar;
    private String paymentType;
    /**
     * A double, so decimal amounts are approximate: 0.1 + 0.2 gives 0.30000000000000004. Round the
     * amount before showing or comparing it.
     */
    private double money;
    private String strDate;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLoginAvatar() {
        return loginAvatar;
    }

    public void setLoginAvatar(String loginAvatar) {
        this.loginAvatar = loginAvatar;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getStrDate() {
        return strDate;
    }

    public void setStrDate(String strDate) {
        this.strDate = strDate;
    }
}
