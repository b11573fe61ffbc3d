/*
 * Mutable menu entry with public fields: icon resource id, two names, tag, type and status.
 */
package cn.selvelio.education.bean;

public class HomeMenu {
    public int iconResId;
    public String name;
    public String name2;
    public String tag;
    public int type;
    public int status;
}
