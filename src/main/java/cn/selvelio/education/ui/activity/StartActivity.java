/*
 * Runs the launch screen. It shows one start page in a ViewPager2 and asks for location, storage
 * and phone-state permissions when any of them is missing. It then either opens the next screen
 * after a delay or, when the stored lastShowVersion differs from 146, swaps in a three-page guide
 * that turns its own pages. The main-thread handler ties this together: gotoActivity queues
 * message 0 or 1, and a background ticker thread queues message 2 to turn pages. The volatile
 * finish flag, set in onDestroy, stops that thread and makes queued navigation messages do
 * nothing.
 */
package cn.selvelio.education.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseActivity;
import cn.selvelio.education.ui.fragment.FragmentStart;
import cn.selvelio.education.ui.fragment.FragmentStartPage;
import cn.selvelio.education.ui.widget.BasicDialog;
import cn.selvelio.education.utils.SPUtils;

import com.gyf.immersionbar.ImmersionBar;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 *  启动页
 */

public class StartActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks{
	@Override
	protected void onCreateBeforeSetContentView(Bundle savedInstanceState) {
		super.onCreateBeforeSetContentView(savedInstanceState);
		// Runs before setContentView, so the start image is the window background from the first
		// frame; the guide branch later replaces it with plain white.
		getWindow().setBackgroundDrawable(getResources().getDrawable(R.mipmap.start_bg));
	}

	@Override
	protected void init() {
		super.init();
		viewPager = findViewById(R.id.viewPager);
		ImmersionBar.with(this)
				.statusBarDarkFont(true)
				.fitsSystemWindows(false)
				.statusBarColor(R.color.trans)
				.init();
		// The first adapter always yields a single FragmentStart page.
		viewPager.setAdapter(new FragmentStateAdapter(this) {
			@NonNull
			@Override
			public Fragment createFragment(int position) {
				return FragmentStart.newInstance();
			}

			@Override
			public int getItemCount() {
				return 1;
			}
		});
		// 版本变化后首次启动时展示引导页
		if (146 != (Integer)SPUtils.get(this,"lastShowVersion",0)){
			SPUtils.put(this,"lastShowVersion",146);
			// After 3000 ms the start page is replaced by the guide. gotoActivity is not called in
			// this branch, so no navigation message is queued here.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
					viewPager.setAdapter(new FragmentStateAdapter(StartActivity.this) {
						@NonNull
						@Override
						public Fragment createFragment(int position) {
							return FragmentStartPage.newInstance(position);
						}

						@Override
						public int getItemCount() {
							return 3;
						}
					});
					// Any scroll, by the user or by setCurrentItem, resets the countdown to 4000
					// ms, so the next automatic turn waits a full interval after the last
					// movement.
					viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
						@Override
						public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

							// Uses the same monitor as the ticker thread, because nextPageTime is
							// read and written from both threads.
							synchronized (StartActivity.this) {
								nextPageTime = 4000;
							}
						}
					});
					// Every 400 ms the ticker takes 400 from nextPageTime. Starting from 4000, it
					// reaches 0 after ten ticks, about 4 s, then resets to 4000 and posts message
					// 2; it loops until finish is set.
					new Thread(){
						@Override
						public void run() {
							while (!finish){
								try {
									Thread.sleep(400);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								synchronized (StartActivity.this) {
									nextPageTime -=400;
									if (nextPageTime<=0){
										nextPageTime = 4000;
										handler.sendEmptyMessage(2);
									}
								}
							}
						}
					}.start();
				}
			},3000);
		}else{
			gotoActivity();
		}
		// The dialog appears only when at least one entry of PERMS is not granted, and it runs
		// alongside the navigation or guide timer above.
		if (!EasyPermissions.hasPermissions(this,PERMS)){
			BasicDialog dialog = new BasicDialog(this);
			dialog.setCancelable(true);
			dialog.setEanbleBackKey(true);
			dialog.setMsg("app正常运行需要您的授权\n1、您的位置信息用以支持行程轨迹功能\n2、您的文件读写权限用以支持写入缓存和数据存储\n3、您的设备信息用以推送消息和发送短信");
			dialog.setCancelText("取消");
			dialog.setOkText("确定");
			dialog.setOnDialogBtnListener(new BasicDialog.OnDialogBtnListener() {
				@Override
				public void onClick(int bTn, BasicDialog dialog) {
					// bTn is not inspected, so every call of this callback issues the request with
					// code 100.
					EasyPermissions.requestPermissions(StartActivity.this,PERMISSION_STORAGE_MSG, PERMISSION_STORAGE_CODE,PERMS);
				}
			});
			dialog.show();
		}
	}

	@Override
	protected void loadDatas() {
		super.loadDatas();
	}

	@Override
	public int getContentViewId() {
		return R.layout.activity_start;
	}


	//*****************************************************************************
	protected String PERMISSION_STORAGE_MSG = "请授予权限，否则影响部分使用功能";
	protected static final int PERMISSION_STORAGE_CODE = 100;
	String[] PERMS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE};
	/**
	 * EasyPermissions calls this method once request code 100 ends with every permission granted.
	 */
	@AfterPermissionGranted(PERMISSION_STORAGE_CODE)
	public void onPermissionSuccess() {

	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Hands the result to EasyPermissions, which dispatches it to onPermissionsGranted,
		// onPermissionsDenied and the annotated method.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

	}

	@Override
	public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
	}
	//*****************************************************************************

	private ViewPager2 viewPager;
	/**
	 * Milliseconds left until the next automatic page turn; guarded by the activity's monitor.
	 */
	private long nextPageTime = 4000;
	private volatile boolean finish = false;
	/**
	 * Built on the thread that constructs the activity, so messages are handled on the main
	 * thread. Message 0 opens LoginActivity, 1 opens MainActivity and 2 turns the guide page.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case 0:
					// Skips navigation if the activity was destroyed while the 3000 ms message was
					// pending.
					if (finish){
						return;
					}
					startActivity(new Intent(StartActivity.this, LoginActivity.class));
					finish();
					break;
				case 1:
					if (finish){
						return;
					}
					startActivity(new Intent(StartActivity.this, MainActivity.class));
					finish();
					break;
				case 2:
					if (viewPager.getAdapter()==null){return;}
					// With three pages the last index is 2. From page 0 or 1 it moves forward with
					// animation; at page 2 it stays put, and further ticker messages do nothing.
					if (viewPager.getCurrentItem()<viewPager.getAdapter().getItemCount()-1){
						viewPager.setCurrentItem(viewPager.getCurrentItem()+1,true);
					}
					break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the ticker loop after its current 400 ms sleep and turns pending messages 0 and 1
		// into no-ops.
		finish = true;
	}

	private void gotoActivity(){
		// An empty stored userId, including when none was ever saved, leads to login after 3000
		// ms; any other value leads to the main screen.
		if (TextUtils.isEmpty((String)SPUtils.get(this,"userId",""))){
			handler.sendEmptyMessageDelayed(0,3000);
		}else {
			handler.sendEmptyMessageDelayed(1,3000);
		}
	}
}
