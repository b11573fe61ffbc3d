/*
 * Full-screen image previewer built on GPreviewActivity, with a download button. The two static
 * start overloads differ only in taking an Activity or a Fragment. Each shifts the thumbnail
 * bounds down by the status bar height, wraps every URL in a MyImageInfo prefixed with "[.gif]",
 * stores the list in a static field and launches through GPreviewBuilder. The download handler
 * reads that static list at the pager's current index and strips the prefix. It then passes the
 * URL to FileDownloader and, for a new file, posts a media-scanner broadcast ten seconds later.
 */
package cn.selvelio.education.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.MyImageInfo;

import com.gyf.immersionbar.ImmersionBar;
import com.previewlibrary.GPreviewActivity;
import com.previewlibrary.GPreviewBuilder;
import com.previewlibrary.wight.PhotoViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDetectBigUrlFileListener;

/**
 * 我的图片预览
 */
public class MyGPreviewActivity extends GPreviewActivity {
    /**
     * Its current item is the index the download handler uses into list.
     */
    private PhotoViewPager viewPager;

    /**
     * Changes the caller's Rect in place, and every item shares that same Rect object.
     * getDimension returns a float, so += truncates: a top of 100 plus 24.75 becomes 124.
     */
    public static void start(Activity mActivity, Rect bound, List<String> list, int position) {
        //位置下移一个状态栏高度
        bound.top += mActivity.getResources().getDimension(R.dimen.status_bar_height);
        bound.bottom += mActivity.getResources().getDimension(R.dimen.status_bar_height);

        // Replaced on every call and sized to the number of URLs.
        MyGPreviewActivity.list = new ArrayList<>(list.size());
        for (String url : list) {
            MyImageInfo info = new MyImageInfo();
            info.setBounds(bound);
            // The download handler later removes this prefix with substring(6), which is the
            // prefix's length.
            info.setUrl("[.gif]" + url);
            MyGPreviewActivity.list.add(info);
        }

        // Tapping the black area closes the preview, dragging is off, and the page at position
        // opens first.
        GPreviewBuilder.from(mActivity)
                .setCurrentIndex(position)
                .setData(MyGPreviewActivity.list)
                .setType(GPreviewBuilder.IndicatorType.Number)
                .setSingleFling(true)//是否在黑屏区域点击返回
                .setDrag(false)
                .setSingleShowType(false)
                .to(MyGPreviewActivity.class)
                .start();//启动
    }
    /**
     * Static so that both start methods and the open activity's download handler share it. A later
     * start call overwrites it, even for a preview that is still showing.
     */
    private static ArrayList<MyImageInfo> list;
    /**
     * Does the same steps as the Activity overload, reading the status bar dimension through the
     * fragment's resources.
     */
    public static void start(Fragment mFragment, Rect bound, List<String> list, int position) {
        bound.top += mFragment.getResources().getDimension(R.dimen.status_bar_height);
        bound.bottom += mFragment.getResources().getDimension(R.dimen.status_bar_height);

        MyGPreviewActivity.list = new ArrayList<>(list.size());
        for (String url : list) {
            MyImageInfo info = new MyImageInfo();
            info.setBounds(bound);
            info.setUrl("[.gif]" + url);
            MyGPreviewActivity.list.add(info);
        }

        GPreviewBuilder.from(mFragment)
                .setCurrentIndex(position)
                .setData(MyGPreviewActivity.list)
                .setType(GPreviewBuilder.IndicatorType.Number)
                .setSingleFling(true)//是否在黑屏区域点击返回
                .setDrag(false)
                .setSingleShowType(false)
                .to(MyGPreviewActivity.class)
                .start();//启动
    }

    @Override
    public int setContentLayout() {
        return R.layout.activity_my_preview_photo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bars are configured before super.onCreate runs.
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
                mImmersionBar.statusBarDarkFont(false)
                .navigationBarEnable(true)
                .transparentNavigationBar()
                .keyboardEnable(false, 51);
        mImmersionBar.init();
        super.onCreate(savedInstanceState);
        viewPager = findViewById(R.id.viewPager);
        findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both guards return silently, so a tap before the pager or data exists does
                // nothing.
                if(viewPager==null){
                    return;
                }
                if(list==null){
                    return;
                }
                try {
                    // getCurrentItem indexes list. An index outside it throws, and the catch below
                    // absorbs the exception.
                    String url = list.get(viewPager.getCurrentItem()).getUrl();
                    // Only URLs that start with the "[.gif]" prefix added by start have the
                    // 6-character prefix stripped before detection.
                    FileDownloader.detect(url.startsWith("[.gif]")?url.substring(6):"", new OnDetectBigUrlFileListener() {
                        @Override
                        public void onDetectNewDownloadFile(String downloadUrl, String fileName, String saveDir, long fileSize) {
                            // Downloads into the directory and file name the detector chose. The
                            // toast reports only the directory.
                            FileDownloader.createAndStart(downloadUrl,saveDir,fileName);
                            Toast.makeText(MyGPreviewActivity.this, "图片下载至：" + saveDir, Toast.LENGTH_SHORT).show();
                            // The scan is posted on the pager with a fixed 10*1000 ms delay and is
                            // not tied to the download finishing.
                            viewPager.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // saveDir and fileName are joined as a file path, with a
                                    // separator where needed.
                                    MyGPreviewActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(saveDir, fileName))));
                                }
                            },10*1000);
                        }

                        @Override
                        public void onDetectUrlFileExist(String url) {
                            Toast.makeText(MyGPreviewActivity.this, "图片已下载", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason) {
                            // Every failure reason gets the same message.
                            Toast.makeText(MyGPreviewActivity.this, "该图片不可下载", Toast.LENGTH_SHORT).show();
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
