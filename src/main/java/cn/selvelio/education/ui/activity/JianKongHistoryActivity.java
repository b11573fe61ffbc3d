/*
 * Plays back recorded camera video over a chosen time window of 5 minutes to 10 hours, using
 * HCNetSDK playback-by-time onto a SurfaceView. The window lives in three shared Calendars, start,
 * end and progress. setTime validates and stores them, and restarts playback if a playback handle
 * is open. onStartPlay closes any open playback, folds the time already played into progress, then
 * after 500 ms asks the device to play from progress to end. One second after playback is
 * confirmed, startPlayTimeMillis is stamped and a Timer ticks WHAT_UPDATE_PROGRESS once per second
 * into playerHandleMessage, which redraws the circular bar and the elapsed label and stops
 * playback once the window is used up. The play button's tag holds the playing flag, which the
 * menu, level and auto-hide logic read.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.JianKong;
import cn.selvelio.education.ui.widget.CircleProgressBar;
import cn.selvelio.education.utils.L;
import cn.selvelio.education.utils.S;
import cn.selvelio.education.utils.SPUtils;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.INT_PTR;
import com.hikvision.netsdk.NET_DVR_STREAM_INFO;
import com.hikvision.netsdk.NET_DVR_TIME;
import com.hikvision.netsdk.NET_DVR_VOD_PARA;
import com.zyyoona7.popup.EasyPopup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * handler, userId, deviceInfo, activity and showToast are inherited members used throughout; the
 * overrides below feed login details and the surface to the base class.
 */
public class JianKongHistoryActivity extends JianKongBaseActivity {

    /**
     * startTimeTv and endTimeTv show the window bounds as dates; startTime and endTime show the
     * elapsed offset and the total length as minutes:seconds.
     */
    private TextView startTimeTv, endTimeTv, startTime, endTime;
    private TextView messageTv;
    private CircleProgressBar progressBar;
    private Timer progressTimer;
    private JianKong jianKong;

    private View bottomMenu;
    private TextView levelBut;
    private ImageView fullBut, playBut;

    /**
     * start, end and progress are only replaced through setTime and the playback code. progress is
     * the position at the last start or stop; while playing, the live position is progress plus
     * (now minus startPlayTimeMillis).
     */
    private Calendar start = Calendar.getInstance();
    private Calendar end = Calendar.getInstance();
    private Calendar progress = Calendar.getInstance();
    /**
     * True while the user drags the progress bar, so timer ticks skip redrawing and do not fight
     * the finger.
     */
    private boolean isControlProgress;


    private static final int WHAT_HIDE_BOTTOM_MENU = 10001;
    private static final int WHAT_UPDATE_PROGRESS = 10002;
    private static final long HINT_TIME_DELAY = 7000;
    private EasyPopup popupLevel;
    /**
     * The tag is the item's adapter position stored as a byte in showLevelPopup (0 for the first
     * item, 1 for the second). It becomes streamType, and playback restarts so the device serves
     * the new stream.
     */
    private View.OnClickListener levelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popupLevel.dismiss();
            streamType = (byte) v.getTag();
            onStartPlay();
        }
    };


    /**
     * The JianKong extra is read back with getSerializableExtra in onCreateBeforeSetContentView.
     */
    public static void startActivity(Context context, String stationName, JianKong jianKong) {
        Intent intent = new Intent(context, JianKongHistoryActivity.class);
        intent.putExtra("stationName", stationName);
        intent.putExtra("jianKong", jianKong);
        context.startActivity(intent);
    }


    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Read before the layout exists; it may be null, and every getter below falls back to a
        // blank or default value in that case.
        jianKong = (JianKong) getIntent().getSerializableExtra("jianKong");
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_jian_kong_history;
    }

    /**
     * Wall-clock time from which elapsed playback is counted. It is 0 whenever nothing is playing
     * or the clock has not started yet.
     */
    private long startPlayTimeMillis;//开始播放的时间
    private Runnable startClockRunnable;

    @Override
    protected void initView() {

        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        S.setText(this, R.id.titleTv, getIntent().getStringExtra("stationName"));

        //底部菜单
        bottomMenu = findViewById(R.id.bottomMenu);

        levelBut = findViewById(R.id.levelBut);
        playBut = findViewById(R.id.playBut);

        bottomMenu.setVisibility(View.INVISIBLE);

        messageTv = findViewById(R.id.message);

        SurfaceView surfaceView = findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();

        // Taps toggle the menu only while playing. Showing it schedules a hide after
        // HINT_TIME_DELAY (7 s); hiding it cancels the pending hide.
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isPlaying = playBut.getTag() == null ? false : (boolean) playBut.getTag();
                if (!isPlaying) return;

                if (bottomMenu.getVisibility() == View.VISIBLE) {
                    bottomMenu.setVisibility(View.INVISIBLE);
                    handler.removeMessages(WHAT_HIDE_BOTTOM_MENU);
                } else {
                    bottomMenu.setVisibility(View.VISIBLE);
                    handler.removeMessages(WHAT_HIDE_BOTTOM_MENU);
                    handler.sendEmptyMessageDelayed(WHAT_HIDE_BOTTOM_MENU, HINT_TIME_DELAY);

                }
            }
        });

        playBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (S.isFastClick()) {
                    return;
                }


                boolean isPlaying = playBut.getTag() == null ? false : (boolean) playBut.getTag();

                // isStop is set before the call because onStartPlay returns early while it is
                // true. This keeps a stopped player from being restarted by a level change or by
                // other callers of onStartPlay.
                if (isPlaying) {
                    isStop = true;
                    onStopPlay();
                } else {
                    isStop = false;
                    onStartPlay();
                }


                resetAutoHide();
            }
        });

        levelBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (S.isFastClick()) {
                    return;
                }

                boolean isPlaying = playBut.getTag() == null ? false : (boolean) playBut.getTag();
                if (isPlaying) {
                    showLevelPopup();
                }

                resetAutoHide();
            }
        });

        fullBut = findViewById(R.id.fullBut);
        fullBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                resetAutoHide();
            }
        });

        startTimeTv = findViewById(R.id.startTimeTv);
        endTimeTv = findViewById(R.id.endTimeTv);
        startTime = findViewById(R.id.startTime);
        endTime = findViewById(R.id.endTime);

        progressBar = findViewById(R.id.progressBar);
        // progressFace is the touched fraction of the bar, mapped onto the window length. Example:
        // a 10 h window is 36,000,000 ms, and a face of 0.25 gives 9,000,000 ms, shown as
        // "150:00". Down and move only update the label; the seek happens on up.
        progressBar.setOnControlProgressListener(new CircleProgressBar.OnControlProgressListener() {
            @Override
            public void onDown(CircleProgressBar circleProgressBar, MotionEvent event, float progressFace) {
                // Cancelling the pending hide keeps the menu on screen while dragging.
                handler.removeMessages(WHAT_HIDE_BOTTOM_MENU);
                isControlProgress = true;

                long timeInMillis = start.getTimeInMillis();
                long total = end.getTimeInMillis() - timeInMillis;

                updateStartTime((long) ((double) total * progressFace));
            }

            @Override
            public void onMove(CircleProgressBar circleProgressBar, MotionEvent event, float progressFace) {
                long timeInMillis = start.getTimeInMillis();
                long total = end.getTimeInMillis() - timeInMillis;

                updateStartTime((long) ((double) total * progressFace));
            }

            @Override
            public void onUp(CircleProgressBar circleProgressBar, MotionEvent event, float progressFace) {
                long timeInMillis = start.getTimeInMillis();
                long total = end.getTimeInMillis() - timeInMillis;

                long showTotal = (long) ((double) total * progressFace);

                updateStartTime(showTotal);


                // setTime is fed the same start and end with the new progress. It resets
                // startPlayTimeMillis to 0 before restarting, so onStartPlay does not add old
                // elapsed time on top of the new seek position.
                progress.setTimeInMillis(showTotal + start.getTimeInMillis());
                setTime(start, end, progress);

                // Cleared only after the seek is applied, so the next tick draws the new position.
                isControlProgress = false;


            }
        });


        S.setText(this, R.id.deviceNumber, jianKong == null ? "" : jianKong.getSerialNumber());
        S.setText(this, R.id.address, jianKong == null ? "" : jianKong.getPlace());
        S.setText(this, R.id.area, jianKong == null ? "" : jianKong.getAreaName());

        //初始化开始结束时间展示
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();


        // Default window is the ten hours ending at the current minute. For example, at 14:37:25
        // end becomes 14:37:00 and start 04:37:00, exactly 10 h, which setTime accepts because its
        // check is strictly greater than.
        endCalendar.set(Calendar.SECOND, 0);
        startCalendar.setTimeInMillis(endCalendar.getTimeInMillis() - 10 * 60 * 60 * 1000);


        Calendar currentCalendar = Calendar.getInstance();
        // Playback position starts at the window's beginning.
        currentCalendar.setTimeInMillis(startCalendar.getTimeInMillis());

        setTime(startCalendar, endCalendar, currentCalendar);


        // The picker is built lazily and shared by both bounds; isSelectStartTime tells its single
        // callback which bound was picked.
        findViewById(R.id.startTimeView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pvTime == null) {
                    initTimePicker();
                }

                pvTime.setDate(start);
                isSelectStartTime = true;
                pvTime.show();

            }
        });

        findViewById(R.id.endTimeView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pvTime == null) {
                    initTimePicker();
                }

                pvTime.setDate(end);
                isSelectStartTime = false;
                pvTime.show();

            }
        });
    }

    /**
     * Formats a millisecond offset as zero-padded minutes:seconds. Example: 3,725,000 ms gives 62
     * minutes and 5 seconds, shown as "062:05".
     */
    private void updateStartTime(long showTotal) {
        long mMinute = showTotal / (1000 * 60);
        long lSecond = (showTotal / 1000) % 60;

        startTime.setText(String.format("%03d:%02d", mMinute, lSecond));
    }

    private boolean isSelectStartTime;//是否是设置开始时间
    private TimePickerView pvTime;

    private void initTimePicker() {

        //起始时间
        Calendar startDate = Calendar.getInstance();
        // The picker allows 2000-01-01 00:00 up to the moment initTimePicker runs, since endDate
        // is taken once here.
        startDate.set(2000, 0, 1, 0, 0, 0);

        Calendar endDate = Calendar.getInstance();

        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                if (isSelectStartTime) {
                    long startTimeMillis = date.getTime();

                    //开始时间必须早于当前时间5分钟
                    if (System.currentTimeMillis() - startTimeMillis <= 5 * 60 * 1000) {
                        showToast("开始时间必须早于5分钟之前");
                        return;
                    }

                    Calendar startCalendar = Calendar.getInstance();
                    Calendar endCalendar = Calendar.getInstance();

                    startCalendar.setTimeInMillis(startTimeMillis);
                    startCalendar.set(Calendar.SECOND, 0);

                    //结束时间为开始时间后10小时，且不晚于当前时间
                    if (System.currentTimeMillis() < startTimeMillis + 10 * 60 * 60 * 1000) {
                        endCalendar.setTimeInMillis(System.currentTimeMillis());
                        endCalendar.set(Calendar.SECOND, 0);
                    } else {
                        endCalendar.setTimeInMillis(startCalendar.getTimeInMillis() + 10 * 60 * 60 * 1000);
                    }

                    setTime(startCalendar, endCalendar, startCalendar);


                } else {
                    // A picked end later than now is clamped to now. start stays as it was and
                    // progress is rewound to start. An end under 5 minutes or over 10 hours from
                    // start is refused by setTime.
                    long selectedMillis = date.getTime();
                    if (selectedMillis > System.currentTimeMillis()) {
                        selectedMillis = System.currentTimeMillis();
                        date.setTime(selectedMillis);
                    }

                    Calendar startCalendar = Calendar.getInstance();
                    startCalendar.setTime(date);
                    startCalendar.set(Calendar.SECOND, 0);//秒传0

                    //进度也改动成开始时间
                    setTime(start, startCalendar, start);

                }
            }
        })
                .setType(new boolean[]{true, true, true, true, true, false})// 不显示秒
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setSubmitColor(getResources().getColor(R.color.colorAccent))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#999999"))//取消按钮文字颜色
                .setLabel("年", "月", "日", "时", "分", "")
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setDividerColor(Color.TRANSPARENT)
                .setContentTextSize(16)
                .setLineSpacingMultiplier(2)
                .setTitleBgColor(Color.WHITE)//标题背景颜色
                .setBgColor(0xFFEEEEEE)//滚轮背景颜色
                .setOutSideCancelable(true)
                .setDecorView((ViewGroup) getWindow().getDecorView())
                .isDialog(false)//是否显示为对话框样式
                .setRangDate(startDate, endDate)
                .build();
    }

    /**
     * Applies a new window: the length must be at least 5 minutes and at most 10 hours, otherwise
     * a toast is shown and the fields stay unchanged. Values are copied into the fields by
     * instant, so callers may pass the fields themselves or temporary Calendars.
     */
    private void setTime(Calendar start, Calendar end, Calendar progress) {
        //时间校验
        if (end.getTimeInMillis() - start.getTimeInMillis() < 5 * 60 * 1000) {
            showToast("结束时间必须大于开始时间至少5分钟");
            return;
        }
        if (end.getTimeInMillis() - start.getTimeInMillis() > 10 * 60 * 60 * 1000) {
            showToast("回放时长不能超过10小时");
            return;
        }

        // Clamps the passed progress Calendar into [start, end] before it is copied.
        if (progress.before(start)) {
            progress.setTimeInMillis(start.getTimeInMillis());
        }
        if (progress.after(end)) {
            progress.setTimeInMillis(end.getTimeInMillis());
        }

        this.start.setTime(start.getTime());
        this.end.setTime(end.getTime());
        this.progress.setTime(progress.getTime());

        startTimeTv.setText(S.getTimeString(this.start.getTime(), "yyyy-MM-dd HH:mm"));
        endTimeTv.setText(S.getTimeString(this.end.getTime(), "yyyy-MM-dd HH:mm"));

        long abs = Math.abs(this.end.getTimeInMillis() - this.start.getTimeInMillis());
        long mMinute = abs / (1000 * 60);
        long lSecond = (abs / 1000) % 60;

        endTime.setText(String.format("%03d:%02d", mMinute, lSecond));
        updateStartTime(this.progress.getTimeInMillis() - this.start.getTimeInMillis());


        // Zeroing makes refreshProgressBar and onStartPlay treat progress as the exact position,
        // rather than adding elapsed time from an earlier run.
        startPlayTimeMillis = 0;
        refreshProgressBar();

        L.w("setNewTime:[" + startTimeTv.getText() + "]-[" + endTimeTv.getText() + "]");

        // Only restarts if a playback handle is open; otherwise the new window waits for the play
        // button.
        if (iPlayHandle >= 0) {
            onStartPlay();
        }

    }

    /**
     * Any previous timer is cancelled first, so at most one ticks. TimerTask runs on the Timer's
     * own thread, so it only posts a message and the UI work happens in playerHandleMessage. The
     * first tick fires immediately.
     */
    private void startProgressTimer() {
        L.w("start timer...");
        stopProgressTimer();
        progressTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(WHAT_UPDATE_PROGRESS);
            }
        };
        progressTimer.schedule(timerTask, 0, 1000);
    }

    private void stopProgressTimer() {
        if (progressTimer != null) {
            L.w("stop timer...");
            progressTimer.cancel();
            progressTimer = null;
        }
    }


    /**
     * The rate is (live position minus start) divided by the window length. Example: window
     * 08:00–10:00, progress 08:30, 15 minutes played gives 45/120 = 0.375.
     */
    private void refreshProgressBar() {
        //计算进度百分比
        long timeInMillis = progress.getTimeInMillis();

        if (startPlayTimeMillis > 0) {
            timeInMillis += (System.currentTimeMillis() - startPlayTimeMillis);
        }

        long timeS = start.getTimeInMillis();
        long timeE = end.getTimeInMillis();

        float rate = (float) ((timeInMillis - timeS) / (double) (timeE - timeS));

        progressBar.setProgress(rate);
    }




    private boolean isStop = false;

    @Override
    public void onBackPressed() {
        // In landscape, back only rotates to portrait; a second press leaves the screen.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }

        super.onBackPressed();

    }


    /**
     * 横竖屏切换时移动播放器并切换全屏
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ConstraintLayout smallContent = findViewById(R.id.smallContent);
        ConstraintLayout bigContent = findViewById(R.id.bigContent);
        ConstraintLayout playerView = findViewById(R.id.playerView);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            if (smallContent.getChildCount() > 0) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) playerView.getLayoutParams();
                smallContent.removeView(playerView);

                bigContent.addView(playerView, layoutParams);
            }

            fullBut.setImageResource(R.mipmap.ic_cancel_full);


        } else {
            //竖屏
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            if (bigContent.getChildCount() > 0) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) playerView.getLayoutParams();
                bigContent.removeView(playerView);

                smallContent.addView(playerView, layoutParams);
            }


            fullBut.setImageResource(R.mipmap.ic_full);
        }


    }

    /**
     * 设置播放的清晰度
     */
    private void showLevelPopup() {
        if (popupLevel == null) {
            popupLevel = EasyPopup.create()
                    .setContentView(this, R.layout.layout_popup_video_level)
                    .setAnimationStyle(R.style.BottomPopAnim)
                    .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setHeight(S.dp2px(activity, 70))
                    .setFocusAndOutsideEnable(true)
                    .setBackgroundDimEnable(false)
                    .apply();

            RecyclerView recyclerView = popupLevel.findViewById(R.id.recyclerView);
            BaseQuickAdapter<String, BaseViewHolder> baseQuickAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_video_level) {
                @Override
                protected void convert(BaseViewHolder helper, String item) {
                    helper.setText(R.id.textView, item);
                    // Stored as a Byte because levelClickListener casts the tag straight back to
                    // byte; any other boxed type would throw ClassCastException.
                    helper.getView(R.id.textView).setTag((byte) helper.getAbsoluteAdapterPosition());
                    helper.getView(R.id.textView).setOnClickListener(levelClickListener);
                }
            };

            baseQuickAdapter.bindToRecyclerView(recyclerView);
            List<String> list = new ArrayList<>(2);
            list.add("主码流");
            list.add("子码流");

            baseQuickAdapter.setNewData(list);
        }


        popupLevel.showAtAnchorView(levelBut, 1, 0, 0, 0);
    }


    /**
     * 自动延迟隐藏
     */
    private void resetAutoHide() {
        // Removing first keeps a single pending hide, so each interaction restarts the full 7 s.
        handler.removeMessages(WHAT_HIDE_BOTTOM_MENU);
        handler.sendEmptyMessageDelayed(WHAT_HIDE_BOTTOM_MENU, HINT_TIME_DELAY);
    }


    @Override
    protected void playerHandleMessage(Message msg) {
        switch (msg.what) {
            // Hides only while playing, so a stopped player keeps its controls visible.
            case WHAT_HIDE_BOTTOM_MENU:
                boolean isPlaying = playBut.getTag() == null ? false : (boolean) playBut.getTag();
                if (isPlaying) {
                    bottomMenu.setVisibility(View.INVISIBLE);
                }
                handler.removeMessages(WHAT_HIDE_BOTTOM_MENU);
                break;

            // Skipped while dragging. Otherwise it redraws the bar and the elapsed label from the
            // live position.
            case WHAT_UPDATE_PROGRESS:
                if (!isControlProgress) {
                    refreshProgressBar();

                    long timeInMillis = progress.getTimeInMillis();

                    if (startPlayTimeMillis > 0) {
                        timeInMillis += (System.currentTimeMillis() - startPlayTimeMillis);
                    }

                    updateStartTime(timeInMillis - start.getTimeInMillis());

                    //回放结束自动停止
                    if (System.currentTimeMillis() - startPlayTimeMillis >= end.getTimeInMillis() - progress.getTimeInMillis()) {
                        onStopPlay();
                    }

                }
                break;
        }

    }


    @Override
    protected void showMessage(String message) {
        // Posting to the view lets callers from any thread, including the delayed playback
        // runnable, update the text.
        messageTv.post(new Runnable() {
            @Override
            public void run() {
                messageTv.setText(message);
            }
        });
    }

    @Override
    protected String getDeviceString() {
        // With no camera, an empty JSON array string is returned instead of the serialized camera.
        return jianKong == null ? "[]" : JSON.toJSONString(jianKong);
    }

    @Override
    protected String getPassword() {
        return jianKong == null ? "" : jianKong.getPassword();
    }

    @Override
    protected String getUsername() {
        return jianKong == null ? "" : jianKong.getAccountNumber();
    }

    @Override
    protected int getPort() {
        // Falls back to 8000 with no camera; Integer.parseInt throws NumberFormatException on a
        // non-numeric port string.
        return jianKong == null ? 8000 : Integer.parseInt(jianKong.getPortNumber());
    }

    @Override
    protected String getIp() {
        return jianKong == null ? "" : jianKong.getIpNumber();
    }


    /**
     * -1 means no playback is open; any value of 0 or more is the SDK handle that later stop and
     * restart calls use.
     */
    private int iPlayHandle = -1;
    /**
     * 0 or 1, set from the level popup and passed to the device as byStreamType.
     */
    private byte streamType = 0;

    private SurfaceHolder surfaceHolder;

    @Override
    protected void onStartPlay() {
        // Returns without connecting while isStop is set, even though the "connecting" message is
        // only shown after this check.
        if (start == null || end == null || progress == null) return;

        L.w("onStartPlay...");

        if (isStop) return;

        showMessage("正在连接");


        if (iPlayHandle >= 0) {
            L.w("停止播放，句柄：" + iPlayHandle);
            stopProgressTimer();

            // Folds the time already played into progress, so a restart such as a level change
            // resumes where it was rather than at the old position.
            if (startPlayTimeMillis > 0) {
                progress.setTimeInMillis(progress.getTimeInMillis() + (System.currentTimeMillis() - startPlayTimeMillis));
            }

            HCNetSDK.getInstance().NET_DVR_StopPlayBack(iPlayHandle);
            iPlayHandle = -1;
            startPlayTimeMillis = 0;
            handler.removeCallbacks(startClockRunnable);

            playBut.setTag(false);
            playBut.setImageResource(R.mipmap.ic_video_play);

            handler.removeMessages(WHAT_HIDE_BOTTOM_MENU);
            bottomMenu.setVisibility(View.VISIBLE);
        }

        // The request runs 500 ms later on the handler, after the old playback has been stopped
        // above.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NET_DVR_VOD_PARA vod_para = new NET_DVR_VOD_PARA();

                vod_para.byAudioFile = 0;
                vod_para.byDrawFrame = 0;
                vod_para.byStreamType = streamType;
                vod_para.byVolumNum = 0;
                vod_para.byVolumType = 0;
                vod_para.dwFileIndex = 0;

                //开始时间
                //当前进度已到结束前1s内时，从开始时间重新播放

                if (progress.getTimeInMillis() >= end.getTimeInMillis() - 1000) {
                    progress.setTime(start.getTime());
                }

                NET_DVR_TIME struBeginTime = new NET_DVR_TIME();
                struBeginTime.dwYear = progress.get(Calendar.YEAR);
                // Calendar months are zero-based, so 1 is added to give months 1–12.
                struBeginTime.dwMonth = progress.get(Calendar.MONTH) + 1;
                struBeginTime.dwDay = progress.get(Calendar.DAY_OF_MONTH);
                struBeginTime.dwHour = progress.get(Calendar.HOUR_OF_DAY);
                struBeginTime.dwMinute = progress.get(Calendar.MINUTE);
                struBeginTime.dwSecond = progress.get(Calendar.SECOND);
                vod_para.struBeginTime = struBeginTime;

                //结束时间
                NET_DVR_TIME struEndTime = new NET_DVR_TIME();
                struEndTime.dwYear = end.get(Calendar.YEAR);
                struEndTime.dwMonth = end.get(Calendar.MONTH) + 1;
                struEndTime.dwDay = end.get(Calendar.DAY_OF_MONTH);
                struEndTime.dwHour = end.get(Calendar.HOUR_OF_DAY);
                struEndTime.dwMinute = end.get(Calendar.MINUTE);
                struEndTime.dwSecond = end.get(Calendar.SECOND);
                vod_para.struEndTime = struEndTime;

                // 设置设备channel
                NET_DVR_STREAM_INFO stream_info = new NET_DVR_STREAM_INFO();
                // The channel comes from getChannel and the picture is drawn onto the
                // SurfaceView's surface; userId is the login id held by the base class.
                stream_info.dwChannel = getChannel();
                vod_para.struIDInfo = stream_info;
                vod_para.hWnd = surfaceHolder.getSurface();
                iPlayHandle = HCNetSDK.getInstance().NET_DVR_PlayBackByTime_V40(userId, vod_para);

                if (iPlayHandle < 0) {
                    showMessage("回放失败:\n" + getErrorMessage());
                } else {
                    //1：开始播放
                    if (HCNetSDK.getInstance().NET_DVR_PlayBackControl_V40(iPlayHandle, 1, null, 0, null)) {

                        L.w("开始播放，句柄：" + iPlayHandle);
                        // The elapsed clock starts one second after playback is confirmed. It is
                        // kept in a field so a stop or restart within that second can cancel it
                        // before it stamps startPlayTimeMillis.
                        startClockRunnable = new Runnable() {
                            @Override
                            public void run() {
                                startPlayTimeMillis = System.currentTimeMillis();

                                startProgressTimer();

                                showMessage("");
                            }
                        };
                        handler.postDelayed(startClockRunnable, 1000);

                        playBut.setImageResource(R.mipmap.ic_video_stop);
                        playBut.setTag(true);


                        switch (streamType) {
                            case 0:
                                levelBut.setText("主码流");
                                break;
                            case 1:
                                levelBut.setText("子码流");
                                break;
                            default:
                                levelBut.setText("默认");
                                break;
                        }

                        // Playback began, so the menu is hidden again after the delay.
                        resetAutoHide();

                    } else {
                        showMessage("回放失败:\n" + getErrorMessage());
                    }
                }

            }
        }, 500);


    }

    /**
     * 拿到错误码msg
     */
    private String getErrorMessage() {
        // Reads the SDK's last error code and returns the SDK's text for it.
        INT_PTR INT = new INT_PTR();
        INT.iValue = HCNetSDK.getInstance().NET_DVR_GetLastError();
        return HCNetSDK.getInstance().NET_DVR_GetErrorMsg(INT);
    }

    private boolean isSoundOpen() {
        // Reads the sound preference stored under "videoSound", true if never set.
        return (boolean) SPUtils.get(activity, "videoSound", true);
    }

    private void setSoundOpen(boolean isOpen) {
        SPUtils.put(activity, "videoSound", isOpen);
    }


    private int getChannel() {
        // Uses the camera's channel number, or deviceInfo.byStartDChan when no camera was passed
        // in.
        return jianKong == null ? (int) deviceInfo.byStartDChan : Integer.parseInt(jianKong.getChannelNumber());
    }

    @Override
    protected void onStopPlay() {
        // Only an open handle is closed. Before closing, played time is folded into progress so
        // the next start resumes at the same point.
        if (iPlayHandle >= 0) {
            L.w("停止播放，句柄：" + iPlayHandle);

            if (startPlayTimeMillis > 0) {
                progress.setTimeInMillis(progress.getTimeInMillis() + (System.currentTimeMillis() - startPlayTimeMillis));
            }

            HCNetSDK.getInstance().NET_DVR_StopPlayBack(iPlayHandle);
            iPlayHandle = -1;
            startPlayTimeMillis = 0;
        }
        // Cancels a clock start that may still be pending, so a stopped player never starts the
        // timer.
        handler.removeCallbacks(startClockRunnable);

        showMessage("已停止");

        stopProgressTimer();

        playBut.setTag(false);
        playBut.setImageResource(R.mipmap.ic_video_play);

        handler.removeMessages(WHAT_HIDE_BOTTOM_MENU);
        // Stopped players keep the menu visible, so any pending hide is dropped.
        bottomMenu.setVisibility(View.VISIBLE);
    }

    @Override
    protected SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }
}
