/*
 * Builds and submits a hazard inspection form: project name, location, one of four urgency levels,
 * a description, and a grid of photos or one video with a cover photo. The grid's contents live in
 * the ImgAdapter data list, which ends with the shared FLAG_ADD_IMAGE tile while there is room.
 * Saving validates the fields, then runs a chain on the UI thread: uploadVideo steps through the
 * video entries, then uploadPic steps through the pictures, and finally nextNet posts the form.
 * Each local file goes to OSS on a worker thread, and its callback re-enters the chain. The object
 * names collect in uploadedVideo and uploadedPic, which doSave clears before each run and nextNet
 * reads at the end.
 */
package cn.selvelio.education.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.bean.UploadRes;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.service.OssService;
import cn.selvelio.education.ui.activity.MyGPreviewActivity;
import cn.selvelio.education.ui.activity.MyGPreviewVideoActivity;
import cn.selvelio.education.ui.activity.SelectImageActivity;
import cn.selvelio.education.ui.activity.SelectVideoActivity;
import cn.selvelio.education.utils.L;
import cn.selvelio.education.utils.S;
import cn.selvelio.education.utils.SPUtils;

import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zyyoona7.popup.EasyPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
隐患事项排查
 */
public class FragmentEditSchoolYinHuan extends LazyFragment {
    /**
     * Prefix that onActivityResult puts in front of a local video path; isVideo, doSave, convert
     * and onClick detect it with startsWith and strip it by its length.
     */
    private static final String FLAG_VIDEO     = "[video]";          //是否是视频标志
    /**
     * Caps the grid at nine entries, counting the add tile. Picker requests ask for MAX_IMAGE_SIZE
     * - size + 1; for example, three photos plus the add tile (size 4) allow 6 more.
     */
    private static final int MAX_IMAGE_SIZE = 9;                        //编辑图片最大9张
    /**
     * Sentinel entry for the add tile; it is static, so it is shared by every instance. doSave and
     * convert match it with ==, and addImage and localRemove locate it with indexOf.
     */
    private static final UploadRes FLAG_ADD_IMAGE = new UploadRes("[addImage]", null);  //编辑添加按钮标识，永远放到末尾

    /**
     * The four level icons act as a radio group; whichever level is picked, its text is stored on
     * level_1's tag, and a null tag means no urgency has been chosen yet.
     */
    private ImageView level_1;
    private ImageView level_2;
    private ImageView level_3;
    private ImageView level_4;
    private AppCompatEditText name;
    private AppCompatEditText location;
    private AppCompatEditText master;
    private AppCompatEditText desc;

    private View save;
    private ImgAdapter adapter;

    /**
     * Request codes passed to the pickers and matched again in onActivityResult.
     */
    private static final int REQUEST_SELECT_IMAGE = 1001;
    private static final int REQUEST_SELECT_VIDEO = 1002;
    /**
     * Bottom popup offering image, video or cancel; showSelectType builds it on first use and
     * reuses it afterwards.
     */
    private EasyPopup selectType;

    /**
     * Filled in order by the upload chain with OSS object names, or with resName for entries
     * already on a server; nextNet sends them joined by commas.
     */
    private ArrayList<String> uploadedVideo = new ArrayList<>(1);
    private ArrayList<String> uploadedPic   = new ArrayList<>(9);
    /**
     * One dialog is created lazily and reused, so each upload step only changes its message.
     */
    private ProgressDialog progressDialog;
    private String videoByUrlShowImage;
    /**
     * Duration of the last video picked in onActivityResult, sent as dangerVideoSizes when a video
     * was uploaded.
     */
    private int duration;
    private String id;

    /**
     * projectName and place are used in initView to prefill the name and location fields; id is
     * read back in onCreate.
     */
    public static FragmentEditSchoolYinHuan newInstance(String id, String projectName, String place) {
        FragmentEditSchoolYinHuan fragment = new FragmentEditSchoolYinHuan();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("projectName", projectName);
        bundle.putString("place", place);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            id = getArguments().getString("id");
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_edit_school_yin_huan;
    }

    @Override
    protected void initView(View root) {
        level_1 = root.findViewById(R.id.level_1);
        level_2 = root.findViewById(R.id.level_2);
        level_3 = root.findViewById(R.id.level_3);
        level_4 = root.findViewById(R.id.level_4);

        //返回
        root.findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        //标题
        S.setText(root, R.id.titleTv, "隐患事项排查");
        //事项
        final ScrollView scrollView = root.findViewById(R.id.scrollView);
        // Lets the ScrollView itself take focus before its children. Because it requests focus on
        // every touch, tapping an empty area pulls focus off the edit texts; returning false keeps
        // normal scrolling.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });

        // Prefill from the arguments; the fields stay editable, and doSave checks them again.
        if(getArguments() != null) {
            S.setText(this, R.id.name, getArguments().getString("projectName"));
            S.setText(this, R.id.location, getArguments().getString("place"));
        }

        //图片
        RecyclerView recyclerView = root.findViewById(R.id.recyclerView);
        adapter = new ImgAdapter();
        adapter.bindToRecyclerView(recyclerView);
        // Adds 3dp on every side of each tile, so two neighbouring tiles end up 6dp apart.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int size = S.dp2px(requireContext(), 3F);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.right = size;
                outRect.bottom = size;
                outRect.top = size;
                outRect.left = size;
            }
        });
        // Starts with only the add tile; convert labels it for video or image because it sits at
        // position 0.
        List<UploadRes> list = new ArrayList<>();
        list.add(FLAG_ADD_IMAGE);
        adapter.setNewData(list);

        //保存
        save = root.findViewById(R.id.save);

        //紧急度
        root.findViewById(R.id.level_1_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                level_1.setTag("低风险");
                level_1.setImageResource(R.mipmap.ic_select);
                level_2.setImageResource(R.mipmap.ic_no_select);
                level_3.setImageResource(R.mipmap.ic_no_select);
                level_4.setImageResource(R.mipmap.ic_no_select);
            }
        });

        root.findViewById(R.id.level_2_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                level_1.setTag("一般风险");
                level_1.setImageResource(R.mipmap.ic_no_select);
                level_2.setImageResource(R.mipmap.ic_select);
                level_3.setImageResource(R.mipmap.ic_no_select);
                level_4.setImageResource(R.mipmap.ic_no_select);
            }
        });

        root.findViewById(R.id.level_3_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                level_1.setTag("较大风险");
                level_1.setImageResource(R.mipmap.ic_no_select);
                level_2.setImageResource(R.mipmap.ic_no_select);
                level_3.setImageResource(R.mipmap.ic_select);
                level_4.setImageResource(R.mipmap.ic_no_select);
            }
        });

        root.findViewById(R.id.level_4_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                level_1.setTag("重大风险");
                level_1.setImageResource(R.mipmap.ic_no_select);
                level_2.setImageResource(R.mipmap.ic_no_select);
                level_3.setImageResource(R.mipmap.ic_no_select);
                level_4.setImageResource(R.mipmap.ic_select);
            }
        });

        name = root.findViewById(R.id.name);
        location = root.findViewById(R.id.location);
        master = root.findViewById(R.id.master);
        desc = root.findViewById(R.id.desc);


        //保存
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });
    }

    //保存
    private void doSave() {
        // Checks run in order: name, location, urgency, then description. The first failure shows
        // a toast and returns before any dialog or upload starts.
        if (TextUtils.isEmpty(S.getText(this, R.id.name).trim())) {
            showToast("请输入隐患项目");
            return;
        }
        if (TextUtils.isEmpty(S.getText(this, R.id.location).trim())) {
            showToast("请输入所在位置");
            return;
        }
        if (level_1.getTag() == null) {
            showToast("请选择紧急度");
            return;
        }
        if (TextUtils.isEmpty(S.getText(this, R.id.desc).trim())) {
            showToast("请输入具体描述");
            return;
        }

        showProgressDialog("正在保存", false);

        // In video mode the list is [video, cover] or [video, add tile], because addImage caps it
        // at two entries, so index 1 always exists.
        if (isVideo()) {
            //剪辑静态成员变量FLAG中之后的是视频路径
            UploadRes videoUploadRes = adapter.getData().get(0);
            String url = videoUploadRes.resUrl;
            // Index 1 still being the add tile means no cover has been picked yet; the save stops
            // and the dialog opens for the user's next attempt.
            boolean hasCover = FLAG_ADD_IMAGE != adapter.getData().get(1);
            if (!hasCover) {
                showToast("请上传一张图片作为视频封面");
                hideProgressDialog();
                return;
            }

            // Strips the video prefix to get the path; an empty path adds no video entry, and the
            // chain then goes straight to the cover.
            String sub = url.substring(FLAG_VIDEO.length());
            List<UploadRes> videoList = new ArrayList<>(1);
            if (S.isNotEmpty(sub)) {
                videoList.add(new UploadRes(sub, videoUploadRes.resName));
            }
            // Only the cover goes up as a picture in video mode, since the list can hold nothing
            // beyond it.
            List<UploadRes> picList = new ArrayList<>(1);
            UploadRes cover = adapter.getData().get(1);
            picList.add(cover);

            // Cleared right before the chain starts so that names left over from an earlier failed
            // attempt are not submitted again.
            uploadedVideo.clear();
            uploadedPic.clear();

            uploadVideo(0, videoList, picList);
        } else {
            // Photo mode: takes every real entry among the first nine and skips the add tile
            // wherever it sits.
            List<UploadRes> picList = new ArrayList<>(9);
            for (int i = 0, size = Math.min(adapter.getData().size(), MAX_IMAGE_SIZE); i < size; i++) {
                if (FLAG_ADD_IMAGE != adapter.getData().get(i)) {
                    picList.add(adapter.getData().get(i));
                }
            }

            uploadedVideo.clear();
            uploadedPic.clear();

            uploadPic(0, picList);
        }
    }

    /**
     * One step of the video chain. An index outside the list ends the chain and starts uploadPic
     * at 0, so an empty videoList moves straight on to the pictures. Entries whose URL starts with
     * http are not uploaded again; their resName is recorded instead. Entries with a missing or
     * empty path are skipped without a message.
     */
    private void uploadVideo(final int index, final List<UploadRes> videoList, final List<UploadRes> picList) {
        if(index < 0 || index >= videoList.size()) {
            uploadPic(0, picList);
            return;
        }

        // Shows a 1-based step count; for example, the only video shows (1/1).
        showProgressDialog(String.format("正在上传视频(%s/%s)", index + 1, videoList.size()), false);

        final String url = videoList.get(index).resUrl;

        if(url.startsWith("http")) {
            uploadedVideo.add(videoList.get(index).resName);
            uploadVideo(index + 1, videoList, picList);
            return;
        }

        final File file = new File(url);
        if(TextUtils.isEmpty(url) || !file.isFile()) {
            uploadVideo(index + 1, videoList, picList);
            return;
        }

        // Upload work runs off the UI thread. The object name joins a fixed prefix, the stored
        // userId (empty if none is saved), the current millis and the file name, for example
        // prevention_<userId>_<millis>_clip.mp4, placed under the perpetual-file/ folder.
        new Thread() {
            private String fileName;

            @Override
            public void run() {
                fileName = "prevention_" + SPUtils.get(activity, "userId", "") + "_" + System.currentTimeMillis() + "_" + file.getName();
                OssService ossService = new OssService(MyApplication.sContext);
                ossService.initOSSClient();
                ossService.beginUpload(MyApplication.sContext, "perpetual-file/" + fileName, file.getAbsolutePath(), true);
                ossService.setProgressCallback(new OssService.ProgressCallback() {
                    @Override
                    public void onSuccess(PutObjectResult putObjectResult) {
                        // The name is recorded before the host check. If the fragment has been
                        // detached, getActivity returns null and the chain stops here without
                        // submitting.
                        uploadedVideo.add(fileName);
                        Activity host = getActivity();
                        if (host == null) {
                            return;
                        }
                        host.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                uploadVideo(index + 1, videoList, picList);
                            }
                        });
                    }

                    @Override
                    public void onProgressCallback(final double progress) {

                    }

                    // On failure the chain ends and nothing is posted. The lists keep whatever
                    // they already hold until the next doSave clears them.
                    @Override
                    public void onFailure() {
                        Activity host = getActivity();
                        if (host == null) {
                            return;
                        }
                        host.runOnUiThread(() -> {
                            hideProgressDialog();
                            showToast("上传失败，请稍后重试");
                        });
                    }
                });
            }
        }.start();
    }

    /**
     * Same step pattern as uploadVideo for pictures. Passing the end of the list calls nextNet, so
     * a form with no media is submitted right away.
     */
    private void uploadPic(final int index, final List<UploadRes> picList) {
        if(index < 0 || index >= picList.size()) {
            nextNet();
            return;
        }

        showProgressDialog(String.format("正在上传图片(%s/%s)", index + 1, picList.size()), false);

        final String url = picList.get(index).resUrl;

        if(url.startsWith("http")) {
            uploadedPic.add(picList.get(index).resName);
            uploadPic(index + 1, picList);
            return;
        }

        final File file = new File(url);
        if(TextUtils.isEmpty(url) || !file.isFile()) {
            uploadPic(index + 1, picList);
            return;
        }

        new Thread() {
            private String fileName;
            private File newFile;

            @Override
            public void run() {
                //这里先进行gif处理，如果是gif则原路返回，否则执行压缩
                try {
                    String type = S.getImageType(file);
                    L.w("getFileType:" + type);
                    if (!type.equals("gif")) {
                        newFile = S.saveImageFileForUpload(file);
                    } else {
                        newFile = file;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    newFile = file;
                }

                // The object name uses the processed file's name, which can differ from the picked
                // file's name after compression.
                fileName = "prevention_" + SPUtils.get(activity, "userId", "") + "_" + System.currentTimeMillis() + "_" + newFile.getName();
                OssService ossService = new OssService(MyApplication.sContext);
                ossService.initOSSClient();
                ossService.beginUpload(MyApplication.sContext, "perpetual-file/" + fileName, newFile.getAbsolutePath(), true);
                ossService.setProgressCallback(new OssService.ProgressCallback() {
                    @Override
                    public void onSuccess(PutObjectResult putObjectResult) {
                        uploadedPic.add(fileName);
                        Activity host = getActivity();
                        if (host == null) {
                            return;
                        }
                        host.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                uploadPic(index + 1, picList);
                            }
                        });
                    }

                    @Override
                    public void onProgressCallback(double v) {

                    }

                    @Override
                    public void onFailure() {
                        Activity host = getActivity();
                        if (host == null) {
                            return;
                        }
                        host.runOnUiThread(() -> {
                            hideProgressDialog();
                            showToast("上传失败，请稍后重试");
                        });
                    }
                });
            }
        }.start();
    }

    //提交隐患记录
    private void nextNet() {
        showProgressDialog("正在保存", false);

        final String url = Api.getApi("/preventionRecord/savePreventionRecord");

        Map<String, Object> map = new HashMap<>();
        map.put("projectName", S.getText(this, R.id.name).trim());
        map.put("position", S.getText(this, R.id.location).trim());
        map.put("urgency", (String) level_1.getTag());
        map.put("dangerDescription", S.getText(this, R.id.desc).trim());

        if(S.isNotEmpty(uploadedVideo)) {
            map.put("dangerVideos", S.getArrayStringFormat(uploadedVideo, ","));
            map.put("dangerVideoSizes", "" + duration);
        }

        if(S.isNotEmpty(uploadedPic)) {
            map.put("dangerImages", getImageData());
        }

        // On success, the list screen is refreshed and the host activity is closed. A failed
        // response shows the server's message, and a transport error shows the error text; either
        // way the form stays filled for a retry.
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(
                requireContext(), url, map) {
            @Override
            public void onError(String message) {
                hideProgressDialog();
                showToast(message);
            }

            @Override
            public void onResponse(HttpRes res) {
                hideProgressDialog();
                if (res.isSuccess()) {
                    showToast("保存成功");
                    //刷新列表
                    FragmentSchoolYinHuan.refreshList(activity);
                    activity.finish();
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Joins the collected names with commas; for example, [a.jpg, b.jpg] becomes "a.jpg,b.jpg",
     * and an empty list gives "".
     */
    private String getImageData() {
        StringBuilder Images = new StringBuilder();
        if (S.isNotEmpty(uploadedPic)) {
            Images.append(uploadedPic.get(0));
            for (int i = 1; i < uploadedPic.size(); i++) {
                Images.append(",");
                Images.append(uploadedPic.get(i));
            }
        }
        return Images.toString();
    }

    @Override
    protected void loadDatas() {

    }

    @Override
    public void onFirstUserVisible() {
    }

    /**
     * Checking only position 0 is enough, because a video can only be picked from showSelectType,
     * which opens only when the add tile is the sole entry, so addImage inserts the video at index
     * 0.
     */
    private boolean isVideo() {
        if (adapter.getData().size() == 0) {
            return false;
        }
        return adapter.getData().get(0).resUrl.startsWith(FLAG_VIDEO);
    }

    /**
     * Reuses the one dialog and picks its theme by API level, with a transparent window
     * background. It is shown only while the owner activity is not finishing, and any exception
     * from show is printed and swallowed. Calling it again while the dialog is visible just
     * replaces the message.
     */
    public void showProgressDialog(String text, boolean cancelable)
    {
        if (progressDialog == null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                progressDialog = new ProgressDialog(requireContext(), android.R.style.Theme_Material_Light_Dialog_NoActionBar);
            }
            else
            {
                progressDialog = new ProgressDialog(requireContext(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
            }
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        progressDialog.setOwnerActivity(requireActivity());
        progressDialog.setTitle("");
        progressDialog.setMessage(text);
        progressDialog.setCancelable(cancelable);
        try
        {
            Activity owerActivity = progressDialog.getOwnerActivity();
            if (null != owerActivity &&
                    !owerActivity.isFinishing())
            {
                progressDialog.show();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }


    }

    /**
     * Safe to call before any dialog exists; it does nothing then.
     */
    public void hideProgressDialog()
    {
        if(progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }

    /**
     * Opens the video picker for a single video and returns the result under REQUEST_SELECT_VIDEO.
     */
    private void selectVideo() {
        SelectVideoActivity.startActivityForResult(this, false, 1, REQUEST_SELECT_VIDEO);
    }

    /**
     * Hides the keyboard so the popup is not covered. Because it is only reached when the list
     * holds just the add tile, the image button's count works out to 9 - 1 + 1 = 9.
     */
    private void showSelectType() {
        activity.hideSoftKeyboard();
        if (selectType == null) {
            selectType = EasyPopup.create()
                    .setContentView(requireContext(), R.layout.layout_popup_select_image_or_video)
                    .setAnimationStyle(R.style.BottomPopAnim)
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setFocusAndOutsideEnable(true)
                    .setBackgroundDimEnable(true)
                    .setDimValue(0.5F)
                    .setDimColor(Color.BLACK)
                    .setDimView((ViewGroup) activity.getWindow().getDecorView())
                    .apply();

            selectType.getContentView().findViewById(R.id.image).setOnClickListener(v -> {
                selectType.dismiss();
                SelectImageActivity.startActivityForResult(this, true, MAX_IMAGE_SIZE - adapter.getData().size() + 1, REQUEST_SELECT_IMAGE);
            });
            selectType.getContentView().findViewById(R.id.video).setOnClickListener(v -> {
                selectType.dismiss();
                selectVideo();
            });
            selectType.getContentView().findViewById(R.id.cancel).setOnClickListener(v -> {
                selectType.dismiss();
            });
        }
        selectType.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Each returned image goes through addImage, which silently drops any that exceed the grid's
     * capacity. For a video only the first choice is used; duration is stored before the
     * readability check, and an unreadable file is rejected with a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_IMAGE && resultCode == Activity.RESULT_OK) {
            //图片
            ArrayList<String> images = data.getStringArrayListExtra("selectedPicList");
            if (S.isNotEmpty(images)) {
                for (String item : images) {
                    addImage(new UploadRes(item, null));
                }
            }
        } else if (requestCode == REQUEST_SELECT_VIDEO && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ArrayList<SelectVideoActivity.VideoInfo> videos = (ArrayList<SelectVideoActivity.VideoInfo>) data.getSerializableExtra("selectedList");
                if (S.isNotEmpty(videos)) {
                    String videoPath = videos.get(0).videoPath;
                    duration = videos.get(0).duration;
                    if (!new File(videoPath).canRead()) {
                        showToast("不能添加无效的文件");
                        return;
                    }
                    addImage(new UploadRes(FLAG_VIDEO + videoPath, null));
                }
            }
        }
    }


    //添加图片
    private void addImage(UploadRes uploadRes) {
        //只能在最后添加
        int index = adapter.getData().indexOf(FLAG_ADD_IMAGE);

        // The cap is two entries when a video is already present (video plus cover) and nine
        // otherwise. If the add tile is missing, the grid is full and the new entry is ignored.
        int maxSize = isVideo() ? 2 : MAX_IMAGE_SIZE;
        if (index >= 0 && adapter.getData().size() <= maxSize) {
            // When the add tile sits in the last allowed slot, it is replaced instead of pushed
            // out. For example, eight photos plus the tile at index 8 becomes nine photos, and
            // [video, add tile] becomes [video, cover].
            if (index == maxSize - 1) {
                //删除最后一个如果还有的话
                adapter.getData().remove(index);
                adapter.getData().add(uploadRes);
                adapter.notifyItemChanged(index);
            } else {
                // Otherwise the entry goes in front of the add tile, and the shifted tiles after
                // it are rebound so their position tags and labels refresh.
                adapter.addData(index, uploadRes);
                adapter.notifyItemRangeChanged(index + 1, adapter.getData().size() - (index + 1));
            }
        }
    }

    /**
     * Binds each UploadRes to a tile and also serves as the click listener for every tile.
     * Position and item travel in the view tags tag_001 and tag_002, and onClick dispatches on the
     * view id.
     */
    private class ImgAdapter extends BaseQuickAdapter<UploadRes, BaseViewHolder> implements View.OnClickListener {
        private float dp1 = S.dp2px(activity, 1);

        public ImgAdapter() {
            super(R.layout.item_posts_image_add);
        }

        @Override
        protected void convert(BaseViewHolder helper, UploadRes item) {
            ImageView imageView = helper.getView(R.id.imageView);
            ImageView remove = helper.getView(R.id.remove);
            CardView cardView = helper.getView(R.id.cardView);
            cardView.setCardElevation(dp1);

            // The add tile's label depends on state: "video cover" when a video is present, "video
            // or image" when it is the only tile, and "image" otherwise.
            if (FLAG_ADD_IMAGE == item) {
                //添加按钮
                imageView.setImageDrawable(null);
                imageView.setClickable(false);
                remove.setVisibility(View.INVISIBLE);
                if (isVideo()) {
                    helper.setText(R.id.textView, "视频封面");
                } else if (helper.getAdapterPosition() == 0) {
                    helper.setText(R.id.textView, "视频或图片");
                } else {
                    helper.setText(R.id.textView, "图片");
                }

                cardView.setTag(R.id.tag_001, helper.getAdapterPosition());
                cardView.setOnClickListener(this);
            } else {
                remove.setVisibility(View.VISIBLE);
                remove.setTag(R.id.tag_001, helper.getAdapterPosition());
                remove.setTag(R.id.tag_002, item);
                remove.setOnClickListener(this);

                // For a video the prefix is removed and the local path is handed to Glide. A video
                // whose URL starts with http shows videoByUrlShowImage instead.
                String url = item.resUrl;
                if (item.resUrl.startsWith(FLAG_VIDEO)) {
                    url = item.resUrl.substring(FLAG_VIDEO.length());
                    if (url.startsWith("http")) {
                        url = videoByUrlShowImage;
                    }
                }
                //不缓存
                Glide.with(FragmentEditSchoolYinHuan.this).load(url)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imageView);

                imageView.setTag(R.id.tag_001, helper.getAdapterPosition());
                imageView.setTag(R.id.tag_002, item);
                imageView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // The add tile never sets tag_002, so item is null in the cardView branch; only the
            // remove and imageView branches use it.
            int position = (int) v.getTag(R.id.tag_001);
            UploadRes item = (UploadRes) v.getTag(R.id.tag_002);
            switch (v.getId()) {
                // The pick count is the cap minus the current size plus one for the add tile. For
                // example, [video, add tile] gives 2 - 2 + 1 = 1 cover, and [a, b, add tile] gives
                // 9 - 3 + 1 = 7 photos.
                case R.id.cardView:
                    if (isVideo()) {
                        int remain = 2;
                        SelectImageActivity.startActivityForResult(FragmentEditSchoolYinHuan.this, true, remain - adapter.getData().size() + 1, REQUEST_SELECT_IMAGE);
                    } else if (adapter.getData().size() == 1) {
                        showSelectType();
                    } else {
                        int remain = MAX_IMAGE_SIZE;
                        SelectImageActivity.startActivityForResult(FragmentEditSchoolYinHuan.this, true, remain - adapter.getData().size() + 1, REQUEST_SELECT_IMAGE);
                    }

                    break;
                case R.id.remove:
                    localRemove(position);
                    break;
                // For a video preview, a local path is turned into a file URI, while a remote URL
                // is passed unchanged; an image preview opens a one-item list at index 0.
                case R.id.imageView:
                    //图片预览
                    Rect startRect = new Rect();
                    v.getGlobalVisibleRect(startRect);
                    if (item.resUrl.startsWith(FLAG_VIDEO)) {
                        String videoUrl = item.resUrl.substring(FLAG_VIDEO.length());
                        String videoUri = videoUrl;
                        if(!videoUrl.startsWith("http")) {
                            videoUri = Uri.fromFile(new File(videoUrl)).toString();
                        }
                        L.w(videoUri);
                        MyGPreviewVideoActivity.startVideo(activity, startRect, videoUrl, videoUri, "", 0L);
                    } else {
                        //图片
                        List<String> urls = Collections.singletonList(item.resUrl);
                        MyGPreviewActivity.start(activity, startRect, urls, 0);
                    }
                    break;
            }
        }

        /**
         * Position 8 is only removable when nine real entries fill the grid, so the add tile is
         * appended back and that slot rebound. Any other removal drops the entry and appends the
         * add tile if it is missing; for example, removing the video from [video, cover] leaves
         * [cover, add tile], and the grid is back in photo mode.
         */
        private void localRemove(int position) {
            if (position == MAX_IMAGE_SIZE - 1) {
                //移除最后一个，加上按钮
                adapter.getData().remove(position);
                adapter.getData().add(FLAG_ADD_IMAGE);
                adapter.notifyItemChanged(position);
            } else {
                adapter.remove(position);
                //看看有没有按钮
                int index = adapter.getData().indexOf(FLAG_ADD_IMAGE);
                //没有就加一个
                if (index == -1) {
                    adapter.addData(FLAG_ADD_IMAGE);
                }
            }
        }
    }

}
