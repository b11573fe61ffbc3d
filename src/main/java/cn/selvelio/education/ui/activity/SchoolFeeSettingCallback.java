/*
 * Routes a tap on the face-photo status of an unpaid student, after the school's fee-setting
 * request returns. It takes the owning StuInfoActivity and closes its loading indicator on every
 * outcome. A successful reply with no JSON object opens face recognition directly, and one
 * carrying an object opens the payment-confirmation screen. A failed request shows the error as a
 * toast.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;

import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

class SchoolFeeSettingCallback extends FastJsonCallback {
    /**
     * Gives access to the activity's package-private mStuEntity, its activity context and its
     * loading and toast helpers.
     */
    final StuInfoActivity owner;

    SchoolFeeSettingCallback(StuInfoActivity owner, Context activity, String url, Map<String, String> params) {
        super(activity, url, params);
        this.owner = owner;
    }

    @Override
    public void onError(String error) {
        owner.closeLoading();
        owner.showToast(error);
    }

    @Override
    public void onResponse(HttpRes res) {
        owner.closeLoading();
        // A reply that is not successful only closes the loading indicator; nothing else is shown.
        if (res.isSuccess()) {
            JSONObject jsonObject = JSON.parseObject(res.getData());
            // No fee configuration for the school, so the payment screen is skipped and the
            // student goes straight to photo capture, passing the same extras the activity uses
            // itself.
            if (jsonObject == null) {
                Intent intent = new Intent(owner, FaceRecognitionActivity.class);
                intent.putExtra("sourceId", owner.mStuEntity.getId());
                intent.putExtra("sourceType", "STUDEND");
                owner.startActivity(intent);

            } else {
                // The four strings are passed as read; a key missing from the object yields null.
                CheckStudentPayActivity.startActivity(owner.activity, owner.mStuEntity,
                        jsonObject.getString("title"),
                        jsonObject.getString("content"),
                        jsonObject.getString("cancelContent"),
                        jsonObject.getString("agreement"));
            }
        }
    }
}
