/*
 * Groups BaMaZaoKeItem values as two lists and one single item, behind plain accessors with no
 * null checks, so unset fields read back as null.
 */
package cn.selvelio.education.bean;

import java.util.List;

public class BaMaZaoKeHome {
    private List<BaMaZaoKeItem> weeklySelection;
    /**
     * A single item, unlike the two list fields around it.
     */
    private BaMaZaoKeItem lastTimeIIearned;
    private List<BaMaZaoKeItem> morningClassToday;

    public List<BaMaZaoKeItem> getWeeklySelection() {
        return weeklySelection;
    }

    public void setWeeklySelection(List<BaMaZaoKeItem> weeklySelection) {
        this.weeklySelection = weeklySelection;
    }

    public BaMaZaoKeItem getLastTimeIIearned() {
        return lastTimeIIearned;
    }

    public void setLastTimeIIearned(BaMaZaoKeItem lastTimeIIearned) {
        this.lastTimeIIearned = lastTimeIIearned;
    }

    public List<BaMaZaoKeItem> getMorningClassToday() {
        return morningClassToday;
    }

    public void setMorningClassToday(List<BaMaZaoKeItem> morningClassToday) {
        this.morningClassToday = morningClassToday;
    }
}
