/*
 * Adds no members to NameId; it differs from NameId only in type.
 */
package cn.selvelio.education.bean;

public class SchPatriarchList extends NameId {
}
