/*
 * Shows each student's current position and each safety fence on an AMap map, above a tabbed pager
 * with one FragmentTravelPathMenu page per student. loadDatas starts three loads. The student list
 * fills the pager and tabs. The fence request draws fences and then triggers the first position
 * request. A Timer asks for positions again every 30 seconds. A first-load position result
 * rebuilds the whole map, fits the camera to all points and pops student markers in one by one;
 * later results update markers in place through studentMap, keyed by a hash of the student name.
 */
package cn.selvelio.education.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.SafetyFence;
import cn.selvelio.education.bean.WalkTrackStudent;
import cn.selvelio.education.bean.WalkTrackStudentPosition;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.common.Config;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.fragment.FragmentTravelPathMenu;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TravelPathActivity extends BaseActivity  implements AMap.OnMyLocationChangeListener {

    private MapView mMap;
    /**
     * Period in milliseconds between position refreshes, so 30000 means one request every 30
     * seconds after the first, immediate run.
     */
    private static final long NEXT_TIME_REFRESH_STUDENT_LOCATION=30000L;

    private AMap aMap;
    private AMap.OnMyLocationChangeListener listener;

    private ConstraintLayout mMapBottom;
    /**
     * Students from the student-list request; MyPagerAdapter reads its size and entries, so it is
     * set before the adapter is attached.
     */
    private List<WalkTrackStudent> listStu;


    private ViewPager mViewPager;

    private SlidingTabLayout mStyleChoiceTab;

    private ImageView mBack;
    private TextView mTitle;
    private TextView mTitleRight;

    /**
     * Last successful parse of the fence and position responses; a failed or non-success response
     * leaves the previous value in place, and either list may stay null.
     */
    private List<SafetyFence> fenceList;
    private List<WalkTrackStudentPosition> positionList;

    /**
     * Collects every drawn fence centre and student point during a full rebuild so the camera can
     * be fitted to them; recreated on each rebuild.
     */
    private LatLngBounds.Builder boundsBuilder;

    /**
     * Student markers currently on the map, keyed by the hash of the student name (raised by one
     * on collision), so a refresh can find and move the marker of the same student instead of
     * creating a new one.
     */
    private HashMap<Integer,Marker> studentMap=new HashMap<>();

    private Timer timer;

    /**
     * Configures the map after the base class has set up the activity: zoom buttons hidden,
     * location button shown, location dot off, and MyAdapter supplying info-window views. MapView
     * needs onCreate forwarded here, as the other lifecycle calls are forwarded below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMap.onCreate(savedInstanceState);
        aMap=mMap.getMap();
        UiSettings uiSettings = aMap.getUiSettings();


        uiSettings.setLogoPosition(0);


        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(true);
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);

        MyLocationStyle myLocationStyle1 = new MyLocationStyle();
        myLocationStyle1.myLocationType(5);
        myLocationStyle1.showMyLocation(true);
        myLocationStyle1.interval(1000);
        myLocationStyle1.strokeWidth(0f);
        myLocationStyle1.radiusFillColor(Color.parseColor("#554444ff"));
        aMap.setMyLocationStyle(myLocationStyle1);
        aMap.setMyLocationEnabled(false);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        aMap.setOnMyLocationChangeListener(this);
        MyAdapter myAdapter=new MyAdapter();
        aMap.setInfoWindowAdapter(myAdapter);
    }

    /**
     * Binds views, styles the status bar with dark icons on white, and wires the title bar: back
     * closes the screen and the right-hand text opens TravelPathSheBeiActivity.
     */
    @Override
    protected void init() {
        super.init();
        ImmersionBar.with(this)
                .statusBarDarkFont(true, Config.IMMERSIONBAR)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.color_ffffff)
                .init();
        mBack= findViewById(R.id.back);
        mTitle=findViewById(R.id.title);
        mTitleRight=findViewById(R.id.title_right);
        mStyleChoiceTab = findViewById(R.id.styleChoice_tab);
        mViewPager = findViewById(R.id.viewPager);
        mMap = findViewById(R.id.map);
        mMapBottom=findViewById(R.id.map_bottom);

        mBack.setOnClickListener(v->finish());
        mTitle.setText("行程轨迹");
        mTitleRight.setText("设备信息");
        mTitleRight.setVisibility(View.VISIBLE);
        mTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TravelPathSheBeiActivity.startActivity(activity);
            }
        });
    }

    /**
     * Starts the student-list and fence requests, then the refresh timer. The timer's first run
     * has a delay of zero, so a non-first-load position request is issued right away, next to the
     * first-load one chained from the fence request.
     */
    @Override
    protected void loadDatas() {
        super.loadDatas();
        findAllStudentInfo();

        findAllStudentSafetyFence();

        timer=new Timer();
        TimerTask timerTask=new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the timer's own background thread, so the request and the
                // later map updates are moved to the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A queued runnable can still run after onDestroy has cancelled the timer,
                        // so a destroyed activity skips the request.
                        if (isDestroyed())
                            return;
                        findAllStudentPosition(false);
                    }
                });

            }
        };
        timer.schedule(timerTask,0,NEXT_TIME_REFRESH_STUDENT_LOCATION);
    }

    /**
     * Shows the loading indicator and fetches all fences. On success, on a non-success response
     * and on error it then asks for positions with firstLoad true, so students are still drawn
     * when no fences arrive; the position callbacks close the indicator.
     */
    private void findAllStudentSafetyFence(){
        showLoading();
        String c = Api.getApi("/walkingTrack/findAllStudentSafetyFence");
        HashMap<String, Object> map=new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(c,map,new FastJsonCallback( this,c,map){
            @Override
            public void onError(String data) {
                findAllStudentPosition(true);
            }

            @Override
            public void onResponse(HttpRes response) {
                if (response.isSuccess()){
                    fenceList= JSON.parseArray(response.getData(),SafetyFence.class);
                }
                findAllStudentPosition(true);

            }
        });
    }

    /**
     * Fetches every student's current position and closes the loading indicator in both outcomes.
     * firstLoad true rebuilds the whole map; false only updates student markers. On error neither
     * runs, so the map keeps what it already shows.
     */
    private void findAllStudentPosition(boolean firstLoad){
        String c = Api.getApi("/walkingTrack/findAllStudentCurrentPosition");
        HashMap<String, Object> map=new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(c,map,new FastJsonCallback( this,c,map){
            @Override
            public void onError(String data) {
                closeLoading();
            }

            @Override
            public void onResponse(HttpRes response) {
                closeLoading();
                if (response.isSuccess()){
                    positionList=JSON.parseArray(response.getData(),WalkTrackStudentPosition.class);
                }

                if (firstLoad){
                    notifyDataChanged();
                }
                else {
                    notifyStudentDataChanged();
                }

            }
        });
    }

    /**
     * Full rebuild: clears the map, draws fences first and then hidden student markers, both
     * feeding boundsBuilder, then fits the camera to them with 200 pixels of padding. One second
     * later showNextMarker reveals the student markers one at a time.
     */
    private void notifyDataChanged(){
        aMap.clear(true);
        boundsBuilder=new LatLngBounds.Builder();

        addSafeResult();

        addStudentResultFirst();

        // Returning true marks the click as handled, so tapping any marker only opens its info
        // window.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                marker.showInfoWindow();
                return true;
            }

        });


        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(),200));
        //依次展示marker动画
        mMap.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A copy, so showNextMarker can consume the list without touching studentMap.
                ArrayList<Marker> markers=new ArrayList<>(studentMap.values());
                showNextMarker(markers);
            }
        },1000L);
    }


    /**
     * Refresh path: matches each new position to an existing marker by id, slides matched markers
     * to the new point over 300 ms with a fresh icon, adds unmatched ones with a grow animation,
     * and shrinks and removes markers whose student no longer appears. Entries without a location
     * are skipped, so their old marker counts as gone and is removed.
     */
    private void notifyStudentDataChanged(){
        if (positionList==null)
            return;
        HashMap<Integer,Marker> newStudentMap=new HashMap<>();
        for (WalkTrackStudentPosition item:positionList){
            LatLng latLng=getStudentLatLng(item);
            if (latLng==null)
                continue;

            // Same id rule as addStudentResultFirst, so markers match across loads; with two
            // students both named A, the first gets hash("A") and the second hash("A")+1, and a
            // null name hashes the text "null".
            int id=String.valueOf(item.getStudentName()).hashCode();
            while (newStudentMap.containsKey(id))
                id++;

            // Removing the match from studentMap means that after the loop it holds only markers
            // whose student was not in this response.
            Marker m=studentMap.remove(id);
            if (m!=null){
                // The previous position is read before setObject replaces it, so the card status
                // can be compared below.
                WalkTrackStudentPosition oldStudentPosition=(WalkTrackStudentPosition) m.getObject();
                m.setObject(item);
                m.setIcon(getStudentIcon(item));
                newStudentMap.put(id,m);

                Animation animation = new TranslateAnimation(latLng);
                animation.setDuration(300L);
                animation.setInterpolator(new LinearInterpolator());

                m.setAnimation(animation);
                m.startAnimation();

                //卡状态变化时刷新信息窗口
                if (m.isInfoWindowShown()&&oldStudentPosition!=null){
                    if (oldStudentPosition.isCardStatus()!=item.isCardStatus()){
                        m.hideInfoWindow();
                        m.showInfoWindow();
                    }
                }
            }
            else {
                m=addStudentMarker(latLng,item);
                newStudentMap.put(id,m);

                Animation animation = new ScaleAnimation(0,1,0,1);
                animation.setInterpolator(new LinearInterpolator());
                animation.setDuration(300L);
                m.setAnimation(animation);
                m.startAnimation();
            }
        }
        //动画删除已经不存在的图标
        for (Marker m:new ArrayList<>(studentMap.values())){
            Animation animation = new ScaleAnimation(1,0,1,0);
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(300L);
            m.setAnimation(animation);
            m.startAnimation();
            m.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {
                    m.remove();
                }
            });
        }
        // The field keeps the same map object, which ends holding exactly the markers placed or
        // moved in this pass.
        studentMap.clear();
        studentMap.putAll(newStudentMap);
    }

    private static final int ICON_SIZE= 100;
    /**
     * Builds the marker bitmap: the online or offline pin chosen by card status, scaled to 100 by
     * 114 pixels, with the last two characters of the student name drawn centred in white at 25
     * px. An empty or null name falls back to the default label.
     */
    private BitmapDescriptor getStudentIcon(WalkTrackStudentPosition item){

        Bitmap bitmap = item.isCardStatus()?BitmapFactory.decodeResource(getResources(),R.mipmap.map_online):BitmapFactory.decodeResource(getResources(),R.mipmap.map_offline);
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, ICON_SIZE, 114, false);
        Canvas canvas=new Canvas(newBitmap);
        Paint paint=new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(25f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        String studentName=TextUtils.isEmpty(item.getStudentName())?"学生":item.getStudentName();
        //截取最后两个字
        studentName=studentName.substring(Math.max(studentName.length()-2,0));
        String text=studentName;

        Paint.FontMetrics fontMetrics=paint.getFontMetrics();
        //文字中心在图片高度的2/3.5处，先算出基线相对文字中心的偏移量
        float baseline = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        float y = newBitmap.getHeight() * 2.0f/3.5f + baseline;
        canvas.drawText(text, newBitmap.getWidth() / 2f, y, paint);

        return BitmapDescriptorFactory.fromBitmap(newBitmap);
    }

    /**
     * Adds a hidden marker for each student with a location, adds its point to boundsBuilder and
     * registers it in studentMap under the name-hash id; showNextMarker makes them visible later.
     * The local map tracks only the ids used in this pass, for collision handling.
     */
    private void addStudentResultFirst(){
        if (S.isNotEmpty(positionList)){
            HashMap<Integer,Marker> loaded=new HashMap<>();
            for (WalkTrackStudentPosition item:positionList){
               LatLng latLng=getStudentLatLng(item);
               if (latLng==null)
                   continue;

               Marker m=addStudentMarker(latLng,item);
               m.setVisible(false);

               //缩放
                boundsBuilder.include(latLng);
                int id=String.valueOf(item.getStudentName()).hashCode();
                while (loaded.containsKey(id))
                    id++;
                loaded.put(id,m);
                studentMap.put(id,m);
            }
        }
    }

    /**
     * Creates a student marker anchored at the bottom centre of the icon, so the pin tip sits on
     * the position, and attaches the position object for the info window and later refreshes.
     */
    private Marker addStudentMarker(LatLng latLng,WalkTrackStudentPosition item){
        BitmapDescriptor bitmapDescriptor=getStudentIcon(item);
        Marker m=aMap.addMarker(new MarkerOptions().position(latLng)
                .title(item.getStudentName()+"")
                .draggable(false)
                .icon(bitmapDescriptor)
                .anchor(0.5f, 1f));
        m.setAlpha(0.9F);
        m.setObject(item);
        return m;
    }

    /**
     * Parses a "longitude,latitude" string: "116.40,39.90" gives LatLng(39.90, 116.40). An empty
     * location returns null so callers skip the student. Limiting the split to two parts leaves
     * any further commas in the second part.
     */
    private LatLng getStudentLatLng(WalkTrackStudentPosition item){
        if (TextUtils.isEmpty(item.getLocation()))
            return null;

        String[] location=item.getLocation().split(",",2);
        double jing=Double.parseDouble(location[0]);
        double wei=Double.parseDouble(location[1]);
        LatLng latLng=new LatLng(wei,jing);
        return latLng;
    }

    /**
     * Draws a marker and a circle of the given radius in metres for each fence with a parseable
     * location and radius, adding its centre to boundsBuilder. A fence whose centre lies inside an
     * already drawn circle is skipped. A fence with an unparseable number is skipped after its
     * stack trace is printed; parsing comes first, so nothing of it is drawn.
     */
    private void addSafeResult() {
        if (S.isNotEmpty(fenceList)) {
            ArrayList<Circle> circles=new ArrayList<>();
            for (SafetyFence item : fenceList) {
                if (S.isNotEmpty(item.getLocation())) {
                    try {
                        String[] location=item.getLocation().split(",",2);

                        double jing=Double.parseDouble(location[0]);
                        double wei=Double.parseDouble(location[1]);
                        double radius=Double.parseDouble(item.getRadius());
                        LatLng latLng=new LatLng(wei,jing);

                        //判断这个点是否在已存在的围栏中
                        boolean add=true;
                        for (Circle c:circles){
                            if (c.contains(latLng)){
                                add=false;
                                break;
                            }
                        }
                        if (!add)
                            continue;

                        // 标记点的配置项
                        String marketName="安全点";
                        // Fence type "0" labels the marker as home and "1" as school; any other or
                        // empty type keeps the generic safe-point label, which MyAdapter shows as
                        // the info-window text.
                        if (S.isNotEmpty(item.getFenceType())){
                            if (item.getFenceType().equals("0")){
                                marketName="家";
                            }
                            else if (item.getFenceType().equals("1")){
                                marketName="学校";
                            }
                        }
                        // Fence markers get no custom icon, so the map's default pin marks them
                        // apart from the student icons.
                        Marker m = aMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .title(marketName)
                                .draggable(false));
                        m.setAlpha(0.9f);
                        m.setObject(item);

                        //圆
                        Circle circle = aMap.addCircle(new CircleOptions()
                                .center(latLng)
                                .radius(radius)
                                .fillColor(Color.parseColor("#5526b637"))
                                .strokeColor(Color.parseColor("#ff26b637"))
                                .strokeWidth(0f));
                        circles.add(circle);

                        //缩放
                        boundsBuilder.include(latLng);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Reveals markers one by one from the front of the list. Each grows from zero over 300 ms and
     * the next starts 30 ms later, so the animations overlap; with 10 markers the last starts 270
     * ms after the first. Stops when the list is empty.
     */
    private void showNextMarker(ArrayList<Marker> markers){
        if (S.isNotEmpty(markers)){
            Marker item=markers.remove(0);
            item.setVisible(true);

            Animation animation = new ScaleAnimation(0,1,0,1);
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(300L);
            item.setAnimation(animation);
            item.startAnimation();

            mMap.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNextMarker(markers);
                }
            },30L);
        }
    }

        /**
         * Fetches the student list. On success with at least one student it attaches a new pager
         * adapter and binds the tab strip with one title per student, with null names turned into
         * empty strings. Errors and non-success responses show a toast.
         */
        private void findAllStudentInfo() {
        String c = Api.getApi("/walkingTrack/findAllStudentId");
        HashMap<String, Object> map=new HashMap<>();
        NetworkTask.getInstance().OkHttpApi(c,map,new FastJsonCallback( this,c,map){
            @Override
            public void onError(String data) {
                showToast(data);
            }

            @Override
            public void onResponse(HttpRes response) {
                if (response.isSuccess()){
                    listStu= JSON.parseArray(response.getData(),WalkTrackStudent.class);

                    if (listStu != null&&listStu.size()>0){

                        MyPagerAdapter adapter=new MyPagerAdapter(getSupportFragmentManager());
                        mViewPager.setAdapter(adapter);

                        String[] names=new String[listStu.size()];
                        for (int i=0;i<listStu.size();i++){
                            names[i]=listStu.get(i).getStudentName();
                            if (names[i]==null){
                                names[i]="";
                            }
                        }
                        mStyleChoiceTab.setViewPager(mViewPager,names);

                    }
                }else {
                    showToast(response.getMessage());
                }
            }
        });
    }

    /**
     * One page per student in listStu; with this behaviour only the visible page's fragment is
     * moved to the resumed state.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return listStu==null?0:listStu.size();
        }


        @Override
        public CharSequence getPageTitle(int i) {
            return listStu.get(i).getStudentName();
        }

        @Override
        public Fragment getItem(int i) {

            return FragmentTravelPathMenu.newInstance(listStu.get(i));
        }

    }

    /**
     * MapView must receive the activity lifecycle calls to run its own rendering, so resume,
     * pause, state saving and destroy are forwarded below.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMap.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMap.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMap.onSaveInstanceState(outState);
    }

    /**
     * Cancelling the timer stops further refreshes once the screen has closed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMap.onDestroy();

        if (timer!=null)
            timer.cancel();
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_travel_path;
    }

    @Override
    public void onMyLocationChange(Location location) {

    }


    /**
     * Builds the info window for both marker kinds from the object attached to the marker. A
     * student shows its name, plus the error message in parentheses on a second line when its card
     * status is false; a fence shows the marker title. Markers without an object get null.
     */
    private class MyAdapter implements AMap.InfoWindowAdapter{

        @Override
        public View getInfoWindow(Marker marker) {

            Object tag=marker.getObject();
            if (tag==null)
                return null;

            View view=LayoutInflater.from(activity).inflate(R.layout.item_map_student_info_window,null);
            TextView tex=view.findViewById(R.id.textView);

            StringBuilder builder=new StringBuilder();

            if (tag instanceof WalkTrackStudentPosition){
                WalkTrackStudentPosition item=(WalkTrackStudentPosition)tag;
                builder.append(item.getStudentName());
                if (!item.isCardStatus()){
                    builder.append("\n");
                    builder.append("（");
                    builder.append(item.getErrorMsg());
                    builder.append("）");
                }
            }
            else if (tag instanceof SafetyFence){
                SafetyFence item=(SafetyFence)tag;
                builder.append(marker.getTitle());
            }
            tex.setText(builder.toString());
            return view;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }
}
