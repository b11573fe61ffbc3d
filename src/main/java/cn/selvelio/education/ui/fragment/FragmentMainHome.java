/*
 * Builds the home screen as one RecyclerView on a five-column grid: a section of menu icons loaded
 * from the server, followed by lower-part cards (plain images, titled images and embedded student
 * sign-in lists). onVisible reads the stored userType and, when it differs from the last one
 * applied, calls setType. setType sets the role label and requests the icon list; when that reply
 * arrives, getNextNet requests the lower part. Because the icon reply replaces the list and the
 * lower-part reply appends to it, the two requests must stay in that order. Taps on menu cells and
 * cards go to two shared listeners in MyAdapter, which read the item's JSON from the view tag and
 * pick a screen from its code and the user's role.
 */
package cn.selvelio.education.ui.fragment;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.MyApplication;
import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.bean.PostsUserInfo;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.AdminStudentSignListActivity;
import cn.selvelio.education.ui.activity.AnQuanWenDaActivity;
import cn.selvelio.education.ui.activity.AnQuanZhaoWenActivity;
import cn.selvelio.education.ui.activity.AnQuanZhiShiActivity;
import cn.selvelio.education.ui.activity.BaMaZaoKeActivity;
import cn.selvelio.education.ui.activity.ChangeRoleActivity;
import cn.selvelio.education.ui.activity.ChengJiAdminActivity;
import cn.selvelio.education.ui.activity.ChengJiJSActivity;
import cn.selvelio.education.ui.activity.ChengJiJZActivity;
import cn.selvelio.education.ui.activity.ClassNoticeActivity;
import cn.selvelio.education.ui.activity.GongKaiKeJsActivity;
import cn.selvelio.education.ui.activity.GongKaiKeJzActivity;
import cn.selvelio.education.ui.activity.HomeworkActivity;
import cn.selvelio.education.ui.activity.JsInfoActivity;
import cn.selvelio.education.ui.activity.KeChengBiaoActivity;
import cn.selvelio.education.ui.activity.LeaveListForJzActivity;
import cn.selvelio.education.ui.activity.LeaveListForTeacherActivity;
import cn.selvelio.education.ui.activity.MoreMenuActivity;
import cn.selvelio.education.ui.activity.MyGPreviewActivity;
import cn.selvelio.education.ui.activity.PingJiaoAdminActivity;
import cn.selvelio.education.ui.activity.PingJiaoJSActivity;
import cn.selvelio.education.ui.activity.PingJiaoJZActivity;
import cn.selvelio.education.ui.activity.RenShenAnQuanActivity;
import cn.selvelio.education.ui.activity.RenShenAnQuanAdminActivity;
import cn.selvelio.education.ui.activity.SchoolYinHuanJzJsActivity;
import cn.selvelio.education.ui.activity.ScyfAdminActivity;
import cn.selvelio.education.ui.activity.ScyfZhiBanActivity;
import cn.selvelio.education.ui.activity.ShengMingJiaoYuActivity;
import cn.selvelio.education.ui.activity.ShiPinAnQuanActivity;
import cn.selvelio.education.ui.activity.ShiPinAnQuanAdminActivity;
import cn.selvelio.education.ui.activity.ShiPinAnQuanOwnerActivity;
import cn.selvelio.education.ui.activity.ShiShiJianKongActivity;
import cn.selvelio.education.ui.activity.ShuangChongYuFangActivity;
import cn.selvelio.education.ui.activity.SignListActivity;
import cn.selvelio.education.ui.activity.StuInfoActivity;
import cn.selvelio.education.ui.activity.TravelPathActivity;
import cn.selvelio.education.ui.activity.WoDeBaoBeiActivity;
import cn.selvelio.education.ui.activity.WoDeXueXiaoActivity;
import cn.selvelio.education.ui.activity.XiaoSheAnQuanJsActivity;
import cn.selvelio.education.ui.activity.XiaoSheAnQuanJzActivity;
import cn.selvelio.education.ui.activity.XinLiCeShiActivity;
import cn.selvelio.education.ui.activity.XinLiShuDaoCounselorActivity;
import cn.selvelio.education.ui.activity.XinLiShuDaoUserActivity;
import cn.selvelio.education.ui.activity.YongDianAnQuanActivity;
import cn.selvelio.education.utils.RoundTransform;
import cn.selvelio.education.utils.S;
import cn.selvelio.education.utils.SPUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The five TYPE_ constants are the values of Item.itemType and the keys under which MyAdapter
 * registers a layout. They also decide the grid width of each row in initView.
 */
public class FragmentMainHome extends BaseFragment {
    /**
     * 菜单项
     */
    public final static int TYPE_MENU = 0;
    /**
     * 类似公告图片
     */
    public final static int TYPE_IMAGE_VIEW = 1;
    /**
     * 学生考勤信息
     */
    public final static int TYPE_STUDENT_SIGN = 2;
    /**
     * 标题和一张图片
     */
    public final static int TYPE_TITLE_AND_IMAGE = 3;
    /**
     * 菜单标题
     */
    public final static int TYPE_TITLE_MENU = 4;


    public static FragmentMainHome newInstance() {
        return new FragmentMainHome();
    }

    /**
     * Shared by the span lookup, setType and getNextNet. It is created in initView, so the
     * requests started from onVisible rely on initView having run first.
     */
    private MyAdapter adapter;
    /**
     * Written by setType, possibly later from an async callback. It must be bound in initView
     * before onVisible first calls setType.
     */
    private TextView tv_role;
    /**
     * Sets up the grid, the adapter, the footer and, for dual-role users, the role switch. No data
     * is loaded here; that happens in onVisible.
     */
    @Override
    protected void initView(View aty) {
        tv_role=aty.findViewById(R.id.tv_role);
        RecyclerView recyclerView = aty.findViewById(R.id.recyclerView);
        // Five spans per row. A menu cell takes one span, so icons wrap five to a row, while every
        // other row asks for all five spans.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 5, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new MyAdapter(activity);
        recyclerView.setAdapter(adapter);
        // Adapter positions include header views, so subtracting getHeaderLayoutCount gives the
        // index into the data list. Positions outside the data, such as the footer, get the full
        // width. Example: with no headers and three menu items followed by an image card,
        // positions 0 to 2 return 1, position 3 returns 5, and the footer at position 4 also
        // returns 5.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int p = position - adapter.getHeaderLayoutCount();
                if (p >= 0 && p < adapter.getData().size()) {
                    Item item = adapter.getData().get(p);
                    return item.getItemType() == TYPE_MENU ? 1 : 5;
                }
                return 5;
            }
        });

        // Inflated without a parent and added once. It is not part of the data list, so setNewData
        // in setType leaves it at the bottom.
        View footerView = LayoutInflater.from(activity).inflate(R.layout.layout_main_activity_fragment_footer, null);
        adapter.addFooterView(footerView);
        //监听切换角色
        SharedPreferences preferences = requireContext().getSharedPreferences("share_data_edu", Context.MODE_PRIVATE);
        // The flag defaults to false when it was never stored. Only users flagged this way get a
        // click handler on roleView, so for everyone else tapping the role area does nothing.
        boolean userType_double = preferences.getBoolean("userType_double", false);
        if (userType_double){
            View roleView = aty.findViewById(R.id.roleView);
            roleView.setOnClickListener(v -> {
                Intent intent=new Intent(getActivity(), ChangeRoleActivity.class);
                // Passes the currently stored role, or an empty string when none is stored, so the
                // role screen knows which role is active.
                intent.putExtra("userType",(String) SPUtils.get(activity,"userType",""));
                startActivity(intent);
            });
        }
    }


    /**
     * The role last applied by setType. It is null before the first onVisible, so the first visit
     * with a stored role always triggers a load.
     */
    private String userType;

    /**
     * Runs each time the fragment becomes visible. It reapplies the transparent status bar,
     * reloads the role-dependent list only when needed, and always refreshes the avatar.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        ImmersionBar.with(this).statusBarDarkFont(false).fitsSystemWindows(false).transparentStatusBar().init();
        // Falls back to an empty string when no role has been saved.
        String t = (String) SPUtils.get(context, "userType", "");
        if (S.isNotEmpty(t)) {
            // If the role is the same as the last applied one, both list requests are skipped and
            // the current rows stay on screen.
            if (!t.equals(userType)) {
                setType(t);
            }
        } else {
            // With no stored role the user is treated as a parent. Because the empty stored value
            // never equals the recorded role, this branch runs setType, and so both list requests,
            // on every visit until a role is saved.
            setType("RELATIVES");
        }

        // Runs on every visit, even when the role and the list are unchanged.
        initInfo();
    }

    /**
     * Records the role first, so the next onVisible can compare against it. Then it sets the role
     * label and starts the request chain: the icon list here, then the lower part from the reply
     * handler.
     */
    private void setType(String t) {
        userType = t;
        switch (t) {
            // For TEACHER the label is set only when the application's async position lookup
            // answers: position 1 shows the admin label, and any other position shows the teacher
            // label. Until then the previous label stays visible.
            case "TEACHER":
                MyApplication app = (MyApplication) activity.getApplication();
                app.getTeacherAdminPosition(activity, new MyApplication.UserPositionCallback() {
                    @Override
                    public void onGetUserPosition(int position) {
                        if (position==1){
                            tv_role.setText("管理");
                        }else {
                            tv_role.setText("教师");
                        }
                    }
                });
                break;
            // Any other role, including the RELATIVES fallback from onVisible, shows the parent
            // label at once.
            default:
                tv_role.setText("家长");
                break;
        }

        // The request carries no parameters. This method does nothing role-specific when choosing
        // which icons to request.
        String url = Api.getApi("/homeImage/findAllHomePageIcon");
        Map<String, Object> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {

            @Override
            public void onError(String msg) {
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                if (httpRes.isSuccess()) {
                    // The data field is parsed as a JSON array. If parsing yields null, the
                    // existing rows are left untouched.
                    List<JSONObject> jsonObjects = JSON.parseArray(httpRes.getData(), JSONObject.class);
                    if (jsonObjects != null) {
                        List<Item> items = new ArrayList<>();
                        for (JSONObject object : jsonObjects) {
                            // Only entries whose status string is exactly "1" become menu cells;
                            // others, including ones with no status, are dropped. The raw object
                            // is kept so that convertMenu and menuClick can read its image, name
                            // and code.
                            if ("1".equals(object.getString("status"))) {
                                Item item = new Item();
                                item.itemType = TYPE_MENU;
                                item.data = object;
                                items.add(item);
                            }
                        }
                        // Replaces the whole list, which also clears the lower-part cards from an
                        // earlier load. This is why getNextNet is started only after this point.
                        adapter.setNewData(items);
                    }
                }
                // Chained here so the lower part is appended after the menu. It runs even when
                // isSuccess is false, but not after onError, where the screen keeps only what was
                // already there.
                getNextNet();
            }
        });
    }

    /**
     * Requests the lower-part cards and appends them after the menu cells. It relies on being
     * called after setType's setNewData; otherwise that replacement would discard these items.
     */
    private void getNextNet() {
        String url = Api.getApi("/homeImage/findHomePageLowerPart");
        Map<String, Object> params = new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(activity, url, params) {

            @Override
            public void onError(String msg) {
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                if (httpRes.isSuccess()) {
                    List<JSONObject> jsonObjects = JSON.parseArray(httpRes.getData(), JSONObject.class);
                    if (jsonObjects != null) {
                        List<Item> items = new ArrayList<>();
                        for (JSONObject object : jsonObjects) {
                            Item item = new Item();
                            // getIntValue yields 0 when layoutId is absent. Example: layoutId 2
                            // becomes a sign-in list card, 3 becomes a titled image, and 1, 0 or
                            // any other value becomes a plain image card.
                            int type = object.getIntValue("layoutId");
                            switch (type) {
                                case 2:
                                    item.itemType = TYPE_STUDENT_SIGN;
                                    break;
                                case 3:
                                    item.itemType = TYPE_TITLE_AND_IMAGE;
                                    break;
                                default:
                                    item.itemType = TYPE_IMAGE_VIEW;
                                    break;
                            }

                            // Each card keeps its whole JSON object. MyAdapter later reads image,
                            // name, code or jsonData from it, depending on the type.
                            item.data = object;
                            items.add(item);
                        }
                        // Appends after the menu cells instead of replacing them, so both sections
                        // share one list and one grid.
                        adapter.addData(items);
                    }
                }
            }
        });
    }

    /**
     * Loads the user record for the stored cuserId (an empty string when none is stored) and shows
     * its head image. It does not touch the list, so it is independent of the setType chain.
     */
    private void initInfo() {
        String url = Api.getApi("/circleUserInfo/findOneCircleUserInfo");
        Map<String, Object> params = new HashMap<>();
        params.put("id", (String) SPUtils.get(context,"cuserId",""));
        NetworkTask.getInstance().OkHttpApi(url, params, new FastJsonCallback(context, url, params) {

            @Override
            public void onError(String msg) {
                showToast(msg);
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                if (httpRes.isSuccess()) {
                    PostsUserInfo info = JSON.parseObject(httpRes.getData(), PostsUserInfo.class);
                    // The reply may come after the screen has closed; then there is no head to set.
                    if (info != null && getView() != null) {
                        ImageView head = (ImageView) requireView().findViewById(R.id.headIcon);
                        // Binding Glide to the fragment ties the image request to the fragment's
                        // lifecycle, so the load is dropped along with the fragment.
                        Glide.with(FragmentMainHome.this).load(info.getHeadImageName()).into(head);
                    }
                }
            }
        });
    }

    /**
     * Supplies the layout that BaseFragment inflates and then passes to initView.
     */
    @Override
    protected int getContentView() {
        return R.layout.fragment_main_home;
    }

    /**
     * Left empty because all loading is driven from onVisible, so it can repeat on each visit.
     */
    @Override
    protected void loadDatas() {

    }


    /**
     * Shows the sign-in records inside one student-sign card as a vertical timeline. The first row
     * gets a green dot and later rows grey dots, and the connecting line is hidden under the last
     * row. It is created lazily by convertStudentSign.
     */
    private static class SignAdapter extends BaseQuickAdapter<JSONObject, BaseViewHolder> {
        /**
         * Used for Glide, for RoundTransform and as the launcher of the image preview.
         */
        private final BaseActivity activity;

        public SignAdapter(BaseActivity activity) {
            super(R.layout.item_sign_list);
            this.activity = activity;
        }

        /**
         * Orange, used for any status other than normal attendance.
         */
        private int color1 = Color.parseColor("#fe7533");
        /**
         * Green, used only for the NORMAL_ATTENDANCE status.
         */
        private int color2 = Color.parseColor("#01d89c");
        private int color3 = Color.parseColor("#333333");

        @Override
        protected void convert(BaseViewHolder helper, JSONObject item) {
            // Index into this adapter's data, used to find the two ends of the timeline.
            int p = helper.getAdapterPosition() - getHeaderLayoutCount();
            // The last row hides its line. With a single record, p is both first and last, so that
            // row gets a green dot and no line.
            if (p == getData().size() - 1) {
                helper.setVisible(R.id.xian, false);
            } else {
                helper.setVisible(R.id.xian, true);
            }

            if (p == 0) {
                helper.setImageResource(R.id.dian, R.drawable.shape_dian_green);
            } else {
                helper.setImageResource(R.id.dian, R.drawable.shape_dian_ccc);
            }

            ImageView imageView = helper.getView(R.id.imageView);

            // Shows a placeholder while loading and rounds the image through RoundTransform with
            // the value 5.
            RequestOptions options = new RequestOptions().placeholder(R.drawable.default_image).transform(new RoundTransform(activity, 5));
            // Priority IMMEDIATE asks Glide to load these thumbnails ahead of normal-priority
            // requests.
            String imgPath = item.getString("imgPath");
            Glide.with(activity)
                    .load(imgPath)
                    .priority(Priority.IMMEDIATE)
                    .apply(options).into(imageView);
            // The URL is stored on the view so that the one shared listener can tell which image
            // was tapped. Each bind overwrites it, so a recycled row never opens the previous
            // record's image.
            imageView.setTag(R.id.tag_001, imgPath);
            imageView.setOnClickListener(imageClick);

            TextView textView = helper.getView(R.id.title);
            // The title is built as name, in/out type and sign-in time, separated by two spaces.
            textView.setText(item.getString("peopleName"));
            textView.append("  " + item.getString("inOutTypeName"));
            textView.append("  " + item.getString("signInTime"));

            // Only NORMAL_ATTENDANCE gets the green text and border. Any other or missing
            // signInType gets the orange style. The label text itself always comes from
            // signInTypeName.
            if ("NORMAL_ATTENDANCE".equals(item.getString("signInType"))) {
                helper.setTextColor(R.id.status, color2);
                helper.setBackgroundRes(R.id.status, R.drawable.selector_c_5_line_bg_01d89c);
            } else {
                helper.setTextColor(R.id.status, color1);
                helper.setBackgroundRes(R.id.status, R.drawable.selector_c_5_line_bg_fe7533);
            }
            helper.setText(R.id.status, item.getString("signInTypeName"));
        }

        /**
         * One listener is shared by every row. It reads the URL back from the tag set in convert.
         */
        private View.OnClickListener imageClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String data = (String) v.getTag(R.id.tag_001);
                // An empty or missing URL makes the tap do nothing.
                if (S.isNotEmpty(data)) {
                    Rect bounds = new Rect();
                    // The thumbnail's on-screen bounds are passed to the preview together with a
                    // one-item list and start index 0, so the preview opens on that single image.
                    v.getGlobalVisibleRect(bounds);
                    List<String> list = Collections.singletonList(data);
                    MyGPreviewActivity.start(activity, bounds, list, 0);
                }
            }
        };
    }


    /**
     * Multi-type adapter for the home list. Each row's view type comes from Item.itemType and maps
     * to one of the registered layouts. Clicks go to two shared listeners, menuClick and
     * itemClick, which read the row's JSON from the view tag. Being a static class, it works
     * through the activity it is given rather than through the fragment.
     */
    public static class MyAdapter extends BaseQuickAdapter<Item, BaseViewHolder> {
        private final BaseActivity activity;
        private Context context;

        public MyAdapter(BaseActivity activity) {
            // No default layout is passed, because every layout comes from the multi-type delegate
            // registered below.
            super(null);
            this.activity = activity;
            this.context=activity;
            // The delegate returns each Item's own type, so the view type seen in convert always
            // matches the itemType set by setType or getNextNet.
            setMultiTypeDelegate(new MultiTypeDelegate<Item>() {
                @Override
                protected int getItemType(Item item) {
                    return item.getItemType();
                }
            });
            // Every TYPE_ constant is given a layout here. The item types produced by the network
            // code are all covered.
            getMultiTypeDelegate().registerItemType(TYPE_MENU, R.layout.item_home_menu_item)
                    .registerItemType(TYPE_IMAGE_VIEW, R.layout.item_home_image_view)
                    .registerItemType(TYPE_STUDENT_SIGN, R.layout.item_home_student_sign)
                    .registerItemType(TYPE_TITLE_MENU, R.layout.item_home_menu_title)
                    .registerItemType(TYPE_TITLE_AND_IMAGE, R.layout.item_home_title_and_image);
        }

        @Override
        protected void convert(BaseViewHolder helper, Item item) {
            // Branches on the holder's view type, which the delegate derived from the same item,
            // so each branch can rely on the view IDs of its own layout.
            switch (helper.getItemViewType()) {
                case TYPE_MENU:
                    convertMenu(helper, item);
                    break;
                // A plain image card. Its whole area carries the card's JSON and routes taps to
                // itemClick.
                case TYPE_IMAGE_VIEW: {
                    ImageView imageView = helper.getView(R.id.imageView);
                    Glide.with(activity).load(item.data.getString("image")).into(imageView);
                    helper.getView(R.id.item_main).setTag(item.data);
                    helper.getView(R.id.item_main).setOnClickListener(itemClick);
                }
                break;
                case TYPE_STUDENT_SIGN:
                    convertStudentSign(helper, item);
                    break;
                // The image card and the info area share the same tag and listener, so tapping
                // either one leads to the same target.
                case TYPE_TITLE_AND_IMAGE: {
                    helper.setText(R.id.name, item.data.getString("name"));
                    ImageView imageView = helper.getView(R.id.imageView);
                    Glide.with(activity).load(item.data.getString("image")).into(imageView);
                    helper.getView(R.id.cardView).setTag(item.data);
                    helper.getView(R.id.infoView).setTag(item.data);
                    helper.getView(R.id.cardView).setOnClickListener(itemClick);
                    helper.getView(R.id.infoView).setOnClickListener(itemClick);
                }
                break;
                // The name key is a section key rather than display text. TEACHING and
                // SCHOOLSAFETY get their own headings, and any other value gets the generic
                // heading.
                case TYPE_TITLE_MENU: {
                    String imagename = item.data.getString("name");
                    switch (imagename){
                        case "TEACHING":
                            helper.setText(R.id.textView, "教务教学");

                            break;
                        case "SCHOOLSAFETY":
                            helper.setText(R.id.textView, "校园安全");
                            break;
                        default:
                            helper.setText(R.id.textView, "其他");
                            break;
                    }
                }
                break;
            }
        }

        /**
         * Fills one grid cell with an icon and a label. The JSON tag on the body is what menuClick
         * reads to find the code.
         */
        protected void convertMenu(BaseViewHolder helper, Item item) {
            ImageView imageView = helper.getView(R.id.icon);
            Glide.with(activity).load(item.data.getString("image")).into(imageView);
            helper.setText(R.id.textView, item.data.getString("name"));
            helper.getView(R.id.body).setTag(item.data);
            helper.getView(R.id.body).setOnClickListener(menuClick);
        }

        /**
         * Forwards to the host activity, since this static adapter has no fragment of its own.
         */
        private void showToast(String text) {
            activity.showToast(text);
        }

        /**
         * Gives the click handlers access to MyApplication and its position lookups.
         */
        private Application getApplication() {
            return activity.getApplication();
        }

        /**
         * Starts screens through the host activity, because the adapter itself is not a Context.
         */
        private void startActivity(Intent intent) {
            activity.startActivity(intent);
        }

        /**
         * Routes a menu tap by the code key. MyApplication.isTeacher separates teachers from
         * parents, and finer roles come from async position lookups on MyApplication whose
         * callbacks choose the screen, so that screen opens only when the lookup answers. A code
         * not listed here does nothing.
         */
        private View.OnClickListener menuClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject data = (JSONObject) v.getTag();
                String code = data.getString("code");
                switch (code) {
                    case "ASKANSWER_ANSWER":
                        AnQuanWenDaActivity.startActivity(context);
                        break;
                    // Only teachers whose safety position is 1 may open this screen. Other
                    // teachers get a not-in-charge toast, and parents get a no-permission toast.
                    case "ELECTRICITY_SAFETY":
                        if (MyApplication.isTeacher(activity)) {
                            MyApplication app = (MyApplication) getApplication();
                            app.getRenShenAnQuanPosition(activity, new MyApplication.UserPositionCallback() {
                                @Override
                                public void onGetUserPosition(int position) {
                                    if (position == 1) {
                                        YongDianAnQuanActivity.startActivity(activity);
                                    } else {
                                        showToast("您不是负责人，暂无权限查看");
                                    }
                                }
                            });
                        } else {
                            showToast("家长暂无权限查看");
                        }
                        break;
                    // No position lookup is needed here: teachers get the teacher screen with
                    // argument 0, and parents get the parent screen.
                    case "CAMPUS_SAFETY":
                        if (MyApplication.isTeacher(activity)) {
                            XiaoSheAnQuanJsActivity.startActivity(activity, 0);
                        } else {
                            XiaoSheAnQuanJzActivity.startActivity(activity);
                        }
                        break;
                    // For teachers, positions 0, 1 and 2 open the plain, owner and admin screens
                    // in turn, and any other position shows an unknown-identity toast. Parents
                    // always get the plain screen without a lookup.
                    case "FOOD_SAFETY":
                        if (MyApplication.isTeacher(activity)) {
                            MyApplication app = (MyApplication) getApplication();
                            app.getUserPosition(activity, new MyApplication.UserPositionCallback() {
                                @Override
                                public void onGetUserPosition(int position) {
                                    switch (position) {
                                        case 0:
                                            ShiPinAnQuanActivity.startActivity(activity);
                                            break;
                                        case 1:
                                            ShiPinAnQuanOwnerActivity.startActivity(activity);
                                            break;
                                        case 2:
                                            ShiPinAnQuanAdminActivity.startActivity(activity);
                                            break;
                                        default:
                                            showToast("未知身份，无法使用该功能");
                                            break;
                                    }
                                }
                            });
                        } else {
                            ShiPinAnQuanActivity.startActivity(activity);
                        }
                        break;
                    case "SAFETYKNOWLEDGE":
                        AnQuanZhiShiActivity.startActivity(activity);
                        break;
                    // A teacher with admin position 1 gets the admin grade screen. Otherwise the
                    // role is checked again when the callback runs: the teacher screen opens if
                    // the user is still a teacher, and the parent screen opens if not. Parents go
                    // straight to the parent screen.
                    case "GENERAL_EXAMINATION":
                        if (MyApplication.isTeacher(activity)) {
                            MyApplication app = (MyApplication) getApplication();
                            app.getTeacherAdminPosition(activity, new MyApplication.UserPositionCallback() {
                                @Override
                                public void onGetUserPosition(int position) {
                                    if (position == 1) {
                                        ChengJiAdminActivity.startActivity(activity);
                                    } else {
                                        if (MyApplication.isTeacher(activity)) {
                                            ChengJiJSActivity.startActivity(activity);
                                        } else {
                                            ChengJiJZActivity.startActivity(activity);
                                        }
                                    }
                                }
                            });
                        } else {
                            ChengJiJZActivity.startActivity(activity);
                        }


                        break;
                    // Uses the same safety-position lookup as the electricity entry, but a teacher
                    // without position 1 gets the ordinary screen instead of a refusal. Parents
                    // get that ordinary screen directly.
                    case "HUMAN_BODY_SAFETY":
                        if (MyApplication.isTeacher(activity)) {
                            MyApplication app = (MyApplication) getApplication();
                            app.getRenShenAnQuanPosition(activity, new MyApplication.UserPositionCallback() {
                                @Override
                                public void onGetUserPosition(int position) {
                                    if (position == 1) {
                                        RenShenAnQuanAdminActivity.startActivity(activity);
                                    } else {
                                        RenShenAnQuanActivity.startActivity(activity);
                                    }
                                }
                            });
                        } else {
                            RenShenAnQuanActivity.startActivity(activity);
                        }
                        break;
                    case "MORNING_CLASS"://早课
                        BaMaZaoKeActivity.startActivity(activity);
                        break;
                    // Teachers and parents use different lookups. A teacher with admin position 1
                    // gets the admin screen, and otherwise the duty screen if still a teacher. A
                    // parent with dual-prevention position 1 gets the dual-prevention screen, and
                    // any other result opens the hazard-report screen.
                    case "PRECENTION":
                        if (MyApplication.isTeacher(activity)) {
                            MyApplication app = (MyApplication) getApplication();
                            app.getTeacherAdminPosition(activity, new MyApplication.UserPositionCallback() {
                                @Override
                                public void onGetUserPosition(int position) {
                                    if (position == 1) {
                                        ScyfAdminActivity.startActivity(activity);
                                    } else {
                                        if (MyApplication.isTeacher(activity)) {
                                            ScyfZhiBanActivity.startActivity(activity);
                                        } else {
                                            SchoolYinHuanJzJsActivity.startActivity(activity);
                                        }
                                    }
                                }
                            });
                        } else {
                            MyApplication app = (MyApplication) getApplication();
                            app.getShuangChongYuFangPosition(activity, new MyApplication.UserPositionCallback() {
                                @Override
                                public void onGetUserPosition(int position) {
                                    if (position == 1) {
                                        ShuangChongYuFangActivity.startActivity(activity);
                                    } else {
                                        SchoolYinHuanJzJsActivity.startActivity(activity);
                                    }
                                }
                            });
                        }
                        break;
                    case "MORE":
                        MoreMenuActivity.startActivity(activity);
                        break;
                    // The integer argument depends on the path. An admin-position teacher opens
                    // the admin list with 0, another teacher opens the sign list with 1, and a
                    // parent opens the sign list with 0.
                    case "STUDENT_SIGNIN":
                        if (MyApplication.isTeacher(activity)) {
                            MyApplication app = (MyApplication) getApplication();
                            app.getTeacherAdminPosition(activity, new MyApplication.UserPositionCallback() {
                                @Override
                                public void onGetUserPosition(int position) {
                                    if (position == 1) {
                                        //管理
                                        AdminStudentSignListActivity.startActivity(context,0);
                                    } else {
                                        SignListActivity.startActivity(context,1);
                                    }
                                }
                            });
                        } else {
                            SignListActivity.startActivity(activity,0);
                        }
                        break;
                    // Opens an external web page through an implicit view intent. If no installed
                    // app can handle it, startActivity throws and a no-browser toast is shown
                    // instead of crashing.
                    case "NURSERY_RHYME":
                        Uri uri = Uri.parse("http://www.61ertong.com/erge/");
                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                        try {
                            startActivity(intent);
                        }catch (Exception e){
                            showToast("未找到浏览器应用");
                        }
                        break;
                    case "SAFETY_NEWS"://安全资讯
                        AnQuanZhaoWenActivity.startActivity(activity);
                        break;
                    // Chooses only by teacher or parent; no position lookup is made.
                    case "OPEN_CLASS":
                        if (MyApplication.isTeacher(activity)) {//教师
                            GongKaiKeJsActivity.startActivity(activity);
                        } else {
                            GongKaiKeJzActivity.startActivity(activity);
                        }
                        break;
                    // The boolean argument is false only for a teacher with admin position 1.
                    // Other teachers and all parents pass true.
                    case "CURRICULUM"://课程表
                        if (MyApplication.isTeacher(activity)) {
                            MyApplication app = (MyApplication) getApplication();
                            app.getTeacherAdminPosition(activity, new MyApplication.UserPositionCallback() {
                                @Override
                                public void onGetUserPosition(int position) {
                                    if (position == 1) {
                                        KeChengBiaoActivity.startActivity(activity,false);
                                    } else {
                                        KeChengBiaoActivity.startActivity(activity,true);
                                    }
                                }
                            });
                        } else {
                            KeChengBiaoActivity.startActivity(activity,true);
                        }
                        break;
                    // Always opens the monitoring screen with argument 0, whatever the role.
                    case "REALTIME_MONITORING":
                        ShiShiJianKongActivity.startActivity(activity,0);
                        break;
                    case "CLASS_TASK":
                        HomeworkActivity.startActivity(activity);
                        break;
                    case "LIFEEDUCATION"://生命教育
                        ShengMingJiaoYuActivity.startActivity(activity);
                        break;
                    // There is no teacher or parent check here. The counselor lookup alone
                    // decides: position 1 opens the counselor screen, and any other value opens
                    // the user screen.
                    case "PSYCHOLOGY"://心理疏导
                        ((MyApplication) getApplication()).getXinLiShuDaoPosition(activity, new MyApplication.UserPositionCallback() {
                            @Override
                            public void onGetUserPosition(int position) {
                                if (position == 1) {
                                    XinLiShuDaoCounselorActivity.startActivity(context);
                                } else {
                                    XinLiShuDaoUserActivity.startActivity(context);
                                }
                            }
                        });
                        break;
                    // Teachers only. Admin position 1 opens the admin list with 1, and other
                    // teachers open the sign list with 0, which reverses the arguments used for
                    // student sign-in. Parents get an unavailable toast.
                    case "THEACHER_SIGNIN"://教师考勤
                        if (MyApplication.isTeacher(activity)) {
                            MyApplication app = (MyApplication) getApplication();
                            app.getTeacherAdminPosition(activity, new MyApplication.UserPositionCallback() {
                                @Override
                                public void onGetUserPosition(int position) {
                                    if (position == 1) {
                                        //管理员
                                        AdminStudentSignListActivity.startActivity(context,1);
                                    } else {
                                        //老师
                                        SignListActivity.startActivity(context,0);
                                    }
                                }
                            });
                        } else {
                            showToast("家长端暂不可用");
                        }
                        break;
                    // Teachers only; parents get a toast. No position lookup is made.
                    case "CLASS_NOTICE"://班级通知 老师才能用
                        if (MyApplication.isTeacher(activity)) {
                            ClassNoticeActivity.startActivity(context);
                        } else {
                            showToast("家长端不可用");
                        }
                        break;
                    // Both branches build explicit intents from the adapter's context, which is
                    // the host activity, and start them through the activity.
                    case "STUDENT_VACATEMANAGE"://请假
                        if (MyApplication.isTeacher(context)) {
                            Intent intent1 = new Intent(context, LeaveListForTeacherActivity.class);
                            startActivity(intent1);
                        } else {
                            Intent intent1 = new Intent(context, LeaveListForJzActivity.class);
                            startActivity(intent1);
                        }
                        break;
                    // A teacher with admin position 1 gets the admin evaluation screen. Otherwise
                    // the role is rechecked when the callback runs: the teacher screen opens if
                    // still a teacher, and the parent screen if not. Parents go straight to the
                    // parent screen.
                    case "THEACHER_EVALUATION"://教师评教
                        if (MyApplication.isTeacher(activity)) {
                            MyApplication app = (MyApplication) getApplication();
                            app.getTeacherAdminPosition(activity, new MyApplication.UserPositionCallback() {
                                @Override
                                public void onGetUserPosition(int position) {
                                    if (position == 1) {
                                        //管理员
                                        PingJiaoAdminActivity.startActivity(activity);
                                    } else if (MyApplication.isTeacher(activity)) {
                                        //老师
                                        PingJiaoJSActivity.startActivity(activity);
                                    } else {
                                        PingJiaoJZActivity.startActivity(activity);
                                    }
                                }
                            });
                        } else {
                            PingJiaoJZActivity.startActivity(activity);
                        }
                        break;
                    // Parents only. Teachers get a not-yet-open toast.
                    case "TRAVEL_PATH"://行动轨迹 家长才能用
                        if (MyApplication.isTeacher(activity)) {
                            showToast("教师端暂未开放，敬请期待");
                        } else {//家长
                            Intent intent0 = new Intent(context, TravelPathActivity.class);
                            startActivity(intent0);
                        }
                        break;
                }
            }
        };



        /**
         * Handles taps on the image cards. It first maps the card's code to an index and then acts
         * on the index. Any code not in the first switch leaves the index at -1 and the tap does
         * nothing.
         */
        private View.OnClickListener itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject data = (JSONObject) v.getTag();
                String code = data.getString("code");
                int index = -1;
                switch (code) {
                    case "ADD_BABY_INFORMATION":
                        index = 0;
                        break;
                    case "ADD_PERSONAL_INFORMATION":
                        index = 1;
                        break;
                    case "BABY_SIGNINTODAY":
                        index = 2;
                        break;
                    case "HOT_TEST":
                        index = 3;
                        break;
                    case "QUIZ_GAME":
                        index = 4;
                        break;
                    case "PARENTS_KNOWLEDEG_BASE":
                        index = 5;
                        break;
                }

                switch (index) {
                    // Parents only. The baby screen starts with argument 0 and the student-info
                    // screen is started right after it, so student info ends up on top. Teachers
                    // get no response.
                    case 0: //添加宝贝信息
                        if (!MyApplication.isTeacher(activity)) {
                            WoDeBaoBeiActivity.startActivity(activity,0);
                            Intent intent=new Intent(activity, StuInfoActivity.class);
                            startActivity(intent);
                        }
                        break;
                    // Teachers only. The school screen starts with argument 0 and the teacher-info
                    // screen right after it, on top. Parents get no response.
                    case 1: //添加个人信息
                        if (MyApplication.isTeacher(activity)) {
                            WoDeXueXiaoActivity.startActivity(activity,0);
                            Intent intent=new Intent(activity, JsInfoActivity.class);
                            activity.startActivity(intent);
                        }
                        break;
                    // Parents only; teachers get no response.
                    case 2: //宝贝今日签到
                        if (!MyApplication.isTeacher(activity)) {
                            SignListActivity.startActivity(activity,0);
                        }
                        break;
                    // The counselor lookup blocks position 1 with a toast. Everyone else, teacher
                    // or parent, opens the psychological test.
                    case 3: //心理测试
                        ((MyApplication) getApplication()).getXinLiShuDaoPosition(activity, new MyApplication.UserPositionCallback() {
                            @Override
                            public void onGetUserPosition(int position) {
                                if (position == 1) {
                                    showToast("您是咨询师，暂不能查看");
                                } else {
                                    XinLiCeShiActivity.startActivity(activity);
                                }
                            }
                        });
                        break;
                    case 4: //益智游戏
                        ShengMingJiaoYuActivity.startActivity(activity);
                        break;
                    case 5: //家长知识库
                        BaMaZaoKeActivity.startActivity(activity);
                        break;
                }
            }
        };

        /**
         * A recycled card's inner RecyclerView keeps its adapter, so SignAdapter, its layout
         * manager and the empty view are created only the first time a given view is bound. Each
         * bind then parses the card's jsonData string as an array and replaces the rows. When that
         * yields no rows, the small empty layout shows instead.
         */
        protected void convertStudentSign(BaseViewHolder helper, Item item) {
            RecyclerView recyclerView = helper.getView(R.id.recyclerView);
            SignAdapter adapter = (SignAdapter) recyclerView.getAdapter();
            if (adapter == null) {
                adapter = new SignAdapter(activity);
                LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
                adapter.bindToRecyclerView(recyclerView);
                adapter.setEmptyView(R.layout.layout_small_empty);
            }

            List<JSONObject> jsonObjects = JSON.parseArray(item.data.getString("jsonData"), JSONObject.class);
            adapter.setNewData(jsonObjects);
        }
    }

    /**
     * One row of the home list: its view type plus the raw server JSON that the adapter reads when
     * binding and clicking. The one-argument constructor sets only the type and leaves data null.
     */
    public static class Item implements MultiItemEntity {
        public int itemType;
        public JSONObject data;

        public Item() {
        }

        public Item(int itemType) {
            this.itemType = itemType;
        }

        /**
         * Read by MyAdapter's multi-type delegate to choose the layout and by the span lookup to
         * choose the width.
         */
        @Override
        public int getItemType() {
            return itemType;
        }
    }
}
