/*
 * Shows the user's message conversations in a list that is fetched again on pull-to-refresh, each
 * time the fragment becomes visible, and whenever a local broadcast with ACTION_REFRESH_LIST
 * arrives. Any component with a Context can trigger that broadcast through tryRefreshList, which
 * also asks MainActivity to refresh its unread count. The receiver is registered in initView and
 * unregistered in onDestroy, so those two calls must stay paired on the same Context. Each row
 * shows an icon, a name, the last content, a time and an unread badge, and tapping a row opens
 * that conversation.
 */
package cn.selvelio.education.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.selvelio.education.R;
import cn.selvelio.education.bean.Conversation;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.ConversationMessageActivity;
import cn.selvelio.education.ui.activity.MainActivity;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentConversationList extends FragmentRefreshRecycler {
	/**
	 * The action is built from the class's simple name, giving "FragmentConversationList_refresh".
	 * The sender and the receiver both compare against this one constant.
	 */
	public static final String ACTION_REFRESH_LIST = FragmentConversationList.class.getSimpleName()+"_refresh";
	
	private MyAdapter adapter;
	
	
	public static FragmentConversationList newInstance(){
		return new FragmentConversationList();
	}
	
	/**
	 * This method is static so that callers need only a Context, not a reference to the fragment.
	 * If no instance has registered its receiver, the broadcast reaches no list, but MainActivity
	 * is still asked to update.
	 */
	public static void  tryRefreshList(Context context){
		Intent intent = new Intent(ACTION_REFRESH_LIST);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		//刷新主页
		MainActivity.refreshUnreadCount(context);
	}
	
	@Override
	protected void initView( View parentView) {
		super.initView(parentView);
		
		//修改back
		parentView.findViewById(R.id.backIv).setVisibility(View.GONE);
		((TextView)parentView.findViewById(R.id.titleTv)).setText("消息");
		
		//调整刷新位置
		int progressViewOffset = (int) ((int) (swipeRefreshLayout.getProgressViewStartOffset()+getResources().getDimension(R.dimen.status_bar_height))
				+ getResources().getDimension(R.dimen.main_title_height));
		// The spinner starts below the status bar and the title: start = default start offset +
		// status bar height + title height, each step truncated to int. For example, -40 + 24 + 48
		// gives 32, and the spinner then ends at 182, which is 150 pixels lower.
		swipeRefreshLayout.setProgressViewOffset(false, progressViewOffset, progressViewOffset+150);
		
		LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		
		adapter = new MyAdapter();
		adapter.bindToRecyclerView(recyclerView);
		
		View header = LayoutInflater.from(activity).inflate( R.layout.layout_main_activity_fragment_header, null);
		adapter.setHeaderView(header);
		
		View footer = LayoutInflater.from(activity).inflate( R.layout.layout_main_activity_fragment_footer, null);
		adapter.setFooterView(footer);
		
		View empty_view = LayoutInflater.from(requireContext()).inflate(R.layout.layout_order_list_empty,null);
		TextView textView = empty_view.findViewById(R.id.textView);
		TextView addTv = empty_view.findViewById(R.id.add);
		textView.setText("暂无消息哦");
		addTv.setVisibility(View.GONE);
		adapter.setEmptyView(empty_view);
		// The empty view stays off until the first response or error, so "暂无消息哦" does not flash
		// while the first load is still running.
		adapter.isUseEmpty(false);
		
		//注册广播
		IntentFilter intentFilter = new IntentFilter(ACTION_REFRESH_LIST);
		// The receiver is registered against the inherited context field. onDestroy unregisters it
		// through the same field.
		LocalBroadcastManager.getInstance(context).registerReceiver(localReceiver,intentFilter);
		
	}
	
	@Override
	protected int getContentView() {
		return R.layout.fragment_conversation_list;
	}
	
	@Override
	public void onRefresh() {
		initNet();
	}
	
	//初始化网络
	private void initNet(){
		// No arguments are sent and no page number is used, so every call reloads the whole
		// conversation list.
		final String API=Api.getApi("/messageManagement/findAllMessageType");
		Map<String,String> args = new HashMap<>();
		
		NetworkTask.getInstance().OkHttpApi(API, args, new FastJsonCallback(activity,API,args) {
			@Override
			public void onError(String msg) {
				S.stopRefresh(swipeRefreshLayout);
				showToast(msg);
				// The empty placeholder is enabled even on failure, so a list that never loaded
				// shows "暂无消息哦". Rows that are already shown are kept.
				adapter.isUseEmpty(true);
			}
			
			@Override
			public void onResponse(HttpRes res) {
				S.stopRefresh(swipeRefreshLayout);
				adapter.isUseEmpty(true);
				if(res.isSuccess()){
					List<Conversation> datas = JSON.parseArray(res.getData(),Conversation.class);
					// A successful response replaces the adapter's whole list with the parsed
					// array.
					adapter.setNewData(datas);
				}else{
					showToast(res.getMessage());
				}
			}
		});
	}
	
	@Override
	public void onFirstUserVisible() {
		// No Runnable is passed here. The loading itself comes from onVisible and onRefresh, which
		// both call initNet.
		S.startRefresh(swipeRefreshLayout,null);
	}
	
	@Override
	public void onVisible() {
		super.onVisible();
		//设置状态栏样式
		ImmersionBar.with(this)
				.statusBarDarkFont(true)
				.fitsSystemWindows(false)
				.transparentStatusBar()
				.init();
		initNet();//使得进入后刷新一次未读
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		//注销广播
		LocalBroadcastManager.getInstance(context).unregisterReceiver(localReceiver);
	}
	
	private BroadcastReceiver localReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again because the same receiver object could be registered for
			// other actions.
			if(ACTION_REFRESH_LIST.equals(intent.getAction())){
				initNet();
			}
		}
	};
	
	private class MyAdapter extends BaseQuickAdapter<Conversation, BaseViewHolder>{

		public MyAdapter() {
			super(R.layout.item_conversation_list);
		}
		
		/**
		 * A single options instance is shared by all rows, so every icon is cropped to a circle.
		 */
		RequestOptions requestOptions = new RequestOptions().transform(new CircleCrop());
		@Override
		protected void convert(BaseViewHolder helper, Conversation item) {
			ImageView imageView = helper.getView(R.id.icon);
			Glide.with(FragmentConversationList.this).load(item.getTemplateImageName()).apply(requestOptions).into(imageView);
			helper.setText(R.id.name, item.getTemplateName());
			helper.setText(R.id.content, item.getContent());
			helper.setText(R.id.time, item.getStrDate());
			// The badge is shown only for counts above 0. The else branch must hide it explicitly,
			// because a recycled row would otherwise keep the previous row's badge.
			if(item.getUnreadCount()>0){
				helper.setText(R.id.count, ""+item.getUnreadCount());
				helper.setVisible(R.id.count, true);
			}else {
				helper.setVisible(R.id.count,false);
			}
			
			// The row's Conversation is stored as the view tag, so one shared listener can tell
			// which item was tapped.
			helper.getView(R.id.item_main).setTag(item);
			helper.getView(R.id.item_main).setOnClickListener(infoClick);
		}
		
		private View.OnClickListener infoClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Conversation item = (Conversation) v.getTag();
				
				ConversationMessageActivity.startActivity(context,item);
			}
		};
	}
	
	
	
	
	
}
