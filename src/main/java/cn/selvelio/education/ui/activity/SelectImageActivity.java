/*
 * Lets the user pick up to a given number of pictures from external storage, or take one new
 * photo, and returns the chosen file paths to the caller. Startup runs a chain of permission
 * checks (read, then write) before a background scan, which collects picture folders from the
 * media store and builds one entry per usable folder plus a combined entry at index 0. The chosen
 * folder entry drives the grid through refreshContent, and a popup list switches folders. Checkbox
 * changes keep the shared selected list within maxCount and update the bottom buttons. The send
 * button, or a successful camera capture, finishes with the path list.
 */
package cn.selvelio.education.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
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
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.utils.L;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.gyf.immersionbar.ImmersionBar;
import com.zyyoona7.popup.EasyPopup;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SelectImageActivity extends Activity implements View.OnClickListener {
    /**
     * Extra key under which the result intent carries the ArrayList of chosen absolute file paths,
     * both from the send button and from a camera capture.
     */
    public static final String KEY_SELECTED_PIC_STRING_ARRAY_LIST = "selectedPicList";
    /**
     * Files shorter than this many bytes are dropped by getCanUseFileArray, so a 900-byte .jpg
     * never appears while a 1024-byte one does.
     */
    private static final long MIN_IMG_FILE_LENGTH = 1024;//1k
    /**
     * Activity request code for the camera intent; it shares the value 1 with the read-permission
     * request, but the two arrive through different callbacks.
     */
    private static final int REQUEST_CAMERA = 1;
    /**
     * Marker string placed at position 0 of the grid data when photos may be taken; MyAdapter maps
     * it to the camera tile layout instead of treating it as a path.
     */
    private static final String FLAG_TAKE_PHOTO = "flag_take_photo"; //拍照的标记
    private static final String ALL_PICS_DIR_NAME = "所有图片";
    /**
     * Always added to the scan set, so this folder is listed even when the media store reports no
     * picture in it.
     */
    public static final String SCAN_IMAGE_DIR_PATH = Environment.
            getExternalStorageDirectory().getAbsolutePath() + "/Image";//默认扫描的图片目录
    /**
     * Folder that useCamera writes new photos into; its key is removed from the scan set so those
     * photos are not listed.
     */
    public static final String DONT_SCAN_PATH = Environment.
            getExternalStorageDirectory().getAbsolutePath() + "/Edu1001/images/";//应用本身拍照图片目录
    private RecyclerView recyclerView;
    private TextView mChooseDir, preview, send;
    private File photoFile;
    private int maxCount;
    /**
     * Orders files newest first by lastModified: a file changed later returns -1 against an older
     * one and sorts ahead of it.
     */
    private Comparator<? super File> fileComparator = new Comparator<File>() {
        @Override
        public int compare(File o1, File o2) { //降序
            if (o1.lastModified() < o2.lastModified())
                return 1;
            else if (o1.lastModified() > o2.lastModified())
                return -1;
            return 0;
        }
    };
    /**
     * Folder entries filled by the background scan; index 0 is always the combined "all" entry
     * once the scan returns.
     */
    private ArrayList<DirEntity> dirPaths = new ArrayList<>();
    /**
     * Every usable file from every scanned folder, sorted newest first at the end of the scan and
     * reused when the "all" entry is shown.
     */
    private ArrayList<File> allPics = new ArrayList<>();

    /**
     * Paths the user has ticked, in the order they were ticked; read by the adapter, the preview
     * and the result intent.
     */
    private ArrayList<String> selected = new ArrayList<>(maxCount);
    /**
     * Folder entry currently shown in the grid; the popup compares against it by reference to
     * place the check mark.
     */
    private DirEntity dirEntity;
    private EasyPopup popupDirs;
    private MyAdapter adapter;
    private ProgressDialog progressDialog;
    private boolean canTakePhoto;

    /**
     * Starts the picker from an activity; the result comes back to that activity's
     * onActivityResult under requestCode.
     */
    public static void startActivityForResult(Activity activity, boolean canTakePhoto, int maxCount, int requestCode) {
        Intent intent = new Intent(activity, SelectImageActivity.class);
        intent.putExtra("maxCount", maxCount);
        intent.putExtra("canTakePhoto", canTakePhoto);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the activity variant but routes the result to the fragment; requireContext throws if
     * the fragment is not attached.
     */
    public static void startActivityForResult(Fragment fragment, boolean canTakePhoto, int maxCount, int requestCode) {
        Intent intent = new Intent(fragment.requireContext(), SelectImageActivity.class);
        intent.putExtra("maxCount", maxCount);
        intent.putExtra("canTakePhoto", canTakePhoto);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Reuses one dialog per activity, creating it on first use with a theme chosen by API level
     * and a transparent window background. Showing is skipped while the activity is finishing, and
     * any exception from show is caught and printed, so a late call cannot crash the screen.
     */
    public void showProgressDialog(final String msg, boolean cancelable) {
        if (progressDialog == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(this, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
            } else {
                progressDialog = new ProgressDialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
            }
            if (progressDialog.getWindow() != null)
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.setOwnerActivity(this);
        progressDialog.setTitle("");
        progressDialog.setMessage(msg);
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
     * Safe to call before any dialog exists; onDestroy and the end of the scan both rely on that.
     */
    public void hideProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#eeeeee")));//设置背景
        ImmersionBar.with(this).statusBarDarkFont(true)
                .fitsSystemWindows(false).transparentStatusBar().init();
        //透明状态栏
        maxCount = getIntent().getIntExtra("maxCount", 1);
        canTakePhoto = getIntent().getBooleanExtra("canTakePhoto", true);
        // Restores the pending photo path so that onActivityResult still knows the target file if
        // the activity was recreated while the camera app was open.
        if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null)
            photoFile = new File(savedInstanceState.getString("photoFile"));
        setContentView(R.layout.activity_select_image);
        initView();
        // Kicks off the permission chain, which leads to the scan when both storage permissions
        // are held.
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
        // Spaces grid cells evenly; the cast requires the grid's layout manager to be a
        // GridLayoutManager. With drawOut, mSpace 4 and 4 columns, column c gets left 4-c and
        // right c+1, so column 0 is (4,1), column 1 is (3,2) and column 3 is (1,4), and each inner
        // gap adds up to 4 like the outer edges.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            //分格
            private int mSpace = 4;
            private boolean drawOut = true;

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
                int spanCount = layoutManager.getSpanCount();
                int childAdapterPosition = parent.getChildLayoutPosition(view);
                int column = childAdapterPosition % spanCount; //得到在属于第几列
                if (drawOut) {
                    //左边缩进
                    outRect.left = mSpace - column * mSpace / spanCount;
                    //右边缩进
                    outRect.right = (column + 1) * mSpace / spanCount;
                    //第一排的上边间距
                    if (childAdapterPosition < spanCount)
                        outRect.top = mSpace;
                    //所有的下边间距
                    outRect.bottom = mSpace;
                } else {
                    //左边缩进
                    outRect.left = column * mSpace / spanCount;
                    //右边缩进
                    outRect.right = mSpace - (column + 1) * mSpace / spanCount;
                    //第一排的上边间距
                    if (childAdapterPosition >= spanCount)
                        outRect.top = mSpace;
                }
            }
        });
        mChooseDir = findViewById(R.id.id_choose_dir);
        mChooseDir.setOnClickListener(this);
        preview = findViewById(R.id.preview);
        preview.setOnClickListener(this);
        preview.setEnabled(false);
        send = findViewById(R.id.send);
        send.setOnClickListener(this);
        send.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_choose_dir:
                // The popup only exists after the scan finishes, so a tap before that does
                // nothing.
                if (popupDirs != null)
                    popupDirs.showAtAnchorView(recyclerView, 4, 0);
                break;
            case R.id.preview:
                doPreview(v);
                break;
            case R.id.send:
                Intent intent = new Intent();
                // The list itself goes into the intent; callers read it back under
                // KEY_SELECTED_PIC_STRING_ARRAY_LIST.
                intent.putExtra(KEY_SELECTED_PIC_STRING_ARRAY_LIST, selected);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * First step of the chain: with read access granted it moves to the write check, otherwise
     * asks with request code 1 and continues from onRequestPermissionsResult. Below API 23
     * permissions are granted at install, so it goes straight on.
     */
    private void getReadP() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {  //判断系统在6.0以上
            int check = ContextCompat.checkSelfPermission(SelectImageActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            if (check == PackageManager.PERMISSION_GRANTED) {
                getWriteP();
            } else {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }
        } else {
            getWriteP();
        }
    }

    /**
     * Second step: with write access it starts the scan, otherwise asks with request code 2.
     */
    private void getWriteP() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {  //判断系统在6.0以上
            int check = ContextCompat.checkSelfPermission(SelectImageActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (check == PackageManager.PERMISSION_GRANTED) {
                getImages();
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            getImages();
        }
    }

    /**
     * Leaves with only a toast when storage is not mounted, so the grid stays empty and no popup
     * is built.
     */
    private void getImages() {
        //检查内存卡
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }
        //显示加载窗
        showProgressDialog("正在加载", false);
        //子线程读取媒体库
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver resolver = getContentResolver();
                // Only the folder of each row is used; the sort order of the query does not affect
                // the final order, which comes from fileComparator.
                Cursor cursor = resolver.query(mImageUri, null, null, null, MediaStore.Images.Media.DATE_MODIFIED);
                // Both lists are cleared first so that a repeated scan rebuilds them instead of
                // appending duplicates.
                dirPaths.clear();
                allPics.clear();
                // Keys are lower-cased folder paths and values keep the original case, so two
                // spellings of the same folder differing only in case are scanned once.
                HashMap<String, String> mDirPaths = new HashMap<>();
                mDirPaths.put(SCAN_IMAGE_DIR_PATH.toLowerCase(), SCAN_IMAGE_DIR_PATH);
                L.w("添加目录：" + SCAN_IMAGE_DIR_PATH);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        try {
                            //获取图片的路径
                            String path = cursor.getString(cursor
                                    .getColumnIndex(MediaStore.Images.Media.DATA));
                            File file = new File(path);
                            File parentFile = file.getParentFile();
                            // Rows whose path has no parent folder are skipped; an exception from
                            // a bad row is printed and the loop moves to the next row.
                            if (parentFile == null)
                                continue;
                            String absolutePath = parentFile.getAbsolutePath();
                            if (mDirPaths.containsKey(absolutePath.toLowerCase())) {
                                L.w("跳过重复目录：" + absolutePath);
                            } else {
                                mDirPaths.put(absolutePath.toLowerCase(), absolutePath);
                                L.w("添加目录：" + absolutePath);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    cursor.close();
                }
                // The constant is passed through File and lower-cased the same way as the keys, so
                // it matches the key of the camera folder.
                mDirPaths.remove(new File(DONT_SCAN_PATH).getAbsolutePath().toLowerCase());//本应用相册目录不扫描
                L.w("开始扫描文件：===========================================");
                //遍历目录中图片
                for (String dirPath : mDirPaths.values()) {
                    File dir = new File(dirPath);
                    // Folders that vanished or cannot be read are skipped rather than failing the
                    // scan.
                    if (!dir.isDirectory() || !dir.canRead()) {
                        L.w("无效目录：" + dirPath);
                        continue;
                    }
                    File[] files = getCanUseFileArray(dir);
                    if (files != null && files.length > 0) {
                        DirEntity entity = new DirEntity();
                        entity.dirPath = dir.getAbsolutePath();
                        entity.dirName = dir.getName();
                        // Per-folder files are not sorted here, so the cover picture is the first
                        // file in listFiles order.
                        entity.firstPicPath = files[0].getAbsolutePath();
                        entity.picCount = files.length;
                        dirPaths.add(entity);
                        allPics.addAll(Arrays.asList(files));
                        L.w("有效目录：" + dir.getAbsolutePath());
                        L.w("扫描到可用文件：" + files.length);
                    } else {
                        L.w("空目录：" + dirPath);
                    }
                }
                // The combined entry is inserted at index 0 even when nothing was found, so
                // onPostExecute can always take dirPaths.get(0); with no files its cover path is
                // empty and its count is 0.
                if (allPics.size() > 0) {
                    Collections.sort(allPics, fileComparator);
                    DirEntity entity = new DirEntity();
                    entity.dirPath = "all";
                    entity.dirName = ALL_PICS_DIR_NAME;
                    entity.picCount = allPics.size();
                    entity.firstPicPath = allPics.get(0).getAbsolutePath();
                    dirPaths.add(0, entity);
                } else {
                    DirEntity entity = new DirEntity();
                    entity.dirPath = "all";
                    entity.dirName = ALL_PICS_DIR_NAME;
                    entity.picCount = allPics.size();
                    entity.firstPicPath = "";
                    dirPaths.add(0, entity);
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                hideProgressDialog();
                if (aBoolean) {
                    // Shows the combined entry first, then builds the popup from the finished
                    // list.
                    dirEntity = dirPaths.get(0);
                    refreshContent();
                    initPopupDirs();
                    if (allPics.size() == 0)
                        Toast.makeText(SelectImageActivity.this, "您的设备上暂无图片哦", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SelectImageActivity.this, "扫描失败，无法连接到图片数据库", Toast.LENGTH_SHORT).show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * For the "all" entry it reuses the already sorted allPics; for a real folder it lists the
     * folder again, so files added since the scan show up, and sorts them newest first. Returns
     * null when listFiles does, for example when the folder is gone.
     */
    private List<String> getPicListByDirPath(String dirPath) {
        if (dirPath.equals("all")) {
            List<String> list = new ArrayList<>(allPics.size());
            for (File file : allPics) {
                list.add(file.getAbsolutePath());
            }
            return list;
        } else {
            File[] files = getCanUseFileArray(new File(dirPath));
            if (files == null)
                return null;
            Arrays.sort(files, fileComparator);
            List<String> list = new ArrayList<>(files.length);
            for (File file : files) {
                list.add(file.getAbsolutePath());
            }
            return list;
        }
    }

    /**
     * Keeps names ending in one of four lowercase extensions and at least MIN_IMG_FILE_LENGTH
     * bytes long; "a.JPG" fails the suffix test because endsWith is case-sensitive.
     */
    private File[] getCanUseFileArray(final File dir) {
        return dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (!filename.endsWith(".jpg") && !filename.endsWith(".png")
                        && !filename.endsWith(".jpeg") && !filename.endsWith(".gif"))
                    return false;
                return new File(dir, filename).length() >= MIN_IMG_FILE_LENGTH;
            }
        });
    }

    private void initPopupDirs() {
        // Sized from the grid's measured size at the moment of the call, for example a
        // 1000-pixel-high grid gives a 900-pixel popup, and dims the grid behind it.
        popupDirs = EasyPopup.create().setContentView(this, R.layout.layout_popup_recycler_view)
                .setAnimationStyle(R.style.BottomPopAnim)
                .setWidth(recyclerView.getMeasuredWidth())
                .setHeight(recyclerView.getMeasuredHeight() * 9 / 10)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK)
                .setDimView(recyclerView)
                .apply();
        final RecyclerView dirRecyclerView = popupDirs.findViewById(R.id.recyclerView);
        dirRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Switches the grid to the tapped folder, then redraws the list so the check mark moves to
        // the new current entry.
        View.OnClickListener dirClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dirEntity = (DirEntity) v.getTag();
                refreshContent();
                popupDirs.dismiss();
                dirRecyclerView.getAdapter().notifyDataSetChanged();
            }
        };
        // The popup adapter gets a copy of dirPaths, so a later rescan does not change the popup's
        // rows.
        dirRecyclerView.setAdapter(new BaseQuickAdapter<DirEntity, BaseViewHolder>(R.layout.item_select_image_dir, new ArrayList<>(dirPaths)) {
            @Override
            protected void convert(BaseViewHolder helper, DirEntity item) {
                helper.setText(R.id.id_dir_item_name, item.dirName);
                ImageView imageView = helper.getView(R.id.id_dir_item_image);
                Glide.with(SelectImageActivity.this)
                        .load(item.firstPicPath)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imageView);
                helper.setText(R.id.id_dir_item_count, item.picCount + "张");
                // Reference comparison: only the DirEntity object held in dirEntity gets the check
                // mark.
                helper.setVisible(R.id.selectedIv, item == dirEntity);
                helper.itemView.setTag(item);
                helper.itemView.setOnClickListener(dirClick);
            }
        });
    }


    /**
     * Reads the current folder's paths, using an empty list when the folder cannot be listed, and
     * puts the camera marker first when allowed, so position 0 is the camera tile and pictures
     * follow. The ticked list is left as it is across folder switches.
     */
    private void refreshContent() {
        mChooseDir.setText(dirEntity.dirName + "（" + "点击切换" + "）");
        List<String> selectedImages = getPicListByDirPath(dirEntity.dirPath);
        if (selectedImages == null)
            selectedImages = new ArrayList<>(1);
        if (canTakePhoto)
            selectedImages.add(0, FLAG_TAKE_PHOTO);
        adapter.setNewData(selectedImages);
    }

    /**
     * Request codes 1 and 2 continue the storage chain, code 3 continues a camera request; a
     * denial ends that chain with a toast and nothing is retried.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //回调函数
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
                Toast.makeText(this, "需要拍照权限，请允许", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Relies on photoFile set by useCamera or restored in onCreate. A readable, non-empty file
        // replaces any ticked pictures and finishes at once with just the photo's path.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            if (photoFile.canRead() && photoFile.isFile() && photoFile.length() > 0) {
                Intent intent = new Intent();
                selected.clear();
                selected.add(photoFile.getAbsolutePath());
                intent.putExtra(KEY_SELECTED_PIC_STRING_ARRAY_LIST, selected);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Toast.makeText(SelectImageActivity.this, "拍照失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Previews the ticked pictures starting from the first; the preview button is disabled while
     * nothing is ticked, and the size check covers any other call.
     */
    private void doPreview(View v) {
        if (selected.size() == 0)
            return;
        Rect bounds = new Rect();
        v.getGlobalVisibleRect(bounds);
        MyGPreviewActivity.start(this, bounds, selected, 0);
    }

    /**
     * Saves the pending camera target so it survives recreation while the camera app is in front.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null)
            outState.putString("photoFile", photoFile.getAbsolutePath());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgressDialog();
    }

    /**
     * Linear scan using equals over the ticked paths.
     */
    private boolean isSelected(String path) {
        for (String string : selected) {
            if (string.equals(path))
                return true;
        }
        return false;
    }

    /**
     * Called from the camera tile; with the camera permission it opens the camera, otherwise
     * requests it with code 3.
     */
    public void applyCPermission() {
        String[] permissions = new String[]{Manifest.permission.CAMERA};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {  //判断系统在6.0以上
            int check = ContextCompat.checkSelfPermission(SelectImageActivity.this, permissions[0]);
            if (check == PackageManager.PERMISSION_GRANTED) {
                useCamera();
            } else {
                requestPermissions(permissions, 3);
            }
        } else {
            useCamera();
        }
    }

    /**
     * Names the file by the current time in milliseconds under the folder the scan skips, creating
     * the folder if needed. The camera app writes through a FileProvider content URI; if the URI
     * cannot be made or no camera activity starts, the exception is caught and a toast is shown.
     */
    private void useCamera() {
        photoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/Edu1001/images/" + System.currentTimeMillis() + ".jpg");
        try {
            photoFile.getParentFile().mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri uri = FileProvider.getUriForFile(SelectImageActivity.this, "cn.selvelio.education.fileprovider", photoFile);
            //拍摄的照片保存到uri对应的路径中
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            showToast("无法拍照，请检查相机是否可用");
            e.printStackTrace();
        }
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Keeps the buttons in step with the ticked list: with 2 of 9 ticked, send reads "选择(2/9)" and
     * preview reads "预览(2)", and both are disabled at zero.
     */
    private void changeCount() {
        if (selected.size() > 0) {
            send.setEnabled(true);
            preview.setEnabled(true);
            send.setText(String.format("选择(%s/%s)", selected.size(), maxCount));
            preview.setText(String.format("预览(%s)", selected.size()));
        } else {
            send.setEnabled(false);
            preview.setEnabled(false);
            send.setText("选择");
            preview.setText("预览");
        }
    }

    /**
     * Shows the camera tile and the picture cells, and keeps each cell's checkbox, tint and the
     * selected list in agreement.
     */
    private class MyAdapter extends BaseQuickAdapter<String, BaseViewHolder> implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
        private int normalColor = Color.parseColor("#19000000");
        private int selectedColor = Color.parseColor("#55000000");
        /**
         * Shared click handler for the camera tile; it starts the camera permission check.
         */
        private View.OnClickListener takePhotoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyCPermission();
            }
        };

        /**
         * Starts with no data until refreshContent supplies it; type 1 is the camera marker and
         * type 2 is every other path.
         */
        public MyAdapter() {
            super(null);
            setMultiTypeDelegate(new MultiTypeDelegate<String>() {
                @Override
                protected int getItemType(String path) {
                    return FLAG_TAKE_PHOTO.equals(path) ? 1 : 2;
                }
            });
            getMultiTypeDelegate().registerItemType(1, R.layout.item_select_image_take_photo)
                    .registerItemType(2, R.layout.item_select_image);
        }

        /**
         * Camera tiles only get the click handler. Picture cells store the image view and path as
         * tags on the checkbox so the shared listener can find them.
         */
        @Override
        protected void convert(BaseViewHolder helper, String item) {
            if (helper.getItemViewType() == 1) {
                helper.getView(R.id.sImageView).setOnClickListener(takePhotoClick);
                return;
            }
            ImageView imageView = helper.getView(R.id.sImageView);
            AppCompatCheckBox checkBox = helper.getView(R.id.checkbox);
            checkBox.setTag(R.id.tag_001, imageView);
            checkBox.setTag(R.id.tag_002, item);
            // The listener is removed before restoring the checked state, so rebinding a recycled
            // cell does not add or remove paths from selected.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(selected.contains(item));
            if (checkBox.isChecked())
                imageView.setColorFilter(selectedColor);
            else
                imageView.setColorFilter(normalColor);
            checkBox.setOnCheckedChangeListener(this);
            Glide.with(SelectImageActivity.this).load(item)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);
            imageView.setTag(R.id.tag_002, item);
            imageView.setOnClickListener(this);
        }

        /**
         * When the limit is reached, the box is unchecked again, which re-enters this method with
         * false, removes the path (absent, so nothing changes) and restores the normal tint; the
         * outer call then returns. Otherwise the path is added once or removed and the counts are
         * refreshed.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ImageView view = (ImageView) buttonView.getTag(R.id.tag_001);
            String path = (String) buttonView.getTag(R.id.tag_002);
            if (isChecked) {
                if (selected.size() >= maxCount) {
                    buttonView.setChecked(false);
                    return;
                }
                if (!selected.contains(path)) {
                    selected.add(path);
                }
                view.setColorFilter(selectedColor);
            } else {
                selected.remove(path);
                view.setColorFilter(normalColor);
            }
            changeCount();
        }

        /**
         * Tapping a ticked picture previews all ticked pictures starting at its position, so with
         * [a, b, c] ticked, tapping b opens the list at index 1. Tapping an unticked picture
         * previews that picture alone at index 0.
         */
        @Override
        public void onClick(View v) {
            String path = (String) v.getTag(R.id.tag_002);
            int index = selected.indexOf(path);
            Rect bounds = new Rect();
            v.getGlobalVisibleRect(bounds);
            List<String> stringList = new ArrayList<>(selected.size() + 1);
            if (index >= 0) {
                stringList.addAll(selected);
            } else {
                stringList.add(path);
            }
            MyGPreviewActivity.start(SelectImageActivity.this, bounds, stringList, index >= 0 ? index : 0);
        }
    }

    /**
     * One row of the folder popup; a dirPath of "all" marks the combined entry that
     * getPicListByDirPath serves from allPics.
     */
    private static class DirEntity {
        String dirPath;
        String dirName;
        String firstPicPath;
        int picCount;
    }
}
