/*
 * Shows one recorded walking track on an AMap map. The WalkingPath passed in the intent under
 * "data" supplies the record id and the student's name. loadDatas fetches the track's points, and
 * notifyDataChanged draws them as a polyline, puts markers at the first and last points, and fits
 * the camera around the track. Marker info windows come from MyAdapter and show the student's name
 * and the point's time. The MapView lifecycle calls are forwarded from the activity.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.bean.HistoryPathLocation;
import cn.selvelio.education.bean.WalkingPath;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.common.Config;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryPathActivity extends BaseActivity implements AMap.OnMyLocationChangeListener {

    private ImageView mBack;
    private TextView mTitle;
    private TextView mTitleRight;
    private MapView mMap;

    private WalkingPath path;
    private List<HistoryPathLocation> positionList;
    /**
     * Collects the parsed points for camera fitting; it is recreated on every redraw.
     */
    private LatLngBounds.Builder boundsBuilder;
    private AMap aMap;

    public static void startActivity(Context context, WalkingPath path) {
        Intent intent = new Intent(context, HistoryPathActivity.class);
        intent.putExtra("data", path);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        path = (WalkingPath) getIntent().getSerializableExtra("data");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mMap is assigned in init, so this line relies on the base class calling init during
        // super.onCreate; otherwise mMap would still be null here.
        mMap.onCreate(savedInstanceState);
        aMap = mMap.getMap();
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setLogoPosition(0);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(true);
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(5);
        myLocationStyle.showMyLocation(true);
        myLocationStyle.interval(1000);
        myLocationStyle.strokeWidth(0);
        myLocationStyle.radiusFillColor(Color.parseColor("#554444ff"));
        aMap.setMyLocationStyle(myLocationStyle);
        // The location layer stays disabled, so the style and listener above only take effect if
        // it is enabled later.
        aMap.setMyLocationEnabled(false);
        aMap.setOnMyLocationChangeListener(this);
        MyAdapter myAdapter = new MyAdapter();
        aMap.setInfoWindowAdapter(myAdapter);
        // Returning true marks the click as handled, so the map skips its default marker handling
        // and the info window is opened explicitly.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                marker.showInfoWindow();
                return true;
            }
        });
    }

    @Override
    protected void init() {
        super.init();
        ImmersionBar.with(this).statusBarDarkFont(true, Config.IMMERSIONBAR).fitsSystemWindows(true).statusBarColor(R.color.color_ffffff).init();
        mBack = findViewById(R.id.back);
        mTitle = findViewById(R.id.title);
        mTitleRight = findViewById(R.id.title_right);
        mMap = findViewById(R.id.map);
        mBack.setOnClickListener(view -> finish());
        mTitle.setText("历史轨迹");
    }

    @Override
    protected void loadDatas() {
        super.loadDatas();
        findAllPosition();
    }

    private void findAllPosition() {
        showLoading();
        String api = Api.getApi("/walkingTrack/findTrackHistoryRecordDetail");
        Map<String, String> params = new HashMap<>(1);
        // The id is converted to a string by concatenation because params holds only strings.
        params.put("historyRecordId", "" + path.getId());
        NetworkTask.getInstance().OkHttpApi(api, params, new FastJsonCallback(this, api, params) {
            @Override
            public void onError(String error) {
                // On error the map is left as it was, with no drawn track.
                closeLoading();
            }

            @Override
            public void onResponse(HttpRes httpRes) {
                closeLoading();
                if (httpRes.isSuccess()) {
                    positionList = JSON.parseArray(httpRes.getData(), HistoryPathLocation.class);
                    notifyDataChanged();
                }
            }
        });
    }

    private void notifyDataChanged() {
        // Removes earlier overlays before redrawing, so repeated loads do not stack markers and
        // lines.
        aMap.clear(true);
        boundsBuilder = new LatLngBounds.Builder();
        LatLng latLng;
        HistoryPathLocation location;
        List<LatLng> latLngList = new ArrayList<>();
        if (S.isNotEmpty(positionList)) {
            for (int i = 0; i < positionList.size(); i++) {
                location = positionList.get(i);
                latLng = getLatLng(location);
                if (latLng != null) {
                    // Markers go only at the first and last list positions. With a single point,
                    // one marker is drawn. If the point at one of those positions fails to parse,
                    // that end gets no marker, because the check uses list indices rather than the
                    // count of valid points.
                    if (i == 0 || i == positionList.size() - 1) {
                        String title = location.getTrackTime();
                        Marker marker = aMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .title(title)
                                .draggable(false)
                        );
                        marker.setAlpha(0.9f);
                        // The attached point is what lets MyAdapter build an info window for this
                        // marker.
                        marker.setObject(location);
                        marker.setVisible(true);
                        marker.showInfoWindow();
                    }
                    boundsBuilder.include(latLng);
                    latLngList.add(latLng);
                }
            }
        }
        // The polyline is added even when no points parsed; it is then simply empty.
        Polyline polyline = aMap.addPolyline(new PolylineOptions().addAll(latLngList).width(10).color(Color.parseColor("#ff6666ff")));
        polyline.setDottedLine(false);
        // The bounds need at least one included point, so the camera is moved only when some point
        // parsed; 200 px is the padding around the track.
        if (!latLngList.isEmpty()) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 200));
        }
    }

    /**
     * Pops the first marker, makes it visible, scales it in over 300 ms, and schedules the next
     * marker 150 ms later, so the animations overlap. For example, three markers start at 0, 150
     * and 300 ms. The list passed in is emptied as it goes.
     */
    private void showNextMarker(final ArrayList<Marker> markers) {
        if (S.isNotEmpty(markers)) {
            Marker marker = markers.remove(0);
            marker.setVisible(true);
            Animation animation = new ScaleAnimation(0, 1, 0, 1);
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(300);
            marker.setAnimation(animation);
            marker.startAnimation();
            mMap.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNextMarker(markers);
                }
            }, 150);
        }
    }

    /**
     * Expects "lng,lat", for example "116.39,39.90", which becomes LatLng(39.90, 116.39). A null
     * location, a missing comma or a non-number throws and returns null, and the caller then skips
     * that point.
     */
    private LatLng getLatLng(HistoryPathLocation location) {
        try {
            String[] split = location.getLocation().split(",", 2);
            double lng = Double.parseDouble(split[0]);
            double lat = Double.parseDouble(split[1]);
            return new LatLng(lat, lng);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each lifecycle override forwards the event to the MapView so that the map follows the
     * activity's state.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMap.onDestroy();
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_history_path;
    }

    @Override
    public void onMyLocationChange(Location location) {

    }

    /**
     * Builds info windows only for markers that carry an object. It returns null otherwise, and
     * for track points it adds the time on a second line under the student's name.
     */
    private class MyAdapter implements AMap.InfoWindowAdapter {

        @Override
        public View getInfoWindow(Marker marker) {
            Object object = marker.getObject();
            if (object == null) {
                return null;
            }
            View view = LayoutInflater.from(activity).inflate(R.layout.item_map_student_info_window, null);
            TextView textView = view.findViewById(R.id.textView);
            StringBuilder builder = new StringBuilder();
            builder.append(path.getStudentName());
            if (object instanceof HistoryPathLocation) {
                builder.append("\n");
                builder.append(((HistoryPathLocation) object).getTrackTime());
            }
            textView.setText(builder.toString());
            return view;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }
}
