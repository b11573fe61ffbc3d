/*
 * Single-video previewer built on GPreviewActivity. startVideo builds one MyImageInfo holding the
 * cover URL prefixed with "[.video]", the video URL, the title and the max play duration. It keeps
 * that item in a static field and launches the preview with VideoPlayerFragment rendering the
 * page. The download button passes the stored video URL to FileDownloader and reports each outcome
 * with a toast.
 */
package cn.selvelio.education.ui.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.MyImageInfo;
import cn.selvelio.education.ui.fragment.VideoPlayerFragment;

import com.gyf.immersionbar.ImmersionBar;
import com.previewlibrary.GPreviewActivity;
import com.previewlibrary.GPreviewBuilder;

import java.util.ArrayList;
import java.util.List;

import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener;

/**
 * 我的视频预览
 */
public class MyGPreviewVideoActivity extends GPreviewActivity {
    /**
     * Static so the download handler sees the item startVideo built. It is null before any launch,
     * and each later startVideo call replaces it.
     */
    private static MyImageInfo info;

    /**
     * Shifts the caller's Rect in place by the status bar height, with the same float-to-int
     * truncation as in the image preview.
     */
    public static void startVideo(Activity mActivity, Rect bound, String coverUrl, String videoUrl, String title, long duration) {
        //位置下移一个状态栏高度
        bound.top += mActivity.getResources().getDimension(R.dimen.status_bar_height);
        bound.bottom += mActivity.getResources().getDimension(R.dimen.status_bar_height);
        List<MyImageInfo> list = new ArrayList<>(1);
        info = new MyImageInfo();
        info.setBounds(bound);
        info.setUrl("[.video]"+coverUrl);
        info.setVideoUrl(videoUrl);
        info.setTitle(title);
        info.setMaxPlayDuration(duration);
        list.add(info);

        // Unlike the image preview, dragging is on and tapping the black area does not close the
        // screen. The single item opens at index 0.
        GPreviewBuilder.from(mActivity)
                .setCurrentIndex(0)
                .setData(list)
                .setType(GPreviewBuilder.IndicatorType.Number)
                .setSingleFling(false)//是否在黑屏区域点击返回
                .setDrag(true)
                .setSingleShowType(false)
                .to(MyGPreviewVideoActivity.class)
                .setUserFragment(VideoPlayerFragment.class)
                .start();//启动
    }

    @Override
    public int setContentLayout() {
        return R.layout.activity_my_preview_photo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(false)
                .navigationBarEnable(true)
                .transparentNavigationBar()
                .keyboardEnable(false, 51);
        mImmersionBar.init();
        super.onCreate(savedInstanceState);
        findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No item has been set up yet, so there is nothing to download.
                if(info==null){
                    return;
                }
                try {
                    // Uses the stored video URL rather than the prefixed cover URL, so no prefix
                    // is stripped here.
                    FileDownloader.detect(info.getVideoUrl(), new OnDetectBigUrlFileListener() {
                        @Override
                        public void onDetectNewDownloadFile(String downloadUrl, String fileName, String saveDir, long fileSize) {
                            // Unlike the image preview, no media-scanner broadcast follows the
                            // download.
                            FileDownloader.createAndStart(downloadUrl,saveDir,fileName);
                            Toast.makeText(MyGPreviewVideoActivity.this, "视频下载至：" + saveDir, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onDetectUrlFileExist(String url) {
                            Toast.makeText(MyGPreviewVideoActivity.this, "视频已下载", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason) {
                            Toast.makeText(MyGPreviewVideoActivity.this, "该视频不可下载", Toast.LENGTH_SHORT).show();
                        }
                    });
                }catch (Exception e){
                    // Failures are only logged, and the user sees no message.
                    e.printStackTrace();
                }
            }
        });
    }
}
