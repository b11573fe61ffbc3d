/*
 * Back-press hook whose boolean result tells the caller whether the press was consumed.
 */
package cn.selvelio.education.base;

public interface FragmentBackHandler {
    boolean onBackPressed();
}
