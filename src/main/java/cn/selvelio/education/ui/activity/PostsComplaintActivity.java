/*
 * Lets the user file a complaint against either a circle post or a question answer, chosen by
 * which extra the launching intent carries. Complaint types are fixed in `initTypeData` and picked
 * one at a time in `MyAdapter`; up to three local images are collected in `ImgAdapter` through
 * `SelectImageActivity`. On submit, `doSave` validates the text, then `uploadPic` uploads the
 * local images to OSS one after another. When the chain runs past its last image it calls
 * `nextNet`, which posts the complaint along with the names collected in `uploadedPic`. A single
 * reused `ProgressDialog` tracks each stage.
 */
package cn.selvelio.education.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.ComplaintType;
import cn.selvelio.education.bean.PostsItem;
import cn.selvelio.education.bean.QuestionAnswer;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.service.OssService;
import cn.selvelio.education.utils.L;
import cn.selvelio.education.utils.S;
import cn.selvelio.education.utils.SPUtils;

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

/**
 * 帖子与回答投诉
 */
public class PostsComplaintActivity extends BaseActivity {

    /**
     * Sentinel entry kept in the image list as the "add" tile; it is never uploaded, previewed or
     * sent.
     */
    private static final String FLAG_ADD_IMAGE = "[addImage]";
    /**
     * Upper bound on images, including the slot the add tile occupies; `addImage` and
     * `localRemove` hard-code the last slot as index 2, which matches this value.
     */
    private static final int MAX_IMAGE_SIZE = 3;
    private static final int REQUEST_SELECT_IMAGE = 1;

    /**
     * Complaint against a post; the item travels as the "data" extra and is read back with
     * `getSerializableExtra`.
     */
    public static void startActivity(Context context, PostsItem item) {
        Intent intent = new Intent(context, PostsComplaintActivity.class);
        intent.putExtra("data", item);
        context.startActivity(intent);
    }

    /**
     * 回答投诉
     */
    public static void startActivity(Context context, QuestionAnswer answer) {
        // Complaint against an answer; only its `getAnswerAnswerDto()` is used later, for the
        // header text, `sourceId` and `modularType`.
        Intent intent = new Intent(context, PostsComplaintActivity.class);
        intent.putExtra("answer", answer);
        context.startActivity(intent);
    }

    private ProgressDialog progressDialog;

    private MyAdapter adapter;
    private EditText contentInput;
    private ImgAdapter imageAdapter;

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        setWindowBgColor(Color.parseColor("#eeeeee"));
        // Only one of `item` or `answer` is expected. If both are present, `init` and `nextNet`
        // give `item` precedence. If neither is present, the request goes out without `sourceId`
        // and `modularType`.
        item = (PostsItem) getIntent().getSerializableExtra("data");
        answer = (QuestionAnswer) getIntent().getSerializableExtra("answer");
    }

    private PostsItem item;
    private QuestionAnswer answer;

    @Override
    protected void init() {
        super.init();
        ImmersionBar.with(this).statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        S.setText(this, R.id.titleTv, "投诉");

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        RecyclerView recyclerViewImage = findViewById(R.id.recyclerViewImage);
        imageAdapter = new ImgAdapter();
        imageAdapter.bindToRecyclerView(recyclerViewImage);
        // Adds 2dp on every side of each image tile, so neighbouring tiles end up 4dp apart.
        recyclerViewImage.addItemDecoration(new RecyclerView.ItemDecoration() {

            private int size = S.dp2px(activity, 2.0F);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = size;
                outRect.left = size;
                outRect.right = size;
                outRect.bottom = size;
            }
        });
        contentInput = findViewById(R.id.contentInput);

        // Header shows "author：title" for a post, or just the title when the author name is empty.
        // For an answer it shows the answerer's name with a "的回答" suffix.
        if (item != null) {
            if (S.isNotEmpty(item.getCuserName())) {
                S.setText(this, R.id.content, item.getCuserName() + "：" + item.getTitle());
            } else {
                S.setText(this, R.id.content, item.getTitle());
            }
        } else if (answer != null && answer.getAnswerAnswerDto() != null) {
            S.setText(this, R.id.content, answer.getAnswerAnswerDto().getCuserName() + "的回答");
        }

        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });

    }

    /**
     * OSS file names (without the "perpetual-file/" prefix) of images uploaded during the current
     * submit; written from the upload callback and read by `nextNet`.
     */
    private ArrayList<String> uploadedPic = new ArrayList<>();

    /**
     * Entry point of the submit chain: doSave → uploadPic (repeated per image) → nextNet. Blank or
     * whitespace-only content stops here before any dialog or upload.
     */
    private void doSave() {
        if (TextUtils.isEmpty(contentInput.getText().toString().trim())) {
            showToast("请输入投诉内容");
            return;
        }
        showProgressDialog("正在保存", false);
        //检查是否有没有上传OSS的图片
        List<String> list = new ArrayList<>(MAX_IMAGE_SIZE);
        // At most the first three entries are inspected. The add tile is filtered out, so `[A, B,
        // +]` yields `[A, B]`.
        for (int i = 0, size = Math.min(imageAdapter.getData().size(), MAX_IMAGE_SIZE); i < size; i++) {
            String pic = imageAdapter.getData().get(i);
            if (!FLAG_ADD_IMAGE.equals(pic)) {
                // Entries beginning with "http" are neither uploaded nor added to `uploadedPic`,
                // so they do not reach the request.
                if (!pic.startsWith("http")) {
                    list.add(pic);
                }
            }
        }
        // Cleared before each attempt, so names left over from an earlier failed upload are not
        // sent twice.
        uploadedPic.clear();
        uploadPic(0, list);
    }

    /**
     * Uploads `picList[index]` and, on success, calls itself with `index + 1`. An out-of-range
     * index ends the chain, so an empty list goes straight to `nextNet`.
     */
    private void uploadPic(final int index, final List<String> picList) {
        if (index < 0 || index >= picList.size()) {
            nextNet();
            return;
        }

        // The counter uses the full list size, so with two paths the dialog reads "(1/2)" and then
        // "(2/2)", even if one of them is later skipped.
        showProgressDialog(String.format("正在上传图片(%s/%s)", index + 1, picList.size()), false);
        String picPath = picList.get(index);
        File picFile = new File(picPath);
        // Empty paths or paths that are not regular files are skipped synchronously without being
        // recorded.
        if (TextUtils.isEmpty(picPath) || !picFile.isFile()) {
            uploadPic(index + 1, picList);
            return;
        }

        // Compression and OSS setup run off the UI thread. Continuation and dialog updates are
        // posted back with `runOnUiThread`.
        new Thread() {
            private String fileName;
            private File newFile;

            @Override
            public void run() {
                try {
                    String type = S.getImageType(picFile);
                    L.w("getFileType:" + type);
                    // Non-GIF images are re-encoded by `S.saveImageFileForUpload`; GIFs are
                    // uploaded unchanged.
                    if (!type.equals("gif")) {
                        newFile = S.saveImageFileForUpload(picFile);
                    } else {
                        newFile = picFile;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    newFile = picFile;
                }
                // Builds a per-user, time-stamped name. For example, userId "42" and file "a.jpg"
                // give "complaint_42_<millis>_a.jpg". The userId defaults to an empty string when
                // unset.
                fileName = "complaint_" + SPUtils.get(activity, "userId", "") + "_"
                        + System.currentTimeMillis() + "_" + newFile.getName();
                OssService ossService = new OssService(MyApplication.sContext);
                ossService.initOSSClient();
                ossService.beginUpload(MyApplication.sContext, "perpetual-file/" + fileName, newFile.getAbsolutePath(), true);
                ossService.setProgressCallback(new OssService.ProgressCallback() {
                    @Override
                    public void onProgressCallback(double progress) {

                    }

                    @Override
                    public void onSuccess(PutObjectResult putResult) {
                        // Recorded before hopping to the UI thread, so the name is in the list by
                        // the time the next step or `nextNet` runs.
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
                        //上传错误直接取消上传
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
     * Builds the save request. `sourceId` and `modularType` come from whichever target was
     * supplied, `complaintType` from the selected type, and `imageSplit` from the uploaded names.
     */
    private void nextNet() {
        showProgressDialog("正在保存", false);
        String url = Api.getApi("/circleComplaintdDetails/save");
        Map<String, Object> map = new HashMap<>();
        if (item != null) {
            map.put("sourceId", item.getId());
        } else if (answer != null && answer.getAnswerAnswerDto() != null) {
            map.put("sourceId", answer.getAnswerAnswerDto().getId());
        }

        ComplaintType selectType = null;
        for (ComplaintType type : adapter.getData()) {
            if (type.isSelected()) {
                selectType = type;
                break;
            }
        }
        // Falls back to the first type's code when nothing is selected. `initTypeData` preselects
        // that first type anyway.
        map.put("complaintType", selectType == null ? adapter.getData().get(0).getCode() : selectType.getCode());
        map.put("content", contentInput.getText().toString().trim());
        if (item != null) {
            map.put("modularType", "CIRCLE_POST");
        } else if (answer != null && answer.getAnswerAnswerDto() != null) {
            map.put("modularType", "ASKANSWER_ANSWER");
        }
        if (S.isNotEmpty(uploadedPic)) {
            // Names are comma-joined, for example "n1,n2". The key is omitted entirely when no
            // image was uploaded.
            map.put("imageSplit", S.getArrayStringFormat(uploadedPic, ","));
        }

        // Both callbacks dismiss the dialog. Only a successful response closes the activity; a
        // server failure shows its message and leaves the form intact for another try.
        NetworkTask.getInstance().OkHttpApi(url, map, new FastJsonCallback(this, url, map) {
            @Override
            public void onError(String msg) {
                hideProgressDialog();
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes hr) {
                hideProgressDialog();
                if (hr.isSuccess()) {
                    showToast("投诉成功，我们将会尽快处理");
                    finish();
                } else {
                    showToast(hr.getMessage());
                }
            }
        });
    }

    /**
     * Lazily creates one dialog and reuses it for every stage, replacing only its message. The
     * transparent window background drops the themed frame.
     */
    public void showProgressDialog(String msg, boolean isCanceledOnTouchOutside) {
        if (progressDialog == null) {
            if (Build.VERSION.SDK_INT >= 21) {
                progressDialog = new ProgressDialog(this, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
            } else {
                progressDialog = new ProgressDialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
            }
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            }

        }
        progressDialog.setOwnerActivity(this);
        progressDialog.setTitle("");
        progressDialog.setMessage(msg);
        // The boolean is passed to `setCancelable`, so with the `false` used throughout, the back
        // key cannot dismiss the dialog during upload or save.
        progressDialog.setCancelable(isCanceledOnTouchOutside);
        try {
            // Showing is skipped once the activity is finishing, which avoids attaching a dialog
            // to a window that is being torn down.
            Activity activity = progressDialog.getOwnerActivity();
            if (activity != null && !activity.isFinishing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // Types must be loaded before any submit, since `nextNet`'s fallback reads
        // `adapter.getData().get(0)`.
        initTypeData();
        List<String> list = new ArrayList<>();
        list.add(FLAG_ADD_IMAGE);
        // The image list starts with just the add tile, shown as slot "1/3".
        imageAdapter.setNewData(list);
    }

    private void initTypeData() {
        List<ComplaintType> list = new ArrayList<>();

        ComplaintType item02 = new ComplaintType();
        item02.setName("垃圾营销");
        item02.setCode("LAJIYINGXIAO");
        item02.setSelected(true);
        list.add(item02);

        ComplaintType item03 = new ComplaintType();
        item03.setName("涉黄信息");
        item03.setCode("SHEHUANGXINXI");
        list.add(item03);

        ComplaintType item04 = new ComplaintType();
        item04.setName("不实信息");
        item04.setCode("BUSHIXINXI");
        list.add(item04);

        ComplaintType item05 = new ComplaintType();
        item05.setName("人身攻击");
        item05.setCode("RENSHENGONGJI");
        list.add(item05);

        ComplaintType item06 = new ComplaintType();
        item06.setName("有害信息");
        item06.setCode("YOUHAIXINXI");
        list.add(item06);

        ComplaintType item07 = new ComplaintType();
        item07.setName("内容抄袭");
        item07.setCode("NEIRONGCHAOXI");
        list.add(item07);

        ComplaintType item08 = new ComplaintType();
        item08.setName("违法信息");
        item08.setCode("WEIFAXINXI");
        list.add(item08);

        ComplaintType item09 = new ComplaintType();
        item09.setName("恶意营销");
        item09.setCode("EYIYINGXIAO");
        list.add(item09);

        ComplaintType item10 = new ComplaintType();
        item10.setName("诈骗信息");
        item10.setCode("ZHAPIANXINXI");
        list.add(item10);

        adapter.setNewData(list);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_posts_complaint;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> pic = data.getStringArrayListExtra("selectedPicList");
            if (S.isNotEmpty(pic)) {
                for (String item : pic) {
                    addImage(item);
                }
            }
        }
    }

    private void addImage(String path) {
        // Only adds while the add tile is present; once three real images fill the list the tile
        // is gone (index -1), and further picks are ignored.
        int index = imageAdapter.getData().indexOf(FLAG_ADD_IMAGE);
        if (index >= 0) {
            if (imageAdapter.getData().size() > MAX_IMAGE_SIZE) {
                return;
            }
            // When the tile sits in the last slot, it is swapped for the image. For example, `[A,
            // B, +]` plus C becomes `[A, B, C]`.
            if (index == 2) {
                // 移除最后一个 添加一个图片
                imageAdapter.getData().remove(index);
                imageAdapter.getData().add(path);
                imageAdapter.notifyItemChanged(index);
            } else {
                // Otherwise the image is inserted before the tile, so `[A, +]` plus B becomes `[A,
                // B, +]`. The following rows are rebound so the tile's "n/3" label and position
                // tags refresh.
                imageAdapter.addData(index, path);
                int start = index + 1;
                imageAdapter.notifyItemRangeChanged(start, imageAdapter.getData().size() - start);
            }
        }
    }

    /**
     * Single-choice list of complaint types; the selection lives in each `ComplaintType`'s
     * selected flag, which `nextNet` scans.
     */
    private class MyAdapter extends BaseQuickAdapter<ComplaintType, BaseViewHolder> implements View.OnClickListener {

        public MyAdapter() {
            super(R.layout.item_complaint_type);
        }

        @Override
        protected void convert(BaseViewHolder helper, ComplaintType item) {
            helper.setImageResource(R.id.headIv, item.isSelected() ? R.mipmap.ic_select : R.mipmap.ic_no_select);
            helper.setText(R.id.textView, item.getName());
            // The bound item is kept as the row's tag so the shared click listener knows which
            // type was tapped.
            helper.getView(R.id.item_main).setTag(item);
            helper.getView(R.id.item_main).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clears the first selected entry and selects the tapped one, then rebinds both rows.
            // Tapping the current choice clears and re-sets it, leaving it selected.
            ComplaintType item = (ComplaintType) v.getTag();
            int cancelTypeIndex = -1;
            for (int i = 0; i < getData().size(); i++) {
                if (getData().get(i).isSelected()) {
                    getData().get(i).setSelected(false);
                    cancelTypeIndex = i;
                    break;
                }
            }
            item.setSelected(true);
            if (cancelTypeIndex > -1) {
                adapter.notifyItemChanged(cancelTypeIndex);
            }
            int position = getData().indexOf(item);
            if (position > -1) {
                adapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * 图片adapter
     */
    private class ImgAdapter extends BaseQuickAdapter<String, BaseViewHolder> implements View.OnClickListener {

        /**
         * 1dp in pixels, used both as card elevation and as the card's margin on every side.
         */
        private int cardE = S.dp2px(activity, 1.0F);

        public ImgAdapter() {
            super(R.layout.item_notice_image_add);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            ImageView imageView = helper.getView(R.id.imageView);
            ImageView remove = helper.getView(R.id.remove);
            CardView cardView = helper.getView(R.id.cardView);
            cardView.setCardElevation(cardE);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) cardView.getLayoutParams();
            params.leftMargin = cardE;
            params.topMargin = cardE;
            params.rightMargin = cardE;
            params.bottomMargin = cardE;
            // The add tile shows an empty card with no remove button; only the card itself is
            // clickable, opening the image picker.
            if (FLAG_ADD_IMAGE.equals(item)) {
                imageView.setImageDrawable(null);
                imageView.setClickable(false);
                remove.setVisibility(View.INVISIBLE);
                // Label is the tile's slot number out of the maximum; for example, after two
                // images it reads "3/3".
                helper.setText(R.id.count, (helper.getAdapterPosition() + 1) + "/" + MAX_IMAGE_SIZE);
                cardView.setTag(R.id.tag_001, helper.getAdapterPosition());
                cardView.setOnClickListener(this);
            } else {
                remove.setVisibility(View.VISIBLE);
                remove.setTag(R.id.tag_001, helper.getAdapterPosition());
                remove.setTag(R.id.tag_002, item);
                remove.setOnClickListener(this);
                // Memory and disk caching are both disabled, so each bind decodes the path afresh.
                Glide.with(PostsComplaintActivity.this).load(item).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
                imageView.setTag(R.id.tag_001, helper.getAdapterPosition());
                imageView.setTag(R.id.tag_002, item);
                imageView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // Every clickable view carries its adapter position in `tag_001`; `tag_002` holds the
            // path and is null on the add card.
            int index = (int) v.getTag(R.id.tag_001);
            String imgPath = (String) v.getTag(R.id.tag_002);
            switch (v.getId()) {
                case R.id.cardView:
                    // Allowed picks = 3 − list size + 1, because the add tile counts in the size.
                    // `[+]` allows 3 and `[A, +]` allows 2.
                    SelectImageActivity.startActivityForResult(PostsComplaintActivity.this, true, MAX_IMAGE_SIZE - getData().size() + 1, REQUEST_SELECT_IMAGE);
                    break;
                case R.id.imageView:
                    Rect parentRect = new Rect();
                    v.getGlobalVisibleRect(parentRect);
                    // Preview uses a copy without the add tile. The tapped position still lines up
                    // with the copy because the tile always comes after every image.
                    List<String> list = new ArrayList<>(imageAdapter.getData());
                    list.remove(FLAG_ADD_IMAGE);
                    MyGPreviewActivity.start(PostsComplaintActivity.this, parentRect, list, index);
                    break;

                case R.id.remove:
                    localRemove(index);
                    break;
            }
        }

        private void localRemove(int index) {
            // Position 2 can only be a real image when the list is full. Removing it puts the add
            // tile back in that slot.
            if (index == 2) {
                imageAdapter.getData().remove(index);
                imageAdapter.getData().add(FLAG_ADD_IMAGE);
                imageAdapter.notifyItemChanged(index);
            } else {
                // For earlier positions, the image is removed and the add tile is appended if
                // missing. For example, `[A, B, C]` minus A becomes `[B, C, +]`.
                imageAdapter.remove(index);
                //避免最后一张时图片被删除导致的添加不成功
                int lastIndex = imageAdapter.getData().indexOf(FLAG_ADD_IMAGE);
                if (lastIndex == -1) {
                    imageAdapter.addData(FLAG_ADD_IMAGE);
                }
            }
        }
    }
}
