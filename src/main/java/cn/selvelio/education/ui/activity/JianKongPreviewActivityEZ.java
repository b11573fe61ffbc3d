/*
 * Shows a live camera preview through the inherited EZ Open SDK player, with play/stop, sound,
 * stream-quality, fullscreen and two-way talk controls. Player events arrive as Message codes in
 * playerHandleMessage. The play-success code updates the controls and sets playBut's tag to true,
 * and the other handlers read that tag as the "playing" flag. The bottom menu hides itself through
 * a delayed WHAT_HIDE_BOTTOM_MENU message on the same handler, and each control tap restarts that
 * delay. Talk runs from the switch through a RECORD_AUDIO check, then startVoiceTalk, and the
 * result comes back as a message; the sound preference in SP is reset to off each time the view is
 * built.
 */
package cn.selvelio.education.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.utils.L;
import cn.selvelio.education.utils.S;
import cn.selvelio.education.utils.SP;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZVideoQualityInfo;
import com.zyyoona7.popup.EasyPopup;

import java.util.Collections;

public class JianKongPreviewActivityEZ extends JianKongBaseActivityEZ {

  /**
   * Sent through the same handler as the player's messages and handled in the same switch, so its
   * value must not equal any player code handled there.
   */
  private static final int WHAT_HIDE_BOTTOM_MENU = 10001;

  private ImageView playBut, soundBut, fullBut;
  private TextView levelBut, canTalk, messageTv, talkStatus;
  private View bottomMenu, talkView;
  private SwitchCompat switchTalk;
  private ImageView talkTo;
  private SurfaceHolder surfaceHolder;
  /**
   * Set to the preview player on the first startTalk, so talk and preview use one player object.
   */
  protected EZPlayer playerTalk;

  /**
   * The four extras are read back by the title and by getDeviceSerial, getCameraNo and
   * getVerifyCode; cameraNo is passed as a String and parsed only when read.
   */
  public static void startActivity(Context context, String stationName, String deviceSerial, String cameraNo, String verifyCode) {
    Intent intent = new Intent(context, JianKongPreviewActivityEZ.class);
    intent.putExtra("stationName", stationName);
    intent.putExtra("deviceSerial", deviceSerial);
    intent.putExtra("cameraNo", cameraNo);
    intent.putExtra("verifyCode", verifyCode);
    context.startActivity(intent);
  }

  @Override
  protected void initView(Bundle savedInstanceState) {
    //沉浸式状态栏
    ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(false).transparentStatusBar().init();
    setContentView(R.layout.layout_jian_kong_preview);
    // 返回按钮
    findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    S.setText(this, R.id.titleTv, getIntent().getStringExtra("stationName"));

    // 底部浮动层
    bottomMenu = findViewById(R.id.bottomMenu);
    // 播放按钮
    playBut = findViewById(R.id.playBut);
    // 音量按钮
    soundBut = findViewById(R.id.soundBut);
    // 保存用户音量
    SP.saveOpenSound(activity, false);
    // 码流按钮
    levelBut = findViewById(R.id.levelBut);
    // 是否可以对讲
    canTalk = findViewById(R.id.canTalk);

    bottomMenu.setVisibility(View.INVISIBLE);// 不显示，隐藏

    messageTv = findViewById(R.id.message);// 消息层 -- 连接中...

    SurfaceView mRealPlaySv = findViewById(R.id.surfaceView);
    surfaceHolder = mRealPlaySv.getHolder();

    // 播放区域 onClick
    mRealPlaySv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //没有开始播放，不处理
        if (!(playBut.getTag() != null && (Boolean) playBut.getTag())) {
          return;
        }

        // A visible menu is hidden and its pending auto-hide cancelled; a hidden menu is shown and
        // hides itself again after 5000 ms unless something taps it first.
        if (bottomMenu.getVisibility() == View.VISIBLE) {
          bottomMenu.setVisibility(View.INVISIBLE);
          handler.removeMessages(WHAT_HIDE_BOTTOM_MENU);
        } else {
          bottomMenu.setVisibility(View.VISIBLE);
          handler.removeMessages(WHAT_HIDE_BOTTOM_MENU);
          handler.sendEmptyMessageDelayed(WHAT_HIDE_BOTTOM_MENU, 5000);
        }
      }
    });

    // 播放按钮 onClick
    playBut.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (S.isFastClick()) {
          return;
        }

        // The Boolean tag is the playing flag: true only after the play-success message, false
        // after onStopPlay, and null before either, which counts as not playing.
        if (playBut.getTag() != null && (Boolean) playBut.getTag()) {
          isStop = true;
          onStopPlay();
        } else {
          isStop = false;
          onStartPlay();
        }

        resetAutoHide();
      }
    });

    // 音量 onClick
    soundBut.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (S.isFastClick()) {
          return;
        }

        // The toggle follows the stored preference rather than asking the player, so the icon, the
        // player and SP change together.
        if (SP.loadOpenSound(activity)) {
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

    // 高/标清 onClick
    levelBut.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (S.isFastClick()) {
          return;
        }

        // The quality list opens only during playback, but the auto-hide timer restarts either
        // way.
        if (playBut.getTag() != null && (Boolean) playBut.getTag()) {
          showLevelPopup();
        }

        resetAutoHide();
      }
    });

    // 全屏按钮
    fullBut = findViewById(R.id.fullBut);
    fullBut.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only the requested orientation changes here; moving the player into the fullscreen
        // container happens in onConfigurationChanged.
        if (JianKongPreviewActivityEZ.this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
          //切换到横屏
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
          //切换到竖屏
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        resetAutoHide();
      }
    });

    // 对讲界面
    talkView = findViewById(R.id.talkView);
    talkView.setVisibility(View.INVISIBLE);// 不显示，隐藏
    // 对讲开关
    switchTalk = findViewById(R.id.switchTalk);
    // The switch starts unchecked; its listener is attached only when stopTalk or startTalk runs.
    switchTalk.setChecked(false);
    // 切换对讲输入输出状态
    talkTo = findViewById(R.id.talkTo);
    // 对讲状态  正在收听
    talkStatus = findViewById(R.id.talkStatus);
  }

  /**
   * In landscape the first back press only returns to portrait, and a second press in portrait
   * leaves the screen.
   */
  @Override
  public void onBackPressed() {
    //如果不是竖屏状态，先切换回竖屏
    if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
      //切换到竖屏
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Reparents playerView between the portrait and fullscreen containers and keeps its existing
   * ConstraintLayout params, so its constraints travel with it.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    ConstraintLayout smallContent = findViewById(R.id.smallContent);
    ConstraintLayout bigContent = findViewById(R.id.bigContent);
    ConstraintLayout playerView = findViewById(R.id.playerView);

    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      //切换到横屏
      //设置全屏
      WindowManager.LayoutParams attrs = getWindow().getAttributes();
      // The fullscreen flag is ORed into the window attributes and cleared with AND-NOT on the way
      // back, which leaves the other flags untouched.
      attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
      getWindow().setAttributes(attrs);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

      // 把播放区域移到全屏容器
      if (smallContent.getChildCount() > 0) {
        // The child-count check skips the move when the source container is already empty, so a
        // repeated landscape change does not remove the view twice.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)
            playerView.getLayoutParams();
        smallContent.removeView(playerView);
        bigContent.addView(playerView, params);
      }

      //改变全屏按钮
      fullBut.setImageResource(R.mipmap.ic_cancel_full);
    } else {
      //切换到竖屏
      //退出全屏
      WindowManager.LayoutParams attrs = getWindow().getAttributes();
      attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
      getWindow().setAttributes(attrs);
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

      // 把播放区域移回小窗口容器
      if (bigContent.getChildCount() > 0) {
        // Same guard in reverse: playerView goes back to smallContent only while bigContent still
        // holds a child.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)
            playerView.getLayoutParams();
        bigContent.removeView(playerView);
        smallContent.addView(playerView, params);
      }

      //改变全屏按钮
      fullBut.setImageResource(R.mipmap.ic_full);
    }
  }

  /**
   * Built on the first showLevelPopup and reused after that, so its size and list come from
   * cameraInfo as it was at that moment.
   */
  private EasyPopup popupLevel;

  private void showLevelPopup() {
    // With no quality entries the popup is never created.
    if (!S.isNotEmpty(cameraInfo.getVideoQualityInfos())) {
      return;
    }

    if (popupLevel == null) {
      popupLevel = EasyPopup.create()
          .setContentView(this, R.layout.layout_popup_video_level)
          .setAnimationStyle(R.style.BottomPopAnim)
          .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
          .setHeight(S.dp2px(activity, cameraInfo.getVideoQualityInfos().size() * 32 + 6))
          //是否允许点击 PopupWindow 之外的地方消失
          .setFocusAndOutsideEnable(true)
          //设置背景变暗为 false
          .setBackgroundDimEnable(false)
          .apply();
      RecyclerView recyclerView = popupLevel.findViewById(R.id.recyclerView);
      BaseQuickAdapter<EZVideoQualityInfo, BaseViewHolder> adapter = new BaseQuickAdapter<EZVideoQualityInfo, BaseViewHolder>(R.layout.item_video_level) {
        @Override
        protected void convert(BaseViewHolder helper, EZVideoQualityInfo item) {
          helper.setText(R.id.textView, item.getVideoQualityName());
          helper.getView(R.id.textView).setTag(item);
          helper.getView(R.id.textView).setOnClickListener(levelClickListener);
        }
      };
      adapter.bindToRecyclerView(recyclerView);
      // Reverses cameraInfo's own list in place, and only once because this block runs only while
      // popupLevel is null.
      Collections.reverse(cameraInfo.getVideoQualityInfos());
      adapter.setNewData(cameraInfo.getVideoQualityInfos());
    }

    popupLevel.showAtAnchorView(levelBut, 1, 0, 0, 0);
  }

  /**
   * Cancels any pending hide before scheduling a new one, so the menu always hides 5000 ms after
   * the latest tap.
   */
  private void resetAutoHide() {
    handler.removeMessages(WHAT_HIDE_BOTTOM_MENU);
    handler.sendEmptyMessageDelayed(WHAT_HIDE_BOTTOM_MENU, 5000);
  }

  /**
   * Each row's tag holds its EZVideoQualityInfo, set in convert, and that object supplies both the
   * name shown and the level sent to the SDK.
   */
  private View.OnClickListener levelClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      popupLevel.dismiss();
      final EZVideoQualityInfo info = (EZVideoQualityInfo) v.getTag();
      showMessage("正在切换到：" + info.getVideoQualityName());
      // The level is stored only after the SDK call succeeds, so the label shown on the next play
      // success follows the level actually applied.

      // 设置视频质量
      service.execute(new Runnable() {
        @Override
        public void run() {
          // Runs inside the Runnable handed to service; showMessage posts its text to messageTv,
          // so it can be called from the thread running this code.
          try {
            EZOpenSDK.getInstance().setVideoLevel(getDeviceSerial(), getCameraNo(), info.getVideoLevel());
            cameraInfo.setVideoLevel(info.getVideoLevel());
            // The stream is restarted after the level change, and the next play-success message
            // relabels levelBut from the level just stored in cameraInfo.
            player.stopRealPlay();
            player.startRealPlay();
          } catch (BaseException e) {
            e.printStackTrace();
            // An SDK failure only clears the "switching" message; cameraInfo and the running
            // stream keep their previous level.
            showMessage("");
          }
        }
      });
    }
  };

  /**
   * Set by the play button: while it is true, onStartPlay does nothing, so only the play button
   * can start the stream again after a user stop.
   */
  private boolean isStop = false;// 是否停止标志

  /**
   * Dispatches player results and this class's auto-hide message on msg.what; codes not listed are
   * ignored.
   */
  @Override
  protected void playerHandleMessage(Message msg) {
    switch (msg.what) {
      // 播放成功
      case 102: {
        showMessage("");

        // 是否开启声音
        if (SP.loadOpenSound(activity)) {
          player.openSound();
          soundBut.setImageResource(R.mipmap.ic_yin_liang_on);
        } else {
          player.closeSound();
          soundBut.setImageResource(R.mipmap.ic_yin_liang_off);
        }

        // 改变播放按钮
        playBut.setImageResource(R.mipmap.ic_video_stop);
        // From here on the other handlers treat the preview as playing.
        playBut.setTag(true);

        // 改变高清/标清显示
        switch (cameraInfo.getVideoLevel()) {
          // The label follows the level stored in cameraInfo; any level not listed shows the
          // default label.
          case VIDEO_LEVEL_BALANCED:
            levelBut.setText("均衡");
            break;
          case VIDEO_LEVEL_FLUNET:
            levelBut.setText("标清");
            break;
          case VIDEO_LEVEL_HD:
            levelBut.setText("高清");
            break;
          case VIDEO_LEVEL_SUPERCLEAR:
            levelBut.setText("超清");
            break;
          default:
            levelBut.setText("默认");
            break;
        }

        resetAutoHide();

        // 隐藏对讲界面
        canTalk.setText("设备是否支持对讲：不支持");
        // After every play success the talk panel is hidden and the text reports no talk support,
        // whatever the device reports.
        talkView.setVisibility(View.INVISIBLE);// 隐藏
      }
      break;
      // 播放失败
      case 103: {
        // For this code msg.obj carries an ErrorInfo, and only its description is shown to the
        // user.
        ErrorInfo errorInfo = (ErrorInfo) msg.obj;

        int error_code = errorInfo.errorCode;
        String moduleCode = errorInfo.moduleCode;
        // 失败提示
        showMessage(errorInfo.description);
      }
      break;
      // 对讲开启成功
      case 113: {
        // Preview sound is muted when talk starts; stopTalk restores it later from the saved
        // preference.
        soundBut.setImageResource(R.mipmap.ic_yin_liang_off);
        player.closeSound();

        // Capability 1 shows talking with the button disabled; capability 3 makes the button a
        // send/receive toggle that starts in send mode; any other value leaves the button as it
        // was.
        if (deviceInfo.isSupportTalk().getCapability() == 1) {
          talkTo.setImageResource(R.mipmap.ic_talk_to);// 正在对讲
          talkStatus.setText("正在对讲");
          talkTo.setOnClickListener(null);// 取消点击事件
          talkTo.setClickable(false);
        } else if (deviceInfo.isSupportTalk().getCapability() == 3) {
          // 开启对讲成功，显示正在讲话
          player.setVoiceTalkStatus(true); // 设置对讲状态：输入（发送 Device 音频） // 输出（接收 Device 音频）
          talkTo.setImageResource(R.mipmap.ic_talk_to);// 正在讲话
          // Tag true means sending, which changeTalkListener reads to decide the next direction.
          talkTo.setTag(true);
          talkStatus.setText("正在讲话，点击切换为收听");
          talkTo.setOnClickListener(changeTalkListener);
        }
      }
      break;
      // 对讲开启失败
      case 114:
        handleVoiceTalkFailed((ErrorInfo) msg.obj);
        break;
      case WHAT_HIDE_BOTTOM_MENU:
        // The scheduled hide only applies while playing, so a stopped preview keeps its menu
        // visible.
        if (playBut.getTag() != null && (Boolean) playBut.getTag()) {
          bottomMenu.setVisibility(View.INVISIBLE);
        }
        handler.removeMessages(WHAT_HIDE_BOTTOM_MENU);
        break;
      case 134:
        try {
          // For example "12:34" logs s1 = 12 and s2 = 34; a null, short or non-numeric string
          // throws and is only printed.
          String signal = (String) msg.obj;// 数据格式 "%d:%d"
          String[] split = signal.split(":");
          int s1 = Integer.parseInt(split[0]);
          int s2 = Integer.parseInt(split[1]);
          L.w(s1 + ":" + s2);
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
    }
  }

  /**
   * 停止对讲
   */
  private void stopTalk() {
    // 关闭对讲
    if (playerTalk != null) {
      // The preview player itself is never stopped here, only its voice talk.
      playerTalk.stopVoiceTalk();
    }

    talkStatus.setText("请先开启对讲");
    talkTo.setImageResource(R.mipmap.ic_talk_to);// 没有对讲
    talkTo.setOnClickListener(null);// 取消点击事件
    talkTo.setClickable(false);

    // Restores the preview sound from the saved preference, undoing the mute applied when talk
    // started.
    if (SP.loadOpenSound(activity)) {
      player.openSound();
      soundBut.setImageResource(R.mipmap.ic_yin_liang_on);
    } else {
      player.closeSound();
      soundBut.setImageResource(R.mipmap.ic_yin_liang_off);
    }

    // The listener is detached while the switch is set, so setChecked does not call
    // talkCheckListener and start or stop talk again; it is then reattached.
    switchTalk.setOnCheckedChangeListener(null);
    switchTalk.setChecked(false);
    switchTalk.setOnCheckedChangeListener(talkCheckListener);
  }

  /**
   * Talk needs a player and an active preview; if either is missing, the user gets a toast and
   * stopTalk resets the switch and the sound.
   */
  private void startTalk() {
    if (playerTalk == null) {
      playerTalk = player;
    }

    if (playerTalk == null) {
      showToast("开启对讲失败");
      stopTalk();
      return;
    }

    if (!(playBut.getTag() != null && (Boolean) playBut.getTag())) {
      showToast("请先开启预览");
      stopTalk();
      return;
    }


    // Only the request is made here; success or failure returns to playerHandleMessage as a
    // message.
    playerTalk.startVoiceTalk();
    talkStatus.setText("正在开启对讲");

    // Checks the switch without firing talkCheckListener, then reattaches the listener so later
    // user toggles work.
    switchTalk.setOnCheckedChangeListener(null);
    switchTalk.setChecked(true);
    switchTalk.setOnCheckedChangeListener(talkCheckListener);
  }

  /**
   * Turning the switch on goes through the permission check first; turning it off stops talk at
   * once.
   */
  private CompoundButton.OnCheckedChangeListener talkCheckListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      if (isChecked) {
        checkTalkPermission();
      } else {
        stopTalk();
      }
    }
  };

  /**
   * Below Android M the permission is granted at install time, so talk starts directly.
   */
  private void checkTalkPermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) ==
          PackageManager.PERMISSION_GRANTED) {
        startTalk();
      } else {
        // Request code 1 must match the code checked in onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
      }
    } else {
      startTalk();
    }
  }

  /**
   * A denial or an empty result array, for example a cancelled dialog, resets the switch through
   * stopTalk and explains why.
   */
  @Override
  public void
  onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 1) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        startTalk();
      } else {
        stopTalk();
        showToast("对讲需要开启录音权限");
      }
    }
  }

  /**
   * Flips the talk direction on each tap, and the tag stores the current direction for the next
   * tap.
   */
  private View.OnClickListener changeTalkListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (S.isFastClick()) {
        return;
      }

      // 没有标记时按正在讲话处理
      boolean talk = v.getTag() == null || (Boolean) v.getTag();

      // A null tag counts as sending, so the first tap switches to receiving.
      if (talk) {
        // 切换到接收
        player.setVoiceTalkStatus(false); // 设置对讲状态：输入（发送 Device 音频） // 输出（接收 Device 音频）
        talkTo.setImageResource(R.mipmap.ic_talk_from);// 正在收听
        talkTo.setTag(false);
        talkStatus.setText("正在收听，点击切换为讲话");
      } else {
        // 切换到讲话
        player.setVoiceTalkStatus(true); // 设置对讲状态：输入（发送 Device 音频） // 输出（接收 Device 音频）
        talkTo.setImageResource(R.mipmap.ic_talk_to);// 正在讲话
        talkTo.setTag(true);
        talkStatus.setText("正在讲话，点击切换为收听");
      }
    }
  };

  /**
   * stopTalk runs first so the switch and sound are reset whatever the error; codes are grouped
   * onto shared messages, and any code not listed gets the generic talk failure text.
   */
  private void handleVoiceTalkFailed(ErrorInfo errorInfo) {
    // 停止对讲
    stopTalk();

    switch (errorInfo.errorCode) {
      case 360001:
      case 360002:
      case 361001:
      case 361002: {
        showToast(getResources().getString(R.string.realplay_play_talkback_request_timeout));
      }
      break;
      case 382101:
      case 382102:
      case 382103:
        showToast(getResources().getString(R.string.realplay_play_talkback_network_exception));
        break;
      case 400901: // 设备不存在
        showToast(getResources().getString(R.string.realplay_fail_device_not_exist));
        break;
      case 400904: // 对讲正在进行中
        showToast(getResources().getString(R.string.realplay_play_talkback_fail_ison));
        break;
      case 400905: // 对讲正在私密中
        showToast(getResources().getString(R.string.realplay_play_talkback_fail_privacy));
        break;
      default:
        showToast(getResources().getString(R.string.realplay_play_talkback_fail));
        break;
    }
  }

  @Override
  protected void showMessage(final String message) {
    // Posting to messageTv makes the text change on the view's own thread, which lets the
    // quality-switch Runnable call this method.
    messageTv.post(new Runnable() {
      @Override
      public void run() {
        messageTv.setText(message);
      }
    });
  }

  @Override
  protected void onStartPlay() {

    // Shows the connecting message and starts the stream only when the user has not stopped it.
    if (!isStop) {
      showMessage("正在连接");
      player.startRealPlay();
    }
  }

  @Override
  protected void onStopPlay() {
    // Clears the playing flag, keeps the menu visible by cancelling its auto-hide, and ends any
    // talk session so the talk controls match a stopped stream.
    player.stopRealPlay();
    showMessage("已停止");

    playBut.setTag(false);
    playBut.setImageResource(R.mipmap.ic_video_play);

    handler.removeMessages(WHAT_HIDE_BOTTOM_MENU);
    bottomMenu.setVisibility(View.VISIBLE);

    stopTalk();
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
    // A missing or non-numeric cameraNo falls back to camera 1; for example "2" gives 2 and "abc"
    // gives 1.
    try {
      return Integer.parseInt(getIntent().getStringExtra("cameraNo"));
    } catch (Exception e) {
      return 1;
    }
  }
}
