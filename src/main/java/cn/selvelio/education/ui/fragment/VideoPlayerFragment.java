/*
 * Plays a video as one page of the preview library's photo viewer. onViewCreated reads the title
 * and an optional play limit from a MyImageInfo, prepares a player over a cover image, and keeps
 * the player hidden. transformIn runs the zoom-in animation on the inherited image view and, when
 * it ends, swaps in the player and starts playback. transformOut either leaves fullscreen or swaps
 * back to the image and runs the parent's zoom-out, while pause, resume and destroy are forwarded
 * to the player and the shared video manager.
 */
package cn.selvelio.education.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.MyImageInfo;
import cn.selvelio.education.ui.widget.MyVideoPlayer;

import com.previewlibrary.ZoomMediaLoader;
import com.previewlibrary.view.BasePhotoFragment;
import com.previewlibrary.wight.SmoothImageView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayerFragment extends BasePhotoFragment {

    private MyVideoPlayer videoPlayer;

    /**
     * Play limit in milliseconds; it is compared with the player's position and divided by 1000
     * for display, and 0 means no limit.
     */
    private long maxPlayDuration;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_player, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String title = null;
        // Only a MyImageInfo carries the title and limit; any other bean leaves the title null, so
        // the fallback label is used, and leaves the limit at 0.
        if (getBeanViewInfo() instanceof MyImageInfo) {
            title = ((MyImageInfo) getBeanViewInfo()).getTitle();
            maxPlayDuration = ((MyImageInfo) getBeanViewInfo()).getMaxPlayDuration();
            if (maxPlayDuration > 0) {
                // The limit is shown in whole seconds: 30500 ms becomes 30500 / 1000d = 30.5,
                // truncated by the cast to 30.
                Toast.makeText(requireContext(), String.format("该视频只能试看前%s秒", (int) (maxPlayDuration / 1000d)), Toast.LENGTH_SHORT).show();
            }
        }
        String titleStr = TextUtils.isEmpty(title) ? "视频" : title;

        videoPlayer = view.findViewById(R.id.videoPlayer);

        // The player stays hidden during the zoom animation so only the image is seen moving;
        // transformIn makes it visible afterwards.
        videoPlayer.setVisibility(View.INVISIBLE);

        videoPlayer.setUp(getBeanViewInfo().getVideoUrl(), true, titleStr);

        List<VideoOptionModel> list = new ArrayList<>();
        list.add(new VideoOptionModel(4, "enable-accurate-seek", 1));
        // The option list is set on the shared GSYVideoManager instance, so it takes effect for
        // playback started through that manager after this point.
        GSYVideoManager.instance().setOptionModelList(list);

        ImageView imageView = new ImageView(requireContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String url = getBeanViewInfo().getUrl();
        // The cover is loaded through the preview library's configured loader into a new view that
        // becomes the player's thumbnail below.
        ZoomMediaLoader.getInstance().getLoader().displayGifImage(this, url, imageView, mySimpleTarget);

        videoPlayer.setThumbImageView(imageView);

        videoPlayer.getTitleTextView().setVisibility(View.VISIBLE);

        //设置返回按钮
        videoPlayer.getBackButton().setVisibility(View.VISIBLE);
        videoPlayer.getBackButton().setOnClickListener(view1 -> requireActivity().onBackPressed());

        // The fullscreen button is rebound so it always calls startWindowFullscreen on this player
        // with both flags false.
        videoPlayer.getFullscreenButton().setOnClickListener(view12 -> videoPlayer.startWindowFullscreen(requireContext(), false, false));

        videoPlayer.setAutoFullWithSize(true);
        videoPlayer.setShowFullAnimation(true);

        videoPlayer.setIsTouchWiget(true);

        //全屏全屏时也可以拖动屏幕
        videoPlayer.setIsTouchWigetFull(true);

        //滑动滑动时，显示文字提示
        videoPlayer.setShowDragProgressTextOnSeekBar(true);

        // The progress listener is only attached when a limit exists, so unlimited videos play to
        // the end with no checks.
        if (maxPlayDuration>0){
            videoPlayer.setGSYVideoProgressListener(new GSYVideoProgressListener() {
                @Override
                public void onProgress(int progress, int secProgress, int currentPosition, int duration) {
                    // Once the position passes the limit, for example 30001 ms against 30000 ms,
                    // the user is told the limit and the page is left through the back path.
                    if (currentPosition > maxPlayDuration) {
                        if (maxPlayDuration > 0) {
                            Toast.makeText(requireContext(), String.format("该视频只能试看前%s秒", (int) (maxPlayDuration / 1000d)), Toast.LENGTH_SHORT).show();
                        }
                        requireActivity().onBackPressed();
                    }
                }
            });
        }

        videoPlayer.setNeedShowWifiTip(false);
        videoPlayer.setLooping(false);
        //设置速度
        videoPlayer.setSpeed(1, true);
        videoPlayer.setShowPauseCover(false);
    }

    @Override
    public void transformIn() {
        imageView.transformIn(new SmoothImageView.onTransformListener() {
            @Override
            public void onTransformCompleted(SmoothImageView.Status status) {
                // Runs only after the zoom-in ends: the background turns black, the animated image
                // hides and the player appears and starts in its place.
                rootView.setBackgroundColor(Color.BLACK);

                imageView.setVisibility(View.INVISIBLE);
                videoPlayer.setVisibility(View.VISIBLE);
                videoPlayer.startPlayLogic();
            }
        });
    }

    @Override
    public void transformOut(SmoothImageView.onTransformListener listener) {
        // A back while fullscreen only returns the player to its normal window; the zoom-out
        // animation and the listener are not run on that call.
        if (videoPlayer.isIfCurrentIsFullscreen()) {
            changeBg(Color.BLACK);

            videoPlayer.onBackFullscreen();
        } else {
            // Swapping back to the image before super.transformOut lets the parent's zoom-out
            // animate the image instead of the player.
            videoPlayer.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.VISIBLE);

            super.transformOut(listener);
        }
    }

    @Override
    public void changeBg(int color) {
        super.changeBg(color);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards lifecycle so playback pauses while the page is not in the foreground and
        // continues in onResume.
        videoPlayer.onVideoPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        videoPlayer.onVideoResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases every video held by the shared manager, not only this fragment's player.
        GSYVideoManager.releaseAllVideos();
    }
}
