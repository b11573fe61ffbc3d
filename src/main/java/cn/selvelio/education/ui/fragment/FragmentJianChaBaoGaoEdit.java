/*
 * Edits one food inspection record, shown as one page among several in a host activity. A page
 * with a report id fetches that record the first time it becomes visible and fills the views from
 * it. The user picks an area, a pass or fail status, remarks and media: either one video with one
 * cover image, or up to nine images. Saving first uploads local media one file at a time, videos
 * before pictures, each on a background thread that hops back to the UI thread to continue. Remote
 * items reuse their stored names. When the uploads finish, nextNet posts the record, then either
 * asks the host for a new page or reloads this one.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.bean.BaoGaoData;
import cn.selvelio.education.bean.BaoGaoItem;
import cn.selvelio.education.bean.ReportAreaItem;
import cn.selvelio.education.bean.UploadRes;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.service.OssService;
import cn.selvelio.education.ui.activity.JianChaBaoGaoEditActivity;
import cn.selvelio.education.ui.activity.MyGPreviewActivity;
import cn.selvelio.education.ui.activity.MyGPreviewVideoActivity;
import cn.selvelio.education.ui.activity.OwnerAreaActivity;
import cn.selvelio.education.ui.activity.SelectImageActivity;
import cn.selvelio.education.ui.activity.SelectVideoActivity;
import cn.selvelio.education.ui.widget.BasicDialog;
import cn.selvelio.education.utils.L;
import cn.selvelio.education.utils.S;
import cn.selvelio.education.utils.SPUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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

public class FragmentJianChaBaoGaoEdit extends LazyFragment {
    /**
     * Videos share the image list and are told apart only by this prefix on resUrl, which is
     * stripped before use: "[video]/sdcard/a.mp4" becomes "/sdcard/a.mp4".
     */
    private static final String FLAG_VIDEO = "[video]";//地址前增加此标识表示为视频
    /**
     * Sentinel entry for the "add" tile. It is compared by reference in doSave and convert. Its
     * resUrl lacks the video prefix, so isVideo returns false when the sentinel sits at index 0.
     */
    private static final UploadRes FLAG_ADD_IMAGE = new UploadRes("[addImage]", null);
    private static final int REQUEST_SELECT_IMAGE = 1001;
    private static final int REQUEST_SELECT_VIDEO = 1002;
    private static final int REQUEST_SELECT_AREA = 1003;
    /**
     * Counts every tile, including the add tile while it is present. In video mode addImage uses a
     * limit of 2 instead.
     */
    private static final int MAX_IMAGE_SIZE = 9;//最大的选择图片数量
    private BaoGaoData data;//数据来源
    private BaoGaoItem item;
    private ImageView successIv;
    private ImageView failIv;
    private ImgAdapter adapter;//图片显示列表
    private View save;
    private View delete;
    private EasyPopup selectType;//选择视频或者图片
    /**
     * Filled in upload order during one save chain with stored or newly generated object names.
     * doSave clears both lists before each chain, and nextNet reads them.
     */
    private ArrayList<String> uploadedVideo = new ArrayList<>(1);
    private ArrayList<String> uploadedPic = new ArrayList<>(MAX_IMAGE_SIZE);
    private AppCompatEditText desc;
    /**
     * Page index handed to the host activity when this record is deleted.
     */
    private int position;//第几项
    private TextView area;
    private View areaView;
    /**
     * Cover URL of a remote video; convert loads it in place of the video URL.
     */
    private String videoByUrlShowImage;//视频封面的图片地址

    /**
     * Arguments are read back in onCreate, so data must survive Serializable round-tripping.
     */
    public static FragmentJianChaBaoGaoEdit newInstance(BaoGaoData data, int position) {
        FragmentJianChaBaoGaoEdit fragment = new FragmentJianChaBaoGaoEdit();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_shi_cai_jian_cha;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            data = (BaoGaoData) getArguments().getSerializable("data");
            position = getArguments().getInt("position");
        }
    }

    @Override
    protected void initView(View rootView) {
        successIv = rootView.findViewById(R.id.successIv);
        failIv = rootView.findViewById(R.id.failIv);

        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        adapter = new ImgAdapter();
        adapter.bindToRecyclerView(recyclerView);
        // Adds 3dp on every side, so neighbouring tiles end up 6dp apart.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int size = S.dp2px(requireContext(), 3f);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.right = size;
                outRect.bottom = size;
                outRect.top = size;
                outRect.left = size;
            }
        });
        List<UploadRes> items = new ArrayList<>();
        items.add(FLAG_ADD_IMAGE);
        adapter.setNewData(items);

        delete = rootView.findViewById(R.id.delete);
        save = rootView.findViewById(R.id.save);
        delete.setVisibility(View.GONE);
        // Uses the opposite reportId check from onFirstUserVisible: pages without a report show
        // save at once, while report pages keep save and delete hidden until findById succeeds.
        if (data != null && !S.isNotEmpty(data.reportId)) {
            save.setVisibility(View.VISIBLE);
        } else {
            save.setVisibility(View.GONE);
        }
        area = rootView.findViewById(R.id.area);
        areaView = rootView.findViewById(R.id.areaView);

        // The pass or fail choice lives only in successIv's tag, "1" or "0". doSave rejects a null
        // tag, and nextNet sends the tag as status.
        rootView.findViewById(R.id.successView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                successIv.setTag("1");
                successIv.setImageResource(R.mipmap.ic_select);
                failIv.setImageResource(R.mipmap.ic_no_select);
            }
        });
        rootView.findViewById(R.id.failView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                successIv.setTag("0");
                successIv.setImageResource(R.mipmap.ic_no_select);
                failIv.setImageResource(R.mipmap.ic_select);
            }
        });

        desc = rootView.findViewById(R.id.desc);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDelete();
            }
        });

        areaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen area comes back through onActivityResult with REQUEST_SELECT_AREA.
                OwnerAreaActivity.startActivityForResult(FragmentJianChaBaoGaoEdit.this, data == null ? null : data.type, REQUEST_SELECT_AREA);
            }
        });
    }

    /**
     * Without a loaded record there is nothing on the server to delete. Dialog button result 1 is
     * the confirming button.
     */
    private void doDelete() {
        if (item == null) {
            return;
        }
        BasicDialog basicDialog = new BasicDialog(requireContext());
        basicDialog.setCancelable(true);
        basicDialog.setEanbleBackKey(true);
        basicDialog.setMsg("删除后不可恢复，确定要删除吗");
        basicDialog.setCancelText("取消");
        basicDialog.setOkText("确定");
        basicDialog.setOnDialogBtnListener(new BasicDialog.OnDialogBtnListener() {
            @Override
            public void onClick(int cliickRes, BasicDialog basicDialog) {
                if (cliickRes == 1) {
                    doDeleteReport();
                }
            }
        });
        basicDialog.show();
    }

    /**
     * Deletes by the loaded record's id, then asks the host to drop the page at this fragment's
     * position.
     */
    private void doDeleteReport() {
        showLoading(requireContext());
        String url = Api.getApi("/foodInspectionRecord/deleteInspectionRecord");
        Map<String, String> map = new HashMap<>();
        map.put("id", "" + item.getId());
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(requireContext(), url, map) {
            @Override
            public void onError(String msg) {
                closeLoading();
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                closeLoading();
                if (httpRes.isSuccess()) {
                    showToast("已删除");
                    JianChaBaoGaoEditActivity.deletePage(activity, position);
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    @Override
    public void onFirstUserVisible() {
        //显示详情
        if (data != null && S.isNotEmpty(data.reportId)) {
            findById();
        }
    }

    /**
     * Also called after an existing record is saved. nextNet hides save and delete first, so they
     * reappear only after this reload parses a record.
     */
    private void findById() {
        showLoading(activity);
        String url = Api.getApi("/foodInspectionRecord/findOneInspectionRecord");
        Map<String, String> map = new HashMap<>();
        map.put("id", data.reportId);
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(requireContext(), url, map) {
            @Override
            public void onError(String msg) {
                closeLoading();
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                closeLoading();
                if (httpRes.isSuccess()) {
                    item = JSON.parseObject(httpRes.getData(), BaoGaoItem.class);
                    if (item != null) {
                        bindData();
                        save.setVisibility(View.VISIBLE);
                        delete.setVisibility(View.VISIBLE);
                    }
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    /**
     * Restores status, remarks and media from item. A status other than 1 or 0 leaves both choices
     * unselected and the tag null, so the user must choose again before saving.
     */
    private void bindData() {
        S.setText(this, R.id.area, item.getAreaName(), item.getAreaId());

        //是否合格的结果
        if (item.getStatus() == 1) {
            successIv.setTag("1");
            successIv.setImageResource(R.mipmap.ic_select);
            failIv.setImageResource(R.mipmap.ic_no_select);
        } else if (item.getStatus() == 0) {
            successIv.setTag("0");
            successIv.setImageResource(R.mipmap.ic_no_select);
            failIv.setImageResource(R.mipmap.ic_select);
        } else {
            successIv.setTag(null);
            successIv.setImageResource(R.mipmap.ic_no_select);
            failIv.setImageResource(R.mipmap.ic_no_select);
        }

        S.setText(this, R.id.desc, item.getRemarks());

        //图片显示
        List<UploadRes> items = new ArrayList<>();
        // The list is reset to the lone add tile so that re-binding after a save does not
        // duplicate tiles.
        items.add(FLAG_ADD_IMAGE);
        adapter.setNewData(items);
        String videoCover;//视频文件名
        // Only the first video is shown. Its size string is truncated to whole units, so "12.7"
        // gives duration 12. An unparsable value leaves duration unchanged.
        if (S.isNotEmpty(item.getInspectVideoUrlList())) {
            String tag;
            if (S.isNotEmpty(item.getInspectVideoSizeList())) {
                try {
                    duration = (int) Double.parseDouble(item.getInspectVideoSizeList().get(0));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            if (S.isNotEmpty(item.getInspectVideoList())) {
                tag = item.getInspectVideoList().get(0);
            } else {
                tag = "";
            }
            // The video's stored name becomes its resName. uploadVideo sends this name back
            // unchanged when the URL is remote.
            videoCover = tag;
            videoByUrlShowImage = null;
            if (S.isNotEmpty(item.getInspectImageUrlList())) {
                videoByUrlShowImage = item.getInspectImageUrlList().get(0);
            }

            // Adding the video first switches the list into video mode. With [add] the flag is at
            // 0, so the video is inserted, giving [video, add]. The cover added next then fills
            // slot 1 and removes the add tile.
            addImage(new UploadRes(FLAG_VIDEO + item.getInspectVideoUrlList().get(0), videoCover));
            if (S.isNotEmpty(videoByUrlShowImage)) {
                String tag2;
                if (S.isNotEmpty(item.getInspectImageList())) {
                    tag2 = item.getInspectImageList().get(0);
                } else {
                    tag2 = null;
                }
                addImage(new UploadRes(videoByUrlShowImage, tag2));
            }
        } else if (S.isNotEmpty(item.getInspectImageUrlList())) {
            String tag3;
            for (int i = 0; i < item.getInspectImageUrlList().size(); i++) {
                String s = item.getInspectImageUrlList().get(i);
                if (S.isNotEmpty(item.getInspectImageList()) && i < item.getInspectImageList().size()) {
                    tag3 = item.getInspectImageList().get(i);
                } else {
                    tag3 = null;
                }
                addImage(new UploadRes(s, tag3));
            }
        }
    }

    /**
     * Validation checks the area text and the status tag. In video mode, index 1 must hold a real
     * cover rather than the add tile. Each branch clears the upload lists and starts the chain,
     * which ends in nextNet.
     */
    private void doSave() {
        if (TextUtils.isEmpty(area.getText().toString().trim())) {
            showToast("请选择区域");
            return;
        }
        if (successIv.getTag() == null) {
            showToast("请选择是否合格");
            return;
        }
        showProgressDialog("正在保存", false);
        if (isVideo()) {
            List<UploadRes> videoList;
            List<UploadRes> picList;
            UploadRes uploadRes = adapter.getData().get(0);
            String videoPath = uploadRes.resUrl;
            //没有添加视频封面
            if (FLAG_ADD_IMAGE == adapter.getData().get(1)) {
                showToast("请上传一张图片作为视频封面");
                hideProgressDialog();
                return;
            }
            // If the stripped path is empty, videoList stays empty and uploadVideo hands straight
            // over to the picture upload.
            videoPath = videoPath.substring(FLAG_VIDEO.length());
            videoList = new ArrayList<>(1);
            if (S.isNotEmpty(videoPath)) {
                videoList.add(new UploadRes(videoPath, uploadRes.resName));
            }
            picList = new ArrayList<>(1);
            // The cover is sent through the picture chain as its only picture.
            picList.add(adapter.getData().get(1));

            uploadedVideo.clear();
            uploadedPic.clear();
            uploadVideo(0, videoList, picList);
        } else {
            List<UploadRes> picList = new ArrayList<>(9);
            // Collects every non-sentinel tile among the first nine entries, keeping their display
            // order.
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
     * Set by the video picker or by bindData. nextNet sends it only when a video name has been
     * collected.
     */
    private int duration;//视频时长
    /**
     * Handles index by recursion; an index past the end hands over to uploadPic(0, picList). A
     * remote path skips uploading and reuses resName. A path that is not an existing file is
     * skipped without a message. A failed upload hides the dialog and ends the chain, so nextNet
     * is not called and nothing is saved.
     */
    private void uploadVideo(int index, List<UploadRes> videoList, List<UploadRes> picList) {
        if (index < 0 || index >= videoList.size()) {
            uploadPic(0, picList);
            return;
        }
        showProgressDialog(String.format("正在上传视频(%s/%s)", index + 1, videoList.size()), false);
        String videoPath = videoList.get(index).resUrl;
        if (videoPath.startsWith("http")) {
            uploadedVideo.add(videoList.get(index).resName);
            uploadVideo(index + 1, videoList, picList);
            return;
        }
        File file = new File(videoPath);
        if (TextUtils.isEmpty(videoPath) || !file.isFile()) {
            uploadVideo(index + 1, videoList, picList);
            return;
        }
        //开始上传
        new Thread() {
            private String fileName;

            @Override
            public void run() {
                fileName = "foodSafety_" + SPUtils.get(activity, "userId", "") + "_" + System.currentTimeMillis() + "_" + file.getName();
                OssService ossService = new OssService(MyApplication.sContext);
                ossService.initOSSClient();
                ossService.beginUpload(MyApplication.sContext, "perpetual-file/" + fileName, file.getAbsolutePath(), true);
                ossService.setProgressCallback(new OssService.ProgressCallback() {
                    @Override
                    public void onProgressCallback(double percent) {
                    }

                    @Override
                    public void onSuccess(PutObjectResult result) {
                        // Appended on the callback thread, before switching to the UI thread for
                        // the next index.
                        uploadedVideo.add(fileName);
                        // Once the fragment is detached the chain stops here, and nextNet never
                        // runs.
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
     * Same index-recursive pattern as uploadVideo. Running past the last picture triggers nextNet,
     * so a list with no pictures saves at once.
     */
    private void uploadPic(int index, List<UploadRes> picList) {
        if (index < 0 || index >= picList.size()) {
            nextNet();
            return;
        }
        showProgressDialog(String.format("正在上传图片(%s/%s)", index + 1, picList.size()), false);
        String picPath = picList.get(index).resUrl;
        if (picPath.startsWith("http")) {
            uploadedPic.add(picList.get(index).resName);
            uploadPic(index + 1, picList);
            return;
        }
        File file = new File(picPath);
        if (TextUtils.isEmpty(picPath) || !file.isFile()) {
            uploadPic(index + 1, picList);
            return;
        }
        //开始上传
        new Thread() {
            private File newFile;
            private String fileName;

            @Override
            public void run() {
                try {
                    // GIF files are uploaded as they are. Other formats are swapped for the file
                    // the helper returns. Any exception falls back to the original file, so the
                    // upload still goes ahead.
                    String fileType = S.getImageType(file);
                    L.w("getFileType:" + fileType);
                    if (fileType.equals("gif")) {
                        newFile = file;
                    } else {
                        newFile = S.saveImageFileForUpload(file);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    newFile = file;
                }
                // Named after the file actually uploaded, which may differ from the file the user
                // picked.
                fileName = "foodSafety_" + SPUtils.get(activity, "userId", "") + "_" + System.currentTimeMillis() + "_" + newFile.getName();
                OssService ossService = new OssService(MyApplication.sContext);
                ossService.initOSSClient();

                ossService.beginUpload(MyApplication.sContext, "perpetual-file/" + fileName, newFile.getAbsolutePath(), true);
                ossService.setProgressCallback(new OssService.ProgressCallback() {
                    @Override
                    public void onProgressCallback(double percent) {
                    }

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
                                uploadPic(index + 1, picList);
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
                });
            }
        }.start();
    }

    /**
     * A raw Map is used because the id value comes straight from getId and is not converted to
     * String. The id is put in only when a record is loaded. Area and status come from view tags,
     * and remarks are trimmed.
     */
    private void nextNet() {
        showProgressDialog("正在保存", false);
        String url = Api.getApi("/foodInspectionRecord/saveInspectionRecord");
        Map map = new HashMap<>();
        if (item != null) {
            map.put("id", item.getId());
        }
        map.put("areaId", area.getTag() == null ? "" : (String) area.getTag());
        map.put("status", successIv.getTag() == null ? "" : (String) successIv.getTag());
        map.put("remarks", desc.getText() == null ? "" : desc.getText().toString().trim());
        if (S.isNotEmpty(uploadedVideo)) {
            // Names are joined with "," and duration goes with them; when no video was collected,
            // neither key is sent.
            map.put("inspectVideo", S.getArrayStringFormat(uploadedVideo, ","));
            map.put("inspectVideoSize", "" + duration);
        }
        if (S.isNotEmpty(uploadedPic)) {
            // getImageData joins the names in upload order, e.g. ["a.jpg", "b.jpg"] gives
            // "a.jpg,b.jpg".
            map.put("inspectImage", getImageData());
        }
        map.put("canteenId", data != null ? data.stId : "");

        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(requireContext(), url, map) {
            @Override
            public void onError(String msg) {
                hideProgressDialog();
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                hideProgressDialog();
                if (httpRes.isSuccess()) {
                    showToast("保存成功");

                    // The form is cleared on every successful save, before the response id is
                    // examined.
                    resetUI();

                    //通知创建新页面
                    try {
                        // The id is read from the response data as a JSON object. A parse failure
                        // is only printed, after the success toast has already shown.
                        String newId = JSONObject.parseObject(httpRes.getData()).getString("id");
                        if (S.isNotEmpty(newId)) {
                            // A null item means this page held a new record, so the host is asked
                            // to add a page for it. Otherwise this page hides its buttons and
                            // reloads itself.
                            if (item == null) {
                                JianChaBaoGaoEditActivity.addNewPage(requireContext(), newId);
                            } else { //如果是刷新当前页面刷新
                                save.setVisibility(View.GONE);
                                delete.setVisibility(View.GONE);
                                findById();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    /**
     * Clears the visible fields and their tags, so doSave's checks fail until the user enters them
     * again. item, duration and the upload lists are left as they are.
     */
    private void resetUI() {
        area.setText("");
        area.setTag(null);
        successIv.setTag(null);
        successIv.setImageResource(R.mipmap.ic_no_select);
        failIv.setImageResource(R.mipmap.ic_no_select);
        desc.setText("");

        //图片显示
        List<UploadRes> items = new ArrayList<>();
        items.add(FLAG_ADD_IMAGE);
        adapter.setNewData(items);
    }

    /**
     * 图片的数据，多个url以“,”分开
     *
     * @return 组装好的图片地址
     */
    private String getImageData() {
        // Returns an empty string when nothing was uploaded; nextNet calls it only when at least
        // one name exists.
        StringBuilder builder = new StringBuilder();
        if (S.isNotEmpty(uploadedPic)) {
            builder.append(uploadedPic.get(0));
            for (int i = 1; i < uploadedPic.size(); i++) {
                builder.append(",");
                builder.append(uploadedPic.get(i));
            }
        }
        return builder.toString();
    }

    /**
     * Video mode depends only on index 0. A video can reach index 0 only when it is added to a
     * list holding just the add tile.
     */
    private boolean isVideo() {
        if (adapter.getData().size() == 0) {
            return false;
        }
        return adapter.getData().get(0).resUrl.startsWith(FLAG_VIDEO);
    }

    private ProgressDialog progressDialog;

    /**
     * The dialog is created once and reused, and each upload step only changes its message. The
     * theme depends on the API level, and ColorDrawable(0) makes the window background
     * transparent. Nothing is shown once the owner activity is null or finishing, and failures
     * from show are swallowed.
     */
    public void showProgressDialog(String message, boolean cancelable) {
        if (progressDialog == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 如果API级别大于等于21
                progressDialog = new ProgressDialog(requireContext(), android.R.style.Theme_Material_Light_Dialog_NoActionBar);
            } else {
                progressDialog = new ProgressDialog(requireContext(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
            }
            if (progressDialog.getWindow() != null)
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        progressDialog.setOwnerActivity(requireActivity());
        progressDialog.setTitle("");
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        try {
            Activity activity = progressDialog.getOwnerActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until showProgressDialog has created the dialog.
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Asks the picker for exactly one video.
     */
    private void selectVideo() {
        SelectVideoActivity.startActivityForResult(this, false, 1, REQUEST_SELECT_VIDEO);
    }

    /**
     * The popup is built and wired once, then cached; later calls only show it again. It is
     * reached only while the list holds just the add tile.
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
            selectType.getContentView().findViewById(R.id.image).setOnClickListener(v -> {
                selectType.dismiss();
                // Requests MAX_IMAGE_SIZE - size + 1 images. With only the add tile present that
                // is 9 - 1 + 1 = 9.
                SelectImageActivity.startActivityForResult(FragmentJianChaBaoGaoEdit.this, true, MAX_IMAGE_SIZE - adapter.getData().size() + 1, REQUEST_SELECT_IMAGE);
            });
            selectType.getContentView().findViewById(R.id.video).setOnClickListener(v -> {
                selectType.dismiss();
                selectVideo();
            });
            selectType.getContentView().findViewById(R.id.cancel).setOnClickListener(v -> selectType.dismiss());
        }

        selectType.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_IMAGE && resultCode == Activity.RESULT_OK) {//选择图片成功
            ArrayList<String> picList = data.getStringArrayListExtra("selectedPicList");
            if (S.isNotEmpty(picList)) {
                for (String userInfo : picList) {
                    addImage(new UploadRes(userInfo, null));
                }
            }
        } else if (requestCode == REQUEST_SELECT_VIDEO && resultCode == Activity.RESULT_OK) {//选择视频成功
            if (data != null) {
                ArrayList<SelectVideoActivity.VideoInfo> selectedList = (ArrayList<SelectVideoActivity.VideoInfo>) data.getSerializableExtra("selectedList");
                if (S.isNotEmpty(selectedList)) {
                    String videoPath = selectedList.get(0).videoPath;
                    // duration is stored before the readability check, so it is kept even when the
                    // file is then rejected.
                    duration = selectedList.get(0).duration;

                    File file = new File(videoPath);
                    if (!file.canRead()) {
                        showToast("不能添加无效的文件");
                        return;
                    }
                    // The list holds only the add tile at this point, so the video lands at index
                    // 0 and switches the list into video mode.
                    addImage(new UploadRes(FLAG_VIDEO + videoPath, null));
                }
            }
        } else if (requestCode == REQUEST_SELECT_AREA && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ReportAreaItem reportAreaItem = (ReportAreaItem) data.getSerializableExtra("data");
                if (reportAreaItem != null) {
                    S.setText(this, R.id.area, reportAreaItem.getAreaName(), reportAreaItem.getAreaId());
                }
            }
        }
    }

    /**
     * Inserts before the add tile. Nothing is added when the add tile is gone or the list is
     * already over the limit (2 in video mode, 9 otherwise). When the add tile sits in the last
     * slot, the new item replaces it. Example: eight images plus the add tile at index 8 becomes
     * nine images with no add tile.
     */
    private void addImage(UploadRes uploadRes) {
        int indexOfFlag = adapter.getData().indexOf(FLAG_ADD_IMAGE);
        int underMax = isVideo() ? 2 : MAX_IMAGE_SIZE;

        if (indexOfFlag < 0 || adapter.getData().size() > underMax) {
            return;
        }
        int index = underMax - 1;
        if (indexOfFlag == index) {
            adapter.getData().remove(indexOfFlag);
            adapter.getData().add(uploadRes);
            adapter.notifyItemChanged(indexOfFlag);
            return;
        }
        // Inserting at the flag's index pushes the add tile one place to the right.
        adapter.addData(indexOfFlag, uploadRes);

        indexOfFlag++;
        // Every later row is rebound because convert stores positions in view tags and picks the
        // add tile's label from its position.
        adapter.notifyItemRangeChanged(indexOfFlag, adapter.getData().size() - indexOfFlag);
    }

    @Override
    protected void loadDatas() {

    }

    /**
     * Binds each tile and dispatches all clicks through one listener by view id. tag_001 holds the
     * adapter position, and tag_002 holds the UploadRes (not set on the add tile's card).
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
            // The add tile's label follows the mode: in video mode it is the cover slot, at
            // position 0 it accepts either video or images, and anywhere else it accepts images
            // only.
            if (FLAG_ADD_IMAGE == item) {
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

                // A local video path is passed to Glide directly, while a remote video shows
                // videoByUrlShowImage instead. Both caches are skipped, so every bind loads the
                // image again.
                String url = item.resUrl;
                if (item.resUrl.startsWith(FLAG_VIDEO)) {
                    url = item.resUrl.substring(FLAG_VIDEO.length());
                    if (url.startsWith("http")) {
                        url = videoByUrlShowImage;
                    }
                }
                Glide.with(FragmentJianChaBaoGaoEdit.this).load(url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
                imageView.setTag(R.id.tag_001, helper.getAdapterPosition());
                imageView.setTag(R.id.tag_002, item);
                imageView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag(R.id.tag_001);
            UploadRes imageItem = (UploadRes) v.getTag(R.id.tag_002);
            switch (v.getId()) {
                case R.id.remove:
                    if (imageItem.resUrl.startsWith(FLAG_VIDEO)) {
                        String url = imageItem.resUrl.substring(FLAG_VIDEO.length());
                        if (url.startsWith("http")) {
                            showDelete(url, position, true);
                        } else {
                            localRemove(position);
                        }
                    } else {
                        if (imageItem.resUrl.startsWith("http")) {
                            showDelete(imageItem.resUrl, position, false);
                        } else {
                            localRemove(position);
                        }
                    }
                    break;
                case R.id.cardView:
                    if (isVideo()) {
                        // In video mode the request is 2 - size + 1, so [video, add] asks for one
                        // cover image.
                        SelectImageActivity.startActivityForResult(FragmentJianChaBaoGaoEdit.this, true, 2 - adapter.getData().size() + 1, REQUEST_SELECT_IMAGE);
                    } else {
                        // A lone add tile means nothing has been chosen yet, so the user picks
                        // between video and images; otherwise only images can be added.
                        if (adapter.getData().size() == 1) {
                            showSelectType();
                        } else {
                            SelectImageActivity.startActivityForResult(FragmentJianChaBaoGaoEdit.this, true, MAX_IMAGE_SIZE - adapter.getData().size() + 1, REQUEST_SELECT_IMAGE);
                        }
                    }
                    break;
                case R.id.imageView:
                    //执行预览图片跳转
                    Rect rect = new Rect();
                    v.getGlobalVisibleRect(rect);
                    if (imageItem.resUrl.startsWith(FLAG_VIDEO)) {
                        String videoUrl = imageItem.resUrl.substring(FLAG_VIDEO.length());
                        String url = videoUrl;
                        if (!videoUrl.startsWith("http")) {
                            url = Uri.fromFile(new File(videoUrl)).toString();
                        }
                        L.w(url);
                        MyGPreviewVideoActivity.startVideo(activity, rect, videoUrl, url, "", 0);
                    } else {
                        List<String> imgList = Collections.singletonList(imageItem.resUrl);
                        MyGPreviewActivity.start(activity, rect, imgList, 0);
                    }
                    break;
            }
        }

        /**
         * Maps a displayed URL to its stored name through the record's parallel lists: with URLs
         * [u0, u1] and names [n0, n1], deleting u1 sends n1. If no record is loaded or no match is
         * found, nothing happens.
         */
        private void showDelete(String imageUrl, int position, boolean isVideo) {
            if (FragmentJianChaBaoGaoEdit.this.item == null) {
                return;
            }
            String urlByImageUrl = null;
            if (isVideo) {
                if (FragmentJianChaBaoGaoEdit.this.item.getInspectVideoUrlList() == null) {
                    return;
                }
                int index = FragmentJianChaBaoGaoEdit.this.item.getInspectVideoUrlList().indexOf(imageUrl);
                int size = FragmentJianChaBaoGaoEdit.this.item.getInspectVideoList() == null ? 0 : FragmentJianChaBaoGaoEdit.this.item.getInspectVideoList().size();
                if (index >= 0 && index < size) {
                    urlByImageUrl = FragmentJianChaBaoGaoEdit.this.item.getInspectVideoList().get(index);
                }
            } else {
                if (FragmentJianChaBaoGaoEdit.this.item.getInspectImageUrlList() == null) {
                    return;
                }
                int index = FragmentJianChaBaoGaoEdit.this.item.getInspectImageUrlList().indexOf(imageUrl);
                int size = FragmentJianChaBaoGaoEdit.this.item.getInspectImageList() == null ? 0 : FragmentJianChaBaoGaoEdit.this.item.getInspectImageList().size();
                if (index >= 0 && index < size) {
                    urlByImageUrl = FragmentJianChaBaoGaoEdit.this.item.getInspectImageList().get(index);
                }
            }
            if (urlByImageUrl == null) {
                return;
            }

            String imageName = urlByImageUrl;
            BasicDialog basicDialog = new BasicDialog(requireContext());
            basicDialog.setCancelable(true);
            basicDialog.setEanbleBackKey(true);
            basicDialog.setMsg("确定要删除吗");
            basicDialog.setCancelText("取消");
            basicDialog.setOkText("确定");
            basicDialog.setOnDialogBtnListener(new BasicDialog.OnDialogBtnListener() {
                @Override
                public void onClick(int res, BasicDialog basicDialog) {
                    if (res == 1) {
                        doDeleteNet(position, imageName);
                    }
                }
            });
            basicDialog.show();
        }

        /**
         * The tile is removed locally only after the server reports success, so a failed delete
         * keeps it on screen.
         */
        private void doDeleteNet(int position, String imageName) {
            showLoading(requireContext());
            String url = Api.getApi("/foodRecipeRecordApp/deleteFoodImage");
            Map<String, String> map = new HashMap<>();
            map.put("id", "" + item.getId());
            map.put("imageName", imageName);
            map.put("type", "FoodInspectionRecord");
            NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(requireContext(), url, map) {
                @Override
                public void onError(String msg) {
                    closeLoading();
                    showToast(msg);
                }

                @Override
                public void onResponse(HttpRes httpRes) {
                    closeLoading();
                    if (httpRes.isSuccess()) {
                        localRemove(position);
                    } else {
                        showToast(httpRes.getMessage());
                    }
                }
            });
        }

        /**
         * Position 8 can hold an item only when the list is full and has no add tile, so the add
         * tile is appended again in its place. Otherwise the row is removed and the add tile is
         * restored if missing. Example: removing the cover from [video, cover] gives [video, add].
         */
        private void localRemove(int position) {
            if (position == MAX_IMAGE_SIZE - 1) {
                getData().remove(position);
                getData().add(FLAG_ADD_IMAGE);
                notifyItemChanged(position);
            } else {
                remove(position);
                int indexOfFlag = getData().indexOf(FLAG_ADD_IMAGE);
                if (indexOfFlag == -1) {
                    addData(FLAG_ADD_IMAGE);
                }
            }
        }
    }

}
