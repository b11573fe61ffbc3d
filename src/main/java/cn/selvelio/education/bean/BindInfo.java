/*
 * Holds one payment binding: id, payment type string, nickname, account number and title content.
 * All are Strings with no checks.
 */
package cn.selvelio.education.bean;

public class BindInfo {
    private String id;
    private String paymentType;//WeiXin AliPay
    private String nickname;
    /**
     * Kept as a String, so leading zeros and non-digit characters survive unchanged.
     */
    private String accountNumber;
    /**
     * Free text stored as given.
     */
    private String titleContent;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getTitleContent() {
        return titleContent;
    }

    public void setTitleContent(String titleContent) {
        this.titleContent = titleContent;
    }
}
