/*
 * Pairs a name with a count. The only constructor requires both values, so there is no no-argument
 * constructor; the setters can change either value afterward.
 */
package cn.selvelio.education.bean;

public class SignTotalGroupEntity {
    private String name;
    private int count;

    public SignTotalGroupEntity(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
