/*
 * Shows one inspection area loaded from the server, or a form for creating one; which of the two
 * depends on whether the launch intent carries a non-empty id. In create mode the user picks a
 * category from a single-choice popup that is built once and cached, and picks weekdays from a
 * multi-select popup. doSave then posts the area name, the category code and the comma-joined day
 * codes. In view mode loadDatas calls findById, which stores the result in entity, fills the
 * read-only fields and then asks the application for the user's position to decide whether the
 * delete action appears. A confirmed delete posts entity's id, and on success it sends a local
 * ACTION_DELETE_AREA broadcast and closes the screen.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.NameId;
import cn.selvelio.education.bean.ReportAreaInfo;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.widget.BasicDialog;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.zyyoona7.popup.EasyPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OwnerAreaInfoActivity extends BaseActivity {

    /**
     * Local broadcast action sent after a successful delete, so that receivers registered with
     * LocalBroadcastManager can react. The intent carries no extras.
     */
    public static final String ACTION_DELETE_AREA = "action_delete_area";

    /**
     * Category popup, created by showTypePopup on first use and reused afterwards, so its list and
     * listeners are built only once per activity.
     */
    private EasyPopup popupType;
    /**
     * Area id from the intent. A non-empty value selects view mode; an empty or null value selects
     * create mode.
     */
    private String id;
    /**
     * Optional category code from the intent, used to preselect the category.
     */
    private String type;
    /**
     * Area parsed by findById. It stays null until that request succeeds, and doDeleteNet reads
     * its id.
     */
    private ReportAreaInfo entity;

    /**
     * Launches the screen with the id and category code as extras. Pass a null or empty id to open
     * the create form.
     */
    public static void startActivity(Context context, String id, String type){
        Intent intent = new Intent(context, OwnerAreaInfoActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        id = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
        setWindowBgColor(0xffeeeeee);
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false).transparentStatusBar().init();
    }

    /**
     * Wires the shared title bar and switches the form between view mode and create mode according
     * to id.
     */
    @Override
    protected void init() {
        super.init();
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.titleTv)).setText(S.isNotEmpty(id) ? "检查区域" : "新增检查区域");

        ((ImageView) findViewById(R.id.actionIcon)).setVisibility(View.GONE);
        TextView actionText = (TextView) findViewById(R.id.actionText);
        actionText.setText("删除");
        actionText.setTextColor(getResources().getColor(R.color.color_delete));
        findViewById(R.id.actionView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doDelete();
            }
        });
        // The delete action starts hidden in both modes. Only initDeleteBut, after a successful
        // load, can make it visible.
        findViewById(R.id.actionView).setVisibility(View.INVISIBLE);

        // View mode hides the save button and the chooser arrows, disables the area field and
        // shows placeholder hints for empty values. The type and time rows get no click listeners
        // here, so they cannot be changed.
        if(S.isNotEmpty(id)){
            findViewById(R.id.save).setVisibility(View.GONE);

            findViewById(R.id.area).setEnabled(false);
            findViewById(R.id.type_next).setVisibility(View.GONE);
            findViewById(R.id.time_next).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.type)).setHint("暂无");
            ((TextView)findViewById(R.id.time)).setHint("暂无");
            ((TextView)findViewById(R.id.area)).setHint("暂无");

            findViewById(R.id.phoneView).setVisibility(View.VISIBLE);
        } else {
            // Create mode hides the contact name and phone rows, since only bindData fills them
            // from a loaded area.
            findViewById(R.id.nameView).setVisibility(View.GONE);
            findViewById(R.id.phoneView).setVisibility(View.GONE);

            findViewById(R.id.typeView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTypePopup();
                }
            });
            findViewById(R.id.timeView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTimePopup();
                }
            });

            findViewById(R.id.save).setVisibility(View.VISIBLE);
            findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doSave();
                }
            });
        }

        // Preselects the category from the intent code and passes the code along with the label;
        // doSave later reads the type view's tag as inspectType. A code outside these four cases
        // leaves the field untouched. In view mode bindData overwrites this value once the area
        // loads.
        if(S.isNotEmpty(type)){
            switch (type){
                case "PERSONNEL":
                    S.setText(this, R.id.type, "员工日常", type);
                    break;
                case "CANTEEN_HYGIENC":
                    S.setText(this, R.id.type, "食堂卫生", type);
                    break;
                case "DISINFECT":
                    S.setText(this, R.id.type, "消毒情况", type);
                    break;
                case "FOOD_INGREDIENTS":
                    S.setText(this, R.id.type, "食材检查", type);
                    break;
            }
        }
    }

    /**
     * Asks for confirmation in a non-cancelable dialog that still honours the back key. Only the
     * button reported as position 1 starts the delete request; any other button sends nothing.
     */
    private void doDelete() {
        BasicDialog dialog = new BasicDialog(this);
        dialog.setCancelable(false);
        dialog.setEanbleBackKey(true);
        dialog.setMsg("一旦删除不可恢复，确定要删除该区域吗？");
        dialog.setCancelText("取消");
        dialog.setOkText("确定");
        dialog.setOnDialogBtnListener(new BasicDialog.OnDialogBtnListener() {
            @Override
            public void onClick(int position, BasicDialog dialog) {
                if(position == 1){
                    doDeleteNet();
                }
            }
        });
        dialog.show();
    }

    /**
     * Posts the loaded area's id, so entity must be set; initDeleteBut, the only step that shows
     * the action, runs only after findById stored a non-null entity. The server message is shown
     * in every case, and only on success is the broadcast sent and the screen closed.
     */
    private void doDeleteNet() {
        showLoading();
        final String api = Api.getApi("/foodCanteenAreaApp/deletedArea");
        Map<String,String> hashMap = new HashMap<>();
        hashMap.put("id", entity.getId());
        NetworkTask.getInstance().OkHttpApi(api, hashMap, new FastJsonCallback(this, api, hashMap) {
            @Override
            public void onError(String errorMsg) {
                closeLoading();
                showToast(errorMsg);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                closeLoading();
                showToast(httpRes.getMessage());
                if (httpRes.isSuccess()) {
                    Intent intent = new Intent(ACTION_DELETE_AREA);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Checks category, then time, then area name, and stops at the first one whose trimmed value
     * is empty, showing a matching toast. For example, with a category and days chosen but a blank
     * name, only the area-name toast appears and no request is sent.
     */
    private void doSave() {
        if(TextUtils.isEmpty(S.getText(this, R.id.type).trim())){
            showToast("请选择检查类目");
            return;
        }
        if(TextUtils.isEmpty(S.getText(this, R.id.time).trim())){
            showToast("请设置检查时间");
            return;
        }
        if(TextUtils.isEmpty(S.getText(this, R.id.area).trim())){
            showToast("请输入区域名称");
            return;
        }


        showLoading();
        final String api = Api.getApi("/foodCanteenAreaApp/saveArea");
        Map<String,String> hashMap = new HashMap<>();
        hashMap.put("name", S.getText(this, R.id.area).trim());
        // Sends the category code held in the view's tag, not the displayed label.
        hashMap.put("inspectType", (String)findViewById(R.id.type).getTag());
        // inspectDate is the string built by showTimePopup, for example "一,五" for Monday and
        // Friday.
        hashMap.put("inspectDate", S.getText(this, R.id.time).trim());
        NetworkTask.getInstance().OkHttpApi(api, hashMap, new FastJsonCallback(this, api, hashMap) {
            @Override
            public void onError(String errorMsg) {
                closeLoading();
                showToast(errorMsg);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                closeLoading();
                // On success the screen closes without any broadcast. On failure the server
                // message is shown and the form stays open for another try.
                if (httpRes.isSuccess()) {
                    showToast("保存成功");
                    finish();
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    /**
     * Builds a fresh full-width, wrap-height popup on every call (-1 and -2 are the MATCH_PARENT
     * and WRAP_CONTENT sizes). This way the check marks always come from the current time field,
     * not from an earlier unconfirmed selection.
     */
    private void showTimePopup() {
        hideSoftKeyboard();
        final EasyPopup popupTime = EasyPopup.create()
                .setContentView(activity, R.layout.layout_popup_list)
                .setAnimationStyle(R.style.BottomPopAnim)
                .setWidth(-1)
                .setHeight(-2)
                //是否允许点击PopupWindow之外的地方消失
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                //变暗的透明度(0-1)，0为完全透明
                .setDimValue(0.5f)
                //变暗的背景颜色
                .setDimColor(Color.BLACK)
                //应用到的View
                .setDimView((ViewGroup) activity.getWindow().getDecorView())
                .apply();
        RecyclerView recyclerView = popupTime.findViewById(R.id.recyclerView);
        final BaseQuickAdapter<NameId, BaseViewHolder> adapter = new BaseQuickAdapter<NameId, BaseViewHolder>(R.layout.item_popup_list_select) {
            @Override
            protected void convert(BaseViewHolder helper, NameId item) {
                ((TextView) helper.getView(R.id.textView)).setText(item.getName());
                if(item.isSelected()) {
                    helper.setImageResource(R.id.selectedIv, R.mipmap.ic_select);
                } else {
                    helper.setImageResource(R.id.selectedIv, R.mipmap.ic_no_select);
                }
                helper.getView(R.id.body).setTag(item);
                helper.getView(R.id.body).setOnClickListener(itemClick);
            }

            private View.OnClickListener itemClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the tapped day and redraws only its row. The index check skips the
                    // redraw when the item is not found in the adapter's data.
                    NameId nameId = (NameId) view.getTag();
                    nameId.setSelected(!nameId.isSelected());
                    int index = getData().indexOf(nameId);
                    if(index >= 0){
                        notifyItemChanged(index);
                    }
                }
            };
        };
        adapter.bindToRecyclerView(recyclerView);
        // Each day starts selected when its one-character code appears anywhere in the current
        // time text. For example, "一,三" marks Monday and Wednesday.
        String time = S.getText(this, R.id.time).trim();
        List<NameId> list = new ArrayList<>();
        list.add(new NameId("周一", "一", time.contains("一")));
        list.add(new NameId("周二", "二", time.contains("二")));
        list.add(new NameId("周三", "三", time.contains("三")));
        list.add(new NameId("周四", "四", time.contains("四")));
        list.add(new NameId("周五", "五", time.contains("五")));
        list.add(new NameId("周六", "六", time.contains("六")));
        list.add(new NameId("周日", "日", time.contains("日")));
        adapter.setNewData(list);

        // The layout's cancel button is relabelled as a confirm button. Tapping outside the popup
        // dismisses it without writing the selection back.
        TextView cancelView = (TextView) popupTime.findViewById(R.id.cancel);
        cancelView.setText("确定");
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupTime.dismiss();
                // Joins the selected codes in list order with commas and drops the trailing comma,
                // so Monday and Friday give "一,五". With nothing selected the field becomes empty,
                // which doSave then rejects.
                StringBuilder sb = new StringBuilder();
                for(NameId item : adapter.getData()){
                    if(item.isSelected()){
                        sb.append(item.getCode()).append(",");
                    }
                }
                if(sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                S.setText(OwnerAreaInfoActivity.this, R.id.time, sb.toString());
            }
        });
        popupTime.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void showTypePopup() {
        hideSoftKeyboard();
        // The popup and its list are built only on the first call. Later calls just show the
        // cached instance.
        if(popupType == null){
            popupType = EasyPopup.create()
                    .setContentView(activity, R.layout.layout_popup_list)
                    .setAnimationStyle(R.style.BottomPopAnim)
                    .setWidth(-1)
                    .setHeight(-2)
                    //是否允许点击PopupWindow之外的地方消失
                    .setFocusAndOutsideEnable(true)
                    .setBackgroundDimEnable(true)
                    //变暗的透明度(0-1)，0为完全透明
                    .setDimValue(0.5f)
                    //变暗的背景颜色
                    .setDimColor(Color.BLACK)
                    //应用到的View
                    .setDimView((ViewGroup) activity.getWindow().getDecorView())
                    .apply();
            RecyclerView recyclerView = popupType.findViewById(R.id.recyclerView);
            final BaseQuickAdapter<NameId,BaseViewHolder> adapter = new BaseQuickAdapter<NameId, BaseViewHolder>(R.layout.item_popup_list){
                @Override
                protected void convert(BaseViewHolder helper, NameId item) {
                    helper.setText(R.id.textView, item.getName());
                    helper.getView(R.id.textView).setTag(item);
                    helper.getView(R.id.textView).setOnClickListener(itemClick);
                }

                private View.OnClickListener itemClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Choosing a category closes the popup and passes both label and code to
                        // the type field, the same way init and bindData do.
                        popupType.dismiss();
                        NameId item = (NameId) view.getTag();
                        S.setText(OwnerAreaInfoActivity.this, R.id.type, item.getName(), item.getCode());
                    }
                };
            };
            adapter.bindToRecyclerView(recyclerView);
            // Fixed list of four categories, using the same codes that init maps to labels.
            List<NameId> list = new ArrayList<>();
            NameId foc = new NameId();
            foc.setCode("FOOD_INGREDIENTS");
            foc.setName("食材检查");
            list.add(foc);
            NameId chh = new NameId();
            chh.setCode("CANTEEN_HYGIENC");
            chh.setName("食堂卫生");
            list.add(chh);
            NameId dis = new NameId();
            dis.setCode("DISINFECT");
            dis.setName("消毒情况");
            list.add(dis);
            NameId per = new NameId();
            per.setCode("PERSONNEL");
            per.setName("员工日常");
            list.add(per);
            adapter.setNewData(list);

            TextView cancelView = (TextView) popupType.getContentView().findViewById(R.id.cancel);
            // Cancel only dismisses; the current category stays as it was.
            cancelView.setOnClickListener(view -> popupType.dismiss());
        }
        popupType.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_add_owner_area;
    }

    /**
     * Only view mode fetches from the server. Create mode starts from an empty form, apart from
     * any preselected category.
     */
    @Override
    protected void loadDatas() {
        super.loadDatas();
        if(S.isNotEmpty(id)){
            findById();
        }
    }

    /**
     * Fetches the area by id. On success it parses the data into entity, fills the fields and only
     * then checks whether delete may be shown. A null parse result leaves the fields empty and the
     * delete action hidden.
     */
    private void findById() {
        showLoading();
        final String api = Api.getApi("/foodCanteenAreaApp/findOnedArea");
        Map<String,String> hashMap = new HashMap<>();
        hashMap.put("id", id);
        NetworkTask.getInstance().OkHttpApi(api, hashMap, new FastJsonCallback(this, api, hashMap) {
            @Override
            public void onError(String errorMsg) {
                closeLoading();
                showToast(errorMsg);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                closeLoading();
                if (httpRes.isSuccess()) {
                    entity = JSON.parseObject(httpRes.getData(), ReportAreaInfo.class);
                    if(entity != null) {
                        bindData(entity);
                        initDeleteBut();
                    }
                } else {
                    showToast(httpRes.getMessage());
                }
            }
        });
    }

    //初始化删除按钮
    private void initDeleteBut() {
        ((MyApplication) getApplication()).getUserPosition(activity, new MyApplication.UserPositionCallback() {
            // A position of 1 is the only value that shows the delete action. Any other value
            // keeps it invisible.
            @Override
            public void onGetUserPosition(int position) {
                if (position != 1) {
                    findViewById(R.id.actionView).setVisibility(View.INVISIBLE);
                } else {
                    findViewById(R.id.actionView).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Copies the loaded area into the fields. The type field receives both the display name and
     * the code, so the tag matches what doSave would read.
     */
    private void bindData(ReportAreaInfo entity) {
        if(entity != null){
            S.setText(this, R.id.name, entity.getPersonelName());
            S.setText(this, R.id.phone, entity.getContactNumber());
            S.setText(this, R.id.type, entity.getInspectTypeName(), entity.getInspectType());
            S.setText(this, R.id.time, entity.getInspectDate());
            S.setText(this, R.id.area, entity.getName());
        }
    }
}
