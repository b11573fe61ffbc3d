package cn.selvelio.education.bean;

/**
 * Holds a String id, name and head image name plus five int counters for one user profile. Each
 * setter replaces one value, and no counter is derived from another or updated by the others.
 */
public class PostsUserInfo {
    private String id;
    private String name;
    private String headImageName;
    /**
     * An int flag with no constants or range check, defaulting to 0 when never set.
     */
    private int followStatus;
    /**
     * Counters have no increment methods, so a caller changes one by reading it, adjusting it and
     * setting it back, and nothing stops a negative result.
     */
    private int contributionCount;
    private int followCount;
    private int fansCount;
    /**
     * likedCount is not linked to contributionCount.
     */
    private int likedCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadImageName() {
        return headImageName;
    }

    public void setHeadImageName(String headImageName) {
        this.headImageName = headImageName;
    }

    public int getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }

    public int getContributionCount() {
        return contributionCount;
    }

    public void setContributionCount(int contributionCount) {
        this.contributionCount = contributionCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public int getLikedCount() {
        return likedCount;
    }

    public void setLikedCount(int likedCount) {
        this.likedCount = likedCount;
    }
}
