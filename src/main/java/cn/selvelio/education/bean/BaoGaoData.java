/*
 * Serializable holder of three public strings; the fixed serialVersionUID keeps serialized forms
 * compatible.
 */
package cn.selvelio.education.bean;

import java.io.Serializable;

public class BaoGaoData implements Serializable {

    private static final long serialVersionUID = -1902655547470096226L;
    public String reportId;
    public String stId;
    public String type;
}
