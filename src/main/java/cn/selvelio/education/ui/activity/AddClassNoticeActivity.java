/*
 * Screen for writing a new class notice or editing an existing one, with a title, content, a
 * chosen class and a grid of up to six images that ends with an add tile whenever fewer than six
 * are shown. Saving runs as a chain: save validates the input and collects local image paths, then
 * uploadPic sends them one at a time on background threads, each success queuing the next index on
 * the UI thread. When the chain runs out, nextNet posts the form with the recorded upload names.
 * uploadedPic carries those names between the two steps. The adapter's list, with its trailing
 * marker entry, is the single source for which images are shown, uploaded or deleted.
 */
package cn.selvelio.education.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.ClassNoticeItem;
import cn.selvelio.education.bean.TeacherClass;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.common.Config;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.service.OssService;
import cn.selvelio.education.ui.fragment.FragmentClassNoticeList;
import cn.selvelio.education.ui.widget.BasicDialog;
import cn.selvelio.education.ui.widget.bottomSheet.BottomSheetFragment;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddClassNoticeActivity extends BaseActivity {

    /**
     * Kept in the adapter list as the add tile; save skips every entry equal to it, and the image
     * preview drops it, so it is never treated as an image.
     */
    private static final String FLAG_ADD_IMAGE = "[addImage]";//最后一项，添加图片的标记
    /**
     * Caps the grid at six entries in total. Once six images are present, the add marker is
     * replaced rather than kept, so there are six entries and none of them is the marker.
     */
    private static final int MAX_IMAGE_SIZE = 6;//最多支持的图片数量

    private static final int REQUEST_SELECT_IMAGE = 1001;//选择图片

    private static final int ASK_PERM = 100;

    private ImgAdapter adapter;

    private EditText titleInput;
    private EditText contentInput;
    private TextView className;


    private List<TeacherClass> teacherList;

    private ClassNoticeItem item;

    private String classId;



    /**
     * A null item opens the screen in create mode; a non-null item switches init to edit mode.
     */
    public static void startActivity(Context context, ClassNoticeItem item){
        Intent intent = new Intent(context, AddClassNoticeActivity.class);
        intent.putExtra("data",item);
        context.startActivity(intent);
    }


    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        item = (ClassNoticeItem) getIntent().getSerializableExtra("data");
    }

    @Override
    protected void init() {
        super.init();


        ImmersionBar.with(this).statusBarDarkFont(true, Config.IMMERSIONBAR)
                .fitsSystemWindows(true).statusBarColor(R.color.color_ffffff)
                .keyboardEnable(false, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                .init();

        ImageView back = findViewById(R.id.back);
        TextView title = findViewById(R.id.title);

        back.setOnClickListener(v -> finish());
        title.setText("班级通知");


        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        adapter = new ImgAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3,
                GridLayoutManager.VERTICAL, false));
        // Adds 3dp on every side of each tile, so neighbouring tiles end up 6dp apart and the
        // outer edges keep 3dp.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int size = S.dp2px(AddClassNoticeActivity.this, 3.0F);


            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.top = size;
                outRect.left = size;
                outRect.right = size;
                outRect.bottom = size;
            }
        });


        className = findViewById(R.id.className);
        titleInput = findViewById(R.id.titleInput);
        contentInput = findViewById(R.id.contentInput);

        // Reuses the class list if it is already loaded; otherwise it fetches the list and opens
        // the picker once the response arrives.
        findViewById(R.id.classCard).setOnClickListener(v -> {
            if (S.isNotEmpty(teacherList)){
                showClass();
            } else {
                findAllClass(true);
            }
        });


        TextView save = findViewById(R.id.save);
        save.setOnClickListener(v -> {
            save(false);
        });

        findViewById(R.id.commit).setOnClickListener(v -> {
            save(true);
        });

        // The grid starts with only the add tile, so addImage always finds a marker to insert in
        // front of.
        List<String> images = new ArrayList<>();
        images.add(FLAG_ADD_IMAGE);
        adapter.setNewData(images);

        // Edit mode hides the commit button, relabels save and fills the fields from the notice.
        // Existing image URLs go through addImage, so they take the first grid positions in server
        // order and the six-image cap still applies.
        if (item != null){
            findViewById(R.id.commit).setVisibility(View.GONE);
            save.setText("保存");
            className.setText(item.getClassName());
            classId = "" + item.getClassId();
            titleInput.setText(item.getTitle());
            contentInput.setText(item.getContent());
            if (S.isNotEmpty(item.getAccessUrl())){
                for (int i=0;i<item.getAccessUrl().size();i++){
                    addImage(item.getAccessUrl().get(i));
                }
            }
        }




    }

    /**
     * 保存
     * @param commit true：提交，false：保存
     */
    private void save(boolean commit) {
        if (TextUtils.isEmpty(classId)){
            showToast("请选择班级");
            return;
        }

        if (TextUtils.isEmpty(titleInput.getText().toString().trim())){
            showToast("请输入标题");
            return;
        }

        if (TextUtils.isEmpty(contentInput.getText().toString().trim())){
            showToast("请输入内容");
            return;
        }


        showProgressDialog("正在保存",false);


        //收集上传的图片
        List<String> uploadImgs = new ArrayList<>(MAX_IMAGE_SIZE);
        // Caps the scan at six entries, which is the most addImage ever lets the list hold.
        int size = Math.min(adapter.getData().size(), MAX_IMAGE_SIZE);
        for (int index = 0; index < size; index++){
            String temp = adapter.getData().get(index);
            if (!FLAG_ADD_IMAGE.equals(temp)){//不是添加图片标记 和  不是URL 说明是本地图片
                // Entries starting with "http" are already on the server, so they are neither
                // uploaded again nor listed in the imageSplit sent by nextNet. Only local file
                // paths are queued.
                if (!temp.startsWith("http")){//本地图片 需要上传
                    uploadImgs.add(temp);
                }
            }
        }


        // Cleared so that a retry after a failed upload, which uploads every local image again,
        // does not carry names from the earlier attempt.
        uploadedPic.clear();
        uploadPic(0,uploadImgs,commit);
    }


    /**
     * Filled in upload order by the success callbacks and joined by getImageData. It holds object
     * names without the "perpetual-file/" folder prefix.
     */
    private ArrayList<String> uploadedPic = new ArrayList<>(MAX_IMAGE_SIZE);//已经上传成功的图片
    /**
     * 上传图片
     * @param index 图片索引
     * @param uploadImgs 图片数组
     * @param commit true：提交，false：保存
     */
    private void uploadPic(int index,List<String> uploadImgs,boolean commit) {
        // Works as recursion over indexes. With two local images the calls go uploadPic(0), then
        // uploadPic(1) after its success, then uploadPic(2), which falls through to nextNet.
        if (index >= 0 && index < uploadImgs.size()) {//还有图片
            // Shows the 1-based position, for example "(1/2)" for the first of two images.
            showProgressDialog(String.format("正在上传图片(%s/%s)", index + 1, uploadImgs.size()),false);

            String path = uploadImgs.get(index);
            File file = new File(path);
            // A path that is not an existing file is skipped at once on the calling thread, and no
            // name is recorded for it.
            if (!TextUtils.isEmpty(path) && file.isFile()) {
                new Thread(){
                    private File picFile;
                    private String fileName;
                    @Override
                    public void run() {
                        try {
                            picFile = file;
                            String fileType = S.getImageType(picFile);
                            L.w("getFileType:" + fileType);
                            // GIF files are uploaded as they are; other types are compressed
                            // first. Any exception during type detection or compression falls back
                            // to the original file.
                            if (!fileType.equals("gif")){//压缩后上传
                                //先压缩
                                picFile = S.saveImageFileForUpload(picFile);
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                            picFile = file;
                        }



                        // Builds the object name from a prefix, the stored userId (empty if none),
                        // the current milliseconds and the file name. The same name is stored on
                        // success and later sent to the server.
                        fileName = "classNotice_" + SPUtils.get(activity,"userId","")+"_"+ System.currentTimeMillis() + "_" + picFile.getName();
                        OssService main = new OssService(MyApplication.sContext);
                        main.initOSSClient();
                        //objectkey  上传文件路径
                        main.beginUpload(MyApplication.sContext,"perpetual-file/"+ fileName, picFile.getAbsolutePath(), true);
                        main.setProgressCallback(new OssService.ProgressCallback() {
                            @Override
                            public void onProgressCallback(double progress) {}
                            @Override
                            public void onSuccess(PutObjectResult result) {
                                uploadedPic.add(fileName);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Each next step runs on the UI thread, so progress dialog
                                        // updates and nextNet always run there.
                                        uploadPic(index + 1, uploadImgs, commit);
                                    }
                                });
                            }
                            @Override
                            public void onFailure() {
                                runOnUiThread(()->{
                                    hideProgressDialog();
                                    showToast("上传失败，请稍后重试");
                                });
                            }
                        });
                    }
                }.start();
            } else {
                //图片为空，跳过
                uploadPic(index + 1,uploadImgs,commit);
            }
        } else {//图片上传完毕
            nextNet(commit);
        }
    }


    /**
     * 图片上传完毕，提交网络
     * @param commit  true：提交，false：保存
     */
    private void nextNet(boolean commit) {
        showProgressDialog("正在"+(commit ? "提交" : "保存"),false);

        // Endpoint choice works as follows: create with commit uses saveReleaseClass, create with
        // save uses saveClass, and edit always uses edit whatever the flag says.
        String url = Api.getApi(commit ? "/schNotificationManager/saveReleaseClass" : "/schNotificationManager/saveClass");
        if (item != null){
            url = Api.getApi("/schNotificationManager/edit");
        }
        Map<String,String> params = new HashMap<>();

        if (item != null)
            params.put("id",""+item.getId());
        params.put("title",titleInput.getText().toString().trim());
        params.put("content",contentInput.getText().toString().trim());
        params.put("classId",classId);

        // When no new images were uploaded, imageSplit is left out of the request entirely.
        if (S.isNotEmpty(uploadedPic)) {
            params.put("imageSplit", getImageData());
        }

        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onError(String message) {
                hideProgressDialog();
                showToast(message);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                hideProgressDialog();
                if (httpRes.isSuccess()){
                    // Reports 提交 only for a commit in create mode. Edit mode always reports 保存,
                    // and the commit button is hidden there anyway.
                    showToast((commit && item == null? "提交" : "保存") +"成功");
                    FragmentClassNoticeList.refreshList(AddClassNoticeActivity.this);
                    finish();
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }


    /**
     * Joins the upload names with commas, for example [a, b] gives "a,b". An empty list gives "".
     */
    private String getImageData() {
        StringBuilder imageSplit = new StringBuilder();

        if (S.isNotEmpty(uploadedPic)) {
            imageSplit.append(uploadedPic.get(0));
            for (int i=1;i<uploadedPic.size();i++){
                imageSplit.append(",").append(uploadedPic.get(i));
            }
        }

        return imageSplit.toString();
    }


    private ProgressDialog progressDialog;
    /**
     * Creates one dialog lazily, with a transparent window background, and reuses it for every
     * later message. It is shown only while the owning activity is not finishing, and any
     * exception from show is caught and printed.
     */
    public void showProgressDialog(String msg, boolean cancelable) {// 显示进度提示框
        if (progressDialog == null) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
            } else {
                progressDialog = new ProgressDialog(this, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
            }

            if (progressDialog.getWindow() != null) {
                Drawable colorDrawable = new ColorDrawable(0);
                progressDialog.getWindow().setBackgroundDrawable(colorDrawable);
            }
        }
        progressDialog.setOwnerActivity(this);
        progressDialog.setTitle("");
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(cancelable);
        try {
            Activity activity = progressDialog.getOwnerActivity();
            if(activity != null && !activity.isFinishing()) {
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
        // Dismisses the dialog so it is not left attached to a destroyed activity.
        hideProgressDialog();

        // Deleting a server image already changed the notice, so the list is refreshed even when
        // the user leaves without saving.
        if (item != null && deleteImageFlag){//删除过图片 刷新下
            FragmentClassNoticeList.refreshList(this);
        }


    }

    @Override
    protected void loadDatas() {
        super.loadDatas();

        // When no class is chosen yet, the list is fetched without the picker and its first class
        // is preselected.
        if (TextUtils.isEmpty(classId)){
            findAllClass(false);
        }
    }

    private void findAllClass(boolean showSelect) {
        showLoading();
        String url = Api.getApi("/schTeacher/findAllTeacherInfo");
        Map<String,String> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onError(String message) {
                closeLoading();
                showToast(message);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                closeLoading();
                if (httpRes.isSuccess()){
                    // Cached here so later clicks on the class card open the picker without
                    // another request.
                    teacherList = JSON.parseArray(httpRes.getData(), TeacherClass.class);
                    if (S.isNotEmpty(teacherList)){
                        if (showSelect){//弹出班级选择
                            showClass();
                        } else {
                            classId = teacherList.get(0).getClassId();
                            className.setText(teacherList.get(0).getClassName());
                        }
                    }
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    private void showClass() {
        // The picker returns a position into teacherList, which sets both the shown class name and
        // the classId sent on save.
        BottomSheetFragment.Builder builder = new BottomSheetFragment.Builder(this, (position, dialog) -> {
            className.setText(teacherList.get(position).getClassName());
            classId = teacherList.get(position).getClassId();
            dialog.dismiss();
        });
        BottomSheetFragment bottomSheetFragment = builder.setItemTextSize(18)
                .setBottomTextColor(Color.parseColor("#333333"))
                .setTipGravity(Gravity.CENTER).setCanceledonKeyBack(true).setCanceledOnTouchOutside(true)
                .create();
        bottomSheetFragment.setListData(teacherList);
        bottomSheetFragment.show(getSupportFragmentManager(), BottomSheetFragment.class.getSimpleName());
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_IMAGE){
            if (resultCode == Activity.RESULT_OK){
                // Paths are added one by one. Once the grid holds six images, addImage ignores the
                // rest.
                ArrayList<String> list = data.getStringArrayListExtra("selectedPicList");
                if (S.isNotEmpty(list)){
                    for (String s : list) {
                        addImage(s);
                    }
                }
            }
        }
    }

    /**
     * Inserts in front of the marker while there is room. For example, [a, marker] becomes [a, b,
     * marker]. When the marker sits at the sixth slot, it is swapped for the image, so the sixth
     * add gives six images and no marker, and any later add finds no marker and does nothing.
     */
    private void addImage(String path) {
        int flagPosition = adapter.getData().indexOf(FLAG_ADD_IMAGE);//添加图片的标记的索引
        if (flagPosition >= 0 && adapter.getData().size() <= MAX_IMAGE_SIZE){
            if (flagPosition == MAX_IMAGE_SIZE -1){//添加最后一张
                adapter.getData().remove(flagPosition);
                adapter.getData().add(path);
                // The entry count stays the same, so rebinding that single slot is enough.
                adapter.notifyItemChanged(flagPosition);
            } else {//在标记前添加新图片，标记后移
                adapter.addData(flagPosition, path);
                // Rebinds every entry after the insertion so that the add tile's counter and the
                // position tags stored in the views match the new indexes.
                adapter.notifyItemRangeChanged(flagPosition+1,adapter.getData().size() -(flagPosition+1));
            }
        }
    }







    /**
     * Binds either the add tile or an image tile for each entry. Each tile's position, and for
     * images its path, is stored in view tags at bind time, and onClick dispatches on the clicked
     * view's id.
     */
    private class ImgAdapter extends BaseQuickAdapter<String, BaseViewHolder> implements View.OnClickListener {

        public ImgAdapter() {
            super(R.layout.item_notice_image_add);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            ImageView img = helper.getView(R.id.imageView);
            ImageView delete = helper.getView(R.id.remove);
            CardView cardView = helper.getView(R.id.cardView);
            if (FLAG_ADD_IMAGE.equals(item)){//添加图片
                img.setImageDrawable(null);
                img.setClickable(false);
                delete.setVisibility(View.INVISIBLE);
                // The counter shows the marker's 1-based position over the cap; for example, with
                // two images the marker is at position 2 and shows "3/6".
                helper.setText(R.id.count, (helper.getAdapterPosition() + 1) + "/" + MAX_IMAGE_SIZE);
                cardView.setTag(R.id.tag_001, helper.getAdapterPosition());
                cardView.setOnClickListener(this);
            } else {//有图片 更换为图片
                delete.setVisibility(View.VISIBLE);
                delete.setTag(R.id.tag_001,helper.getAdapterPosition());
                delete.setTag(R.id.tag_002,item);
                delete.setOnClickListener(this);

                Glide.with(AddClassNoticeActivity.this).load(item).skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)//不使用硬盘缓存
                        .into(img);

                img.setTag(R.id.tag_001, helper.getAdapterPosition());
                img.setTag(R.id.tag_002, item);
                img.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // Positions come from the bind-time tags. For the add tile no tag_002 is set, so
            // picUrl is null there and is only read in the remove case.
            int position = (int) v.getTag(R.id.tag_001);
            String picUrl = (String) v.getTag(R.id.tag_002);
            switch (v.getId()) {
                case R.id.cardView:
                    SelectImageActivity.startActivityForResult(AddClassNoticeActivity.this, true,
                            MAX_IMAGE_SIZE - adapter.getData().size() + 1, REQUEST_SELECT_IMAGE);
                    break;
                case R.id.remove:
                    // A server image needs a confirmed network delete; a local image is simply
                    // dropped from the grid.
                    if (picUrl.startsWith("http")){//已经上传到服务器的图片 删除需要网络请求
                        showDelete(position);
                    } else {
                        localRemove(position);
                    }
                    break;
                case R.id.imageView:
                    Rect rect = new Rect();
                    v.getGlobalVisibleRect(rect);
                    // Previews a copy without the marker. Because the marker is always last, the
                    // tapped position still indexes the same image.
                    List<String> imageList = new ArrayList<>(getData());
                    imageList.remove(FLAG_ADD_IMAGE);//删除添加图片占位
                    MyGPreviewActivity.start(AddClassNoticeActivity.this, rect, imageList, position);
                    break;
            }
        }


        /**
         * Maps the grid position to the notice's image names. This works because server images
         * occupy the first positions in the same order and the two lists are trimmed together
         * after each delete. Any missing notice, list or name returns silently, without a dialog.
         */
        private void showDelete(int position) {
            if (item == null)
                return;

            if (item.getImageName() == null)
                return;
            if (position >= item.getImageName().size())
                return;

            String s = item.getImageName().get(position);
            if (TextUtils.isEmpty(s))
                return;
            BasicDialog dialog = new BasicDialog(AddClassNoticeActivity.this);
            dialog.setCancelable(true);
            dialog.setEanbleBackKey(true);
            dialog.setMsg("确定要删除吗");
            dialog.setCancelText("取消");
            dialog.setOkText("确定");
            dialog.setOnDialogBtnListener(new BasicDialog.OnDialogBtnListener() {
                @Override
                public void onClick(int index, BasicDialog dialog) {
                    // Only the button reported as index 1 triggers the network delete.
                    if (index == 1){
                        doDeleteNet(position,s);
                    }
                }
            });
            dialog.show();
        }



        private void doDeleteNet(int position, String name) {
            showLoading();
            String url = Api.getApi("/schImageType/deleteImage");
            Map<String,String> params = new HashMap<>();
            params.put("sourceId",""+item.getId());
            params.put("name",name);
            params.put("type", "CLASS_NOTICE");
            NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(AddClassNoticeActivity.this, url, params) {
                @Override
                public void onError(String message) {
                    closeLoading();
                    showToast(message);
                }

                @Override
                public void onResponse(HttpRes httpRes) {
                    closeLoading();
                    if (httpRes.isSuccess()){
                        localRemove(position);
                        // Keeps the names lined up with the grid positions for the next delete.
                        item.getImageName().remove(position);
                        // Makes onDestroy refresh the notice list.
                        deleteImageFlag = true;
                    } else {
                        showToast(httpRes.getMessage());
                    }
                }
            });
        }


        /**
         * Position 5 can hold an image only when the grid is full and has no marker. In that case
         * the image is swapped for the marker and the count stays at six. Otherwise the entry is
         * removed, and a missing marker is appended, so deleting from a full grid brings the add
         * tile back.
         */
        private void localRemove(int position) {
            if (position == MAX_IMAGE_SIZE -1){//最后一张，直接删除并添加标记
                getData().remove(position);
                getData().add(FLAG_ADD_IMAGE);
                notifyItemChanged(position);
            } else {//删除图片，缺少标记时补上
                remove(position);
                if (getData().indexOf(FLAG_ADD_IMAGE) == -1){//不存在添加标记
                    addData(FLAG_ADD_IMAGE);
                }
            }
        }
    }

    /**
     * Set only after a successful server-side image delete, and read in onDestroy.
     */
    private boolean deleteImageFlag;


    @Override
    public int getContentViewId() {
        return R.layout.activity_add_class_notice;
    }
}
