/*
 * Drives a form for creating or editing a course entry with a title, content, subject, grade,
 * visibility scope and media, which is either up to nine images or one video plus one cover image.
 * The media list lives in ImgAdapter as strings: local paths, http urls, a video entry marked with
 * FLAG_VIDEO, and a trailing FLAG_ADD_IMAGE button entry. Saving runs as a chain: save validates
 * the form, uploadVideo uploads local video files to OSS one by one, uploadPic then uploads local
 * images, and nextNet posts the form with the uploaded object names. Each upload step runs on its
 * own thread and schedules the next step back on the UI thread, so the steps never overlap.
 * Server-side media of an edited entry is deleted through a confirm dialog before it leaves the
 * list.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.GongKaiKeItem;
import cn.selvelio.education.bean.NameId;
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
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

/**
 * Works in two modes: a new entry when no "data" extra is given, or editing when item holds the
 * passed GongKaiKeItem, whose id is then sent back on save.
 */
public class AddGongKaiKeActivity extends BaseActivity {

    private ViewGroup main_layout;
    /**
     * Backing list order matters: index 0 decides video mode, and the add button entry is kept
     * after the real entries.
     */
    private ImgAdapter adapter;
    private static final String FLAG_ADD_IMAGE = "[addImage]";
    // Adapter entries starting with this mark hold a video path or url
    private static final String FLAG_VIDEO = "[video]";
    /**
     * Cover url of a remote video, taken from the first image url of the edited entry; convert
     * shows it in place of an http video, since that entry holds no image of its own.
     */
    private String videoByUrlShowImage;
    /**
     * Cap on list slots in image mode, the add button included while it is present.
     */
    private static final int MAX_IMAGE_SIZE = 9;

    private EasyPopup savePopup;
    private EasyPopup selectType;
    /**
     * Filled with OSS object names as image uploads succeed and cleared at the start of each save,
     * so a retry does not resend old names.
     */
    private ArrayList<String> uploadedPic = new ArrayList<>(MAX_IMAGE_SIZE);
    /**
     * Object names of uploaded videos for the current save; at most one video can be in the list,
     * so one slot is enough.
     */
    private ArrayList<String> uploadedVideo = new ArrayList<>(1);
    private ProgressDialog progressDialog;

    private static final int REQUEST_SELECT_IMAGE = 1001;
    private static final int REQUEST_SELECT_VIDEO = 1002;
    /**
     * Video length sent as videoSize; stays 0 when no duration could be read.
     */
    private int duration;

    private EasyPopup popupMore;
    private View fanweiView;
    private TextView fanweiText;
    /**
     * Visibility code sent as publicScope: 0 for the whole platform, 1 for the school, 2 for the
     * author only, matching the labels in notifySendScopeChanged.
     */
    private int sendScope;

    /**
     * Entry being edited, or null for a new one; doDeleteNet and showDelete need it, because only
     * media of a saved entry exists on the server.
     */
    private GongKaiKeItem item;
    private EditText titleInput;
    private EditText contentInput;
    /**
     * Chosen subject; null until picked or filled from the edited entry, and save refuses to run
     * while it is null.
     */
    private NameId keMu;
    /**
     * Chosen grade as a JSON object with baseCode and baseName keys, as returned by the grade
     * endpoint.
     */
    private JSONObject nj;
    /**
     * Picker lists loaded on the first tap and kept for the life of the screen, so later taps open
     * the popup without a request.
     */
    private List<NameId> keMuList;
    private List<JSONObject> njList;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, AddGongKaiKeActivity.class));
    }

    /**
     * Passes the entry as a serializable extra under "data", which onCreateBeforeSetContentView
     * reads back.
     */
    public static void startActivity(Context context, GongKaiKeItem item) {
        Intent intent = new Intent(context, AddGongKaiKeActivity.class);
        intent.putExtra("data", item);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(@Nullable Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#eeeeee")));
        // Reads the extra before init runs, because init fills the form from item.
        item = (GongKaiKeItem) getIntent().getSerializableExtra("data");
    }

    @Override
    protected void init() {
        super.init();

        // Lays the content under a transparent status bar with dark status icons.
        ImmersionBar.with(this).statusBarDarkFont(true, Config.IMMERSIONBAR)
                .fitsSystemWindows(false).transparentStatusBar().keyboardEnable(false, 35).init();

        main_layout = findViewById(R.id.main_layout);
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.backText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView titleTv = findViewById(R.id.titleTv);
        View actionView = findViewById(R.id.actionView);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when S.isFastClick() is true, so a quick second tap cannot start a
                // second save and a second upload chain.
                if (S.isFastClick()) {
                    return;
                }
                // The top action always submits for review (commit true); only the back-press
                // popup saves a draft.
                save(true);
            }
        });

        fanweiText = findViewById(R.id.fanweiTv);
        fanweiView = findViewById(R.id.fanweiView);
        fanweiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFanWeiPopop();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        adapter = new ImgAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // Adds an 8dp gap to the left of each thumbnail except the first, so the row starts flush
        // with its parent.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int size = S.dp2px(AddGongKaiKeActivity.this, 8);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.left = (parent.getChildAdapterPosition(view) == 0 ? 0 : size);
            }
        });
        titleInput = findViewById(R.id.titleInput);
        contentInput = findViewById(R.id.contentInput);

        // The list starts with just the add button; entries are inserted before it through
        // addImage so the caps and the button position stay consistent.
        List<String> dataList = new ArrayList<>();
        dataList.add(FLAG_ADD_IMAGE);
        adapter.setNewData(dataList);

        // In edit mode, video media takes priority: if the entry has a video, only that video and
        // its cover are shown and any other image urls are ignored.
        if (item != null) {
            if (S.isNotEmpty(item.getVideoUrlList())) {
                if (S.isNotEmpty(item.getVideoSizeList())) {
                    try {
                        String s = item.getVideoSizeList().get(0) + "";
                        // The size list holds a number that may have a fraction; for example
                        // "12.7" parses to 12.7 and is cut to 12. A bad value is logged and
                        // duration keeps its previous value.
                        duration = (int) Double.parseDouble(s);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                videoByUrlShowImage = null;
                if (S.isNotEmpty(item.getImageUrlList())) {
                    videoByUrlShowImage = item.getImageUrlList().get(0);
                }

                // The video is added first so that isVideo is true when the cover is added, which
                // limits the list to two slots.
                String url = item.getVideoUrlList().get(0);
                addImage(FLAG_VIDEO + url);
                if (S.isNotEmpty(videoByUrlShowImage)) {
                    addImage(videoByUrlShowImage);
                }
            } else if (S.isNotEmpty(item.getImageUrlList())) {
                for (String url : item.getImageUrlList()) {
                    addImage(url);
                }
            }

            titleInput.setText(item.getTitle());
            contentInput.setText(item.getContent());

            sendScope = item.getPublicScope();

            // Rebuilds the subject and grade selections from the entry's ids and names, so saving
            // unchanged works without opening the pickers.
            keMu = new NameId();
            keMu.setId(item.getSubjectTypeId());
            keMu.setName(item.getSubjectTypeName());
            S.setText(AddGongKaiKeActivity.this, R.id.keMuTv, keMu.getName(), keMu.getId());

            nj = new JSONObject();
            nj.put("baseCode", item.getGradeId());
            nj.put("baseName", item.getGradeName());
            S.setText(AddGongKaiKeActivity.this, R.id.njTv, item.getGradeName());
        } else {
            // A new entry starts visible to the whole platform.
            sendScope = 0;
        }

        // Called in both branches so the scope label matches sendScope before the user touches it.
        notifySendScopeChanged();
        titleTv.setText("\u4e0a\u4f20\u8bfe\u7a0b");

        // The first tap loads the subject list and then opens the picker; later taps use the
        // cached list.
        findViewById(R.id.keMuView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (S.isNotEmpty(keMuList)) {
                    showKeMu();
                } else {
                    getAllKeMu(true);
                }
            }
        });
        findViewById(R.id.njView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (S.isNotEmpty(njList)) {
                    showGrade();
                } else {
                    getAllGrade(true);
                }
            }
        });
    }

    /**
     * Fetches the grade options with an empty parameter map; with showDialog true it shows a
     * loading indicator and opens the picker when the list arrives, otherwise it only caches the
     * list.
     */
    private void getAllGrade(boolean showDialog) {
        if (showDialog) {
            showLoading();
        }

        String url = Api.getApi("/openClassList/gradeBox");
        Map<String, Object> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    // Replaces the cached list even when the result is empty, so a later tap asks
                    // the server again.
                    njList = JSON.parseArray(res.getData(), JSONObject.class);
                    // The empty-list toast is shown only for a tap-driven load, not for a silent
                    // one.
                    if (showDialog) {
                        if (S.isNotEmpty(njList)) {
                            showGrade();
                        } else {
                            showToast("\u6682\u65e0\u53ef\u9009\u5e74\u7ea7");
                        }
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Builds a new bottom popup on each call, unlike the cached popups below, listing njList by
     * baseName.
     */
    private void showGrade() {
        EasyPopup popup = EasyPopup.create().setContentView(activity, R.layout.layout_popup_list)
                .setAnimationStyle(R.style.BottomPopAnim)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK)
                .setDimView((ViewGroup) activity.getWindow().getDecorView())
                .apply();

        RecyclerView view = popup.findViewById(R.id.recyclerView);
        // Each row stores its JSON object in the view tag, so one shared click listener can read
        // back the chosen grade.
        BaseQuickAdapter<JSONObject, BaseViewHolder> adapter = new BaseQuickAdapter<JSONObject, BaseViewHolder>(R.layout.item_popup_list) {
            private View.OnClickListener itemClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    // Picking replaces nj entirely; its baseCode is what nextNet sends as gradeId.
                    nj = (JSONObject) v.getTag();
                    S.setText(AddGongKaiKeActivity.this, R.id.njTv, nj.getString("baseName"));
                }
            };

            @Override
            protected void convert(BaseViewHolder helper, JSONObject item) {
                helper.setText(R.id.textView, item.getString("baseName"));
                helper.getView(R.id.textView).setTag(item);
                helper.getView(R.id.textView).setOnClickListener(itemClick);
            }
        };
        // Binds the adapter to the popup's list before setting data, as BaseQuickAdapter expects.
        adapter.bindToRecyclerView(view);
        adapter.setNewData(njList);

        popup.getContentView().findViewById(R.id.cancel).setOnClickListener(v -> popup.dismiss());
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Same flow as getAllGrade, but for subjects, parsed into NameId objects.
     */
    private void getAllKeMu(boolean showDialog) {
        if (showDialog) {
            showLoading();
        }

        String url = Api.getApi("/openClassList/subjectTypeBox");
        Map<String, Object> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();
                if (res.isSuccess()) {
                    // Kept even when empty; the next tap then loads again because S.isNotEmpty
                    // fails.
                    keMuList = JSON.parseArray(res.getData(), NameId.class);
                    if (showDialog) {
                        if (S.isNotEmpty(keMuList)) {
                            showKeMu();
                        } else {
                            showToast("\u6682\u65e0\u79d1\u76ee");
                        }
                    }
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Subject picker built like showGrade; a tap stores the tagged NameId in keMu and shows its
     * name.
     */
    private void showKeMu() {
        EasyPopup popup = EasyPopup.create().setContentView(activity, R.layout.layout_popup_list)
                .setAnimationStyle(R.style.BottomPopAnim)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK)
                .setDimView((ViewGroup) activity.getWindow().getDecorView())
                .apply();

        RecyclerView view = popup.findViewById(R.id.recyclerView);
        BaseQuickAdapter<NameId, BaseViewHolder> adapter = new BaseQuickAdapter<NameId, BaseViewHolder>(R.layout.item_popup_list) {
            private View.OnClickListener itemClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    keMu = (NameId) v.getTag();
                    S.setText(AddGongKaiKeActivity.this, R.id.keMuTv, keMu.getName(), keMu.getId());
                }
            };

            @Override
            protected void convert(BaseViewHolder helper, NameId item) {
                helper.setText(R.id.textView, item.getName());
                helper.getView(R.id.textView).setTag(item);
                helper.getView(R.id.textView).setOnClickListener(itemClick);
            }
        };
        adapter.bindToRecyclerView(view);
        adapter.setNewData(keMuList);

        popup.getContentView().findViewById(R.id.cancel).setOnClickListener(v -> popup.dismiss());
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Scope chooser, built once on first use and reused, so its listeners keep writing the shared
     * sendScope field.
     */
    private void showFanWeiPopop() {
        if (popupMore == null) {
            popupMore = EasyPopup.create().setContentView(activity, R.layout.layout_popup_gong_kai_ke_list_more)
                    .setAnimationStyle(R.style.BottomPopAnim)
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setFocusAndOutsideEnable(true)
                    .setBackgroundDimEnable(true)
                    .setDimValue(0.5f)
                    .setDimColor(Color.BLACK)
                    .setDimView((ViewGroup) activity.getWindow().getDecorView())
                    .apply();

            // Each option sets sendScope and refreshes the label; schoolTv gives 1, allTv gives 0,
            // selfTv gives 2.
            popupMore.getContentView().findViewById(R.id.schoolTv).setOnClickListener(v -> {
                popupMore.dismiss();
                sendScope = 1;
                notifySendScopeChanged();
            });
            popupMore.getContentView().findViewById(R.id.allTv).setOnClickListener(v -> {
                popupMore.dismiss();
                sendScope = 0;
                notifySendScopeChanged();
            });
            popupMore.getContentView().findViewById(R.id.selfTv).setOnClickListener(v -> {
                popupMore.dismiss();
                sendScope = 2;
                notifySendScopeChanged();
            });
            // The layout's delete slot is reused here as a cancel button, with new text and a dark
            // gray color.
            TextView deleteTv = popupMore.findViewById(R.id.delete);
            deleteTv.setText("\u53d6\u6d88");
            deleteTv.setTextColor(0xFF333333);
            deleteTv.setOnClickListener(v -> popupMore.dismiss());
        }
        popupMore.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Maps sendScope to its label; any value other than 0, 1 or 2 leaves the current text
     * unchanged.
     */
    private void notifySendScopeChanged() {
        switch (sendScope) {
            case 0:
                fanweiText.setText("\u5168\u5e73\u53f0\u53ef\u89c1");
                break;
            case 1:
                fanweiText.setText("\u5168\u6821\u53ef\u89c1");
                break;
            case 2:
                fanweiText.setText("\u9690\u85cf\uff08\u4ec5\u81ea\u5df1\u53ef\u89c1\uff09");
                break;
        }
    }

    /**
     * Validates the form, then builds the list of local files to upload and starts the chain;
     * commit true submits for review, false saves a draft. Checks run in a fixed order and stop at
     * the first failure with a toast.
     */
    private void save(boolean commit) {
        if (keMu == null) {
            showToast("\u8bf7\u9009\u62e9\u79d1\u76ee");
            return;
        }
        if (nj == null) {
            showToast("\u8bf7\u9009\u62e9\u5e74\u7ea7");
            return;
        }
        if (TextUtils.isEmpty(titleInput.getText().toString().trim())) {
            showToast("\u8bf7\u8f93\u5165\u6807\u9898");
            return;
        }
        if (TextUtils.isEmpty(contentInput.getText().toString().trim())) {
            showToast("\u8bf7\u8f93\u5165\u5185\u5bb9");
            return;
        }

        // Shown before uploads start and not cancelable, so the user cannot leave mid-chain
        // through the dialog.
        showProgressDialog("\u6b63\u5728\u4fdd\u5b58", false);

        // Only local files are uploaded; http urls are already on the server
        if (isVideo()) {
            // In video mode the list always has two entries: the video at 0 and either the cover
            // or the add button at 1.
            String video = adapter.getData().get(0);
            String video_img = adapter.getData().get(1);
            // A video needs a cover; if slot 1 is still the add button, the save stops here and
            // the dialog is closed.
            if (FLAG_ADD_IMAGE.equals(adapter.getData().get(1))) {
                showToast("\u8bf7\u4e0a\u4f20\u4e00\u5f20\u56fe\u7247\u4f5c\u4e3a\u89c6\u9891\u5c01\u9762");
                hideProgressDialog();
                return;
            }
            // Strips the mark; for example "[video]/sdcard/a.mp4" gives "/sdcard/a.mp4", which is
            // queued for upload, while an http url is skipped as it is already stored.
            String url = video.substring(FLAG_VIDEO.length());
            List<String> videoList = new ArrayList<>(1);
            if (!url.startsWith("http")) {
                videoList.add(url);
            }
            String url2 = video_img;
            List<String> imgList = new ArrayList<>(1);
            if (!url2.startsWith("http")) {
                imgList.add(url2);
            }

            // Both result lists are cleared so names from an earlier failed attempt are not sent
            // twice.
            uploadedVideo.clear();
            uploadedPic.clear();
            uploadVideo(0, videoList, imgList, commit);
        } else {
            // Size 1 means only the add button is present, so there is no media at all.
            if (adapter.getData().size() == 1) {
                showToast("\u8bf7\u4e0a\u4f20\u56fe\u7247\u6216\u89c6\u9891\u5185\u5bb9");
                hideProgressDialog();
                return;
            }

            List<String> imgList = new ArrayList<>(MAX_IMAGE_SIZE);
            // Looks at most at the first nine slots; for example [a, b, ADD] scans three entries
            // and queues a and b if they are local paths.
            int imageSize = Math.min(adapter.getData().size(), MAX_IMAGE_SIZE);
            for (int i = 0; i < imageSize; i++) {
                String img = adapter.getData().get(i);
                // Skips the add button and remote urls, so only local files reach uploadPic.
                if (!FLAG_ADD_IMAGE.equals(img) && !img.startsWith("http")) {
                    imgList.add(img);
                }
            }

            uploadedVideo.clear();
            uploadedPic.clear();
            uploadPic(0, imgList, commit);
        }
    }

    /**
     * Uploads list1[index] and then recurses with index + 1 until the list is exhausted, then
     * hands list2 to uploadPic. Each step runs after the previous success, so the order and the
     * contents of uploadedVideo follow list1.
     */
    private void uploadVideo(int index, List<String> list1, List<String> list2, boolean commit) {
        if (index < 0 || index >= list1.size()) {
            // All videos done, continue with the cover image
            uploadPic(0, list2, commit);
            return;
        }

        // The dialog text shows the 1-based step and total, for example step 1 of 1 for a single
        // video.
        showProgressDialog(String.format("\u6b63\u5728\u4e0a\u4f20\u89c6\u9891(%s/%s)", index + 1, list1.size()), false);
        String path = list1.get(index);
        File file = new File(path);
        // An empty path or a path that is not a regular file is skipped without an error, and the
        // chain moves on to the next index.
        if (TextUtils.isEmpty(path) || !file.isFile()) {
            uploadVideo(index + 1, list1, list2, commit);
            return;
        }

        // Uploading runs on a new thread so the UI thread is not blocked; the chain continues
        // through runOnUiThread.
        Thread videoThread = new Thread() {
            private String fileName;

            @Override
            public void run() {
                // Object name is "openClass_", the stored userId, the current time in milliseconds
                // and the file name, joined by underscores; the timestamp keeps repeated uploads
                // of the same file distinct.
                fileName = "openClass_" + SPUtils.get(activity, "userId", "") + "_" + System.currentTimeMillis() + "_" + file.getName();
                OssService ossService = new OssService(MyApplication.sContext);
                ossService.initOSSClient();
                ossService.beginUpload(MyApplication.sContext, "perpetual-file/" + fileName, file.getAbsolutePath(), true);
                // On success the name is recorded and the next step is posted to the UI thread; on
                // failure the dialog closes, a toast is shown and the chain stops, so nextNet is
                // not called.
                ossService.setProgressCallback(new OssService.ProgressCallback() {
                    @Override
                    public void onSuccess(PutObjectResult result) {
                        uploadedVideo.add(fileName);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                uploadVideo(index + 1, list1, list2, commit);
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        runOnUiThread(() -> {
                            hideProgressDialog();
                            showToast("\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                        });
                    }

                    @Override
                    public void onProgressCallback(double v) {

                    }
                });
            }
        };
        videoThread.start();
    }

    /**
     * Same step-by-step chain as uploadVideo for image paths; when the list is exhausted it calls
     * nextNet to submit the form.
     */
    private void uploadPic(int index, List<String> list, boolean commit) {
        if (index < 0 || index >= list.size()) {
            // All images done, submit the form
            nextNet(commit);
            return;
        }
        showProgressDialog(String.format("\u6b63\u5728\u4e0a\u4f20\u56fe\u7247(%s/%s)", index + 1, list.size()), false);
        String path = list.get(index);
        File file = new File(path);
        // Missing files are skipped the same way as in uploadVideo.
        if (TextUtils.isEmpty(path) || !file.isFile()) {
            uploadPic(index + 1, list, commit);
            return;
        }

        Thread videoThread = new Thread() {
            private String fileName;
            private File newFile;

            @Override
            public void run() {
                try {
                    // Any file type but gif is replaced by the file returned from
                    // S.saveImageFileForUpload; gifs are uploaded as they are.
                    String filetype = S.getImageType(file);
                    L.w("getFileType:" + filetype);
                    if (!filetype.equals("gif")) {
                        newFile = S.saveImageFileForUpload(file);
                    } else {
                        newFile = file;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    newFile = file;
                }

                // Uses the name of the file actually uploaded, which may differ from the picked
                // file when it was replaced above.
                fileName = "openClass_" + SPUtils.get(activity, "userId", "") + "_" + System.currentTimeMillis() + "_" + newFile.getName();
                OssService ossService = new OssService(MyApplication.sContext);
                ossService.initOSSClient();
                ossService.beginUpload(MyApplication.sContext, "perpetual-file/" + fileName, newFile.getAbsolutePath(), true);
                ossService.setProgressCallback(new OssService.ProgressCallback() {
                    @Override
                    public void onSuccess(PutObjectResult result) {
                        // Records the object name before scheduling the next step, so by the time
                        // nextNet runs the list holds every successful upload in order.
                        uploadedPic.add(fileName);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                uploadPic(index + 1, list, commit);
                            }
                        });

                    }

                    @Override
                    public void onFailure() {
                        runOnUiThread(() -> {
                            hideProgressDialog();
                            showToast("\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                        });
                    }

                    @Override
                    public void onProgressCallback(double v) {

                    }
                });
            }
        };
        videoThread.start();
    }

    /**
     * Posts the form to the save endpoint after all uploads finish; media is sent as comma-joined
     * object names from this save's uploads, and the screen closes on success.
     */
    private void nextNet(boolean commit) {
        showProgressDialog("\u6b63\u5728\u4fdd\u5b58" + (commit ? "" : "\u8349\u7a3f\u7bb1"), false);
        String url = Api.getApi("/openClassList/save");
        Map<String, Object> params = new HashMap<>();
        // The id is sent only when editing, so the server can tell an update from a new entry.
        if (item != null) {
            params.put("id", item.getId());
        }
        params.put("title", titleInput.getText().toString().trim());
        params.put("content", contentInput.getText().toString().trim());
        params.put("subjectTypeId", keMu.getId());
        params.put("gradeId", nj.getString("baseCode"));
        params.put("publicScope", sendScope + "");

        // videoSize goes with the video only when one was uploaded in this save.
        if (S.isNotEmpty(uploadedVideo)) {
            String videos = S.getArrayStringFormat(uploadedVideo, ",");
            params.put("video", videos);
            // Sent as a string; for example a duration of 12 becomes "12".
            params.put("videoSize", duration + "");
        }

        if (S.isNotEmpty(uploadedPic)) {
            String urlPic = getImageData();
            params.put("image", urlPic);
        }

        // "0" submits for review, "1" saves as draft
        params.put("status", commit ? "0" : "1");

        // The callback is bound to this activity, and both outcomes close the progress dialog
        // before anything else.
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(this, url, params) {
            @Override
            public void onError(String error) {
                hideProgressDialog();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes res) {
                hideProgressDialog();

                if (res.isSuccess()) {
                    if (commit) {
                        showToast("\u53d1\u9001\u6210\u529f\uff0c\u7b49\u5f85\u5ba1\u6838");
                    } else {
                        showToast("\u4fdd\u5b58\u8349\u7a3f\u6210\u529f");
                    }
                    // The screen closes only on success; on an error the form stays filled so the
                    // user can try again.
                    finish();
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }

    /**
     * Joins uploadedPic with commas; for example [a, b, c] gives "a,b,c", and an empty list gives
     * an empty string.
     */
    private String getImageData() {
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
     * Creates the dialog once and then only updates its message and cancel flag, so the upload
     * steps can call it repeatedly without stacking dialogs.
     */
    public void showProgressDialog(String msg, boolean cancel) {
        if (progressDialog == null) {
            // Picks a light dialog theme by API level; the window background is then made
            // transparent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(this, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
            } else {
                progressDialog = new ProgressDialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
            }
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            }
        }
        // Setting the owner first lets the check below skip showing the dialog while the activity
        // is finishing, and any exception from show is caught and logged.
        progressDialog.setOwnerActivity(this);
        progressDialog.setTitle("");
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(cancel);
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
     * Safe to call when no dialog was ever created; dismissing an already hidden dialog has no
     * effect.
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog as the screen is destroyed so it does not outlive its activity.
        hideProgressDialog();
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_add_gong_kai_ke;
    }

    /**
     * Adds picked images or a picked video to the list; results for other codes or with a non-OK
     * result are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_IMAGE && resultCode == RESULT_OK) {
            // Each returned path goes through addImage, which stops adding once the cap is
            // reached.
            ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra("selectedPicList");
            if (S.isNotEmpty(stringArrayListExtra)) {
                for (String path : stringArrayListExtra) {
                    addImage(path);
                }
            }
        } else if (requestCode == REQUEST_SELECT_VIDEO && resultCode == RESULT_OK && data != null) {
            // Only the first selected video is used, along with its duration.
            ArrayList<SelectVideoActivity.VideoInfo> list = (ArrayList<SelectVideoActivity.VideoInfo>) data.getSerializableExtra("selectedList");
            if (S.isNotEmpty(list)) {
                String videoPath = list.get(0).videoPath;
                duration = list.get(0).duration;

                File videoFile = new File(videoPath);
                // An unreadable file is rejected with a toast instead of being added.
                if (!videoFile.canRead()) {
                    showToast("\u4e0d\u80fd\u6dfb\u52a0\u65e0\u6548\u7684\u6587\u4ef6");
                    return;
                }
                addImage(FLAG_VIDEO + videoPath);
            }
        }
    }

    /**
     * Inserts an entry before the add button, or replaces the button when the entry fills the last
     * slot; entries beyond the cap are dropped. The cap is 2 in video mode, for the video and its
     * cover, and 9 otherwise.
     */
    private void addImage(String item) {
        int positionAdd = adapter.getData().indexOf(FLAG_ADD_IMAGE);
        int maxCount;
        if (isVideo()) {
            // video plus its cover image
            maxCount = 1 + 1;
        } else {
            maxCount = MAX_IMAGE_SIZE;
        }

        // Nothing is added when the button is gone, meaning the list is full, or when the list is
        // already larger than the cap.
        if (positionAdd >= 0 && adapter.getData().size() <= maxCount) {
            // For example [a, b, c, d, e, f, g, h, ADD] has the button at 8, the last slot, so it
            // is swapped for the new image and the list becomes nine images with no button.
            if (positionAdd == (maxCount - 1)) {
                // last slot: the add button is replaced by the new entry
                adapter.getData().remove(positionAdd);
                adapter.getData().add(item);
                adapter.notifyItemChanged(positionAdd);
            } else {
                // Otherwise the entry takes the button's index, and the rows from there on are
                // rebound so their position tags stay current.
                adapter.addData(positionAdd, item);
                adapter.notifyItemRangeChanged(positionAdd + 1, adapter.getData().size() - positionAdd - 1);
            }
        }
    }

    /**
     * Chooser for the first media item, shown only while the list holds just the add button; the
     * popup is built once and reused.
     */
    private void showSelectType() {
        hideSoftKeyboard();

        if (selectType == null) {
            selectType = EasyPopup.create().setContentView(this, R.layout.layout_popup_select_image_or_video)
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
                // Requests as many images as fit; for example with size 1 (only the button) the
                // picker allows 9 - 1 + 1 = 9.
                SelectImageActivity.startActivityForResult(this, true, (MAX_IMAGE_SIZE - adapter.getData().size()) + 1, REQUEST_SELECT_IMAGE);
            });
            selectType.getContentView().findViewById(R.id.video).setOnClickListener(v -> {
                selectType.dismiss();
                selectVideo();
            });
            selectType.getContentView().findViewById(R.id.cancel).setOnClickListener(v -> selectType.dismiss());
        }

        selectType.showAtLocation(main_layout, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Back-press popup offering to save a draft, leave without saving, or stay; built once and
     * reused.
     */
    private void showSavePopup() {
        hideSoftKeyboard();

        if (savePopup == null) {
            savePopup = EasyPopup.create().setContentView(this, R.layout.layout_popup_posts_save)
                    .setAnimationStyle(R.style.BottomPopAnim)
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setFocusAndOutsideEnable(true)
                    .setBackgroundDimEnable(true)
                    .setDimValue(0.5f)
                    .setDimColor(Color.BLACK)
                    .setDimView(main_layout)
                    .apply();
            // Draft save runs the same validation and upload chain as a commit; the screen closes
            // only if it succeeds.
            savePopup.getContentView().findViewById(R.id.save).setOnClickListener(v -> {
                savePopup.dismiss();
                save(false);
            });
            savePopup.getContentView().findViewById(R.id.notSave).setOnClickListener(v -> {
                savePopup.dismiss();
                finish();
            });
            savePopup.getContentView().findViewById(R.id.cancel).setOnClickListener(v -> savePopup.dismiss());
        }

        savePopup.showAtLocation(main_layout, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Requests a single video; onActivityResult handles it under REQUEST_SELECT_VIDEO.
     */
    private void selectVideo() {
        SelectVideoActivity.startActivityForResult(this, false, 1, REQUEST_SELECT_VIDEO);
    }

    /**
     * Video mode is defined only by the first entry carrying the video mark; an empty list counts
     * as image mode.
     */
    private boolean isVideo() {
        if (adapter.getData().size() == 0) {
            return false;
        } else {
            String url = adapter.getData().get(0);
            return url.startsWith(FLAG_VIDEO);
        }
    }

    /**
     * Leaves directly when nothing was entered; otherwise asks whether to save a draft first.
     */
    @Override
    public void onBackPressed() {
        if (hasInput()) {
            showSavePopup();
        } else {
            super.onBackPressed();
        }
    }

    private boolean hasInput() {
        if (titleInput.getText().toString().trim().length() > 0) {
            return true;
        }
        if (contentInput.getText().toString().trim().length() > 0) {
            return true;
        }
        // Any media counts as input, because the add button is at index 0 only when the list has
        // no other entries.
        if (adapter.getData().size() > 0 && !FLAG_ADD_IMAGE.equals(adapter.getData().get(0))) {
            return true;
        }
        return false;
    }

    /**
     * Renders the media row and handles its clicks; each bound view carries its adapter position
     * in tag_001 and, for media entries, the entry string in tag_002.
     */
    private class ImgAdapter extends BaseQuickAdapter<String, BaseViewHolder> implements View.OnClickListener {
        public ImgAdapter() {
            super(R.layout.item_gkk_image_add);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            ImageView imageView = helper.getView(R.id.imageView);
            ImageView remove = helper.getView(R.id.remove);
            CardView cardView = helper.getView(R.id.cardView);

            // The add-button cell hides the remove icon and shows a hint that depends on state: a
            // cover prompt in video mode, a video-or-image prompt when it is the only cell, and an
            // image prompt otherwise.
            if (FLAG_ADD_IMAGE.equals(item)) {
                imageView.setImageDrawable(null);
                imageView.setClickable(false);
                remove.setVisibility(View.INVISIBLE);
                if (isVideo()) {
                    helper.setText(R.id.textView, "\u89c6\u9891\u5c01\u9762");
                } else {
                    if (helper.getAdapterPosition() == 0) {
                        helper.setText(R.id.textView, "\u89c6\u9891\u6216\u56fe\u7247");
                    } else {
                        helper.setText(R.id.textView, "\u56fe\u7247");
                    }
                }
                // The card carries only a position tag, so onClick reads a null item for it, which
                // the cardView case does not use.
                cardView.setTag(R.id.tag_001, helper.getAdapterPosition());
                cardView.setOnClickListener(this);
            } else {
                // Media cells tag both the remove icon and the image with position and entry, so
                // one click handler can act on either.
                remove.setVisibility(View.VISIBLE);
                remove.setTag(R.id.tag_001, helper.getAdapterPosition());
                remove.setTag(R.id.tag_002, item);
                remove.setOnClickListener(this);

                Object imgUrl;
                // A local video path is passed to Glide as is, while a remote video is shown
                // through videoByUrlShowImage, since the url is replaced by that cover.
                if (item.startsWith(FLAG_VIDEO)) {
                    // A remote video is shown by its cover image
                    imgUrl = item.substring(FLAG_VIDEO.length());
                    if (imgUrl.toString().startsWith("http")) {
                        imgUrl = videoByUrlShowImage;
                    }
                } else {
                    imgUrl = item;
                }
                // Memory and disk caching are both off, so a cell always reloads from its source.
                RequestBuilder<Drawable> builder = Glide.with(AddGongKaiKeActivity.this).load(imgUrl).skipMemoryCache(true);
                builder.diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
                imageView.setTag(R.id.tag_001, helper.getAdapterPosition());
                imageView.setTag(R.id.tag_002, item);
                imageView.setOnClickListener(this);
            }
        }

        /**
         * Dispatches by the id of the tapped view: the add card, a thumbnail, or a remove icon.
         */
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag(R.id.tag_001);
            String item = (String) v.getTag(R.id.tag_002);

            switch (v.getId()) {
                // In video mode the add card only picks a cover, and 2 - size + 1 is 1 with
                // [video, ADD]; with just the button it offers image or video; otherwise it asks
                // for the images still free, for example 9 - 3 + 1 = 7 with [a, b, ADD].
                case R.id.cardView:
                    if (isVideo()) {
                        SelectImageActivity.startActivityForResult(AddGongKaiKeActivity.this, true, (2 - adapter.getData().size()) + 1, REQUEST_SELECT_IMAGE);
                    } else {
                        if (adapter.getData().size() == 1) {
                            showSelectType();
                        } else {
                            SelectImageActivity.startActivityForResult(AddGongKaiKeActivity.this, true, (MAX_IMAGE_SIZE - adapter.getData().size()) + 1, REQUEST_SELECT_IMAGE);
                        }
                    }
                    break;
                // Opens a preview that animates from the thumbnail's on-screen bounds.
                case R.id.imageView:
                    Rect rect = new Rect();
                    v.getGlobalVisibleRect(rect);
                    if (item.startsWith(FLAG_VIDEO)) {
                        String url = item.substring(FLAG_VIDEO.length());
                        String localPath;
                        // A local video is passed to the preview as a file uri string; a remote
                        // one is passed as its url.
                        if (!url.startsWith("http")) {
                            localPath = Uri.fromFile(new File(url)).toString();
                        } else {
                            localPath = url;
                        }
                        L.w(localPath);
                        MyGPreviewVideoActivity.startVideo(AddGongKaiKeActivity.this, rect, url, localPath, "", 0);
                    } else {
                        List<String> urls = Collections.singletonList(item);
                        MyGPreviewActivity.start(AddGongKaiKeActivity.this, rect, urls, 0);
                    }
                    break;
                // Remote media, an http url, is removed only after a server-side delete; local
                // media is removed from the list at once.
                case R.id.remove:
                    if (item.startsWith(FLAG_VIDEO)) {
                        String url = item.substring(FLAG_VIDEO.length());
                        if (url.startsWith("http")) {
                            showDelete(url, position, true);
                        } else {
                            localRemove(position);
                        }
                    } else {
                        if (item.startsWith("http")) {
                            showDelete(item, position, false);
                        } else {
                            localRemove(position);
                        }
                    }
                    break;
            }
        }

        /**
         * Finds the server-side name of a remote media url and asks for confirmation before
         * deleting it. The url lists and name lists of the entry are matched by index; it does
         * nothing without an edited entry, a url list, or a matching index inside the name list.
         */
        private void showDelete(String url, int position, boolean video) {
            if (item == null) {
                return;
            }

            String imageName = null;
            if (video) {
                if (item.getVideoUrlList() == null) {
                    return;
                }
                // For example if the url sits at index 1 of the video urls, index 1 of
                // getVideoList is the name sent for deletion.
                int videoIndex = item.getVideoUrlList().indexOf(url);
                int videoSize = item.getVideoList() == null ? 0 : item.getVideoList().size();
                if (videoIndex >= 0 && videoIndex < videoSize) {
                    imageName = item.getVideoList().get(videoIndex);
                }
            } else {
                if (item.getImageUrlList() == null) {
                    return;
                }
                int imageIndex = item.getImageUrlList().indexOf(url);
                int imageSize = item.getImageList() == null ? 0 : item.getImageList().size();
                if (imageIndex >= 0 && imageIndex < imageSize) {
                    imageName = item.getImageList().get(imageIndex);
                }
            }
            // With no name found, no dialog is shown and the entry stays in the list.
            if (imageName == null) {
                return;
            }

            BasicDialog dialog = new BasicDialog(AddGongKaiKeActivity.this);
            dialog.setCancelable(true);
            dialog.setEanbleBackKey(true);
            dialog.setMsg("\u786e\u5b9a\u8981\u5220\u9664\u5417");
            dialog.setCancelText("\u53d6\u6d88");
            dialog.setOkText("\u786e\u5b9a");
            String finalImageName = imageName;
            dialog.setOnDialogBtnListener(new BasicDialog.OnDialogBtnListener() {
                @Override
                public void onClick(int which, BasicDialog dialog) {
                    // Only which == 1 starts the server delete; any other value just closes the
                    // dialog.
                    if (which == 1) {
                        doDeleteNet(position, finalImageName);
                    }
                }
            });
            dialog.show();
        }

        /**
         * Sends the delete request for one stored file of the edited entry and removes the cell
         * only when the server reports success.
         */
        private void doDeleteNet(int position, String imageName) {
            showLoading();

            String url = Api.getApi("/foodRecipeRecordApp/deleteFoodImage");
            Map<String, Object> params = new HashMap<>();
            // The entry id, the stored file name and a fixed type tag identify what to delete.
            params.put("id", item.getId() + "");
            params.put("imageName", imageName);
            params.put("type", "OpenClassList");

            NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(AddGongKaiKeActivity.this, url, params) {
                @Override
                public void onError(String error) {
                    closeLoading();
                    showToast(error);
                }

                @Override
                public void onResponse(HttpRes res) {
                    closeLoading();

                    // position is the one captured when the cell was bound and the dialog was
                    // opened.
                    if (res.isSuccess()) {
                        localRemove(position);
                    } else {
                        showToast(res.getMessage());
                    }
                }
            });
        }

        /**
         * Removes the cell at position and makes sure the list ends with the add button again.
         */
        private void localRemove(int position) {
            // Position 8 is the last of nine slots: the entry there is swapped for the add button
            // in place, so the list keeps nine cells.
            if (position == 8) {
                getData().remove(position);
                getData().add(FLAG_ADD_IMAGE);
                notifyItemChanged(position);
            } else {
                // After removing any other position the button is appended only if it is missing;
                // for example removing a from [a, b, ADD] gives [b, ADD] without a second button.
                remove(position);
                if (getData().indexOf(FLAG_ADD_IMAGE) == -1) {
                    addData(FLAG_ADD_IMAGE);
                }
            }
        }
    }
}
