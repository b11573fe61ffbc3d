/*
 * Lets the user record how a hazard was resolved. It shows the hazard's details and media from the
 * YinHuanItem argument, takes either up to nine images or one video plus a cover image, and posts
 * a description together with the uploaded file names. The attachment grid is an ImgAdapter whose
 * list ends in the shared FLAG_ADD_IMAGE sentinel until the grid is full; a first entry whose
 * resUrl starts with FLAG_VIDEO switches the screen into video mode. Saving runs a chain: doSave
 * checks the input and collects attachments, then uploadVideo and uploadPic send each local file
 * to OSS on a worker thread and resume on the UI thread, filling uploadedVideo and uploadedPic,
 * and nextNet posts the form at the end. One reused ProgressDialog reports each step and is
 * dismissed on failure or on the server response.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.bean.UploadRes;
import cn.selvelio.education.bean.YinHuanItem;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.service.OssService;
import cn.selvelio.education.ui.activity.MyGPreviewActivity;
import cn.selvelio.education.ui.activity.MyGPreviewVideoActivity;
import cn.selvelio.education.ui.activity.SelectImageActivity;
import cn.selvelio.education.ui.activity.SelectVideoActivity;
import cn.selvelio.education.ui.widget.BasicDialog;
import cn.selvelio.education.utils.L;
import cn.selvelio.education.utils.RoundTransform;
import cn.selvelio.education.utils.S;

import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zyyoona7.popup.EasyPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentFinishSchoolYinHuan extends LazyFragment {

    /**
     * Sentinel entry for the "add" tile. It is matched with == and indexOf across the adapter, so
     * this one instance must be reused rather than recreated. Its resUrl does not start with
     * FLAG_VIDEO, so a grid that starts with it is in image mode.
     */
    private static final UploadRes FLAG_ADD_IMAGE = new UploadRes("[addImage]", null);
    private static final int REQUEST_SELECT_IMAGE = 1001;
    private static final int REQUEST_SELECT_VIDEO = 1002;
    /**
     * Cap on grid entries in image mode, counting the add tile while it is shown; localRemove also
     * treats index MAX_IMAGE_SIZE - 1 as the last slot of a full grid.
     */
    private static final int MAX_IMAGE_SIZE = 9;
    private ImgAdapter adapter;
    private ProgressDialog progressDialog;

    private YinHuanItem item;
    /**
     * Stored names of files that finished uploading. The upload chain fills them, sometimes from
     * the OSS callback thread, and nextNet reads them; doSave clears both before each run.
     */
    private ArrayList<String> uploadedVideo = new ArrayList<>(1);
    private ArrayList<String> uploadedPic = new ArrayList<>(9);
    private View save;
    private AppCompatEditText desc;
    private EasyPopup selectType;
    /**
     * Video length reported by the picker in onActivityResult, sent as solveVideoSizes only when a
     * video was uploaded.
     */
    private int duration;

    /**
     * Packs the hazard under the "item" key, which onCreate reads back.
     */
    public static FragmentFinishSchoolYinHuan newInstance(YinHuanItem item) {
        FragmentFinishSchoolYinHuan fragment = new FragmentFinishSchoolYinHuan();
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, item stays null, so initView fills in no details and leaves the save
        // button invisible.
        if (getArguments() != null) {
            item = (YinHuanItem) getArguments().getSerializable("item");
        }
    }

    @Override
    public void onFirstUserVisible() {

    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_finish_school_yin_huan;
    }

    @Override
    protected void initView(View root) {
        root.findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        S.setText(root, R.id.titleTv, "隐患事项解决");
        ScrollView scrollView = (ScrollView) root.findViewById(R.id.scrollView);
        // FOCUS_BEFORE_DESCENDANTS plus focusability in touch mode lets the scroll view take focus
        // itself, so touching outside the description field pulls focus away from it. The listener
        // returns false so the touch still scrolls normally.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                view.requestFocusFromTouch();
                return false;
            }
        });
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
        adapter = new ImgAdapter();
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // 3dp gap on every side of each attachment tile, converted to pixels once when the
            // decoration is created.
            private int size = S.dp2px(requireContext(), 3);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.right = size;
                outRect.bottom = size;
                outRect.top = size;
                outRect.left = size;
            }
        });
        // The grid starts with only the add tile, which also makes isVideo false.
        List<UploadRes> list = new ArrayList<>();
        list.add(FLAG_ADD_IMAGE);
        adapter.setNewData(list);
        save = root.findViewById(R.id.save);
        desc = (AppCompatEditText) root.findViewById(R.id.desc);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSave();
            }
        });
        // Save stays hidden unless a hazard was passed in, because nextNet sends its projectNo.
        save.setVisibility(View.INVISIBLE);
        if (item != null) {
            S.setText(this, R.id.number, item.getProjectNo());
            S.setText(this, R.id.number, item.getProjectNo());
            S.setText(this, R.id.name, item.getProjectName());
            S.setText(this, R.id.location, item.getPosition());
            S.setText(this, R.id.level, item.getUrgency());
            // The first substring that matches, in the order written, picks the badge color. For
            // example "重大" matches none of the first three checks and gets 0xffff4b3d; text
            // matching none of the four gets gray.
            if (item.getUrgency().contains("低")) {
                S.setBackgroundColor(this, R.id.level, 0xff1dadff);
            } else if (item.getUrgency().contains("一般")) {
                S.setBackgroundColor(this, R.id.level, 0xfff7cf13);
            } else if (item.getUrgency().contains("较大")) {
                S.setBackgroundColor(this, R.id.level, 0xffff7e1f);
            } else if (item.getUrgency().contains("重大")) {
                S.setBackgroundColor(this, R.id.level, 0xffff4b3d);
            } else {
                S.setBackgroundColor(this, R.id.level, 0xff888888);
            }
            S.setText(this, R.id.master, item.getReceiverName());
            S.setText(this, R.id.descInfo, item.getDangerDescription());
            S.setText(this, R.id.time, item.getCreateTime());
            RecyclerView recyclerViewInfo = (RecyclerView) root.findViewById(R.id.recyclerViewInfo);
            // Read-only media of the hazard itself, kept separate from the attachment grid the
            // user edits.
            initRecyclerView(recyclerViewInfo, item, item.getDangerVideosUrlList(), item.getDangerImagesUrlList());
            save.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills rv with the hazard's own media. It needs a GridLayoutManager and does nothing more
     * when the layout manager is null. The adapter is reused on repeat calls, and the shared
     * decoration is added only when the adapter is first created, so spacing is not applied twice.
     */
    private void initRecyclerView(RecyclerView rv, YinHuanItem item, List<String> dangerVideosUrl, List<String> dangerImagesUrl) {
        MyAdapter adapter = (MyAdapter) rv.getAdapter();
        if (adapter == null) {
            adapter = new MyAdapter();
            adapter.bindToRecyclerView(rv);
            rv.addItemDecoration(itemDecoration);
        }
        adapter.yinHuanItem = item;
        GridLayoutManager layoutManager = (GridLayoutManager) rv.getLayoutManager();
        if (layoutManager != null) {
            MySpanSizeLookUp spanSizeLookup = null;
            // Reuses a lookup installed by an earlier call instead of stacking a new one.
            if (layoutManager.getSpanSizeLookup() instanceof MySpanSizeLookUp) {
                spanSizeLookup = (MySpanSizeLookUp) layoutManager.getSpanSizeLookup();
            } else {
                spanSizeLookup = new MySpanSizeLookUp();
                layoutManager.setSpanSizeLookup(spanSizeLookup);
            }
            // Visibility depends only on the image list: a hazard with a video but no images hides
            // the grid.
            if (S.isNotEmpty(dangerImagesUrl)) {
                rv.setVisibility(View.VISIBLE);
                List<Image> images = null;
                // With a video, a single tile is built that spans 3 spans, using the first image
                // as its cover; the other images are not shown.
                if (S.isNotEmpty(dangerVideosUrl)) {
                    spanSizeLookup.size = 3;
                    images = new ArrayList<>(1);
                    Image e = new Image();
                    e.type = 1;
                    e.urlVideo = dangerVideosUrl.get(0);
                    if (S.isNotEmpty(dangerImagesUrl)) {
                        e.url = dangerImagesUrl.get(0);
                    }
                    images.add(e);
                } else {
                    // Image-only case: one span per image, one tile per URL.
                    spanSizeLookup.size = 1;
                    images = new ArrayList<>(dangerImagesUrl.size());
                    int dangerSolveImgSize = dangerImagesUrl.size();
                    for (int i = 0; i < dangerSolveImgSize; i++) {
                        Image e = new Image();
                        e.type = 0;
                        e.url = dangerImagesUrl.get(i);
                        images.add(e);
                    }
                }
                adapter.setNewData(images);
            } else {
                rv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Asks for confirmation before deleting; only a which value of 1 goes on to doDeleteReport.
     */
    private void doDelete() {
        BasicDialog dialog = new BasicDialog(requireContext());
        dialog.setCancelable(true);
        dialog.setEanbleBackKey(true);
        dialog.setMsg("删除后不可恢复，确定要删除吗");
        dialog.setCancelText("取消");
        dialog.setOkText("确定");
        dialog.setOnDialogBtnListener(new BasicDialog.OnDialogBtnListener() {
            @Override
            public void onClick(int which, BasicDialog sender) {
                if (which == 1) {
                    doDeleteReport();
                }
            }
        });
        dialog.show();
    }

    /**
     * Sends the delete request. The loading indicator is closed on both outcomes, and on success
     * the host activity is finished.
     */
    private void doDeleteReport() {
        showLoading(requireContext());
        String url = Api.getApi("/foodInspectionRecord/deleteInspectionRecord");
        Map<String, String> map = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(requireContext(), url, map) {
            @Override
            public void onError(String errorMsg) {
                BaseFragment.closeLoading();
                showToast(errorMsg);
            }

            @Override
            public void onResponse(HttpRes res) {
                BaseFragment.closeLoading();
                if (res.isSuccess()) {
                    showToast("已删除");
                    activity.finish();
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Rejects a blank or whitespace-only description, then starts the upload chain. The dialog is
     * shown before branching, so the chain's messages replace its text.
     */
    private void doSave() {
        if (TextUtils.isEmpty(S.getText(this, R.id.desc).trim())) {
            showToast("请输入具体描述");
            return;
        }
        showProgressDialog("正在保存", false);
        if (isVideo()) {
            // In video mode the list is [video, cover or add tile], because addImage caps it at
            // two entries.
            UploadRes res = adapter.getData().get(0);
            String url = res.resUrl;
            // The add tile at index 1 means no cover was picked. The dialog is hidden and nothing
            // is uploaded.
            if (FLAG_ADD_IMAGE == adapter.getData().get(1)) {
                showToast("请上传一张图片作为视频封面");
                hideProgressDialog();
                return;
            } else {
                // Strips the marker, so "[video]/sdcard/a.mp4" becomes "/sdcard/a.mp4". resName is
                // carried along so an already-remote video keeps its stored name.
                String path = url.substring(FLAG_VIDEO.length());
                List<UploadRes> video = new ArrayList<>(1);
                if (S.isNotEmpty(path)) {
                    video.add(new UploadRes(path, res.resName));
                }
                List<UploadRes> pic = new ArrayList<>(1);
                pic.add(adapter.getData().get(1));
                // Clearing here stops a retried save from resending names left over from an
                // earlier, interrupted run.
                uploadedVideo.clear();
                uploadedPic.clear();
                uploadVideo(0, video, pic);
            }
        } else {
            List<UploadRes> pic = new ArrayList<>(9);
            // Reads at most nine entries and skips the sentinel by identity, so [a, b, add tile]
            // yields [a, b].
            int min = Math.min(adapter.getData().size(), MAX_IMAGE_SIZE);
            for (int i = 0; i < min; i++) {
                if (FLAG_ADD_IMAGE != adapter.getData().get(i)) {
                    pic.add(adapter.getData().get(i));
                }
            }
            uploadedVideo.clear();
            uploadedPic.clear();
            uploadPic(0, pic);
        }
    }

    /**
     * One step of an index-driven chain. Each step either records an entry and calls the next
     * index directly, or starts a background upload whose success callback calls the next index on
     * the UI thread. Past the end, it hands off to uploadPic at index 0. A failure ends the chain.
     */
    private void uploadVideo(int index, List<UploadRes> video, List<UploadRes> pic) {
        if (index >= 0 && index < video.size()) {
            // Progress text shows a 1-based position, e.g. (1/1) for the single video.
            showProgressDialog(String.format("正在上传视频(%s/%s)", index + 1, video.size()), false);
            String video_path = video.get(index).resUrl;
            // Entries whose path starts with "http" are already stored remotely, so only their
            // resName is recorded.
            if (video_path.startsWith("http")) {
                uploadedVideo.add(video.get(index).resName);
                uploadVideo(index + 1, video, pic);
                return;
            }
            final File file = new File(video_path);
            // A blank path or a missing file is skipped and adds nothing to uploadedVideo.
            if (TextUtils.isEmpty(video_path) || !file.isFile()) {
                uploadVideo(index + 1, video, pic);
                return;
            }
            new Thread() {

                private String fileName;

                @Override
                public void run() {
                    // Object name is the current milliseconds, an underscore and the file name,
                    // placed under the "perpetual-file/" prefix. Only the name without the prefix
                    // is later sent to the server.
                    fileName = System.currentTimeMillis() + "_" + file.getName();
                    OssService ossService = new OssService(MyApplication.sContext);
                    ossService.initOSSClient();
                    ossService.beginUpload(MyApplication.sContext, "perpetual-file/" + fileName, file.getAbsolutePath(), true);
                    ossService.setProgressCallback(new OssService.ProgressCallback() {
                        @Override
                        public void onSuccess(PutObjectResult result) {
                            // The name is added on the callback thread, before control moves to
                            // the UI thread.
                            uploadedVideo.add(fileName);
                            Activity host = getActivity();
                            // If the fragment is no longer attached, the chain ends here and
                            // nextNet is never reached.
                            if (host == null) {
                                return;
                            }
                            host.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The next step runs on the UI thread because it updates the
                                    // progress dialog.
                                    uploadVideo(index + 1, video, pic);
                                }
                            });
                        }

                        @Override
                        public void onFailure() {
                            Activity host = getActivity();
                            if (host == null) {
                                return;
                            }
                            // A failed upload stops the chain; the user can press save again,
                            // which clears the lists and restarts from the first file.
                            host.runOnUiThread(() -> {
                                hideProgressDialog();
                                showToast("上传失败，请稍后重试");
                            });
                        }

                        @Override
                        public void onProgressCallback(double p) {

                        }
                    });
                }
            }.start();
        } else {
            uploadPic(0, pic);
        }
    }

    /**
     * Same chain pattern as uploadVideo, over the picture list. Remote entries record their
     * resName, missing files are skipped, and local files are uploaded one at a time. Past the end
     * it calls nextNet.
     */
    private void uploadPic(int index, List<UploadRes> pic) {
        if (index >= 0 && index < pic.size()) {
            showProgressDialog(String.format("正在上传图片(%s/%s)", index + 1, pic.size()), false);
            String file_path = pic.get(index).resUrl;
            if (file_path.startsWith("http")) {
                uploadedPic.add(pic.get(index).resName);
                uploadPic(index + 1, pic);
                return;
            }
            final File file = new File(file_path);
            if (TextUtils.isEmpty(file_path) || !file.isFile()) {
                uploadPic(index + 1, pic);
                return;
            }
            new Thread() {

                private String fileName;
                private File newFile;

                @Override
                public void run() {
                    try {
                        String imageType = S.getImageType(file);
                        L.w("getFileType:" + imageType);
                        // Files other than gif go through S.saveImageFileForUpload first, while
                        // gif files are uploaded unchanged. Any exception, including one from type
                        // detection, falls back to the original file.
                        if (!imageType.equals("gif")) {
                            newFile = S.saveImageFileForUpload(file);
                        } else {
                            newFile = file;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        newFile = file;
                    }
                    // The name comes from the processed file, which may differ from the picked
                    // file's name.
                    fileName = System.currentTimeMillis() + "_" + newFile.getName();
                    OssService ossService = new OssService(MyApplication.sContext);
                    ossService.initOSSClient();
                    ossService.beginUpload(MyApplication.sContext, "perpetual-file/" + fileName, newFile.getAbsolutePath(), true);
                    ossService.setProgressCallback(new OssService.ProgressCallback() {
                        @Override
                        public void onSuccess(PutObjectResult result) {
                            uploadedPic.add(fileName);
                            Activity host = getActivity();
                            if (host == null) {
                                return;
                            }
                            host.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    uploadPic(index + 1, pic);
                                }
                            });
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

                        @Override
                        public void onProgressCallback(double p) {

                        }
                    });
                }
            }.start();
        } else {
            nextNet();
        }
    }

    /**
     * Builds the form from the accumulated upload lists. The video and image keys are left out
     * entirely when their list is empty.
     */
    private void nextNet() {
        showProgressDialog("正在保存", false);
        String url = Api.getApi("/preventionRecord/saveDangerSolveInfo");
        Map<String, String> map = new HashMap<>();
        if (item != null) {
            map.put("projectNo", item.getProjectNo());
        }
        // getText can return null, which is sent as an empty description.
        map.put("solveDescription", desc.getText() == null ? "" : desc.getText().toString().trim());
        if (S.isNotEmpty(uploadedVideo)) {
            // Names are joined with commas, matching the format getImageData uses for images.
            map.put("solveVideos", S.getArrayStringFormat(uploadedVideo, ","));
            map.put("solveVideoSizes", duration + "");
        }
        if (S.isNotEmpty(uploadedPic)) {
            map.put("solveImages", getImageData());
        }
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(requireContext(), url, map) {
            @Override
            public void onError(String errorMsg) {
                hideProgressDialog();
                showToast(errorMsg);
            }

            @Override
            public void onResponse(HttpRes res) {
                hideProgressDialog();
                if (res.isSuccess()) {
                    showToast("保存成功");
                    // Asks the hazard list screen to refresh before closing, so the resolved item
                    // shows its new state.
                    FragmentSchoolYinHuan.refreshList(activity);
                    activity.finish();
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Returns the form to its empty state: blank description and a grid holding only the add tile.
     */
    private void resetUI() {
        desc.setText("");
        List<UploadRes> list = new ArrayList<>();
        list.add(FLAG_ADD_IMAGE);
        adapter.setNewData(list);
    }

    /**
     * Comma-joins uploaded image names, e.g. ["a", "b", "c"] becomes "a,b,c"; an empty list gives
     * "".
     */
    private String getImageData() {
        StringBuilder sb = new StringBuilder();
        if (S.isNotEmpty(uploadedPic)) {
            sb.append(uploadedPic.get(0));
            for (int i = 1; i < uploadedPic.size(); i++) {
                sb.append(",");
                sb.append(uploadedPic.get(i));
            }
        }
        return sb.toString();
    }

    /**
     * Video mode holds exactly when the first entry carries the FLAG_VIDEO prefix; an empty
     * adapter counts as image mode.
     */
    private boolean isVideo() {
        if (adapter.getData().size() == 0) {
            return false;
        }
        return adapter.getData().get(0).resUrl.startsWith(FLAG_VIDEO);
    }

    /**
     * Prefix that marks video entries inside resUrl; it is stripped wherever the real path is
     * needed.
     */
    private static final String FLAG_VIDEO = "[video]";
    /**
     * Thumbnail shown for a video entry whose path is remote, since Glide is given this instead of
     * the video URL.
     */
    private String videoByUrlShowImage;

    /**
     * Creates one dialog lazily and reuses it, so later calls only change its message and
     * cancelability. It is shown only while the owner activity is not finishing, and any exception
     * from showing is printed and ignored.
     */
    public void showProgressDialog(String message, boolean cancelable) {
        if (progressDialog == null) {
            // Picks a material light dialog theme from Lollipop onward and the device default
            // light theme before it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(requireContext(), android.R.style.Theme_Material_Light_Dialog_NoActionBar);
            } else {
                progressDialog = new ProgressDialog(requireContext(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
            }
            if (progressDialog.getWindow() != null) {
                // Transparent window background, so only the dialog's own content is drawn.
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        // The owner is reset on each call so the finishing check uses the current host activity.
        progressDialog.setOwnerActivity(requireActivity());
        progressDialog.setTitle("");
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        try {
            Activity activity = progressDialog.getOwnerActivity();
            if (activity != null && !activity.isFinishing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing before the first showProgressDialog call.
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * The picked video comes back through onActivityResult under REQUEST_SELECT_VIDEO.
     */
    private void selectVideo() {
        SelectVideoActivity.startActivityForResult(this, false, 1, REQUEST_SELECT_VIDEO);
    }

    /**
     * Builds the image-or-video popup once and caches it in selectType; later calls only show it
     * again at the bottom of the decor view, after hiding the keyboard.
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
                    .setDimValue(0.5f)
                    .setDimColor(Color.BLACK)
                    .setDimView((ViewGroup) activity.getWindow().getDecorView())
                    .apply();
            selectType.getContentView().findViewById(R.id.image)
                    .setOnClickListener(view -> {
                        selectType.dismiss();
                        // MAX_IMAGE_SIZE - size + 1 counts the add tile as a free slot. This popup
                        // opens only when the grid holds just the add tile, giving 9 - 1 + 1 = 9.
                        SelectImageActivity.startActivityForResult(this, true, MAX_IMAGE_SIZE - adapter.getData().size() + 1, REQUEST_SELECT_IMAGE);
                    });
            selectType.getContentView().findViewById(R.id.video)
                    .setOnClickListener(view -> {
                        selectType.dismiss();
                        selectVideo();
                    });
            selectType.getContentView().findViewById(R.id.cancel)
                    .setOnClickListener(view -> {
                        selectType.dismiss();
                    });
        }
        selectType.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_IMAGE && resultCode == Activity.RESULT_OK) {
            ArrayList<String> list = data.getStringArrayListExtra("selectedPicList");
            if (S.isNotEmpty(list)) {
                for (String path : list) {
                    addImage(new UploadRes(path, null));
                }
            }
        } else if (requestCode == REQUEST_SELECT_VIDEO && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // Only the first picked video is used, and its duration is kept for nextNet.
                ArrayList<SelectVideoActivity.VideoInfo> list = (ArrayList<SelectVideoActivity.VideoInfo>) data.getSerializableExtra("selectedList");
                if (S.isNotEmpty(list)) {
                    String videoPath = list.get(0).videoPath;
                    duration = list.get(0).duration;
                    File file = new File(videoPath);
                    // An unreadable file is rejected before it enters the grid.
                    if (!file.canRead()) {
                        showToast("不能添加无效的文件");
                        return;
                    }
                    // The FLAG_VIDEO prefix switches the screen into video mode once this entry
                    // lands at index 0.
                    addImage(new UploadRes(FLAG_VIDEO + videoPath, null));
                }
            }
        }
    }

    /**
     * Inserts an entry just before the add tile. Capacity is two entries in video mode (video plus
     * a cover slot) and nine otherwise. When the add tile is missing the grid is full and the call
     * does nothing.
     */
    private void addImage(UploadRes res) {
        int index = adapter.getData().indexOf(FLAG_ADD_IMAGE);
        int size;
        if (isVideo()) {
            size = 2;// 包含预留一个上传封面的位置
        } else {
            size = MAX_IMAGE_SIZE;
        }
        if (index >= 0 && adapter.getData().size() <= size) {
            // When the add tile sits in the last slot, it is replaced. For example, 8 images plus
            // the tile at index 8: adding a ninth image removes the tile and appends the image,
            // leaving 9 images and no tile.
            if (index == size - 1) {
                adapter.getData().remove(index);
                adapter.getData().add(res);
                adapter.notifyItemChanged(index);
            } else {
                // Otherwise the entry is inserted before the tile and later rows are rebound so
                // their position tags and labels stay current. For example, a video added to [add
                // tile] gives [video, add tile], and rebinding index 1 relabels the tile as the
                // cover slot.
                adapter.addData(index, res);
                int start = index + 1;
                adapter.notifyItemRangeChanged(start, adapter.getData().size() - start);
            }
        }
    }

    /**
     * One tile of the hazard's own media: type 1 is a video with url as its cover and urlVideo as
     * its stream, and type 0 is a plain image in url.
     */
    private class Image {
        public int type;
        public String url;
        public String urlVideo;
    }

    /**
     * Shows the hazard's media read-only. Each tile carries its Image in tag_002, so one shared
     * listener serves all tiles.
     */
    private class MyAdapter extends BaseQuickAdapter<Image, BaseViewHolder> {

        private YinHuanItem yinHuanItem;
        private View.OnClickListener imageClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                YinHuanItem item = (YinHuanItem) v.getTag(R.id.tag_001);
                Image image = (Image) v.getTag(R.id.tag_002);
                Rect rect = new Rect();
                v.getGlobalVisibleRect(rect);
                // A video opens the video preview with its cover and stream URLs; an image opens
                // the image preview with just that single URL.
                if (image.type == 1) {
                    MyGPreviewVideoActivity.startVideo(requireActivity(), rect, image.url, image.urlVideo, "检查报告视频", 0);
                } else {
                    List<String> imgUrls = Collections.singletonList(image.url);
                    MyGPreviewActivity.start(FragmentFinishSchoolYinHuan.this, rect, imgUrls, 0);
                }
            }
        };

        /**
         * Shows a default image while loading and rounds the corners through RoundTransform.
         */
        RequestOptions imageR = new RequestOptions()
                .placeholder(R.drawable.default_image)
                .transform(new RoundTransform(context, 5));

        public MyAdapter() {
            super(R.layout.item_image_or_video);
        }

        @Override
        protected void convert(BaseViewHolder helper, Image item) {
            ImageView imageView = helper.getView(R.id.imageView);
            Glide.with(FragmentFinishSchoolYinHuan.this).load(item.url).apply(imageR).into(imageView);
            imageView.setTag(R.id.tag_001, yinHuanItem);
            imageView.setTag(R.id.tag_002, item);
            imageView.setOnClickListener(imageClick);

            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
            // Video tiles are wider at 7:4 and images are square; the play overlay's visibility
            // follows the same type check.
            lp.dimensionRatio = item.type == 1 ? "7:4" : "1:1";
            helper.setGone(R.id.play, item.type == 1);
        }
    }

    /**
     * Returns the same span size for every position; initRecyclerView sets it to 3 for a video
     * tile or 1 per image.
     */
    private static class MySpanSizeLookUp extends GridLayoutManager.SpanSizeLookup {

        private int size;

        @Override
        public int getSpanSize(int position) {
            return size;
        }
    }

    /**
     * Right and bottom gap for the hazard media grid. The 16dp size is converted lazily on the
     * first layout pass, when the activity is available, and then cached.
     */
    private RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {

        private int space = 0;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (space <= 0) {
                space = S.dp2px(activity, 16);
            }
            outRect.right = outRect.bottom = space;
        }
    };

    @Override
    protected void loadDatas() {

    }

    /**
     * Adapter for the editable attachment grid. One listener handles remove, preview and add-tile
     * taps, told apart by view id; the adapter position is kept in tag_001 and the entry in
     * tag_002.
     */
    private class ImgAdapter extends BaseQuickAdapter<UploadRes, BaseViewHolder> implements View.OnClickListener {

        /**
         * 1dp card elevation, converted once per adapter.
         */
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
            // The add tile has a blank image, no remove control and a label that depends on the
            // mode. Only its card gets a position tag, so res is null for card clicks, where it is
            // not used.
            if (FLAG_ADD_IMAGE == item) {
                imageView.setImageDrawable(null);
                imageView.setClickable(false);
                remove.setVisibility(View.INVISIBLE);
                if (isVideo()) {
                    helper.setText(R.id.textView, "视频封面");
                } else {
                    // Position 0 means the grid is otherwise empty, so either a video or images
                    // may be added; later only images.
                    if (helper.getAdapterPosition() == 0) {
                        helper.setText(R.id.textView, "视频或图片");
                    } else {
                        helper.setText(R.id.textView, "图片");
                    }
                }
                cardView.setTag(R.id.tag_001, helper.getAdapterPosition());
                cardView.setOnClickListener(this);
            } else {
                remove.setVisibility(View.VISIBLE);
                remove.setTag(R.id.tag_001, helper.getAdapterPosition());
                remove.setTag(R.id.tag_002, item);
                remove.setOnClickListener(this);
                String url = item.resUrl;
                // Local video paths are handed straight to Glide, while remote video paths are
                // replaced by videoByUrlShowImage.
                if (item.resUrl.startsWith(FLAG_VIDEO)) {
                    url = item.resUrl.substring(FLAG_VIDEO.length());
                    if (url.startsWith("http")) {
                        url = videoByUrlShowImage;
                    }
                }
                // Memory and disk caching are skipped, so each bind decodes from the source again.
                Glide.with(FragmentFinishSchoolYinHuan.this).load(url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);

                // These positions go stale after an insertion, which is why addImage rebinds every
                // row after its insert point.
                imageView.setTag(R.id.tag_001, helper.getAdapterPosition());
                imageView.setTag(R.id.tag_002, item);
                imageView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            int position = (int) view.getTag(R.id.tag_001);
            UploadRes res = (UploadRes) view.getTag(R.id.tag_002);
            switch (view.getId()) {
                case R.id.remove:
                    localRemove(position);
                    break;
                case R.id.imageView:
                    Rect rect = new Rect();
                    view.getGlobalVisibleRect(rect);
                    if (res.resUrl.startsWith(FLAG_VIDEO)) {
                        String videoPath;
                        String url = res.resUrl.substring(FLAG_VIDEO.length());
                        if (url.startsWith("http")) {
                            videoPath = url;
                        } else {
                            videoPath = Uri.fromFile(new File(url)).toString();
                        }
                        L.w(videoPath);
                        MyGPreviewVideoActivity.startVideo(activity, rect, url, videoPath, "", 0);
                    } else {
                        List<String> imgUrls = Collections.singletonList(res.resUrl);
                        MyGPreviewActivity.start(activity, rect, imgUrls, 0);
                    }
                    break;
                case R.id.cardView:
                    // Video mode allows 2 - size + 1 picks, so [video, add tile] allows 1, the
                    // cover. In image mode a grid with only the tile opens the type popup;
                    // otherwise 9 - size + 1 picks are allowed, e.g. 3 images plus the tile gives
                    // 6.
                    if (isVideo()) {
                        SelectImageActivity.startActivityForResult(FragmentFinishSchoolYinHuan.this, true, 2 - adapter.getData().size() + 1, REQUEST_SELECT_IMAGE);
                    } else {
                        if (adapter.getData().size() == 1) {
                            showSelectType();
                        } else {
                            SelectImageActivity.startActivityForResult(FragmentFinishSchoolYinHuan.this, true, MAX_IMAGE_SIZE - adapter.getData().size() + 1, REQUEST_SELECT_IMAGE);
                        }
                    }
                    break;
            }
        }

        /**
         * Position 8 can only be an image in a full grid with no add tile, so it is swapped for
         * the tile in place. Otherwise the entry is removed and the tile appended if missing:
         * removing index 3 of 9 images leaves 8 images plus the tile. Removing the video from
         * [video, cover] gives [cover, add tile], which is back in image mode.
         */
        private void localRemove(int position) {
            if (position == MAX_IMAGE_SIZE - 1) {
                getData().remove(position);
                getData().add(FLAG_ADD_IMAGE);
                notifyItemChanged(position);
            } else {
                remove(position);
                if (this.getData().indexOf(FLAG_ADD_IMAGE) == -1) {
                    addData(FLAG_ADD_IMAGE);
                }
            }
        }
    }
}
