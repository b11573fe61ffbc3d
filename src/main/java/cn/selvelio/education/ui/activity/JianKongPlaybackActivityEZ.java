/*
 * Plays back video recorded on an EZ camera device for one chosen day. startActivity passes the
 * station name, device serial, camera number and verify code as extras, and the base class reads
 * them back through the getters at the end of the file. setDate works out the bounds of the chosen
 * day and calls initNet, which searches the device for record files on the background executor and
 * posts the list to a three-column grid. Tapping a file sets selectedFile and starts playback.
 * playerHandleMessage then drives the UI from the player's messages, from its own auto-hide code
 * and from a one-second progress timer. Whether playback is running is kept as a Boolean in
 * playBut's tag, and lastFile and lastFileCalendar carry the playback position across an
 * orientation change.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.selvelio.education.R;
import cn.selvelio.education.ui.widget.CircleProgressBar;
import cn.selvelio.education.utils.L;
import cn.selvelio.education.utils.S;
import cn.selvelio.education.utils.SP;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 回放
 */
public class JianKongPlaybackActivityEZ extends JianKongBaseActivityEZ {
    /**
     * Its tag holds the play state as a Boolean; a null tag counts as not playing.
     */
    private ImageView playBut;
    private ImageView soundBut;
    private ImageView fullBut;
    private TextView selectMonth;

    /**
     * At most one timer exists at a time, because startProgressTimer cancels any previous one
     * before creating a new one.
     */
    private Timer progressTimer;

    /**
     * These codes are sent through handler and handled by the same switch in playerHandleMessage
     * as the player's numeric codes, so their values must not match any player code.
     */
    private static final int WHAT_HIDE_BOTTOM_MENU = 10001;
    private static final int WHAT_UPDATE_PROGRESS = 10002;

    /**
     * All four values are passed as strings; getCameraNo parses cameraNo later and falls back to 1
     * if that fails.
     */
    public static void startActivity(Context context, String stationName, String deviceSerial, String cameraNo, String verifyCode) {
        Intent intent = new Intent(context, JianKongPlaybackActivityEZ.class);
        intent.putExtra("stationName", stationName);
        intent.putExtra("deviceSerial", deviceSerial);
        intent.putExtra("cameraNo", cameraNo);
        intent.putExtra("verifyCode", verifyCode);
        context.startActivity(intent);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();

        setContentView(R.layout.layout_jian_kong_playback);

        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        S.setText(this, R.id.titleTv, getIntent().getStringExtra("stationName"));

        bottomMenu = findViewById(R.id.bottomMenu);
        playBut = findViewById(R.id.playBut);
        soundBut = findViewById(R.id.soundBut);

        // The stored sound preference is reset to off on every entry, so playback starts muted
        // until the user taps soundBut; case 205 reads this preference when playback starts.
        SP.saveOpenSound(activity, false);

        // The menu starts hidden; onPlayFinish shows it again whenever playback stops.
        bottomMenu.setVisibility(View.INVISIBLE);

        messageTv = findViewById(R.id.message);

        SurfaceView surfaceView = findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while stopped, so the menu that onPlayFinish made visible
                // cannot be hidden then.
                boolean isPlaying = playBut.getTag() != null && ((boolean) playBut.getTag());
                if (!isPlaying) return;

                // removeMessages runs before each schedule, so at most one pending hide message
                // exists and the 5000 ms countdown restarts from this tap.
                if (bottomMenu.getVisibility() == View.VISIBLE) {
                    bottomMenu.setVisibility(View.INVISIBLE);
                    handler.removeMessages(WHAT_HIDE_BOTTOM_MENU);
                } else {
                    bottomMenu.setVisibility(View.VISIBLE);
                    handler.removeMessages(WHAT_HIDE_BOTTOM_MENU);
                    handler.sendEmptyMessageDelayed(WHAT_HIDE_BOTTOM_MENU, 5 * 1000);
                }
            }
        });

        playBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when S.isFastClick() reports true, so a rapid double tap cannot
                // both start and stop playback.
                if (S.isFastClick()) return;
                boolean isPlaying = playBut.getTag() != null && ((boolean) playBut.getTag());
                if (isPlaying) {
                    //stop
                    onStopPlay();
                } else {
                    //play
                    onStartPlay();
                }
                resetAutoHide();
            }
        });

        soundBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (S.isFastClick()) return;
                // The current state is read from SP, not from the icon, and both the player and
                // the stored flag are flipped; the next start (case 205) applies the stored flag
                // again.
                boolean openSound = SP.loadOpenSound(activity);
                if (openSound) {
                    player.closeSound();
                    soundBut.setImageResource(R.mipmap.ic_yin_liang_off);
                    SP.saveOpenSound(activity, false);
                } else {
                    player.openSound();
                    soundBut.setImageResource(R.mipmap.ic_yin_liang_on);
                    SP.saveOpenSound(activity, true);
                }
                resetAutoHide();
            }
        });

        fullBut = findViewById(R.id.fullBut);
        fullBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the requested orientation changes here; the views themselves are moved in
                // onConfigurationChanged.
                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    //进入全屏模式
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    // 取消全屏模式
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

                // 记录当前播放的文件和位置，旋转后重新开始播放时用来恢复
                if (isPlaying()) {
                    // Case 205 compares selectedFile with lastFile and seeks back to
                    // lastFileCalendar when they match.
                    lastFile = selectedFile;
                    lastFileCalendar = player.getOSDTime();
                }
                resetAutoHide();
            }
        });

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        // Pulling is disabled, so the spinner only appears as a loading indicator while setDate
        // and initNet load the list.
        swipeRefreshLayout.setEnabled(false);

        recyclerView = findViewById(R.id.recyclerView);
        adapter = new MyAdapter();
        adapter.bindToRecyclerView(recyclerView);
        // Three columns; the decoration below gives every item 16dp on each side, so neighbouring
        // items end up 32dp apart.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int space = S.dp2px(activity, 16.0f);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = space;
                outRect.top = space;
                outRect.right = space;
                outRect.bottom = space;
            }
        });

        startTime = findViewById(R.id.startTime);
        endTime = findViewById(R.id.endTime);
        progressBar = findViewById(R.id.progressBar);

        // Each callback turns the bar's fraction into an offset in milliseconds from the file
        // start. For a file from 10:00:00 to 10:10:00 (600000 ms), progress 0.25 gives 150000 ms,
        // shown as "02:30".
        progressBar.setOnControlProgressListener(new CircleProgressBar.OnControlProgressListener() {
            @Override
            public void onDown(CircleProgressBar bar, MotionEvent e, float progress) {
                // Cancels the pending hide so the menu stays on screen while the user drags.
                handler.removeMessages(WHAT_HIDE_BOTTOM_MENU);
                // While this flag is set, WHAT_UPDATE_PROGRESS returns early, so the timer does
                // not move the bar away from the user's finger.
                isControlProgress = true;

                long startCalendar = selectedFile.getStartTime().getTimeInMillis();
                long endCalendar = selectedFile.getStopTime().getTimeInMillis();

                long current = (long) ((double) (endCalendar - startCalendar) * progress);
                updateStartTime(current);
            }

            @Override
            public void onMove(CircleProgressBar bar, MotionEvent event, float progress) {
                long startCalendar = selectedFile.getStartTime().getTimeInMillis();
                long endCalendar = selectedFile.getStopTime().getTimeInMillis();

                long current = (long) ((double) (endCalendar - startCalendar) * progress);
                updateStartTime(current);
            }

            @Override
            public void onUp(CircleProgressBar bar, MotionEvent event, float progress) {
                long startCalendar = selectedFile.getStartTime().getTimeInMillis();
                long endCalendar = selectedFile.getStopTime().getTimeInMillis();

                long current = (long) ((double) (endCalendar - startCalendar) * progress);
                updateStartTime(current);

                // The seek target is an absolute time: file start plus the dragged offset.
                if (selectedFile != null) {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(startCalendar + current);
                    player.seekPlayback(c);
                }

                // Cleared only after the seek request, so timer updates resume from the new
                // position.
                isControlProgress = false;
            }
        });

        findViewById(R.id.dateView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is built lazily on the first tap and reused after that.
                if (pvTime == null) {
                    initTimePicker();
                }
                pvTime.setDate(selectedCalendar);
                pvTime.show();
            }
        });

        // Opens on today's date, which also triggers the first file search.
        setDate(Calendar.getInstance());
    }

    private TimePickerView pvTime;

    /**
     * Only year, month and day columns are shown (the type array), and the selectable range runs
     * from the start of 2000 to the end of 2200; months are zero-based, so 0 and 11 mean January
     * and December.
     */
    private void initTimePicker() {
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.set(2000, 0, 1, 0, 0);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.set(2200, 11, 31, 0, 0);
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Changes the existing selectedCalendar in place, then setDate recomputes the day
                // bounds and reloads the file list.
                selectedCalendar.setTime(date);
                setDate(selectedCalendar);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setSubmitColor(getResources().getColor(R.color.colorAccent))
                .setCancelColor(Color.parseColor("#999999"))
                .setLabel("年", "月", "日", "时", "分", "")
                .isCenterLabel(false)
                .setDividerColor(Color.TRANSPARENT)
                .setContentTextSize(16)
                .setLineSpacingMultiplier(2.0f)
                .setTitleBgColor(0xFFFFFFFF)
                .setBgColor(0xFFEEEEEE)
                .setOutSideCancelable(true)
                .setDecorView((ViewGroup) getWindow().getDecorView())
                .isDialog(false)
                .setRangDate(startCalendar, endCalendar)
                .build();
    }

    // update textView
    private void updateStartTime(long progress) {
        // Formats milliseconds as mm:ss with no hour field, so minutes can pass 59: 3723000 ms
        // gives 62 minutes and 3 seconds, shown as "62:03".
        long minute = progress / 1000 / 60;
        long second = (progress / 1000) % 60;
        String value = String.format("%02d:%02d", minute, second);
        startTime.setText(value);
    }

    private TextView startTime;
    private TextView endTime;
    private CircleProgressBar progressBar;

    private boolean isControlProgress;

    /**
     * Set just before a rotation while playing, and cleared after case 205 has used them to seek
     * back.
     */
    private EZDeviceRecordFile lastFile;// 旧的文件
    private Calendar lastFileCalendar;// 旧的播放位置

    /**
     * Stores the calendar and shows it as yyyy-MM-dd. It then builds todayStart at 00:00:00.000
     * and todayEnd at 23:59:59.999 of the same day in the default time zone; these two bounds make
     * up the search window that initNet uses.
     */
    private void setDate(Calendar selectedCalendar) {
        this.selectedCalendar = selectedCalendar;
        S.setText(this, R.id.dateTv, S.getTimeString(this.selectedCalendar.getTime(), "yyyy-MM-dd"));

        todayStart = Calendar.getInstance();
        todayStart.setTimeInMillis(this.selectedCalendar.getTimeInMillis());
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.SECOND, 0);
        todayStart.set(Calendar.MILLISECOND, 0);

        todayEnd = Calendar.getInstance();
        todayEnd.setTimeInMillis(this.selectedCalendar.getTimeInMillis());
        todayEnd.set(Calendar.HOUR_OF_DAY, 23);
        todayEnd.set(Calendar.MINUTE, 59);
        todayEnd.set(Calendar.SECOND, 59);
        todayEnd.set(Calendar.MILLISECOND, 999);

        // The search runs through the refresh helper, so the spinner is showing while initNet
        // works.
        S.startRefresh(swipeRefreshLayout, new Runnable() {
            @Override
            public void run() {
                initNet();
            }
        });
    }

    private void initNet() {
        // The device search runs on the base class's executor, off the main thread. Both the
        // success and failure paths post back through recyclerView so the adapter and the spinner
        // are only touched on the UI thread.
        service.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<EZDeviceRecordFile> data = EZOpenSDK.getInstance().searchRecordFileFromDevice(getDeviceSerial(), getCameraNo(), todayStart, todayEnd);
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setNewData(data);
                            S.stopRefresh(swipeRefreshLayout);
                        }
                    });
                } catch (BaseException e) {
                    // On failure the grid is emptied instead of keeping the previous day's files,
                    // and the spinner is stopped in both paths.
                    e.printStackTrace();
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setNewData(null);
                            S.stopRefresh(swipeRefreshLayout);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In landscape, Back only returns to portrait and keeps the activity open; a second Back
        // in portrait leaves.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            // 取消全屏模式
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // 记录当前播放的文件和位置，旋转后重新开始播放时用来恢复
            if (isPlaying()) {
                lastFile = selectedFile;
                lastFileCalendar = player.getOSDTime();
            }
            return;
        }
        super.onBackPressed();
    }

    /**
     * Same tag check as the inline ones used elsewhere in this class.
     */
    private boolean isPlaying() {
        return playBut.getTag() != null && ((boolean) playBut.getTag());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The player view is moved between these two containers, so it keeps its surface and state
        // instead of being inflated again.
        ConstraintLayout smallContent = findViewById(R.id.smallContent);
        ConstraintLayout bigContent = findViewById(R.id.bigContent);
        ConstraintLayout playerView = findViewById(R.id.playerView);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏时全屏显示，并把播放器移到大布局中
            getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(getWindow().getAttributes());
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            // Moves the view only when smallContent has a child, so a repeated landscape callback
            // does not add it twice; its existing layout params are reused in the new parent.
            if (smallContent.getChildCount() > 0) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) playerView.getLayoutParams();
                smallContent.removeView(playerView);
                bigContent.addView(playerView, layoutParams);
            }

            fullBut.setImageResource(R.mipmap.ic_cancel_full);

        } else {
            //竖屏时取消全屏，并把播放器移回小布局中
            getWindow().getAttributes().flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(getWindow().getAttributes());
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
     * Restarts the 5000 ms countdown after any control is used while the menu is showing.
     */
    private void resetAutoHide() {
        handler.removeMessages(WHAT_HIDE_BOTTOM_MENU);
        handler.sendEmptyMessageDelayed(WHAT_HIDE_BOTTOM_MENU, 5 * 1000);
    }

    /**
     * 播放消息处理函数
     */
    @Override
    protected void playerHandleMessage(Message msg) {
        switch (msg.what) {
            // 消息内容为 "x:y"，只打印日志
            case 134:
                // A malformed payload (no colon, non-numbers, or a non-string) is caught here and
                // only logged.
                try {
                    String s = (String) msg.obj;
                    String[] s1 = s.split(":");
                    int warningX = Integer.parseInt(s1[0]);
                    int warningY = Integer.parseInt(s1[1]);
                    L.e(warningX + ":" + warningY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // 播放失败
            case 206:
                // Only the description reaches the user, through showMessage.
                ErrorInfo errorInfo = (ErrorInfo) msg.obj;
                int errorCode = errorInfo.errorCode;
                String moduleCode = errorInfo.moduleCode;
                showMessage(errorInfo.description);
                break;

            // 播放结束
            case 201:
            // Both codes lead to the same stopped state.
            case 380061:
                onPlayFinish();
                break;

            // 开始播放
            case 205:
                // Files are compared by reference. A new or different file, or no saved position,
                // gets the normal start setup. Otherwise this is a restart after rotation, and
                // only a seek is done, because the buttons and timer were not reset by the stop.
                if (selectedFile != lastFile || lastFileCalendar == null) {
                    showMessage("");
                    if (SP.loadOpenSound(activity)) {
                        player.openSound();
                        soundBut.setImageResource(R.mipmap.ic_yin_liang_on);
                    } else {
                        player.closeSound();
                        soundBut.setImageResource(R.mipmap.ic_yin_liang_off);
                    }
                    playBut.setImageResource(R.mipmap.ic_video_stop);
                    playBut.setTag(true);
                    initPlayTime();
                    resetAutoHide();
                } else {
                    // 横竖屏旋转的时候重新拖动到之前的位置进行播放
                    player.seekPlayback(lastFileCalendar);
                    // Cleared so the restore happens only once; the next start goes through the
                    // normal branch.
                    lastFile = null;
                    lastFileCalendar = null;
                }
                break;

            case WHAT_HIDE_BOTTOM_MENU:
                // The menu is hidden only while playing; once stopped it stays visible.
                boolean isPlaying = playBut.getTag() != null && ((boolean) playBut.getTag());
                if (isPlaying) {
                    bottomMenu.setVisibility(View.INVISIBLE);
                }
                handler.removeMessages(WHAT_HIDE_BOTTOM_MENU);
                break;

            case WHAT_UPDATE_PROGRESS:
                // Returns without changing anything when the player or its OSD time is not
                // available yet.
                if (player == null) {
                    return;
                }
                if (player.getOSDTime() == null) {
                    return;
                }
                if (isControlProgress) return;

                long current = player.getOSDTime().getTimeInMillis();// 当前播放的时间

                long startCalendar = selectedFile.getStartTime().getTimeInMillis();
                long endCalendar = selectedFile.getStopTime().getTimeInMillis();

                // Elapsed time divided by file duration. A file from 10:00:00 to 10:10:00 with OSD
                // time 10:03:00 gives 180000 / 600000 = 0.3, and the label shows "03:00".
                float progress = (float) ((current - startCalendar) / (double) (endCalendar - startCalendar));
                progressBar.setProgress(progress);
                updateStartTime(current - startCalendar);
                break;
        }
    }

    /**
     * Puts the UI into the stopped state: no progress timer, play icon, tag false, no pending
     * hide, and the menu visible.
     */
    private void onPlayFinish() {
        stopProgressTimer();
        playBut.setImageResource(R.mipmap.ic_video_play);
        playBut.setTag(false);
        handler.removeMessages(WHAT_HIDE_BOTTOM_MENU);
        bottomMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Math.abs keeps the shown duration positive even if stop comes before start; for 330000 ms
     * the end label reads "05:30".
     */
    private void initPlayTime() {
        long startCalendar = selectedFile.getStartTime().getTimeInMillis();
        long endCalendar = selectedFile.getStopTime().getTimeInMillis();

        long dv = Math.abs(endCalendar - startCalendar);
        long minute = dv / 1000 / 60;
        long second = (dv / 1000) % 60;

        startTime.setText("00:00");
        endTime.setText(String.format("%02d:%02d", minute, second));

        startProgressTimer();
    }

    /**
     * The TimerTask runs on the timer's own thread and only sends a message, so the progress views
     * are updated inside playerHandleMessage. The first tick has no delay and later ones come
     * every 1000 ms.
     */
    private void startProgressTimer() {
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

    /**
     * Setting the field to null lets startProgressTimer and onPlayFinish call this again safely
     * after a cancel.
     */
    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    @Override
    protected void showMessage(String s) {
        // Posted to the view, so player callbacks and the executor can call this from any thread.
        messageTv.post(new Runnable() {
            @Override
            public void run() {
                messageTv.setText(s);
            }
        });
    }

    /**
     * startPlayback only starts the process; the buttons, sound and timer are set up later when
     * case 205 arrives.
     */
    @Override
    protected void onStartPlay() {
        if (selectedFile == null) {
            showMessage("请先选择一个录像文件");
            return;
        }
        showMessage("正在连接");
        player.startPlayback(selectedFile);
    }

    @Override
    protected void onStopPlay() {
        // After the stop request, the UI is set to the stopped state right away instead of waiting
        // for a player message.
        player.stopPlayback();
        showMessage("已停止");
        onPlayFinish();
    }

    @Override
    protected SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    @Override
    protected String getDeviceSerial() {
        return getIntent().getStringExtra("deviceSerial");
    }

    @Override
    protected String getVerifyCode() {
        return getIntent().getStringExtra("verifyCode");
    }

    @Override
    protected int getCameraNo() {
        // A missing extra (parseInt of null) or a non-numeric one throws here, and 1 is used
        // instead.
        try {
            return Integer.parseInt(getIntent().getStringExtra("cameraNo"));
        } catch (Exception e) {
            return 1;
        }
    }

    private TextView messageTv;

    private View bottomMenu;

    private SurfaceHolder surfaceHolder;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private MyAdapter adapter;

    private Calendar selectedCalendar;
    private Calendar todayStart;
    private Calendar todayEnd;

    private EZDeviceRecordFile selectedFile;

    /**
     * Each grid cell shows a file's start time as HH:mm:ss; the cell for selectedFile is
     * highlighted.
     */
    private class MyAdapter extends BaseQuickAdapter<EZDeviceRecordFile, BaseViewHolder> {
        /**
         * Resolved once when the adapter is created and reused for every unselected cell.
         */
        private int colorAccent = getResources().getColor(R.color.colorAccent);

        public MyAdapter() {
            super(R.layout.item_jian_kong_file);
        }

        @Override
        protected void convert(BaseViewHolder helper, EZDeviceRecordFile item) {
            helper.setText(R.id.fileTime, S.getTimeString(item.getStartTime().getTime(), "HH:mm:ss"));

            // Selection is checked by reference, so after the list is reloaded no item matches the
            // old selectedFile.
            if (item == selectedFile) {
                helper.setBackgroundRes(R.id.item_main, R.drawable.selector_c_5_b_4ba0ff_to_t_b8f4ff);
                helper.setImageResource(R.id.fileIcon, R.mipmap.ic_video_file_select);
                helper.setTextColor(R.id.fileTime, Color.WHITE);
            } else {
                helper.setBackgroundRes(R.id.item_main, R.drawable.selector_c_5_line_color_accent);
                helper.setImageResource(R.id.fileIcon, R.mipmap.ic_video_file_un_select);
                helper.setTextColor(R.id.fileTime, colorAccent);
            }

            // The tag carries the item to the one shared listener, so no listener is created per
            // cell.
            helper.getView(R.id.item_main).setTag(item);
            helper.getView(R.id.item_main).setOnClickListener(infoClick);
        }

        private View.OnClickListener infoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EZDeviceRecordFile file = (EZDeviceRecordFile) v.getTag();
                boolean isPlaying = playBut.getTag() != null && ((boolean) playBut.getTag());
                // Does nothing only when the same file is already playing. Otherwise it resets the
                // UI, starts the new file and redraws the grid so the highlight moves to it.
                if (file != selectedFile || !isPlaying) {
                    selectedFile = file;
                    onPlayFinish();
                    onStartPlay();
                    adapter.notifyDataSetChanged();
                }
            }
        };
    }
}
