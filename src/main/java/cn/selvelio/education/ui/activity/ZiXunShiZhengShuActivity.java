/*
 * Shows the ZiXunShiZhengShu images for the id passed in the Intent as a three-column grid, loaded
 * from the certificate list endpoint. When the "add" extra is true, a placeholder tile is appended
 * that opens image selection. A picked image goes from onActivityResult to upload on a background
 * thread, which builds an upload file and name and sends them through OssService. On success,
 * updateImage runs on the UI thread, saves the name through saveCertificate, then reloads the list
 * with loadDatas. The fileName field carries the built name from upload to the success callback;
 * tapping a real tile opens a preview.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.bean.ZiXunShiZhengShu;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.service.OssService;
import cn.selvelio.education.utils.L;
import cn.selvelio.education.utils.RoundTransform;
import cn.selvelio.education.utils.S;
import cn.selvelio.education.utils.SPUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZiXunShiZhengShuActivity extends TitleRefreshRecyclerActivity<ZiXunShiZhengShu> {
    /**
     * Last page whose result was applied; set only in onResponse, after a successful page-1 load
     * or a non-empty later page.
     */
    private int currentPage;
    /**
     * Sentinel matched by reference in convert, so only this exact instance draws the add tile,
     * never a server item even with equal fields.
     */
    private final ZiXunShiZhengShu FLAG_ADD = new ZiXunShiZhengShu();
    /**
     * Read from the Intent before the content view is set; decides whether page 1 gets the
     * trailing placeholder tile.
     */
    private boolean add;

    /**
     * Opens the list with add false, so no add tile is shown.
     */
    public static void startActivity(Context context, String id) {
        startActivity(context, id, false);
    }

    public static void startActivity(Context context, String id, boolean add) {
        context.startActivity(new Intent(context, ZiXunShiZhengShuActivity.class)
                .putExtra("add", add)
                .putExtra("id", id));
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);

        // Defaults to false when the extra is absent.
        add = getIntent().getBooleanExtra("add", false);
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView, BaseQuickAdapter<ZiXunShiZhengShu, BaseViewHolder> adapter) {
        // The padding and item offsets below give equal gaps: with space 32 px, padding is 16, so
        // an outer edge gets 16 + 16 = 32 and two neighbouring tiles get 16 + 16 = 32 between
        // them; an odd space loses one pixel to integer division.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false));
        final int space = S.dp2px(activity, 16);
        final int padding = space / 2;
        recyclerView.setPadding(padding, 0, padding, 0);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int spacing = space;
                outRect.left = spacing / 2;
                // Only a bottom offset is used, so rows are separated below each tile and the
                // first row has no top gap.
                outRect.bottom = spacing;
                outRect.right = spacing / 2;
            }
        });
    }

    @Override
    protected void onRefresh() {
        // Swipe-to-refresh always reloads page 1, which replaces the whole list.
        initNet(1);
    }

    @Override
    protected BaseQuickAdapter<ZiXunShiZhengShu, BaseViewHolder> onCreateAdapter() {
        return new MyAdapter();
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        // The Runnable reloads page 1; updateImage also calls loadDatas after a successful save,
        // so a new certificate appears.
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet(1);
            }
        });
    }

    /**
     * The page is not sent with the request (only id is); it decides whether the result replaces
     * the list (1) or is appended (greater than 1) and whether load-more state is updated.
     */
    private void initNet(final int page) {
        final String api = Api.getApi("/psyConsultant/findCertificateList");

        Map<String, Object> params = new HashMap<>();
        params.put("id", getIntent().getStringExtra("id"));

        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String error) {
                S.stopRefresh(swipeRefreshLayout);
                showToast(error);

                // The adapter's empty view is turned on once an answer, here an error, has
                // arrived.
                adapter.isUseEmpty(true);
                // Load-more failure is signalled only for later pages; a page-1 error shows just
                // the toast.
                if (page > 1) {
                    adapter.loadMoreFail();
                }
            }

            @Override
            public void onResponse(HttpRes res) {
                S.stopRefresh(swipeRefreshLayout);

                adapter.isUseEmpty(true);
                if (res.isSuccess()) {
                    // resultList can be null when the data is absent; that case is turned into a
                    // list below only when add is true.
                    List<ZiXunShiZhengShu> resultList = JSON.parseArray(res.getData(), ZiXunShiZhengShu.class);
                    if (page == 1) {
                        // The placeholder goes last, so the add tile always follows the
                        // certificates; a null result becomes a one-slot list so the tile still
                        // shows with no data.
                        if (add) {
                            if (resultList == null) {
                                resultList = new ArrayList<>(1);
                            }
                            // trailing placeholder item that renders the "add" button
                            resultList.add(FLAG_ADD);
                        }

                        // Replaces all items; load-more is then switched off when the items do not
                        // fill the page.
                        adapter.setNewData(resultList);
                        adapter.disableLoadMoreIfNotFullPage();

                        currentPage = page;
                    } else {
                        // A later page with items is appended and recorded; an empty or null one
                        // marks the end of loading.
                        if (S.isNotEmpty(resultList)) {
                            adapter.addData(resultList);

                            currentPage = page;
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }
                } else {
                    showToast(res.getMessage());
                    if (page > 1) {
                        adapter.loadMoreFail();
                    }
                }
            }
        });
    }

    @Override
    protected String getTitleText() {
        return "认证资质";
    }

    /**
     * Matched in onActivityResult to recognise the image picker's result.
     */
    private static final int REQUEST_SELECT_IMAGE = 1;

    private class MyAdapter extends BaseQuickAdapter<ZiXunShiZhengShu, BaseViewHolder> {
        private View.OnClickListener imageClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is stored under tag_001 in convert; the tile's visible on-screen
                // rectangle and a one-item list starting at index 0 are passed to the preview.
                String imgUrl = (String) v.getTag(R.id.tag_001);
                Rect rect = new Rect();
                v.getGlobalVisibleRect(rect);
                MyGPreviewActivity.start(ZiXunShiZhengShuActivity.this,
                        rect, Collections.singletonList(imgUrl), 0);
            }
        };

        /**
         * Shared by every tile: default_image as both placeholder and error image, with
         * RoundTransform applied using 5.
         */
        private BaseRequestOptions<?> options = new RequestOptions()
                .placeholder(R.drawable.default_image)
                .error(R.drawable.default_image)
                .transform(new RoundTransform(ZiXunShiZhengShuActivity.this.activity, 5));

        public MyAdapter() {
            super(R.layout.item_zxs_zheng_shu);
        }

        private View.OnClickListener addClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen paths come back in onActivityResult under REQUEST_SELECT_IMAGE.
                SelectImageActivity.startActivityForResult(ZiXunShiZhengShuActivity.this,
                        true, REQUEST_SELECT_IMAGE, 1);
            }
        };

        @Override
        protected void convert(BaseViewHolder helper, ZiXunShiZhengShu item) {
            // Holders are recycled, so each branch sets the image, status and add views
            // explicitly; otherwise a reused holder would keep the other branch's visibility.
            if (item == FLAG_ADD) {
                ((ImageView) helper.getView(R.id.imageView)).setVisibility(View.GONE);

                // setGone takes a visible flag here: the badge is hidden and the add button shown
                // for the placeholder.
                helper.setGone(R.id.status, false);
                helper.setGone(R.id.add, true);
                helper.getView(R.id.add).setOnClickListener(addClick);
            } else {
                // The pending badge is shown unless status equals 1, approved.
                helper.setGone(R.id.status, item.getStatus() != 1);
                helper.setGone(R.id.add, false);

                ImageView imageView = helper.getView(R.id.imageView);
                imageView.setVisibility(View.VISIBLE);

                Glide.with(ZiXunShiZhengShuActivity.this).load(item.getImg()).apply(options).into(imageView);

                // Stores the URL that imageClick reads back when this tile is tapped.
                imageView.setTag(R.id.tag_001, item.getImg());
                imageView.setOnClickListener(imageClick);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Proceeds only for an OK result with the matching request code and at least one path;
        // only the first path is uploaded.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SELECT_IMAGE) {
                if (data != null) {
                    final ArrayList<String> imagePaths = data.getStringArrayListExtra("selectedPicList");
                    if (imagePaths != null && imagePaths.size() > 0) {
                        // upload does file work off the main thread; every UI call inside it is
                        // wrapped in runOnUiThread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                upload(imagePaths.get(0));
                            }
                        }).start();
                    }
                }
            }
        }
    }

    private void upload(String imagePath) {
        runOnUiThread(() -> showLoading());

        File fileForUpload = new File(imagePath);

        try {
            // Non-gif files are replaced by the file S.saveImageFileForUpload returns and keep
            // that file's name; a gif keeps the original file with a time prefix. Any exception,
            // including a null type, falls back to the gif naming with the original file.
            String fileType = S.getImageType(fileForUpload);
            L.w("getFileType:" + fileType);
            if (!fileType.equals("gif")) {
                fileForUpload = S.saveImageFileForUpload(fileForUpload);
                fileName = fileForUpload.getName();
            } else {
                fileName = System.currentTimeMillis() + "_" + fileForUpload.getName();
            }
        } catch (Exception e) {
            e.printStackTrace();
            fileName = System.currentTimeMillis() + "_" + fileForUpload.getName();
        }
        // Example: userId "42", a gif "a.gif" at time T gives "sysUser_42_T_a.gif"; with no stored
        // userId the middle part is empty.
        fileName = "sysUser_" + SPUtils.get(activity, "userId", "") + "_" + fileName;

        OssService ossService = new OssService(MyApplication.sContext);
        ossService.initOSSClient();
        // The object key is the name under "perpetual-file/"; the local file is the one chosen
        // above.
        ossService.beginUpload(MyApplication.sContext,
                "perpetual-file/" + fileName, fileForUpload.getAbsolutePath(), true);
        ossService.setProgressCallback(new OssService.ProgressCallback() {
            @Override
            public void onProgressCallback(double pro) {
            }

            @Override
            public void onSuccess(PutObjectResult result) {
                // Passes the bare name without the "perpetual-file/" prefix to updateImage.
                runOnUiThread(() -> updateImage(fileName));
            }

            @Override
            public void onFailure() {
                // Failure clears the loading state shown at the start of upload and keeps the list
                // unchanged.
                runOnUiThread(() -> {
                    closeLoading();
                    showToast("上传失败，请检查网络连接");
                });
            }
        });
    }

    /**
     * Written on the upload thread and read in the success callback; holds the name of the latest
     * upload.
     */
    private String fileName;

    /**
     * Saves the uploaded name as the certificate content; loading is closed on every path, and
     * only success reloads the list.
     */
    private void updateImage(String imageUrl) {
        showLoading();

        final String api = Api.getApi("/psyConsultant/saveCertificate");

        Map<String, Object> params = new HashMap<>();
        params.put("content", imageUrl);

        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(activity, api, params) {
            @Override
            public void onError(String error) {
                closeLoading();
                showToast(error);
            }

            @Override
            public void onResponse(HttpRes res) {
                closeLoading();

                if (res.isSuccess()) {
                    showToast("上传成功");
                    loadDatas();
                } else {
                    showToast(res.getMessage());
                }
            }
        });
    }
}
