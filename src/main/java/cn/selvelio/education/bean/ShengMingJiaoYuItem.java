/*
 * Holds one listed item with an id, creator id, name, introduction, price, two counters and two
 * int flags, all stored as given.
 */
package cn.selvelio.education.bean;

public class ShengMingJiaoYuItem {
    private String id;
    private String creatorId;
    private String name;
    private String introduce;
    /**
     * price reads 0.0 until set, which cannot be told apart from an explicit price of zero.
     */
    private double price;
    /**
     * testedCount and wantToTestCount are independent ints. Setting whetherWantToTest does not
     * change wantToTestCount, so callers must update both together.
     */
    private int testedCount;
    private int wantToTestCount;
    private int whetherWantToTest;//0 未想测 1 想测
    /**
     * Like the other int fields, answerStatus reads 0 until set, so an object never given this
     * value is in the state noted for 0.
     */
    private int answerStatus;//0 待解锁

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getTestedCount() {
        return testedCount;
    }

    public void setTestedCount(int testedCount) {
        this.testedCount = testedCount;
    }

    public int getWantToTestCount() {
        return wantToTestCount;
    }

    public void setWantToTestCount(int wantToTestCount) {
        this.wantToTestCount = wantToTestCount;
    }

    public int getWhetherWantToTest() {
        return whetherWantToTest;
    }

    public void setWhetherWantToTest(int whetherWantToTest) {
        this.whetherWantToTest = whetherWantToTest;
    }

    public int getAnswerStatus() {
        return answerStatus;
    }

    public void setAnswerStatus(int answerStatus) {
        this.answerStatus = answerStatus;
    }
}
