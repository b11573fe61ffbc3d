package cn.selvelio.education.bean;

import java.io.Serializable;

/**
 * Holds one order row: String fields for number, name, meal text, payment type, status text and
 * time, plus a double amount. It implements Serializable without a serialVersionUID, so changing
 * the fields changes the computed one.
 */
public class OrderItem implements Serializable {
    private String orderNo;
    private String studentName;
    private String setMealString;
    /**
     * A double amount carries binary rounding: for example, 0.1 + 0.2 gives 0.30000000000000004,
     * so sums should be rounded before display or comparison.
     */
    private double setMealAmount;
    private String paymentType;
    /**
     * Status arrives as text only, so code that branches on it compares Strings.
     */
    private String statusString;
    /**
     * Kept as a raw String, with no date parsing.
     */
    private String orderTime;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getSetMealString() {
        return setMealString;
    }

    public void setSetMealString(String setMealString) {
        this.setMealString = setMealString;
    }

    public double getSetMealAmount() {
        return setMealAmount;
    }

    public void setSetMealAmount(double setMealAmount) {
        this.setMealAmount = setMealAmount;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getStatusString() {
        return statusString;
    }

    public void setStatusString(String statusString) {
        this.statusString = statusString;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }
}
