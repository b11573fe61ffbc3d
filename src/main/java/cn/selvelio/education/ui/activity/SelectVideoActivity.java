/*
 * Lets the user pick up to maxCount video files from device storage and returns them to the caller
 * as a list of VideoInfo. onCreate reads the launch extras and builds the grid, then runs a
 * permission chain (read, then write) that ends in getImages. getImages collects directories in
 * the background from MediaStore paths plus a fixed Video folder, lists the filtered video files
 * in each, reads their durations, and builds a DirEntity list headed by an entry that covers all
 * videos. When the scan finishes the grid shows that first entry and the directory popup is built;
 * choosing a directory refreshes the grid. The `selected` paths are shared by the adapter, the
 * send button label and the result, which pairs each path with its cached duration.
 */
package cn.selvelio.education.ui.activity;

import android.Manifest;
import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.utils.L;
import cn.selvelio.education.utils.S;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.gyf.immersionbar.ImmersionBar;
import com.zyyoona7.popup.EasyPopup;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 选视频界面
 */
@SuppressLint("SetTextI18n")
public class SelectVideoActivity extends Activity implements View.OnClickListener {

    /**
     * Extra key under which the ArrayList of VideoInfo is put into the result Intent, read by the
     * caller in onActivityResult.
     */
    public static final String KEY_SELECTED_VIDEO_INFO_LIST = "selectedList";

    /**
     * Display name of the combined entry whose dirPath is "all" and which lists every scanned
     * file.
     */
    private static final String ALL_PICS_DIR_NAME = "所有视频";//第一个目录的名称
    //从指定文件夹扫描视频
    public static final String SCAN_VIDEO_DIR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Video";

    private final static int REQUEST_CAMERA = 1;
    //需要录制和拍摄功能
    private boolean canRecord;
    /**
     * Sentinel string put at position 0 of the grid data when canRecord is set; MyAdapter maps it
     * to item type 1, the record tile, rather than treating it as a path.
     */
    private static final String FLAG_RECORD = "flag_record";
    //最小文件限制
    private static final long MIN_FILE_LENGTH = 100 * 1024;//100k

    /**
     * Sorts newest first: the file with the larger lastModified compares as smaller, so times 200
     * and 100 sort as 200, 100; equal times return 0.
     */
    private Comparator<? super File> fileComparator = new Comparator<File>() {
        @Override
        public int compare(File o1, File o2) {
            if (o1.lastModified() < o2.lastModified()) {
                return 1;
            } else if (o1.lastModified() > o2.lastModified()) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    /**
     * maxCount caps the selection and canRecord adds the record tile; the result reaches the
     * activity's onActivityResult with requestCode.
     */
    public static void startActivityForResult(Activity activity, boolean canRecord, int maxCount, int requestCode) {
        Intent intent = new Intent(activity, SelectVideoActivity.class);
        intent.putExtra("maxCount", maxCount);
        intent.putExtra("canRecord", canRecord);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the Activity variant, but the result is delivered to the fragment; requireContext
     * throws if the fragment is not attached.
     */
    public static void startActivityForResult(Fragment fragment, boolean canRecord, int maxCount, int requestCode) {
        Intent intent = new Intent(fragment.requireContext(), SelectVideoActivity.class);
        intent.putExtra("maxCount", maxCount);
        intent.putExtra("canRecord", canRecord);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Rebuilt by each scan; after a scan, index 0 always holds the "all" entry.
     */
    private ArrayList<DirEntity> dirPaths = new ArrayList<>();
    /**
     * Every scanned file, sorted newest first once the scan ends.
     */
    private ArrayList<File> allFiles = new ArrayList<>();
    /**
     * Path to duration in milliseconds, holding only files whose duration was read as a positive
     * number.
     */
    private Map<String, Integer> allDuration = new HashMap<>();
    /**
     * Chosen paths in the order they were checked; onCheckedChanged keeps the size at or below
     * maxCount.
     */
    private ArrayList<String> selected;

    /**
     * Directory currently shown in the grid; the popup marks it with a checkmark.
     */
    private DirEntity dirEntity;

    private ProgressDialog progressDialog;

    /**
     * The dialog is created once and reused, and each call updates its message and cancelable
     * flag; it is shown only while the owner activity is not finishing, and any exception from
     * show is caught and printed.
     */
    public void showProgressDialog(String message, boolean cancelable) {
        if (progressDialog == null) {
            if (Build.VERSION.SDK_INT >= 21) {
                progressDialog = new ProgressDialog(this, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
            } else {
                progressDialog = new ProgressDialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
            }
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        progressDialog.setOwnerActivity(this);
        progressDialog.setTitle("");
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        try {
            Activity ownerActivity = progressDialog.getOwnerActivity();
            if (ownerActivity != null && !ownerActivity.isFinishing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing if the dialog was never created; called from onPostExecute and onDestroy.
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private TextView mChooseDir;
    private RecyclerView recyclerView;
    private TextView send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#eeeeee")));
        ImmersionBar.with(this).statusBarDarkFont(true)
                .fitsSystemWindows(false).transparentStatusBar().init();

        // Defaults to 1 when the extra is missing.
        maxCount = getIntent().getIntExtra("maxCount", 1);
        canRecord = getIntent().getBooleanExtra("canRecord", true);
        selected = new ArrayList<>(maxCount);
        // The layout must be set before initView looks up views, and getReadP runs last so the
        // views exist when scan results arrive.
        setContentView(R.layout.activity_select_video);
        initView();
        getReadP();
    }

    private void initView() {
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(60);

        adapter = new MyAdapter();
        recyclerView.setAdapter(adapter);

        // The grid's layout manager is not set in code, so it must come from the layout XML or the
        // GridLayoutManager cast below fails.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            private boolean drawOut = true;
            private int mSpace = 4;

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

                int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
                int position = parent.getChildLayoutPosition(view);
                int column = position % spanCount;

                if (drawOut) {
                    // With mSpace 4 and 4 columns: column 0 gets left 4, right 1; column 1 gets
                    // left 3, right 2; column 3 gets left 1, right 4. Neighbouring gaps sum to 4
                    // and the outer edges get the full 4. Positions include the record tile at 0.
                    outRect.left = mSpace - column * mSpace / spanCount;
                    outRect.right = (column + 1) * mSpace / spanCount;

                    // Only the first row gets top spacing; every row gets bottom spacing, so rows
                    // never double up.
                    if (position < spanCount)
                        outRect.top = mSpace;

                    outRect.bottom = mSpace;

                } else {
                    outRect.left = column * mSpace / spanCount;
                    outRect.right = mSpace - (column + 1) * mSpace / spanCount;
                    if (position >= spanCount)
                        outRect.top = mSpace;
                }
            }
        });

        mChooseDir = findViewById(R.id.id_choose_dir);
        mChooseDir.setOnClickListener(this);

        send = findViewById(R.id.send);
        send.setOnClickListener(this);
        // Stays disabled until changeCount sees at least one selection.
        send.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_choose_dir) {
            // popupDirs is null until the scan finishes, so a tap before then does nothing.
            if (popupDirs != null) {
                popupDirs.showAtAnchorView(recyclerView, 4, 0);
            }
        } else if (id == R.id.send) {
            Intent data = new Intent();

            // Keeps the selection order; a path with no cached duration is reported with duration
            // 0.
            ArrayList<VideoInfo> selectedList = new ArrayList<>(selected.size());

            for (String k : selected) {
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.videoPath = k;

                Integer integer = allDuration.get(k);
                videoInfo.duration = integer == null ? 0 : integer;

                selectedList.add(videoInfo);
            }
            data.putExtra(KEY_SELECTED_VIDEO_INFO_LIST, selectedList);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }


    /**
     * 处理读取sd卡权限回调
     */
    private void getReadP() {
        // Below API 23 permissions are granted at install, so the check is skipped; request code 1
        // is routed back through onRequestPermissionsResult to getWriteP.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                getWriteP();
            } else {
                requestPermissions(new String[]{permission.READ_EXTERNAL_STORAGE}, 1);
            }
        } else {
            getWriteP();
        }
    }

    /**
     * 处理写入sd卡权限回调
     */
    private void getWriteP() {
        // Request code 2 comes back through onRequestPermissionsResult to getImages, so scanning
        // starts only after both read and write are granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                getImages();
            } else {
                requestPermissions(new String[]{permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            getImages();
        }
    }

    /**
     * 利用ContentProvider扫描手机中的视频，扫描在子线程中进行
     */
    private void getImages() {
        // Without mounted storage, no dialog is shown, no scan runs and popupDirs stays null.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }

        showProgressDialog("正在加载", false);
        // doInBackground rebuilds dirPaths, allFiles and allDuration off the main thread;
        // onPostExecute then runs on the main thread and hands them to the UI.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                Uri mImageUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = getContentResolver();
                //只查询视频类型的媒体文件
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        null,
                        null,
                        MediaStore.Video.Media.DATE_MODIFIED);
                // Cleared so a repeated scan starts from empty lists.
                dirPaths.clear();
                allFiles.clear();
                allDuration.clear();

                // This maps lower-cased parent paths to the paths as found, so one directory reported
                // with different letter case is scanned once.
                HashMap<String, String> mDirPaths = new HashMap<>();

                //从指定文件夹扫描视频
                mDirPaths.put(SCAN_VIDEO_DIR_PATH.toLowerCase(), SCAN_VIDEO_DIR_PATH);
                L.w("添加目录：" + SCAN_VIDEO_DIR_PATH);

                if (mCursor != null) {
                    while (mCursor.moveToNext()) {
                        try {
                            //拿到视频的路径
                            String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            //获取该视频的父路径名
                            File parentFile = new File(path).getParentFile();
                            // A path with no parent directory is skipped.
                            if (parentFile == null)
                                continue;
                            String dirPath = parentFile.getAbsolutePath();
                            // For example /sdcard/DCIM and /sdcard/dcim share one key, so only the
                            // first spelling seen is kept.
                            if (mDirPaths.containsKey(dirPath.toLowerCase())) {
                                L.w("跳过重复目录：" + dirPath);
                                continue;
                            }
                            mDirPaths.put(dirPath.toLowerCase(), dirPath);
                            L.w("添加目录：" + dirPath);
                        } catch (Exception e) {
                            // A row that fails, for example one whose path is null so new File
                            // throws, is skipped without stopping the scan.
                            e.printStackTrace();
                        }

                    }
                    mCursor.close();
                }
                L.w("开始扫描文件：===========================================");
                // Each directory is listed from the file system rather than from the cursor, so
                // files there that MediaStore has not indexed are included and subdirectories are
                // not. HashMap value order is unspecified, so the order of entries after index 0
                // is too.
                for (String dirPath : mDirPaths.values()) {
                    File dirFile = new File(dirPath);
                    if (dirFile.isDirectory() && dirFile.canRead()) {
                        // listFiles returns files unsorted, so firstFilePath is whichever file
                        // comes first in that listing, not necessarily the newest.
                        File[] files = getCanUseFileArray(dirFile);

                        if (files == null || files.length == 0) {
                            L.w("空目录：" + dirPath);
                            continue;
                        }

                        DirEntity dirEntity = new DirEntity();
                        dirEntity.dirPath = dirFile.getAbsolutePath();
                        dirEntity.dirName = dirFile.getName();
                        dirEntity.firstFilePath = files[0].getAbsolutePath();
                        dirEntity.fileCount = files.length;
                        dirPaths.add(dirEntity);

                        for (File file : files) {
                            String absolutePath = file.getAbsolutePath();
                            // Durations are read one file at a time on this background thread; a
                            // result of 0 or less is not stored, so later lookups fall back to 0.
                            int videoDuration = getVideoDuration(absolutePath);
                            if (videoDuration > 0)
                                allDuration.put(absolutePath, videoDuration);
                            allFiles.add(file);
                        }
                        L.w("有效目录：" + dirFile.getAbsolutePath());
                        L.w("扫描到可用文件：" + files.length);
                    } else {
                        L.w("无效目录：" + dirPath);
                    }
                }

                // Both branches insert the "all" entry at index 0, so dirPaths.get(0) in
                // onPostExecute always finds it; with no files its count is 0 and its cover path
                // is empty.
                if (allFiles.size() > 0) {//如果有数据
                    Collections.sort(allFiles, fileComparator);//对文件按时间排序
                    DirEntity allDirEntity = new DirEntity();
                    allDirEntity.dirPath = "all";
                    allDirEntity.dirName = ALL_PICS_DIR_NAME;//全部视频
                    allDirEntity.fileCount = allFiles.size();
                    allDirEntity.firstFilePath = allFiles.get(0).getAbsolutePath();
                    dirPaths.add(0, allDirEntity);
                } else {
                    DirEntity allDirEntity = new DirEntity();
                    allDirEntity.dirPath = "all";
                    allDirEntity.dirName = ALL_PICS_DIR_NAME;//全部视频
                    allDirEntity.fileCount = allFiles.size();
                    allDirEntity.firstFilePath = "";
                    dirPaths.add(0, allDirEntity);
                }
                return true;
            }

            // Parses the retriever's duration metadata, a millisecond string; if setDataSource
            // fails or the key is absent (parseInt of null throws), it falls back to preparing a
            // MediaPlayer and returning its duration, and it returns 0 if that throws IOException.
            private int getVideoDuration(String file) {
                try {
                    MediaMetadataRetriever r = new MediaMetadataRetriever();
                    String dur;
                    try {
                        r.setDataSource(file);
                        dur = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    } finally {
                        // Released in finally so the retriever is freed even when setDataSource
                        // throws.
                        r.release();
                    }
                    return Integer.parseInt(dur);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        MediaPlayer mediaPlayer = new MediaPlayer();
                        try {
                            mediaPlayer.setDataSource(file);
                            mediaPlayer.prepare();
                            return mediaPlayer.getDuration();
                        } finally {
                            mediaPlayer.release();
                        }
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                    return 0;
                }

            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {// 加入回调处理
                hideProgressDialog();
                if (aBoolean) {
                    // Index 0 is the "all" entry, so the grid opens on every video.
                    dirEntity = dirPaths.get(0);
                    refreshContent();
                    // Built after the grid is laid out, because the popup takes its width and
                    // height from the grid's measured size.
                    initPopupDirs();

                    if (allFiles.size() == 0) {
                        Toast.makeText(SelectVideoActivity.this, "您的设备上暂无视频哦", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SelectVideoActivity.this, "扫描失败，无法连接到媒体数据库", Toast.LENGTH_SHORT).show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Matches extensions case-insensitively, so CLIP.MP4 passes, and requires at least
     * MIN_FILE_LENGTH (102400 bytes); listFiles returns null when the path is not a readable
     * directory.
     */
    private File[] getCanUseFileArray(File dirFile) {
        return dirFile.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                // The original-case name is kept so the length check opens the real file; on
                // case-sensitive storage the lower-cased name may not exist.
                final String name = filename;
                filename = filename.toLowerCase();
                if (filename.endsWith(".mp4")
                        || filename.endsWith(".3gp")
                        || filename.endsWith(".avi")
                        || filename.endsWith(".flv")
                        || filename.endsWith(".f4v")
                        || filename.endsWith(".mkv")
                        || filename.endsWith(".m4v")
                        || filename.endsWith(".mov")) {
                    File file = new File(dir, name);
                    return file.length() >= MIN_FILE_LENGTH;
                }
                return false;
            }
        });
    }

    /**
     * "all" copies the already sorted allFiles. Any other directory is listed from disk again and
     * sorted newest first, so files that changed since the scan appear without a cached duration.
     * Returns null when the listing fails.
     */
    private List<String> getPicListByDirPath(String path) {
        if (path.equals("all")) {
            List<String> allList = new ArrayList<>(allFiles.size());
            for (File f : allFiles) {
                allList.add(f.getAbsolutePath());
            }
            return allList;
        }
        File dir = new File(path);
        File[] files = getCanUseFileArray(dir);
        if (files == null) return null;
        Arrays.sort(files, fileComparator);//对文件按时间排序

        List<String> fileList = new ArrayList<>(files.length);
        for (File f : files) {
            fileList.add(f.getAbsolutePath());
        }
        return fileList;
    }

    private MyAdapter adapter;
    private int maxCount;

    private EasyPopup popupDirs;

    private void initPopupDirs() {
        // The popup is 90% of the grid's height and dims the grid behind it.
        popupDirs = EasyPopup.create()
                .setContentView(SelectVideoActivity.this, R.layout.layout_popup_recycler_view)
                .setAnimationStyle(R.style.BottomPopAnim)
                .setWidth(recyclerView.getMeasuredWidth())
                .setHeight(recyclerView.getMeasuredHeight() * 9 / 10)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK)
                .setDimView(recyclerView)
                .apply();
        RecyclerView dirRecyclerView = popupDirs.findViewById(R.id.recyclerView);
        dirRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        final View.OnClickListener dirClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dirEntity = (DirEntity) v.getTag();
                refreshContent();
                popupDirs.dismiss();
                // Rebinds the rows so the checkmark moves to the newly chosen entry.
                dirRecyclerView.getAdapter().notifyDataSetChanged();
            }
        };

        // The adapter gets a copy of dirPaths taken when the popup is built.
        dirRecyclerView.setAdapter(new BaseQuickAdapter<DirEntity, BaseViewHolder>(R.layout.item_select_image_dir, new ArrayList<>(dirPaths)) {
            @Override
            protected void convert(BaseViewHolder helper, DirEntity item) {

                helper.setText(R.id.id_dir_item_name, item.dirName);
                ImageView view = helper.getView(R.id.id_dir_item_image);
                Glide.with(SelectVideoActivity.this).load(item.firstFilePath).diskCacheStrategy(DiskCacheStrategy.DATA).into(view);
                helper.setText(R.id.id_dir_item_count, item.fileCount + "个");

                // Compares by identity, which matches because dirEntity is always one of the same
                // DirEntity objects.
                helper.setVisible(R.id.selectedIv, item == dirEntity);

                helper.itemView.setTag(item);
                helper.itemView.setOnClickListener(dirClick);
            }
        });
    }

    // refresh current dirEntity content
    private void refreshContent() {
        mChooseDir.setText(dirEntity.dirName + "（" + "点击切换" + "）");

        List<String> picListByDirPath = getPicListByDirPath(dirEntity.dirPath);
        if (picListByDirPath == null) {
            // A fresh list stands in when the listing fails, so the record tile can still be
            // added.
            picListByDirPath = new ArrayList<>(1);
        }
        //需要录制的功能
        if (canRecord)
            picListByDirPath.add(0, FLAG_RECORD);
        // Replaces the grid's data; selections from other directories stay in `selected`.
        adapter.setNewData(picListByDirPath);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Codes 1, 2 and 3 match the read, write and camera requests; after a denial the chain
        // stops, so no scan runs.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getWriteP();
            } else {
                Toast.makeText(this, "SD卡读取权限已被拒绝，请手动开启", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getImages();
            } else {
                Toast.makeText(this, "SD卡写入权限已被拒绝，请手动开启", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                useCamera();
            } else {
                Toast.makeText(this, "需要相机权限，请允许", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog so it is not left attached to a destroyed window.
        hideProgressDialog();
    }


    /**
     * Request code 3 comes back through onRequestPermissionsResult; on grant, useCamera only shows
     * a toast.
     */
    public void applyCPermission() {
        String permission[] = {Manifest.permission.CAMERA};
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, permission[0]) == PackageManager.PERMISSION_GRANTED) {
                useCamera();
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 3);
            }
        } else {
            useCamera();
        }
    }

    private void useCamera() {
        showToast("暂不支持拍摄");
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Grid adapter over path strings plus the FLAG_RECORD tile. It is itself the listener for
     * every checkbox and thumbnail, and finds the item from view tags.
     */
    private class MyAdapter extends BaseQuickAdapter<String, BaseViewHolder> implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

        private View.OnClickListener takePhotoClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyCPermission();
            }
        };

        public MyAdapter() {
            super(null);

            // The sentinel maps to type 1 (record tile layout); any other string maps to type 2
            // (video cell).
            setMultiTypeDelegate(new MultiTypeDelegate<String>() {
                @Override
                protected int getItemType(String entity) {
                    if (FLAG_RECORD.equals(entity))
                        return 1;
                    else
                        return 2;
                }
            });

            MultiTypeDelegate<String> multiTypeDelegate = getMultiTypeDelegate();

            multiTypeDelegate.
                    registerItemType(1, R.layout.item_select_image_take_photo)
                    .registerItemType(2, R.layout.item_select_image)
            ;
        }

        /**
         * Overlay tints: selectedColor has alpha 0x55 and normalColor 0x19, so a selected cell is
         * shaded darker.
         */
        private int normalColor = Color.parseColor("#19000000");
        private int selectedColor = Color.parseColor("#55000000");

        @Override
        protected void convert(BaseViewHolder helper, String item) {

            if (helper.getItemViewType() == 1) {//拍照
                View view = helper.getView(R.id.sImageView);
                view.setOnClickListener(takePhotoClick);
            } else {
                ImageView view = helper.getView(R.id.sImageView);

                AppCompatCheckBox checkBox = helper.getView(R.id.checkbox);
                // The tags give the shared listener the thumbnail to tint and the path to add or
                // remove.
                checkBox.setTag(R.id.tag_001, view);
                checkBox.setTag(R.id.tag_002, item);
                // The listener is cleared before setChecked, so binding a recycled view to a new
                // item does not fire onCheckedChanged and change `selected`; it is set again
                // afterwards.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(selected.contains(item));
                if (checkBox.isChecked()) {
                    //选中就变亮
                    view.setColorFilter(selectedColor);
                } else {
                    view.setColorFilter(normalColor);
                }
                checkBox.setOnCheckedChangeListener(this);
                Glide.with(SelectVideoActivity.this).load(item).diskCacheStrategy(DiskCacheStrategy.DATA).into(view);

                Integer integer = allDuration.get(item);
                // Milliseconds from the scan, or 0 when none is cached, are passed to
                // S.getVideoDuration for the label.
                helper.setText(R.id.desc, S.getVideoDuration(integer == null ? 0L : integer));

                view.setTag(R.id.tag_002, item);
                view.setOnClickListener(this);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ImageView imageView = (ImageView) buttonView.getTag(R.id.tag_001);
            String item = (String) buttonView.getTag(R.id.tag_002);

            if (isChecked) {
                // At the limit the box is unchecked again. That re-enters this listener with
                // isChecked false, where remove finds nothing and the tint returns to normal. With
                // maxCount 1 and one video chosen, checking a second one is undone.
                if (selected.size() >= maxCount) {
                    buttonView.setChecked(false);
                    return;
                } else {
                    //没有则添加
                    if (!selected.contains(item))
                        selected.add(item);
                }
                //选中就变亮
                imageView.setColorFilter(selectedColor);
            } else {
                selected.remove(item);
                imageView.setColorFilter(normalColor);
            }

            // Runs after every accepted change so the button label and enabled state match
            // `selected`.
            changeCount();
        }

        @Override
        public void onClick(View v) {
            // The thumbnail's on-screen rectangle goes to the preview for its opening transition,
            // which starts at position 0.
            String item = (String) v.getTag(R.id.tag_002);
            Rect rect = new Rect();
            v.getGlobalVisibleRect(rect);
            L.w(item);
            String uriString = Uri.fromFile(new File(item)).toString();
            MyGPreviewVideoActivity.startVideo(SelectVideoActivity.this, rect, item, uriString, "", 0l);
        }
    }

    /**
     * With 2 of 9 chosen the label reads 选择(2/9); with none chosen the button is disabled.
     */
    private void changeCount() {
        if (selected.size() > 0) {
            send.setEnabled(true);
            send.setText(String.format("选择(%s/%s)", selected.size(), maxCount));
        } else {
            send.setEnabled(false);
            send.setText("选择");
        }
    }


    /**
     * duration is in milliseconds, or 0 when unknown; Serializable lets the list travel as an
     * Intent extra.
     */
    public static class VideoInfo implements Serializable {
        private static final long serialVersionUID = -1810980180119123234L;

        public int duration;
        public String videoPath;
    }

    /**
     * One row of the directory popup; dirPath "all" marks the combined entry.
     */
    private static class DirEntity {
        String dirPath;//全路径
        String dirName;//目录名称
        String firstFilePath;//目录内第一个文件的全路径
        int fileCount;//目录内文件的总数
    }

}
