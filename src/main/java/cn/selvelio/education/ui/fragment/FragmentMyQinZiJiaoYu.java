/*
 * Reuses the parent list filtered to the signed-in user, taking the creator id from the stored
 * "userId" preference.
 */
package cn.selvelio.education.ui.fragment;

import cn.selvelio.education.utils.SPUtils;

public class FragmentMyQinZiJiaoYu extends FragmentQinZiJiaoYu {

    public static FragmentMyQinZiJiaoYu newInstance() {
        return new FragmentMyQinZiJiaoYu();
    }

    @Override
    protected String getCreatorId() {
        return (String) SPUtils.get(activity, "userId", "");
    }
}
