/*
 * Shows a live camera preview from a network video device through HCNetSDK on a SurfaceView, with
 * a bottom menu for play/stop, stream selection and fullscreen. Device details come from a
 * JianKong carried in the launching intent, and the overridden getters hand its IP, port,
 * credentials and JSON form to JianKongBaseActivity. Play state lives in playBut's tag (true while
 * a preview runs), and that tag decides whether taps toggle the menu, whether the stream popup
 * opens and whether auto-hide may hide the menu. The menu hides itself five seconds after the last
 * interaction through WHAT_HIDE_BOTTOM_MENU messages on the base class's handler, and orientation
 * changes move playerView between two containers.
 */
package cn.selvelio.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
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
import cn.selvelio.education.utils.L;
import cn.selvelio.education.utils.S;
import cn.selvelio.education.utils.SPUtils;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.INT_PTR;
import com.hikvision.netsdk.NET_DVR_PREVIEWINFO;
import com.zyyoona7.popup.EasyPopup;
import com.zyyoona7.popup.XGravity;
import com.zyyoona7.popup.YGravity;

import java.util.ArrayList;
import java.util.List;

public class JianKongPreviewActivity extends JianKongBaseActivity {
    /**
     * Message code for the auto-hide timer; it is posted by resetAutoHide and the surface tap
     * handler and consumed in playerHandleMessage.
     */
    private static final int WHAT_HIDE_BOTTOM_MENU=10001;
    private View bottomMenu;
    private ImageView fullBut;
    private SurfaceHolder surfaceHolder;
    private ImageView playBut;
    private TextView levelBut;
    private TextView messageTv;
    private JianKong jianKong;
    private EasyPopup popupLevel;
    /**
     * Each popup item carries its adapter position as its tag (set in convert), so position 0
     * becomes stream type 0 and position 1 becomes stream type 1 before the preview is restarted.
     */
    private View.OnClickListener levelClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popupLevel.dismiss();
            streamType= (int) v.getTag();
            onStartPlay();
        }
    };
    /**
     * Sent to the SDK as dwStreamType; onStartPlay labels 0 and 1 by the popup's two entries and
     * any other value as a default label.
     */
    private int streamType=0;

    /**
     * The JianKong goes in through the Serializable overload, which is what getSerializableExtra
     * reads back in onCreateBeforeSetContentView.
     */
    public static void startActivity(Context context,String stationName,JianKong jianKong){
        Intent intent=new Intent(context,JianKongPreviewActivity.class);
        intent.putExtra("stationName",stationName);
        intent.putExtra("jianKong",jianKong);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
        super.onCreateBeforeSetContentView(savedInstanceState);
        // Null when the extra is absent; every getter below falls back to a default in that case.
        jianKong= (JianKong) getIntent().getSerializableExtra("jianKong");
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .fitsSystemWindows(false)
                .transparentStatusBar()
                .init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_jian_kong_preview;
    }

    @Override
    protected void initView() {
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        S.setText(this,R.id.titleTv,getIntent().getStringExtra("stationName"));
        bottomMenu=findViewById(R.id.bottomMenu);
        playBut= findViewById(R.id.playBut);
        levelBut=findViewById(R.id.levelBut);
        // The menu starts hidden and is shown by the surface tap handler, by onStopPlay, or when a
        // connection attempt fails.
        bottomMenu.setVisibility(View.INVISIBLE);
        messageTv=findViewById(R.id.message);

        SurfaceView surfaceView= findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the video do nothing unless a preview is running.
                if(!(playBut.getTag()!=null&&(boolean)playBut.getTag())){
                    return;
                }
                if(bottomMenu.getVisibility()==View.VISIBLE){
                    bottomMenu.setVisibility(View.INVISIBLE);
                    handler.removeMessages(WHAT_HIDE_BOTTOM_MENU);
                }else{
                    bottomMenu.setVisibility(View.VISIBLE);
                    handler.removeMessages(WHAT_HIDE_BOTTOM_MENU);
                    handler.sendEmptyMessageDelayed(WHAT_HIDE_BOTTOM_MENU,5000);
                }
            }
        });

        playBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounces rapid taps so one tap cannot both start and stop the preview.
                if(S.isFastClick())return;
                if(playBut.getTag()!=null&&(boolean)playBut.getTag()){
                    // isStop set to true makes any later onStartPlay call, including one from a
                    // stream change, a no-op until play is pressed again.
                    isStop=true;
                    onStopPlay();
                }else{
                    isStop=false;
                    onStartPlay();
                }
                resetAutoHide();
            }
        });
        levelBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(S.isFastClick())return;
                // Stream selection is offered only while playing, since picking a stream restarts
                // the running preview.
                if(playBut.getTag()!=null&&(boolean)playBut.getTag()){
                    showLevelPopup();
                }
                resetAutoHide();
            }
        });

        fullBut= findViewById(R.id.fullBut);
        fullBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the requested orientation changes here; moving the player view and toggling
                // fullscreen happen in onConfigurationChanged.
                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }else{
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                resetAutoHide();
            }
        });
        // With no device data these fields are left empty.
        S.setText(this,R.id.deviceNumber,jianKong==null?"":jianKong.getSerialNumber());
        S.setText(this,R.id.address,jianKong==null?"":jianKong.getPlace());
        S.setText(this,R.id.area,jianKong==null?"":jianKong.getAreaName());
    }

    @Override
    public void onBackPressed() {
        // 横排改为竖排
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            // In landscape, back only returns to portrait instead of leaving the screen.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final ConstraintLayout smallContent= findViewById(R.id.smallContent);
        final ConstraintLayout bigContent = findViewById(R.id.bigContent);
        final ConstraintLayout playerView = findViewById(R.id.playerView);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            // The child-count check keeps playerView from being moved twice; its current layout
            // params are reused so it keeps its constraints in the new parent.
            if(smallContent.getChildCount()>0){
                ConstraintLayout.LayoutParams lp= (ConstraintLayout.LayoutParams) playerView.getLayoutParams();
                smallContent.removeView(playerView);
                bigContent.addView(playerView,lp);
            }
            fullBut.setImageResource(R.mipmap.ic_cancel_full);
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            // Mirror of the landscape case: the player returns to the small container only if the
            // big one holds it.
            if(bigContent.getChildCount()>0){
                ConstraintLayout.LayoutParams lp= (ConstraintLayout.LayoutParams) playerView.getLayoutParams();
                bigContent.removeView(playerView);
                smallContent.addView(playerView,lp);
            }
            fullBut.setImageResource(R.mipmap.ic_full);
        }
    }

    private void showLevelPopup(){
        // The popup and its list are built once on first use and reused afterwards.
        if(popupLevel==null){
            popupLevel= EasyPopup.create().setContentView(this, R.layout.layout_popup_video_level)
                            .setAnimationStyle(R.style.BottomPopAnim)
                    .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setHeight(S.dp2px(activity, 70))
                    .setFocusAndOutsideEnable(true)
                    .setBackgroundDimEnable(false).apply();
            RecyclerView recyclerView= popupLevel.findViewById(R.id.recyclerView);
            BaseQuickAdapter<String, BaseViewHolder> adapter=new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_video_level){
                @Override
                protected void convert(BaseViewHolder helper, String item) {
                    helper.setText(R.id.textView,item);
                    // The position tag is what levelClickListener turns into streamType, so the
                    // list order must match the SDK stream type numbers.
                    helper.getView(R.id.textView).setTag(helper.getAbsoluteAdapterPosition());
                    helper.getView(R.id.textView).setOnClickListener(levelClickListener);
                }
            };
            adapter.bindToRecyclerView(recyclerView);
            List<String> list=new ArrayList<>(2);
            list.add("主码流");
            list.add("子码流");
            adapter.setNewData(list);
        }
        popupLevel.showAtAnchorView(levelBut, YGravity.ABOVE, XGravity.CENTER,0,0);
    }
    private  void resetAutoHide(){
        // Clearing pending messages first leaves a single hide message, so each interaction
        // restarts the full five-second countdown.
        handler.removeMessages(WHAT_HIDE_BOTTOM_MENU);
        handler.sendEmptyMessageDelayed(WHAT_HIDE_BOTTOM_MENU,5000);
    }


    @Override
    protected void playerHandleMessage(Message msg) {
        switch (msg.what){
            case WHAT_HIDE_BOTTOM_MENU:
                // The menu is hidden only while playing; when stopped it stays visible so the play
                // button can be reached.
                if(playBut.getTag()!=null&&(boolean)playBut.getTag()){
                    bottomMenu.setVisibility(View.INVISIBLE);
                }
                handler.removeMessages(WHAT_HIDE_BOTTOM_MENU);
                break;
        }
    }


    @Override
    protected SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    @Override
    protected void showMessage(String message) {
        // View.post runs the update on the UI thread whatever thread calls showMessage.
        messageTv.post(new Runnable() {
            @Override public void run() {messageTv.setText(message);
            }
        });
    }

    @Override
    protected String getDeviceString() {
        // An empty JSON array stands in when no device was passed.
        return jianKong==null?"[]":JSON.toJSONString(jianKong);
    }

    @Override
    protected String getPassword() {
        return jianKong==null?"":jianKong.getPassword();
    }

    @Override
    protected String getUsername() {
            return jianKong==null?"":jianKong.getAccountNumber();
    }

    @Override
    protected int getPort() {
        // Falls back to 8000 without device data; a non-numeric port string makes parseInt throw
        // NumberFormatException.
        return jianKong==null?8000:Integer.parseInt(jianKong.getPortNumber());
    }

    @Override
    protected String getIp() {
        return jianKong==null?"":jianKong.getIpNumber();
    }

    @Override
    protected void onStartPlay() {
        // Does nothing after the user has pressed stop.
        if(!isStop){
            showMessage("正在连接");
            // A running preview is stopped first and the UI is put into the stopped state, so a
            // restart with a new stream never leaves two handles open.
            if(iPreviewHandle >=0){
                L.w("停止预览，句柄："+iPreviewHandle);
                HCNetSDK.getInstance().NET_DVR_StopRealPlay(iPreviewHandle);
                iPreviewHandle =-1;
                playBut.setTag(false);
                playBut.setImageResource(R.mipmap.ic_video_play);
                handler.removeMessages(WHAT_HIDE_BOTTOM_MENU);
                bottomMenu.setVisibility(View.VISIBLE);
            }
            // The connection is made 100 ms later on the handler, after any stop above has been
            // issued.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NET_DVR_PREVIEWINFO previewinfo=new NET_DVR_PREVIEWINFO();
                    // Channel, stream type and target surface are the per-call values; the other
                    // fields are fixed.
                    previewinfo.lChannel=getChannel();
                    previewinfo.dwStreamType=streamType;
                    previewinfo.bBlocked=1;
                    previewinfo.byPreviewMode=0;
                    previewinfo.dwLinkMode=0;
                    previewinfo.hHwnd=surfaceHolder;
                    // A negative return means failure; userId is the login handle held by the base
                    // class.
                    iPreviewHandle = HCNetSDK.getInstance().NET_DVR_RealPlay_V40(userId,previewinfo, null);
                    if (iPreviewHandle < 0) {
                        showMessage("预览失败:\n"+getErrorMessage());
                        bottomMenu.setVisibility(View.VISIBLE);
                    } else {
                        L.w("开始预览，句柄："+iPreviewHandle);
                        // Clears the connecting text one second after a successful start.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showMessage("");
                            }
                        },1000);
                        playBut.setImageResource(R.mipmap.ic_video_stop);
                        playBut.setTag(true);
                        // Example: streamType 1 labels the button with the second popup entry,
                        // matching the chosen item.
                        switch (streamType){
                            case 0:levelBut.setText("主码流");break;
                            case 1:levelBut.setText("子码流");break;
                            default:levelBut.setText("默认");break;
                        }
                        resetAutoHide();
                    }
                }
            },100);
        }
    }
    /**
     * Reads the SDK's last error code into an INT_PTR and asks the SDK for its text form.
     */
    private String getErrorMessage(){
        INT_PTR intPtr = new INT_PTR();
        intPtr.iValue = HCNetSDK.getInstance().NET_DVR_GetLastError();
        return HCNetSDK.getInstance().NET_DVR_GetErrorMsg(intPtr);
    }

    private boolean isSoundOpen(){
        // Persisted sound preference, on by default when never saved.
        return (boolean) SPUtils.get(activity,"videoSound",true);
    }
    private void setSoundOpen(boolean is){
        SPUtils.put(activity,"videoSound",is);
    }

    private int getChannel(){
        // Without device data this uses the start channel from the base class's deviceInfo;
        // otherwise the stored channel string is parsed and must be numeric.
        return jianKong==null?deviceInfo.byStartDChan:Integer.parseInt(jianKong.getChannelNumber());
    }
    /**
     * -1 means no active preview; valid SDK handles are 0 or greater.
     */
    private int iPreviewHandle =-1;
    /**
     * Set by the play button; true means the user stopped playback on purpose.
     */
    private boolean isStop=false;

    @Override
    protected void onStopPlay() {
        // The handle is reset to -1 after stopping so a repeated stop does not call the SDK with a
        // dead handle.
        if(iPreviewHandle >=0){
            L.w("停止预览，句柄："+iPreviewHandle);
            HCNetSDK.getInstance().NET_DVR_StopRealPlay(iPreviewHandle);
            iPreviewHandle =-1;
        }
        showMessage("已停止");
        playBut.setTag(false);
        playBut.setImageResource(R.mipmap.ic_video_play);
        // With playback stopped the pending hide is cancelled and the menu stays visible.
        handler.removeMessages(WHAT_HIDE_BOTTOM_MENU);
        bottomMenu.setVisibility(View.VISIBLE);
    }


}
