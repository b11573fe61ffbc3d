/*
 * Lets a teacher publish a homework entry: pick a class, type the content, attach up to six
 * pictures and up to three files, then upload everything and post the record. The image grid and
 * the attachment list each keep their items in a quick adapter, and the image grid also holds a
 * placeholder string that renders as the add tile. On commit, save checks the input and starts a
 * chain that uploads pictures one at a time to OSS, then files one at a time, then calls nextNet.
 * The uploaded* lists collect the remote names during that chain and are read when the post
 * parameters are built. Any upload failure stops the chain with a toast.
 */
package cn.selvelio.education.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.TeacherClass;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.common.Config;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.service.OssService;
import cn.selvelio.education.ui.fragment.FragmentHomeworkList;
import cn.selvelio.education.ui.widget.bottomSheet.BottomSheetFragment;
import cn.selvelio.education.utils.FileUtils;
import cn.selvelio.education.utils.L;
import cn.selvelio.education.utils.S;
import cn.selvelio.education.utils.SPUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.leon.lfilepickerlibrary.LFilePicker;
import com.leon.lfilepickerlibrary.utils.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddHomeworkActivity extends BaseActivity {
    /**
     * Request code for the picture picker; onActivityResult matches it to route the returned paths
     * into addImage.
     */
    private static final int REQUEST_SELECT_IMAGE = 1001;
    /**
     * Kept inside the image adapter's data so the grid draws an add tile, so every pass over that
     * data has to skip it.
     */
    private static final String FLAG_ADD_IMAGE = "[addImage]";   //添加按钮标记,但不是文件本身
    private static final int REQUEST_SELECT_FILE = 1002;
    /**
     * Attachment cap, checked before the file picker is opened.
     */
    private static final int MAX_FILE_SIZE = 3;
    /**
     * Grid cap. While fewer than six pictures are held, the placeholder occupies one slot; with
     * six pictures it is removed.
     */
    private static final int MAX_IMAGE_SIZE = 6;
    /**
     * Remote object names of pictures uploaded during the current save, in upload order. Cleared
     * at the start of save and joined into imageSplit.
     */
    private ArrayList<String> uploadedPic = new ArrayList<>(6);
    /**
     * Filled together with the next two lists in uploadFile's success callback, so index i of all
     * three describes the same attachment: remote name, local name, formatted size.
     */
    private ArrayList<String> uploadedFileName = new ArrayList<>(3);
    private ArrayList<String> uploadedFileLocalName = new ArrayList<>(3);
    private ArrayList<String> uploadedFileSize = new ArrayList<>(3);

    public static void startActivity(Context mContext) {
        Intent intent = new Intent(mContext, AddHomeworkActivity.class);
        mContext.startActivity(intent);
    }

    private ImgAdapter adapter;
    private FileAdapter fileAdapter;
    private TextView className;
    /**
     * Classes from findAllClass. Null until the first successful response; the bottom-sheet picker
     * looks up selections by index in this list.
     */
    private List<TeacherClass> teacherList;
    /**
     * Selected class id. save refuses to continue while it is empty.
     */
    private String classId;
    private EditText contentInput;

    /**
     * Wires the views and seeds the image grid with the placeholder alone, so the add tile shows
     * before any picture is chosen.
     */
    @Override
    protected void init() {
        super.init();
        ImmersionBar.with(this)
                .statusBarDarkFont(true, Config.IMMERSIONBAR)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.color_ffffff)
                .keyboardEnable(false, 35)
                .init();
        ImageView back = findViewById(R.id.back);
        TextView title = findViewById(R.id.title);
        back.setOnClickListener(v -> finish());
        title.setText("发布作业");

        //设置图片
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        adapter = new ImgAdapter();
        recyclerView.setAdapter(adapter);
        // Three columns, so the six grid slots fill two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // 3dp on every side of every cell, so neighbouring cells end up 6dp apart.
            private int size = S.dp2px(AddHomeworkActivity.this, 3f);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = size;
                outRect.left = size;
                outRect.right = size;
                outRect.bottom = size;
            }
        });


        //设置附件
        RecyclerView fileList = findViewById(R.id.fileList);
        fileAdapter = new FileAdapter();
        fileList.setAdapter(fileAdapter);
        fileList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        fileList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // 20 raw pixels below each attachment row, not converted from dp.
                outRect.bottom = 20;
            }
        });

        className = findViewById(R.id.className);
        contentInput = findViewById(R.id.contentInput);
        // If the classes are already loaded the picker opens at once; otherwise findAllClass(true)
        // fetches them and opens the picker when they arrive.
        findViewById(R.id.classCard).setOnClickListener(v -> {
            if (S.isNotEmpty(teacherList)) {
                showClass();
            } else {
                findAllClass(true);
            }
        });
        findViewById(R.id.commit).setOnClickListener(v -> save());
        TextView addFile = findViewById(R.id.addFile);
        // ORs in the underline flag so the paint's existing flags are kept.
        addFile.getPaint().setFlags(addFile.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        addFile.setOnClickListener(v -> {
            // Counted on the current list. The picker below is asked for one file per launch, so
            // each accepted pick adds at most one entry.
            if (fileAdapter.getData().size() >= MAX_FILE_SIZE) {
                showToast("最多添加" + MAX_FILE_SIZE + "个附件");
                return;
            }


            // Single-file chooser limited to 15 * 1024 * 1024 = 15,728,640 bytes. Its result comes
            // back to onActivityResult under REQUEST_SELECT_FILE.
            new LFilePicker()
                    .withChooseMode(true)
                    .withNotFoundBooks("至少选择一个文件")
                    .withAddText("添加")
                    .withMutilyMode(false)
                    .withMaxNum(1)
                    .withActivity(this)
                    .withRequestCode(REQUEST_SELECT_FILE)
                    .withIsGreater(false)
                    .withFileSize(15 * 1024 * 1024)
                    .start();
        });

        // addImage always inserts before this entry, which keeps the placeholder at the end of the
        // list.
        List<String> list = new ArrayList<>();
        list.add(FLAG_ADD_IMAGE);
        adapter.setNewData(list);
    }

    /**
     * Validates class and content, then builds the list of local picture paths and starts the
     * upload chain. Example: grid data [a.jpg, b.jpg, [addImage]] gives picList [a.jpg, b.jpg].
     */
    private void save() {
        if (TextUtils.isEmpty(classId)) {
            showToast("请选择班级");
            return;
        }

        if (TextUtils.isEmpty(contentInput.getText().toString().trim())) {
            showToast("请输入内容");
            return;
        }

        showProgressDialog("正在保存", false);

        List<String> picList = new ArrayList<>(MAX_IMAGE_SIZE);
        // The grid never holds more than six entries, so the min only guards the loop bound.
        for (int i = 0, size = Math.min(adapter.getData().size(), MAX_IMAGE_SIZE); i < size; i++) {
            String s = adapter.getData().get(i);
            if (!FLAG_ADD_IMAGE.equals(s) && !s.startsWith("http")) {
                //过滤添加按钮
                picList.add(s);
            }
        }
        // Clears names from an earlier failed attempt so a retry does not send them twice.
        uploadedPic.clear();
        uploadPic(0, picList);
    }

    /**
     * One step of the picture chain. When index runs past the end, the pictures are done and the
     * attachment stage starts. Each upload runs on its own thread and the next step is posted back
     * to the UI thread from the success callback, so only one upload is in flight at a time. With
     * an empty picList the first call goes straight to attachments.
     */
    private void uploadPic(int index, List<String> picList) {
        if (index < 0 || index >= picList.size()) {
            // Resets the dialog text from the per-picture counter before the attachment stage.
            showProgressDialog("正在保存", false);
            //所有图片已经保存到阿里云，开始保存附件
            uploadedFileName.clear();
            uploadedFileLocalName.clear();
            uploadedFileSize.clear();
            uploadFile(0, fileAdapter.getData());
            return;
        }

        // The counter is 1-based: index 0 of three pictures shows (1/3).
        showProgressDialog(String.format("正在上传图片(%s/%s)", index + 1, picList.size()), false);
        String path = picList.get(index);
        File file = new File(path);
        // A missing path or a non-regular file is skipped rather than failing the save; that
        // picture is simply left out.
        if (TextUtils.isEmpty(path) || !file.isFile()) {
            uploadPic(index + 1, picList);
            return;
        }


        // Compression and the OSS calls run off the main thread.
        new Thread() {
            File newFile = null;
            String fileName = null;

            @Override
            public void run() {
                try {//防止压缩图片文件出错
                    // 判断是否是gif动态图,防止将动态图转化成静态
                    String fileType = S.getImageType(file);
                    L.w("getFileType:" + fileType);
                    if ("gif".equals(fileType)) {
                        newFile = file;
                    } else {
                        //压缩图片
                        newFile = S.saveImageFileForUpload(file);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    newFile = file;
                }
                // The name joins a prefix, the stored user id (empty if none is stored), the
                // current milliseconds and the file name. For user 42 at millisecond value T
                // uploading x.jpg it becomes classTask_42_T_x.jpg.
                fileName = "classTask" + "_" + (String) SPUtils.get(activity, "userId", "") + "_" + System.currentTimeMillis()
                        + "_" + newFile.getName();

                OssService ossService = new OssService(MyApplication.sContext);
                ossService.initOSSClient();
                // Stored under the perpetual-file/ folder, but only the part after the folder is
                // kept in uploadedPic.
                ossService.beginUpload(MyApplication.sContext, "perpetual-file/" + fileName, newFile.getAbsolutePath(), true);
                ossService.setProgressCallback(new OssService.ProgressCallback() {
                    @Override
                    public void onProgressCallback(double progress) {
                    }

                    @Override
                    public void onSuccess(PutObjectResult result) {
                        // Added before the next step is posted, so uploadedPic keeps the same
                        // order as picList.
                        uploadedPic.add(fileName);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                uploadPic(index + 1, picList);
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        runOnUiThread(() -> {
                            hideProgressDialog();
                            showToast("上传失败，请稍后重试");
                        });
                    }
                });
            }
        }.start();
    }

    /**
     * 上传附件
     */
    private void uploadFile(int index, List<File> fileList) {
        // Same step-by-step chain as uploadPic, applied to attachments. Once past the last file it
        // calls nextNet to publish.
        if (index < 0 || index >= fileList.size()) {
            nextNet();
            return;
        }

        showProgressDialog(String.format("正在上传附件(%s/%s)", index + 1, fileList.size()), false);

        File file = fileList.get(index);
        // A file that is not regular or cannot be read is skipped, not treated as a failure.
        if (!file.isFile() || !file.canRead()) {
            uploadFile(index + 1, fileList);
            return;
        }


        new Thread() {
            String fileName = null;

            @Override
            public void run() {
                // Named the same way as pictures. Attachments are uploaded as they are, without
                // compression.
                fileName = "classTask" + "_" + (String) SPUtils.get(activity, "userId", "") + "_" + System.currentTimeMillis()
                        + "_" + file.getName();

                OssService ossService = new OssService(MyApplication.sContext);
                ossService.initOSSClient();
                ossService.beginUpload(MyApplication.sContext, "perpetual-file/" + fileName, file.getAbsolutePath(), true);
                ossService.setProgressCallback(new OssService.ProgressCallback() {
                    @Override
                    public void onProgressCallback(double progress) {
                    }

                    @Override
                    public void onSuccess(PutObjectResult result) {
                        // All three adds happen in one callback so the lists stay parallel. The
                        // size is formatted from the file length at upload time.
                        uploadedFileName.add(fileName);
                        uploadedFileLocalName.add(file.getName());
                        uploadedFileSize.add(FileUtils.formatFileSize(file.length()));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                uploadFile(index + 1, fileList);
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        runOnUiThread(() -> {
                            hideProgressDialog();
                            showToast("上传失败，请稍后重试");
                        });
                    }
                });
            }
        }.start();
    }

    /**
     * Posts the homework once every upload has finished. Each optional field is sent only when its
     * list is non-empty, as a comma-joined string. Two attachments give, for example,
     * enclosureAliyunSplit "k1,k2", enclosureSplit "a.pdf,b.doc" and both sizes in the same order.
     */
    private void nextNet() {
        showProgressDialog("正在发布", false);
        String api = Api.getApi("/schStudentTask/save");
        Map params = new HashMap<>();
        params.put("content", contentInput.getText().toString().trim());
        params.put("classId", classId);
        if (S.isNotEmpty(uploadedPic)) {
            params.put("imageSplit", getImageData());
        }
        if (S.isNotEmpty(uploadedFileName)) {
            params.put("enclosureAliyunSplit", S.getArrayStringFormat(uploadedFileName, ","));
        }
        if (S.isNotEmpty(uploadedFileLocalName)) {
            params.put("enclosureSplit", S.getArrayStringFormat(uploadedFileLocalName, ","));
        }
        if (S.isNotEmpty(uploadedFileSize)) {
            params.put("enclosureSizeSplit", S.getArrayStringFormat(uploadedFileSize, ","));
        }
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(this, api, params) {
            @Override
            public void onError(String msg) {
                hideProgressDialog();
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                hideProgressDialog();
                if (res.isSuccess()) {
                    showToast("发布成功");
                    //刷新列表
                    FragmentHomeworkList.refreshList(AddHomeworkActivity.this);
                    finish();
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Joins the uploaded names with commas and no trailing comma. [k1, k2, k3] gives "k1,k2,k3";
     * an empty list gives "".
     */
    private String getImageData() {
        StringBuilder data = new StringBuilder();
        if (S.isNotEmpty(uploadedPic)) {
            data.append(uploadedPic.get(0));
            for (int i = 1; i < uploadedPic.size(); i++) {
                data.append(",");
                data.append(uploadedPic.get(i));
            }
        }
        return data.toString();
    }

    private ProgressDialog progressDialog;
    private boolean deleteImageFlag;

    /**
     * Creates the dialog once and reuses it for every step, only changing the message, so the
     * chain's repeated calls swap text instead of stacking dialogs. The flag goes to
     * setCancelable, and every call in this class passes false, so the user cannot dismiss the
     * dialog while work is running.
     */
    public void showProgressDialog(String message, boolean canceledOnTouchOutside) {
        if (progressDialog == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(this, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
            } else {
                progressDialog = new ProgressDialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
            }
            if (progressDialog.getWindow() != null) {
                // Colour 0 is fully transparent, which removes the window's default background.
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            }
        }
        progressDialog.setOwnerActivity(this);
        progressDialog.setTitle("");
        progressDialog.setMessage(message);
        progressDialog.setCancelable(canceledOnTouchOutside);
        try {
            Activity a = progressDialog.getOwnerActivity();
            // Shows the dialog only while the owner activity is alive and not finishing. Any
            // exception from show is printed instead of thrown.
            if (a != null && !a.isFinishing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog so it does not outlive the activity's window.
        hideProgressDialog();
    }

    /**
     * On load, fetches the classes and preselects the first one, unless a class is already chosen.
     */
    @Override
    protected void loadDatas() {
        super.loadDatas();
        if (TextUtils.isEmpty(classId)) {
            findAllClass(false);
        }
    }

    /**
     * When showSelect is true, the picker opens after loading; when false, the first class is
     * silently selected. An empty or failed result leaves the current selection unchanged.
     */
    private void findAllClass(boolean showSelect) {
        showLoading();
        String api = Api.getApi("/schTeacher/findAllTeacherInfo");
        HashMap params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(this, api, params) {
            @Override
            public void onError(String msg) {
                closeLoading();
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    // Replaces any earlier list; the picker indexes into this new one.
                    teacherList = JSON.parseArray(res.getData(), TeacherClass.class);
                    if (S.isNotEmpty(teacherList)) {
                        if (showSelect) {
                            showClass();
                        } else {
                            //默认显示
                            classId = teacherList.get(0).getClassId();
                            className.setText(teacherList.get(0).getClassName());
                        }
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    //底部菜单展示数据
    private void showClass() {
        // v is the tapped row's index into teacherList. The label and the id are both taken from
        // that entry, so they always match.
        BottomSheetFragment fragment = new BottomSheetFragment.Builder(this, (v, fragment1) -> {
            className.setText(teacherList.get(v).getClassName());
            classId = teacherList.get(v).getClassId();
            fragment1.dismiss();
        }).setItemTextSize(18)
                .setBottomTextColor(Color.parseColor("#333333"))
                .setTipGravity(Gravity.CENTER)
                .setCanceledonKeyBack(true)
                .setCanceledOnTouchOutside(true)
                .create();

        // Must be the same list the callback above indexes, or a tap would select the wrong class.
        fragment.setListData(teacherList);
        fragment.show(getSupportFragmentManager(), BottomSheetFragment.class.getSimpleName());
    }

    private static final int ASK_PERM = 100;

    /**
     * Handles both pickers. Picture paths go through addImage, which ignores extras once the grid
     * is full. Returned files are filtered and appended one by one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_IMAGE && resultCode == RESULT_OK) {
            //选择了图片返回
            ArrayList<String> selectList = data.getStringArrayListExtra("selectedPicList");
            if (S.isNotEmpty(selectList)) {
                //有选择图片
                for (String s : selectList) {
                    addImage(s);
                }
            }
        } else if (requestCode == REQUEST_SELECT_FILE && resultCode == RESULT_OK) {
            List<String> strings = data.getStringArrayListExtra(Constant.RESULT_INFO);
            if (S.isNotEmpty(strings)) {
                for (String str : strings) {
                    // The extension check ignores case, so A.EXE is skipped too.
                    if (str == null || str.toLowerCase().endsWith(".exe") || str.toLowerCase().endsWith(".bat")) {
                        continue;
                    }
                    File file = new File(str);
                    // A zero length also covers a path that does not exist, because File.length
                    // returns 0 in that case.
                    if (file.length() == 0 || !file.canRead()) {
                        showToast("不能添加无效的文件");
                        continue;
                    }

                    boolean hasFlag = false;
                    for (File f : fileAdapter.getData()) {
                        // File.equals compares path strings, so the same file reached through two
                        // different path strings counts as two files.
                        if (f.equals(file)) {
                            hasFlag = true;
                            break;
                        }
                    }
                    if (hasFlag) {
                        showToast("该附件已经存在，请勿重复添加");
                        continue;
                    }
                    addFile(file);
                }
            }
        }
    }

    private void addFile(File file) {
        fileAdapter.addData(file);
    }

    /**
     * Inserts a picture just before the placeholder. If the placeholder sits at index 5 (five
     * pictures held), it is replaced, leaving six pictures and no add tile. Otherwise the picture
     * takes the placeholder's index and pushes it one slot right: [a, [add]] plus b gives [a, b,
     * [add]]. With no placeholder, nothing happens.
     */
    private void addImage(String s) {
        int index = adapter.getData().indexOf(FLAG_ADD_IMAGE);
        if (index >= 0 && adapter.getData().size() <= MAX_IMAGE_SIZE) {
            if (index == MAX_IMAGE_SIZE - 1) {
                //加号在最后一个位置，用图片替换加号
                adapter.getData().remove(index);
                adapter.getData().add(s);
                adapter.notifyItemChanged(index);
            } else {
                adapter.addData(index, s);
                index += 1;
                // Rebinds from the placeholder's new position to the end, because the add tile's
                // count label depends on its position.
                adapter.notifyItemRangeChanged(index, adapter.getData().size() - index);
            }
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_add_homework;
    }

    /**
     * Binds both pictures and the add tile. A single click listener dispatches by view id, reading
     * the position and path from the tags set in convert.
     */
    private class ImgAdapter extends BaseQuickAdapter<String, BaseViewHolder> implements View.OnClickListener {
        public ImgAdapter() {
            super(R.layout.item_notice_image_add);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            ImageView imageView = helper.getView(R.id.imageView);
            ImageView remove = helper.getView(R.id.remove);
            CardView cardView = helper.getView(R.id.cardView);
            if (FLAG_ADD_IMAGE.equals(item)) {
                imageView.setImageDrawable(null);
                imageView.setClickable(false);
                remove.setVisibility(View.INVISIBLE);
                // The placeholder is always last, so its position equals the picture count: two
                // pictures give 3/6.
                helper.setText(R.id.count, (helper.getAdapterPosition() + 1) + "/" + MAX_IMAGE_SIZE);
                cardView.setTag(R.id.tag_001, helper.getAdapterPosition());
                cardView.setOnClickListener(this);
            } else {
                remove.setVisibility(View.VISIBLE);
                remove.setTag(R.id.tag_001, helper.getAdapterPosition());
                remove.setTag(R.id.tag_002, item);
                remove.setOnClickListener(this);
                // Both caches are skipped, so each bind reads the picture from its path again.
                Glide.with(AddHomeworkActivity.this).load(item).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imageView);
                imageView.setTag(R.id.tag_001, helper.getAdapterPosition());
                imageView.setTag(R.id.tag_002, item);
                imageView.setOnClickListener(this);
            }
        }

        /**
         * Tags tag_001 and tag_002 carry the bound position and path. The add tile sets only the
         * position, so item is null in that branch.
         */
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag(R.id.tag_001);
            String item = (String) v.getTag(R.id.tag_002);
            switch (v.getId()) {
                case R.id.cardView:
                    //添加
                    SelectImageActivity.startActivityForResult(AddHomeworkActivity.this, true,
                            MAX_IMAGE_SIZE - adapter.getData().size() + 1, REQUEST_SELECT_IMAGE);
                    break;
                case R.id.imageView:
                    //预览
                    Rect rect = new Rect();
                    v.getGlobalVisibleRect(rect);
                    // Copies the list without the placeholder. Because the placeholder is last,
                    // the tapped position is still the right index into the copy.
                    List<String> list = new ArrayList<>(getData());
                    list.remove(FLAG_ADD_IMAGE);
                    MyGPreviewActivity.start(AddHomeworkActivity.this, rect, list, position);
                    break;
                case R.id.remove:
                    // 删除
                    localRemove(position);
                    break;
            }
        }

        /**
         * Removes one picture while keeping a single placeholder at the end. At position 5 the
         * grid is full of pictures, so the last one is swapped in place for the placeholder.
         * Otherwise the item is removed and, if the grid had been full, a placeholder is appended.
         */
        private void localRemove(int position) {
            if (position == MAX_IMAGE_SIZE - 1) {
                getData().remove(position);
                getData().add(FLAG_ADD_IMAGE);
                notifyItemChanged(position);
            } else {
                remove(position);
                if (getData().indexOf(FLAG_ADD_IMAGE) == -1) {
                    //移除后可以添加一个
                    addData(FLAG_ADD_IMAGE);
                }
            }
        }
    }

    /**
     * Lists attachments. Each row's delete button and card carry the File as their tag, which the
     * two listeners read back.
     */
    private class FileAdapter extends BaseQuickAdapter<File, BaseViewHolder> {
        public FileAdapter() {
            super(R.layout.item_file_for_homework);
        }

        @Override
        protected void convert(BaseViewHolder helper, File item) {
            helper.setText(R.id.fileName, item.getName());
            // The formatted size is wrapped in full-width brackets.
            helper.setText(R.id.fileSize, "（" + FileUtils.formatFileSize(item.length()) + "）");
            helper.getView(R.id.action).setTag(item);
            helper.getView(R.id.action).setOnClickListener(deleteClick);
            helper.getView(R.id.cardView).setTag(item);
            helper.getView(R.id.cardView).setOnClickListener(infoClick);
        }


        private View.OnClickListener deleteClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = (File) v.getTag();
                // Looks up the row by File equality instead of a stored position, so the index is
                // correct even after earlier rows were removed.
                int index = getData().indexOf(file);
                if (index >= 0) {
                    localRemove(index);
                }
            }
        };
        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = (File) v.getTag();
                String mimeType = S.getMimeTypeFromFile(file);
                // Image MIME types are previewed in the app; anything else, including an unknown
                // type, is passed to S.openFile.
                if (mimeType != null && mimeType.startsWith("image")) {
                    //图片预览
                    Rect rect = new Rect();
                    v.getGlobalVisibleRect(rect);
                    List<String> list = Collections.singletonList(file.getAbsolutePath());
                    MyGPreviewActivity.start(AddHomeworkActivity.this, rect, list, 0);
                } else {
                    //文件尝试用其他应用打开
                    S.openFile(AddHomeworkActivity.this, file);
                }
            }
        };

        /**
         * Rebinds the whole list after the removal.
         */
        private void localRemove(int index) {
            getData().remove(index);
            notifyDataSetChanged();
        }
    }
}
