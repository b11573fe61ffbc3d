/*
 * Subclasses StandardGSYVideoPlayer without changing it, and exposes its constructors for creation
 * from code and from XML.
 */
package cn.selvelio.education.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * The video preview's player (VideoPlayerFragment, from its layout).
 */
public class MyVideoPlayer extends StandardGSYVideoPlayer {

    public MyVideoPlayer(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls the constructor that takes an AttributeSet.
     */
    public MyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
