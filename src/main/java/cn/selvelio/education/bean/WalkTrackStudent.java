/*
 * Inherits every member of TravelPathSheBei and adds none, so the same data can be handled under a
 * separate type.
 */
package cn.selvelio.education.bean;

public class WalkTrackStudent extends TravelPathSheBei {
}
