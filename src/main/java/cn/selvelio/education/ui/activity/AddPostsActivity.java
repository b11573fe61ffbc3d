/*
 * Builds a new post, or edits an existing one, made of a title, content, up to nine images or one
 * video with a cover image, and a visibility scope, then submits it as sent or as a draft. The
 * attachment grid is backed by a list of strings. Each string is a local path, a remote URL, a
 * "[video]"-prefixed path, or the add-tile marker. save() validates the text and collects the
 * local files. uploadVideo() then uploadPic() upload them one at a time to OSS on worker threads,
 * each step hopping back to the UI thread to start the next. nextNet() posts the form with the
 * uploaded object names. Removing a remote file of an edited post first calls a server delete.
 * Back navigation offers to save a draft whenever input exists.
 */
package cn.selvelio.education.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.PostsItem;
import cn.selvelio.education.bean.SendScopeUser;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.common.Config;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.service.OssService;
import cn.selvelio.education.ui.widget.BasicDialog;
import cn.selvelio.education.utils.L;
import cn.selvelio.education.utils.S;
import cn.selvelio.education.utils.SPUtils;

import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.zyyoona7.popup.EasyPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddPostsActivity extends BaseActivity {

    /**
     * Marker entry that the adapter renders as the "add" tile. addImage inserts new entries before
     * it and drops it once the list reaches its limit; localRemove puts it back.
     */
    private static final String FLAG_ADD_IMAGE = "[addImage]";
    /**
     * Prefix marking an entry as a video path or URL. When the entry at index 0 carries it,
     * isVideo() is true and the list limit drops to two tiles: the video and its cover.
     */
    private static final String FLAG_VIDEO = "[video]";


    private static final int MAX_IMAGE_SIZE = 9; // 最多能选的图片数
    /**
     * Distinct request codes let onActivityResult tell image, video and scope results apart.
     */
    private static final int REQUEST_SELECT_IMAGE = 1001;
    private static final int REQUEST_SELECT_VIDEO = 1002;
    private static final int REQUEST_SELECT_SEND_SCOPE = 1003;

    private ViewGroup main_layout;

    private ImageView fanweiIcon;
    private TextView fanweiText;
    private View fanweiView;
    /**
     * Holds 0 to 4. notifySendScopeChanged mirrors it into the tag on fanweiText, and that tag is
     * what nextNet sends as publicScope.
     */
    private int sendScope; // 发送范围
    /**
     * Passed to SendScopeActivity and replaced by its result; only its size is shown, and only for
     * scope 4.
     */
    private List<SendScopeUser> banList; // 屏蔽用户列表

    private EditText titleInput;
    private EditText contentInput;

    private RecyclerView mRecyclerView;
    private ImgAdapter adapter;

    private ProgressDialog progressDialog;

    private EasyPopup selectType; // 选择  图片 或  视频 的弹窗
    private EasyPopup savePopup;  // 是否保存草稿

    /**
     * Object names of files that finished uploading during the current save. Both lists are
     * cleared at the start of each save, appended in upload success callbacks before control
     * returns to the UI thread, and read by nextNet.
     */
    private ArrayList<String> uploadedPic = new ArrayList<>(MAX_IMAGE_SIZE);
    private ArrayList<String> uploadedVideo = new ArrayList<>(1);

    private int type; // 0 育儿专题  1 生活专题  2 广告专题

    /**
     * Non-null only when editing. It adds "id" to the save request, prefills the form, and is
     * required by showDelete for removing remote files.
     */
    private PostsItem item;
    /**
     * The adapter displays this cover instead of a remote video URL when drawing the video tile.
     */
    private String videoByUrlShowImage; // 编辑已有的视频帖子时显示的封面图

    /**
     * Sent as videoSizeSplit. It comes either from the edited post's trial duration or from the
     * picked video.
     */
    private int duration; // 视频的长度


    /**
     * Opens the editor for a new post in the given topic (0, 1 or 2). The topic sets the screen
     * title and the postType sent.
     */
    public static void startActivity(Context context, int type) {
        Intent intent = new Intent(context, AddPostsActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Opens the editor for an existing post. init() derives the topic from the post's postType, so
     * no "type" extra is needed.
     */
    public static void startActivity(Context context, PostsItem item) {
        Intent intent = new Intent(context, AddPostsActivity.class);
        intent.putExtra("data", item);
        context.startActivity(intent);
    }

    /**
     * Reads the extras before the layout is inflated. A missing "type" gives 0, and a missing
     * "data" leaves item null, which means a new post.
     */
    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#EEEEEE")));

        type = getIntent().getIntExtra("type", 0);
        item = (PostsItem) getIntent().getSerializableExtra("data");
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_add_posts;
    }

    @Override
    protected void init() {
        super.init();

        ImmersionBar.with(this).statusBarDarkFont(true, Config.IMMERSIONBAR).fitsSystemWindows(false).transparentStatusBar().keyboardEnable(false, 35).init();

        main_layout = findViewById(R.id.main_layout);

        findViewById(R.id.backIv).setOnClickListener(v -> onBackPressed());

        TextView titleTv = findViewById(R.id.titleTv);

        TextView actionText = findViewById(R.id.actionText);
        actionText.setTextColor(getResources().getColor(R.color.colorAccent));
        actionText.setText("发送");
        findViewById(R.id.actionIcon).setVisibility(View.GONE);
        findViewById(R.id.actionView).setVisibility(View.VISIBLE);
        // Debounced with S.isFastClick so a double tap does not start two upload chains;
        // save(true) marks the post as sent rather than a draft.
        findViewById(R.id.actionView).setOnClickListener(v -> {
            if (S.isFastClick())
                return;
            save(true);
        });

        this.fanweiIcon = findViewById(R.id.fanweiIv);
        this.fanweiText = findViewById(R.id.fanweiTv);
        this.fanweiView = findViewById(R.id.fanweiView);
        // Passes the current scope and ban list so the picker can show them. The chosen values
        // come back through onActivityResult under REQUEST_SELECT_SEND_SCOPE.
        this.fanweiView.setOnClickListener(v -> SendScopeActivity.startActivityForResult(this, this.sendScope, this.banList, REQUEST_SELECT_SEND_SCOPE));

        mRecyclerView = findViewById(R.id.recyclerView);

        adapter = new ImgAdapter();

        mRecyclerView.setAdapter(adapter);
        // Three tiles per row. The decoration below adds 3dp on every side, so adjacent tiles end
        // up 6dp apart.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int size = S.dp2px(AddPostsActivity.this, 3);
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = size;
                outRect.left = size;
                outRect.right = size;
                outRect.bottom = size;
            }
        });

        titleInput = findViewById(R.id.titleInput);
        contentInput = findViewById(R.id.contentInput);

        // The list must start with the add marker before any prefill. addImage only inserts when
        // it finds the marker, so without it every addImage call would do nothing.
        List<String> list = new ArrayList<>();
        list.add(FLAG_ADD_IMAGE);
        adapter.setNewData(list);

        if (item != null) {
            // A null postType is treated as "PARENTING". Any string other than "LIFE" or
            // "ADVERTISEMENT" also maps to topic 0.
            String postType = item.getPostType();
            if (postType == null)
                postType = "PARENTING";
            switch (postType) {
                case "LIFE":
                    this.type = 1;
                    break;
                case "ADVERTISEMENT":
                    this.type = 2;
                    break;
                default:
                    this.type = 0;
            }

            // 是否有视频
            if (S.isNotEmpty(item.getVideoAccessUrl())) {
                if (S.isNotEmpty(item.getTrialduration())) {
                    try {
                        // Takes the first trial duration as a double and truncates it, e.g. "12.7"
                        // gives 12. A string that does not parse leaves duration at its previous
                        // value.
                        this.duration = (int) Double.parseDouble(item.getTrialduration().get(0));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                this.videoByUrlShowImage = null;
                // 把显示封面加进去
                if (S.isNotEmpty(item.getImageAccessUrl())) {
                    this.videoByUrlShowImage = item.getImageAccessUrl().get(0);
                }
                // The video must be added before the cover. Starting from [add], the video goes in
                // while isVideo() is still false, giving [video, add]. The cover then sees
                // isVideo() true with limit index 1, so it replaces the marker, giving [video,
                // cover].
                addImage(FLAG_VIDEO + item.getVideoAccessUrl().get(0));
                if (S.isNotEmpty(this.videoByUrlShowImage))
                    addImage(this.videoByUrlShowImage);
            } else {
                // Each URL goes through addImage. Once nine are present the marker is gone, and
                // any further URLs are dropped.
                if (S.isNotEmpty(item.getImageAccessUrl())) {
                    for (String imageUrl : item.getImageAccessUrl())
                        addImage(imageUrl);
                }
            }

            titleInput.setText(item.getTitle());
            contentInput.setText(item.getContent());

            // Scopes 1 to 4 are copied as they are; any other value falls back to 0, which means
            // public.
            switch (item.getPublicScope()) {
                case 1:
                    this.sendScope = 1;
                    break;
                case 2:
                    this.sendScope = 2;
                    break;
                case 3:
                    this.sendScope = 3;
                    break;
                case 4:
                    this.sendScope = 4;
                    break;
                default:
                    this.sendScope = 0;
            }
        } else {
            sendScope = 0;
        }
        // Runs for both new and edited posts so the scope icon, label and tag are set before the
        // first save.
        notifySendScopeChanged();

        // Uses the final type, which for an edited post was overwritten from its postType above.
        if (type == 0) {
            titleTv.setText("育儿专题投稿");
        } else if (type == 1) {
            titleTv.setText("生活专题投稿");
        } else if (type == 2) {
            titleTv.setText("广告专题投稿");
        } else {
            titleTv.setText("投稿");
        }
    }

    /**
     * Sets the icon, label and string tag for the current scope. The tag is what nextNet submits,
     * so it must always match sendScope. A value outside 0 to 4 leaves the views as they were. For
     * scope 4 a ban list of 3 shows "3人不可见"; a null list shows "0人不可见".
     */
    private void notifySendScopeChanged() {
        switch (sendScope) {
            case 1: // 仅本校
                fanweiIcon.setImageResource(R.mipmap.ic_ben_xiao);
                fanweiText.setText("本校可见");
                fanweiText.setTag("1");
                break;
            case 2: // 粉丝
                fanweiIcon.setImageResource(R.mipmap.ic_fen_si);
                fanweiText.setText("粉丝");
                fanweiText.setTag("2");
                break;
            case 3: // 仅自己
                fanweiIcon.setImageResource(R.mipmap.ic_zi_ji);
                fanweiText.setText("仅自己可见");
                fanweiText.setTag("3");
                break;
            case 4: // 排除
                fanweiIcon.setImageResource(R.mipmap.ic_pai_chu);
                fanweiText.setText((this.banList == null ? "0" : this.banList.size()) + "人不可见");
                fanweiText.setTag("4");
                break;
            case 0: // 公开
                fanweiIcon.setImageResource(R.mipmap.ic_gong_kai);
                fanweiText.setText("公开");
                fanweiText.setTag("0");
                break;
        }
    }

    // 发送或保存草稿
    private void save(boolean isSend) {
        // Title and content are trimmed and must both be non-empty, or a toast is shown and
        // nothing is uploaded. Entries that already start with "http" are left out of the upload
        // lists.
        String titleText = titleInput.getText().toString().trim();
        String contentText = contentInput.getText().toString().trim();

        if (TextUtils.isEmpty(titleText)) {
            showToast("请输入标题");
            return;
        }
        if (TextUtils.isEmpty(contentText)) {
            showToast("请输入内容");
            return;
        }

        showProgressDialog("正在保存", false);

        // In video mode, entry 0 is the video and entry 1 is expected to be the cover, or the add
        // marker if no cover has been chosen.
        if (isVideo()) {
            String dataStr = adapter.getData().get(0);
            String videoPath = dataStr.substring(FLAG_VIDEO.length());

            List<String> videoList = new ArrayList<>(1);
            // A video that is already remote is not uploaded again, so videoList may be empty and
            // the chain goes straight to the pictures.
            if (!videoPath.startsWith("http")) {
                videoList.add(videoPath);
            }

            String imageStr = adapter.getData().get(1);
            // A video post must have a cover. The progress dialog shown above has to be hidden
            // again before returning.
            if (FLAG_ADD_IMAGE.equals(imageStr)) {
                showToast("请上传一张图片作为视频封面");
                hideProgressDialog();
                return;
            }

            List<String> picList = new ArrayList<>(1);
            if (!imageStr.startsWith("http")) {
                picList.add(imageStr);
            }

            // Clearing here keeps names from an earlier failed or repeated attempt out of this
            // request.
            uploadedVideo.clear();
            uploadedPic.clear();

            // Starts the chain at index 0. uploadVideo calls uploadPic when it finishes, and
            // uploadPic calls nextNet.
            uploadVideo(0, videoList,picList, isSend);
        } else {
            List<String> picList = new ArrayList<>(MAX_IMAGE_SIZE);
            int dsize = Math.min(adapter.getData().size(), MAX_IMAGE_SIZE);
            for (int i = 0; i < dsize; i++) {
                String path = adapter.getData().get(i);
                if (!FLAG_ADD_IMAGE.equals(path) && !path.startsWith("http")) {
                    picList.add(path);
                }
            }

            uploadedVideo.clear();
            uploadedPic.clear();

            uploadPic(0, picList, isSend);
        }
    }

    /**
     * Recursive by index. When index is past the end it moves to the picture chain. A missing or
     * non-file path is skipped. Otherwise one upload runs on a new thread. On success the name is
     * recorded and index+1 starts on the UI thread. On failure the chain stops with a toast, and
     * nothing is posted to the server.
     */
    private void uploadVideo(int index, List<String> videoList, List<String> picList, boolean isSend) {
        if (index < 0 || index >= videoList.size()) {
            uploadPic(0, picList, isSend);
            return;
        }

        // Shows progress as a 1-based count, e.g. "(1/1)" for the single video.
        showProgressDialog(String.format("正在上传视频(%s/%s)", index + 1, videoList.size()), false);

        String path = videoList.get(index);

        File file = new File(path);
        if (TextUtils.isEmpty(path) || !file.isFile()) {
            uploadVideo(index + 1, videoList, picList, isSend);
            return;
        }

        new Thread() {
            private String fileName;
            @Override
            public void run() {
                fileName = "circlePost_" + SPUtils.get(AddPostsActivity.this.activity, "userId", "") + "_" + System.currentTimeMillis() + "_" + file.getName();
                OssService oss = new OssService(MyApplication.sContext);
                oss.initOSSClient();
                oss.beginUpload(MyApplication.sContext, "perpetual-file/" + fileName, file.getAbsolutePath(), true);
                oss.setProgressCallback(new OssService.ProgressCallback() {
                    @Override
                    public void onProgressCallback(double progress) {}

                    @Override
                    public void onSuccess(PutObjectResult putObjectResult) {
                        // Recorded before switching threads, so the name is in the list by the
                        // time the next step or nextNet reads it.
                        uploadedVideo.add(fileName);
                        AddPostsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                uploadVideo(index + 1, videoList, picList, isSend);
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        AddPostsActivity.this.runOnUiThread(() -> {
                            hideProgressDialog();
                            showToast("上传失败，请稍后重试");
                        });
                    }
                });
            }
        }.start();
    }

    /**
     * Same chain as uploadVideo but for pictures. Past the end it calls nextNet, and missing files
     * are skipped. Any failure stops the chain before anything is saved.
     */
    private void uploadPic(int index, List<String> picList, boolean isSend) {
        if (index < 0 || index >= picList.size()) {
            nextNet(isSend);
            return;
        }

        showProgressDialog(String.format("正在上传图片(%s/%s)", index + 1, picList.size()), false);

        String path = picList.get(index);

        File file = new File(path);
        if (TextUtils.isEmpty(path) || !file.isFile()) {
            uploadPic(index + 1, picList, isSend);
            return;
        }

        new Thread() {
            private String fileName;
            @Override
            public void run() {
                File fileTemp;
                try {
                    // Non-GIF images are replaced by the file from S.saveImageFileForUpload. A GIF
                    // is uploaded unchanged. Any exception during type detection or conversion
                    // falls back to the original file.
                    String fileType = S.getImageType(file);
                    L.w("getFileType:" + fileType);
                    if (!fileType.equals("gif")) {
                        // 压缩
                        fileTemp = S.saveImageFileForUpload(file);
                    } else {
                        fileTemp = file;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    fileTemp = file;
                }
                final File newFile = fileTemp;
                // Built from the possibly converted file's name, so the recorded name can differ
                // from the picked file's name.
                fileName = "circlePost_" + SPUtils.get(AddPostsActivity.this.activity, "userId", "") + "_" + System.currentTimeMillis() + "_" + newFile.getName();
                OssService oss = new OssService(MyApplication.sContext);
                oss.initOSSClient();
                oss.beginUpload(MyApplication.sContext, "perpetual-file/" + fileName, newFile.getAbsolutePath(), true);
                oss.setProgressCallback(new OssService.ProgressCallback() {
                    @Override
                    public void onProgressCallback(double progress) {}

                    @Override
                    public void onSuccess(PutObjectResult putObjectResult) {
                        // Names are appended in upload order because each upload starts only after
                        // the previous one succeeded.
                        uploadedPic.add(fileName);
                        AddPostsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                uploadPic(index + 1, picList, isSend);
                            }

                        });
                    }

                    @Override
                    public void onFailure() {
                        AddPostsActivity.this.runOnUiThread(() -> {
                            hideProgressDialog();
                            showToast("上传失败，请稍后重试");
                        });
                    }
                });
            }
        }.start();
    }

    /**
     * Sends id only when editing, title and content, postType from type, a fixed rewardAmount of
     * "0", and publicScope from the label tag. Video names with duration and image names are added
     * only when something was uploaded in this save. status is "0" when sending and "1" for a
     * draft. On success it shows a toast and finishes; on failure it shows the server message and
     * stays open.
     */
    private void nextNet(boolean isSend) {
        showProgressDialog("正在保存" + (isSend ? "" : "草稿箱"), false);

        String url = Api.getApi("/circlePost/save");

        Map params = new HashMap<>();
        if (item != null) {
            params.put("id", item.getId());
        }
        params.put("title", titleInput.getText().toString().trim());
        params.put("content", contentInput.getText().toString().trim());

        if (type == 1) {
            params.put("postType", "LIFE");
        } else if (type == 2) {
            params.put("postType", "ADVERTISEMENT");
        } else {
            params.put("postType", "PARENTING");
        }

        params.put("rewardAmount", "0");

        // Reads the tag set by notifySendScopeChanged; a missing tag is sent as "0".
        params.put("publicScope", fanweiText.getTag() == null ? "0" : (String) fanweiText.getTag());

        // Video names are joined with commas, e.g. "n1". videoSizeSplit carries the whole-number
        // duration.
        if (S.isNotEmpty(uploadedVideo)) {
            params.put("videoSplit", S.getArrayStringFormat(uploadedVideo, ","));
            params.put("videoSizeSplit", "" + duration);
        }
        if (S.isNotEmpty(uploadedPic))
            params.put("imageSplit", getImageData());

        //0已保存 1草稿保存
        params.put("status", isSend ? "0" : "1");

        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onError(String errorMsg) {
                hideProgressDialog();
                showToast(errorMsg);
            }

            @Override
            public void onResponse(HttpRes res) {
                hideProgressDialog();
                // Only success closes the screen. An error or unsuccessful response leaves the
                // form and the attachment list intact for another try.
                if (res.isSuccess()) {
                    if (isSend)
                        showToast("发送成功，等待审核");
                    else
                        showToast("保存草稿成功");
                    AddPostsActivity.this.finish();
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    // 以逗号拼接已上传的图片名
    private String getImageData() {
        // For example, ["a.jpg", "b.jpg", "c.jpg"] gives "a.jpg,b.jpg,c.jpg". An empty list gives
        // an empty string.
        StringBuilder builder = new StringBuilder();
        if (S.isNotEmpty(uploadedPic)) {
            builder.append(uploadedPic.get(0));
            for (int i = 1; i < uploadedPic.size(); i++) {
                builder.append(",").append(uploadedPic.get(i));
            }
        }
        return builder.toString();
    }



    /**
     * The dialog is created once, on first use, and reused for every later message. The Material
     * light theme is used from API 21. show() is attempted only while the owner activity is not
     * finishing, because upload callbacks can arrive after the user has left. Exceptions from
     * show() are printed and ignored.
     */
    public void showProgressDialog(String message, boolean outsideCancel) {
        if (progressDialog == null) {
            if (Build.VERSION.SDK_INT >= 21) {
                progressDialog = new ProgressDialog(this, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
            } else {
                progressDialog = new ProgressDialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
            }
            if (progressDialog.getWindow() != null)
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.setOwnerActivity(this);
        progressDialog.setTitle("");
        progressDialog.setMessage(message);
        progressDialog.setCancelable(outsideCancel);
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
     * Safe to call before any dialog exists, which happens when validation fails or a callback
     * runs first.
     */
    public void hideProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Dismisses the dialog so it does not stay attached to a window that is being destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgressDialog();
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();

    }

    /**
     * Picked image paths each go through addImage, which drops any beyond the limit. For a picked
     * video only the first entry is used, its duration is stored, and an unreadable file is
     * rejected with a toast. A scope result replaces both sendScope (default 0) and banList, then
     * refreshes the label and tag.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_IMAGE && resultCode == RESULT_OK) { // 选中图片的刷新
            ArrayList<String> selectedList = data.getStringArrayListExtra("selectedPicList");
            if (S.isNotEmpty(selectedList)) {
                for (String path : selectedList)
                    addImage(path);
            }
        } else if (requestCode == REQUEST_SELECT_VIDEO && resultCode == RESULT_OK) { // 选中视频的刷新
            if (data != null) {
                ArrayList<SelectVideoActivity.VideoInfo> selectedList = (ArrayList<SelectVideoActivity.VideoInfo>) data.getSerializableExtra("selectedList");
                if (S.isNotEmpty(selectedList)) {
                    String videoPath = selectedList.get(0).videoPath;
                    duration = selectedList.get(0).duration;
                    File file = new File(videoPath);
                    if (!file.canRead()) {
                        showToast("不能添加无效的文件");
                        return;
                    }
                    addImage(FLAG_VIDEO + videoPath);
                }
            }
        } else if (requestCode == REQUEST_SELECT_SEND_SCOPE && resultCode == RESULT_OK) {
            if (data != null) {
                sendScope = data.getIntExtra("sendScope", 0);
                banList = (List<SendScopeUser>) data.getSerializableExtra("banList");
                notifySendScopeChanged();
            }
        }
    }

    // 增加图片
    private void addImage(String newPath) {
        // The limit index is 1 in video mode and 8 otherwise. If the add marker is missing, or the
        // list already has more than limit+1 entries, the path is dropped. Example: eight images
        // plus the marker (size 9) puts the marker at index 8, which equals the limit, so the
        // marker is replaced and the list ends with nine images and no add tile.
        int addIvIndex = adapter.getData().indexOf(FLAG_ADD_IMAGE);
        int deleteIndex;

        if (this.isVideo()) { // 视频 最多2个， 其中“视频或图片”1个，  图片 一个（视频封面）
            deleteIndex = 1;
        } else { // 图片最多9个
            deleteIndex = MAX_IMAGE_SIZE - 1;
        }
        // deleteIndex 超过这个数后删除 FLAG_ADD_IMAGE
        if (addIvIndex >= 0 &&
                adapter.getData().size() <= deleteIndex + 1) {

            // Removes the marker and appends the new entry at the same position, so only that one
            // tile needs rebinding.
            if (addIvIndex == deleteIndex) {
                adapter.getData().remove(addIvIndex);
                adapter.getData().add(newPath);

                adapter.notifyItemChanged(addIvIndex);
            } else if (addIvIndex == 0){
                adapter.addData(addIvIndex, newPath);
                // Later tiles are rebound so their stored position tags and the marker's label
                // ("视频或图片" only at position 0) match their new positions.
                adapter.notifyItemRangeChanged(addIvIndex + 1, adapter.getData().size() - (addIvIndex + 1));
            } else {
                adapter.addData(addIvIndex, newPath);
                adapter.notifyItemRangeChanged(addIvIndex + 1, adapter.getData().size() - (addIvIndex + 1));
            }
        }
    }

    // 选择图片和视频
    private void showSelectType() {
        // The popup is built once and reused. The image option allows MAX_IMAGE_SIZE - size + 1
        // picks; since this popup only opens when the list holds just the marker, that comes to 9.
        hideSoftKeyboard();
        if (selectType == null) {
            selectType = EasyPopup.create()
                    .setContentView(this, R.layout.layout_popup_select_image_or_video)
                    .setAnimationStyle(R.style.BottomPopAnim)
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setFocusAndOutsideEnable(true)
                    .setBackgroundDimEnable(true)
                    .setDimValue(0.5f)
                    .setDimColor(Color.BLACK)
                    .setDimView(main_layout)
                    .apply();

            selectType.getContentView().findViewById(R.id.image).setOnClickListener(v -> {
                selectType.dismiss();
                SelectImageActivity.startActivityForResult(this, true, MAX_IMAGE_SIZE - adapter.getData().size() + 1, REQUEST_SELECT_IMAGE);
            });
            selectType.getContentView().findViewById(R.id.video).setOnClickListener(v -> {
                selectType.dismiss();
                selectVideo();
            });
            selectType.getContentView().findViewById(R.id.cancel).setOnClickListener(v -> selectType.dismiss());
        }

        selectType.showAtLocation(main_layout, Gravity.BOTTOM, 0, 0);
    }

    // 保存草稿的弹窗
    private void showSavePopup() {
        // Offered on back press when input exists. "Save" calls save(false) to submit a draft,
        // "not save" closes the screen, and "cancel" only dismisses the popup.
        hideSoftKeyboard();
        if (savePopup == null) {
            savePopup = EasyPopup.create()
                    .setContentView(this, R.layout.layout_popup_posts_save)
                    .setAnimationStyle(R.style.BottomPopAnim)
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setFocusAndOutsideEnable(true)
                    .setBackgroundDimEnable(true)
                    .setDimValue(0.5f)
                    .setDimColor(Color.BLACK)
                    .setDimView(main_layout)
                    .apply();

            savePopup.getContentView().findViewById(R.id.save).setOnClickListener(v -> {
                savePopup.dismiss();
                save(false);
            });
            savePopup.getContentView().findViewById(R.id.notSave).setOnClickListener(v -> {
                savePopup.dismiss();
                AddPostsActivity.this.finish();
            });
            savePopup.getContentView().findViewById(R.id.cancel).setOnClickListener(v -> savePopup.dismiss());
        }

        savePopup.showAtLocation(main_layout, Gravity.BOTTOM, 0, 0);
    }

    // 选取视频
    private void selectVideo() {
        // Requests exactly one video, because the grid holds at most one.
        SelectVideoActivity.startActivityForResult(this, false, 1, REQUEST_SELECT_VIDEO);
    }

    /**
     * Mode depends only on whether the first entry carries the video prefix. An empty list counts
     * as image mode.
     */
    private boolean isVideo() {
        if (adapter.getData().size() == 0) return false;
        else {
            return adapter.getData().get(0).startsWith(FLAG_VIDEO);
        }
    }

    /**
     * Renders each string as a tile and handles its clicks. The add tile stores its position;
     * content tiles also store their entry string in tag_002. onClick reads both tags to decide
     * what to do.
     */
    private class ImgAdapter extends BaseQuickAdapter<String, BaseViewHolder> implements View.OnClickListener {
        public ImgAdapter() {
            super(R.layout.item_posts_image_add);
        }

        @Override
        protected void convert(BaseViewHolder helper, String url) {
            ImageView imageView = helper.getView(R.id.imageView);
            ImageView remove = helper.getView(R.id.remove);
            CardView cardView = helper.getView(R.id.cardView);

            if (FLAG_ADD_IMAGE.equals(url)) {
                imageView.setImageDrawable(null);
                imageView.setClickable(false);
                remove.setVisibility(View.INVISIBLE);

                // In video mode the add tile asks for the cover. In image mode it reads "视频或图片"
                // when it is the only tile, otherwise "图片".
                if (isVideo()) {
                    helper.setText(R.id.textView, "视频封面");
                } else {
                    if (helper.getAdapterPosition() == 0) {
                        helper.setText(R.id.textView, "视频或图片");
                    } else {
                        helper.setText(R.id.textView, "图片");
                    }
                }

                // Only the position is tagged on the card, so onClick reads a null url for the add
                // tile and never uses it in that case.
                cardView.setTag(R.id.tag_001, helper.getAdapterPosition());
                cardView.setOnClickListener(this);
            } else {
                remove.setVisibility(View.VISIBLE);
                remove.setTag(R.id.tag_001, helper.getAdapterPosition());
                remove.setTag(R.id.tag_002, url);
                remove.setOnClickListener(this);

                // A remote video is drawn from videoByUrlShowImage. A local video path, with its
                // prefix removed, is passed to Glide as it is.
                String showUrl = url;
                if (showUrl.startsWith(FLAG_VIDEO)) {
                    showUrl = showUrl.substring(FLAG_VIDEO.length());
                    if (showUrl.startsWith("http")) {
                        showUrl = videoByUrlShowImage;
                    }
                }
                Glide.with(AddPostsActivity.this)
                        .load(showUrl)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imageView);

                imageView.setTag(R.id.tag_001, helper.getAdapterPosition());
                imageView.setTag(R.id.tag_002, url);
                imageView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // Positions come from tags set in convert, which is why insertions and removals rebind
            // the later tiles.
            int index = (int) v.getTag(R.id.tag_001);
            String url = (String) v.getTag(R.id.tag_002);

            switch (v.getId()) {
                case R.id.cardView:
                    // In video mode the count is 2 - size + 1, so [video, add] allows exactly one
                    // cover. In image mode, e.g. four images plus the marker (size 5) allows 9 - 5
                    // + 1 = 5 more.
                    if (isVideo()) {
                        SelectImageActivity.startActivityForResult(AddPostsActivity.this, true, 2 - adapter.getData().size() + 1, REQUEST_SELECT_IMAGE);
                    } else {
                        if (adapter.getData().size() == 1) {
                            showSelectType();
                        } else {
                            SelectImageActivity.startActivityForResult(AddPostsActivity.this, true, MAX_IMAGE_SIZE - adapter.getData().size() + 1, REQUEST_SELECT_IMAGE);
                        }
                    }
                    break;
                case R.id.imageView:
                    {
                        Rect rect = new Rect();
                        v.getGlobalVisibleRect(rect);
                        if (url.startsWith(FLAG_VIDEO)) {
                            url = url.substring(FLAG_VIDEO.length());
                            String videoUrl = url;
                            if (!videoUrl.startsWith("http")) {
                                Uri uri = Uri.fromFile(new File(videoUrl));
                                videoUrl = uri.toString();
                            }
                            L.w(videoUrl);

                            MyGPreviewVideoActivity.startVideo(AddPostsActivity.this, rect, url, videoUrl, "", 0);
                        } else {
                            // Previews just the tapped image, as a one-item list starting at index
                            // 0.
                            List<String> urls = Collections.singletonList(url);

                            MyGPreviewActivity.start(AddPostsActivity.this, rect, urls, 0);
                        }
                    }
                    break;
                case R.id.remove:
                    // Remote entries, whether a video URL or an image URL, go through a confirmed
                    // server delete first. Local entries are removed from the list straight away.
                    if (url.startsWith(FLAG_VIDEO)) {
                        String dd = url.substring(FLAG_VIDEO.length());

                        if (dd.startsWith("http")) {
                            showDelete(dd, index, true);
                        } else {
                            localRemove(index);
                        }
                    } else if (url.startsWith("http")) {
                        showDelete(url, index, false);
                    } else {
                        localRemove(index);
                    }
                    break;
            }
        }

        /**
         * Does nothing for a new post. The server file name is found at the same index in the
         * post's name list as the URL in its access-URL list. For example, URLs [u0, u1] with
         * names [n0, n1] and dd = u1 give n1. If the URL is not found, or there is no name at that
         * index, it returns without any dialog. Button 1 of the dialog confirms.
         */
        private void showDelete(String dd, int index, boolean isVideo) {
            if (item == null) return;

            String deleteName = null;
            if (isVideo) {
                if (item.getVideoAccessUrl() == null)
                    return;
                int posA = item.getVideoAccessUrl().indexOf(dd);
                int vNameSize = item.getVideoName() != null ? item.getVideoName().size() :0;
                if (posA >= 0 && posA < vNameSize) {
                    deleteName = item.getVideoName().get(posA);
                }
            } else {
                if (item.getImageAccessUrl() == null)
                    return;
                int posA = item.getImageAccessUrl().indexOf(dd);
                int vNameSize = item.getImageName() != null ? item.getImageName().size() :0;
                if (posA >= 0 && posA < vNameSize) {
                    deleteName = item.getImageName().get(posA);
                }
            }
            if (deleteName == null) return;

            BasicDialog dialog = new BasicDialog(AddPostsActivity.this);
            dialog.setCancelable(true);
            dialog.setEanbleBackKey(true);
            dialog.setMsg("确定要删除吗");
            dialog.setCancelText("取消");
            dialog.setOkText("确定");
            final String fileName = deleteName;
            dialog.setOnDialogBtnListener(new BasicDialog.OnDialogBtnListener() {
                @Override
                public void onClick(int which, BasicDialog basicDialog) {
                    if (which == 1) {
                        doDeleteNet(index, fileName);
                    }
                }
            });
            dialog.show();
        }

        /**
         * Sends the post id, the file name and a fixed circleModularType of "POST_IMAGER" for both
         * images and videos. The tile is removed locally only after the server reports success.
         */
        private void doDeleteNet(int index, String name) {
            AddPostsActivity.this.showLoading();

            String url = Api.getApi("/circleFile/deleteImage");

            Map<String, String> params = new HashMap<>();
            params.put("sourceId", item.getId() + "");
            params.put("filename", name);
            params.put("circleModularType", "POST_IMAGER");

            NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(AddPostsActivity.this, url, params) {
                @Override
                public void onError(String errorMsg) {
                    AddPostsActivity.this.closeLoading();
                    AddPostsActivity.this.showToast(errorMsg);
                }

                @Override
                public void onResponse(HttpRes res) {
                    AddPostsActivity.this.closeLoading();

                    if (res.isSuccess()) {
                        localRemove(index);
                    } else {
                        AddPostsActivity.this.showToast(res.getMessage());
                    }
                }
            });
        }

        /**
         * Index 8 is only reachable when nine images fill the grid with no marker, so that slot is
         * turned back into the add tile in place. Otherwise the entry is removed and the marker is
         * appended if it is missing. For example, removing the video from [video, cover] gives
         * [cover, add], which returns the list to image mode.
         */
        private void localRemove(int index) {
            if (index == MAX_IMAGE_SIZE - 1) {
                this.getData().remove(index);
                this.getData().add(FLAG_ADD_IMAGE);
                this.notifyItemChanged(index);
            } else {
                remove(index);
                int addIvIndex = this.getData().indexOf(FLAG_ADD_IMAGE);
                if (addIvIndex == -1) {
                    addData(FLAG_ADD_IMAGE);
                }
            }
        }

    }

    /**
     * Any title, content or attachment triggers the save-draft popup instead of leaving directly.
     */
    @Override
    public void onBackPressed() {
        if (hasInput()) {
            showSavePopup();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Attachments count as input as soon as the first entry is anything other than the add marker.
     */
    private boolean hasInput() {
        // 判断 是否 有输入内容
        if (titleInput.getText().toString().trim().length() > 0)
            return true;
        if (contentInput.getText().toString().trim().length() > 0)
            return true;
        if (adapter.getData().size() > 0) {
            List<String> datas = adapter.getData();
            if (!FLAG_ADD_IMAGE.equals(datas.get(0))) {
                return true;
            }
        }
        return false;
    }
}
