// Stand-in for BannerViewPager 2.x: HolderCreator, makes a ViewHolder per banner page.
package com.zhpan.bannerview.holder;

public interface HolderCreator<VH> {
    VH createViewHolder();
}
