/*
 * An empty subclass of NameId that adds no fields or methods.
 */
package cn.selvelio.education.bean;

public class SchoolList extends NameId {
}
