// Stand-in for AMap's input tips (AMap's servers are not available here): answers from a small place list.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

    // name, city, district, latitude, longitude
    private static final String[][] PLACES = {
            {"深圳市福田区实验学校", "深圳市", "广东省深圳市福田区", "22.5412", "114.0570"},
            {"深圳市南山区第一小学", "深圳市", "广东省深圳市南山区", "22.5332", "113.9305"},
            {"深圳北站", "深圳市", "广东省深圳市龙华区", "22.6094", "114.0291"},
            {"福田区市民中心", "深圳市", "广东省深圳市福田区", "22.5433", "114.0596"},
            {"莲花山公园", "深圳市", "广东省深圳市福田区", "22.5545", "114.0553"},
            {"阳光花园小区", "深圳市", "广东省深圳市南山区", "22.5268", "113.9442"},
            {"广州市天河区实验小学", "广州市", "广东省广州市天河区", "23.1367", "113.3307"},
            {"阳光花园", "广州市", "广东省广州市白云区", "23.1851", "113.2712"},
    };

    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    /** Places whose name holds the keyword, those in the query's city first; answered on the main thread. */
    public void requestInputtipsAsyn() {
        // Unlike AMap, which asks its servers, this searches only the fixed list, and a blank or
        // null keyword gives an empty list.
        final List<Tip> tips = new ArrayList<>();
        List<Tip> elsewhere = new ArrayList<>();
        String keyword = query.keyword == null ? "" : query.keyword.trim();
        for (String[] p : PLACES) {
            if (!keyword.isEmpty() && p[0].contains(keyword)) {
                Tip tip = new Tip(p[0], p[2], new LatLonPoint(Double.parseDouble(p[3]), Double.parseDouble(p[4])));
                (p[1].equals(query.city) ? tips : elsewhere).add(tip);
            }
        }
        tips.addAll(elsewhere);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Always reports success, unlike AMap, which passes an error code when a
                    // request fails.
                    listener.onGetInputtips(tips, AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }
}
