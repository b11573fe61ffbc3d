/*
 * Plain holder for four int settings and a creatorId string, with one getter and setter per field
 * and no logic; the ints stay 0 until set.
 */
package cn.selvelio.education.bean;

public class NewsSetting {
    /**
     * The class gives these ints no meaning or range, and any value a caller sets is kept as is,
     * negatives included.
     */
    private int routeAnalysis;
    private int signIn;
    private int notice;
    private int historyTrack;
private String creatorId;

    public int getRouteAnalysis() {
        return routeAnalysis;
    }

    public void setRouteAnalysis(int routeAnalysis) {
        this.routeAnalysis = routeAnalysis;
    }

    public int getSignIn() {
        return signIn;
    }

    public void setSignIn(int signIn) {
        this.signIn = signIn;
    }

    public int getNotice() {
        return notice;
    }

    public void setNotice(int notice) {
        this.notice = notice;
    }

    public int getHistoryTrack() {
        return historyTrack;
    }

    public void setHistoryTrack(int historyTrack) {
        this.historyTrack = historyTrack;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }
}
