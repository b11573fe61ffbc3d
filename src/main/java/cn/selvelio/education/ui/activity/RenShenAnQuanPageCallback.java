/*
 * Handles the reply for one page of the camera list in RenShenAnQuanActivity. It always stops the
 * spinner and enables the empty view. On success, page 1 replaces the rows and any later page
 * appends them. Failures show a toast and mark a later page's load-more as failed.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;

import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

class RenShenAnQuanPageCallback extends FastJsonCallback {
    final RenShenAnQuanActivity activity;
    final int page;

    RenShenAnQuanPageCallback(RenShenAnQuanActivity activity, Context context, String url, Map<String, Object> map, int page) {
        super(context, url, map);
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void onError(String errorMsg) {
        S.stopRefresh(activity.swipeRefreshLayout);
        activity.showToast(errorMsg);
        // Enabled on every reply, failures included, so an empty list shows the empty view.
        activity.adapter.isUseEmpty(true);
        if (page > 1) {
            activity.adapter.loadMoreFail();
        }
    }

    @Override
    public void onResponse(HttpRes res) {
        S.stopRefresh(activity.swipeRefreshLayout);
        activity.adapter.isUseEmpty(true);
        if (res.isSuccess()) {
            List<JSONObject> jsonObjects = JSON.parseArray(res.getData(), JSONObject.class);
            if (page == 1) {
                activity.adapter.setNewData(jsonObjects);
                // A first page too short to fill the screen turns load-more off.
                activity.adapter.disableLoadMoreIfNotFullPage();
                activity.currentPage = page;
            } else {
                // currentPage moves forward only when a later page brings rows; an empty later
                // page ends load-more instead.
                if (S.isNotEmpty(jsonObjects)) {
                    activity.adapter.addData(jsonObjects);
                    activity.currentPage = page;
                    activity.adapter.loadMoreComplete();
                } else {
                    activity.adapter.loadMoreEnd();
                }
            }
        } else {
            activity.showToast(res.getMessage());
            if (page > 1) {
                activity.adapter.loadMoreFail();
            }
        }
    }

}
