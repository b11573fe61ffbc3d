/*
 * Lists the user's draft open-class submissions (raStatus "2") page by page, with pull-to-refresh
 * and load-more. Page 1 replaces the list, and later pages append to it. Tapping a card toggles
 * that item's selected flag, and notifySelectedChanged mirrors the selected count on the host
 * activity's actionText. The host calls the public doDelete, which collects the selected ids,
 * confirms with a dialog, deletes them on the server and reloads page 1. A second button on each
 * row fetches the full record by id and opens it in AddGongKaiKeActivity for editing.
 */
package cn.selvelio.education.ui.fragment;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selvelio.education.R;
import cn.selvelio.education.base.BaseFragment;
import cn.selvelio.education.bean.GongKaiKeItem;
import cn.selvelio.education.common.Api;
import cn.selvelio.education.okhttp.HttpRes;
import cn.selvelio.education.okhttp.callback.FastJsonCallback;
import cn.selvelio.education.okhttp.utils.NetworkTask;
import cn.selvelio.education.ui.activity.AddGongKaiKeActivity;
import cn.selvelio.education.ui.activity.MyGPreviewActivity;
import cn.selvelio.education.ui.activity.MyGPreviewVideoActivity;
import cn.selvelio.education.ui.widget.BasicDialog;
import cn.selvelio.education.utils.RoundTransform;
import cn.selvelio.education.utils.S;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentDraftGKK extends FragmentRefreshRecycler implements BaseQuickAdapter.RequestLoadMoreListener {
	
	
	private MyAdapter adapter;
	
	
	public static FragmentDraftGKK newInstance(){
		return new FragmentDraftGKK();
	}
	
	/**
	 * This holds the last page that loaded successfully. Load-more asks for currentPage + 1, and
	 * the value advances only when a page returns data, so a failed page is requested again next
	 * time.
	 */
	private int currentPage;
	
	private int deleteColor;
	private int normalColor= Color.GRAY;
	
	private TextView actionText;
	
	
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		deleteColor = getResources().getColor(R.color.color_delete);
		// The label lives in the host activity's layout, not in this fragment's. It can be null,
		// which is why notifySelectedChanged checks for null before using it.
		actionText = activity.findViewById(R.id.actionText);
	}
	
	@Override
	protected void initView( View parentView) {
		super.initView(parentView);
		adapter = new MyAdapter();
		adapter.bindToRecyclerView(recyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
				// A fixed 25-pixel gap is added below every item.
				outRect.bottom = 25;
			}
		});
		
		
		View empty_view = LayoutInflater.from(activity).inflate(R.layout.layout_order_list_empty,null);
		TextView textView = empty_view.findViewById(R.id.textView);
		TextView addTv = empty_view.findViewById(R.id.add);
		textView.setText("暂无草稿信息哦");
		addTv.setVisibility(View.GONE);
		adapter.setEmptyView(empty_view);
		adapter.isUseEmpty(false);
		// Load-more is attached to the same RecyclerView the adapter is bound to. It triggers
		// onLoadMoreRequested.
		adapter.setOnLoadMoreListener(this,recyclerView);
	}
	
	@Override
	public void onRefresh() {
		initNet(1);
	}
	
	@Override
	public void onLoadMoreRequested() {
		initNet(currentPage+1);
	}
	
	@Override
	public void onFirstUserVisible() {
		S.startRefresh(swipeRefreshLayout, new Runnable() {
			@Override
			public void run() {
				// The first time the fragment is shown, page 1 is loaded.
				initNet(1);
			}
		});
	}
	
	//初始化网络
	private void initNet(final int page){
		final String API= Api.getApi("/openClassList/findAllOpenClassList");
		final Map<String,String> args = new HashMap<>();
		args.put("raStatus","2");
		// The page number is sent as a string because the args map holds only strings.
		args.put("page",""+page);
		NetworkTask.getInstance().OkHttpApi(API, args, new FastJsonCallback(activity,API,args) {
			@Override
			public void onError(String msg) {
				S.stopRefresh(swipeRefreshLayout);
				showToast(msg);
				adapter.isUseEmpty(true);
				// Only load-more pages report failure to the adapter. A failed page 1 just stops
				// the refresh and shows a toast.
				if(page>1){
					adapter.loadMoreFail();
				}
				
			}
			
			@Override
			public void onResponse(HttpRes res) {
				S.stopRefresh(swipeRefreshLayout);
				adapter.isUseEmpty(true);
				if(res.isSuccess()){
					List<GongKaiKeItem> datas = JSON.parseArray(res.getData(),GongKaiKeItem.class);
					
					if(page==1){
						adapter.setNewData(datas);
						// The first page resets the list and currentPage. Load-more is turned off
						// when that page does not fill the screen. The delete label is recounted
						// because the old selections were replaced.
						adapter.disableLoadMoreIfNotFullPage();
						currentPage = page;
						//通知删除按钮变化
						notifySelectedChanged();
					}else{
						// An empty later page means the end of the data, and currentPage is left
						// as it was. For example, if pages 1 to 3 return items and page 4 returns
						// none, loadMoreEnd is called and currentPage stays 3.
						if(S.isNotEmpty(datas)){
							adapter.addData(datas);
							currentPage = page;
							adapter.loadMoreComplete();
						}else{
							adapter.loadMoreEnd();
						}
					}
					
				}else{
					showToast(res.getMessage());
					if(page>1){
						adapter.loadMoreFail();
					}
				}
			}
		});
	}
	
	public void doDelete() {
		// Every item in the adapter with its selected flag set contributes its id. selectCount
		// therefore always equals ids.size().
		ArrayList<String> ids = new ArrayList<>();
		int selectCount = 0;
		for(GongKaiKeItem item:adapter.getData()){
			if(item.isSelected()){
				selectCount++;
				ids.add(item.getId()); 
			}
		}
		if(selectCount>0){
			doDelete(S.getArrayStringFormat(ids, ","));
		}else {
			showToast("请先选中要删除的草稿");
		}
	}
	//通知刷新选中状态
	public void notifySelectedChanged() {
		// The selected items are counted on every call. For example, 3 selected items give "删除(3)"
		// in the delete color, and 0 gives plain "删除" in gray.
		int selectCount = 0;
		for(GongKaiKeItem item:adapter.getData()){
			if(item.isSelected()){
				selectCount++;
			}
		}
		if(actionText!=null){
			if(selectCount>0){
				actionText.setText(String.format("删除(%s)",selectCount));
				actionText.setTextColor(deleteColor);
			}else{
				actionText.setText("删除");
				actionText.setTextColor(normalColor);
			}
		}
		
	}
	
	//删除
	private void doDelete(final String ids){
		//弹出确认删除的对话框
		BasicDialog basicDialog = new BasicDialog(activity);
		basicDialog.setCancelable(true);
		basicDialog.setEanbleBackKey(true);
		basicDialog.setMsg("删除后不可恢复，确定要删除吗");
		basicDialog.setCancelText("取消");
		basicDialog.setOkText("删除");
		basicDialog.setOnDialogBtnListener(new BasicDialog.OnDialogBtnListener() {
			@Override
			public void onClick(int index, BasicDialog dialog) {
				// Only button index 1 sends the delete request. Any other index closes the dialog
				// without deleting.
				if(index==1){
					doDeleteNet(ids);
				}
			}
		});
		basicDialog.show();
	}
	private void doDeleteNet(String ids) {
		// The loading overlay is shown here and closed by BaseFragment.closeLoading in both
		// callbacks.
		activity.showLoading();
		final String API=Api.getApi("/openClassList/deleteOpenClassList");
		Map<String,String> args = new HashMap<>();

		args.put("id",ids);

		NetworkTask.getInstance().OkHttpApi(API, args, new FastJsonCallback(activity,API,args) {

			@Override
			public void onError(String msg) {
				BaseFragment.closeLoading();
				showToast(msg);


			}

			@Override
			public void onResponse(HttpRes res) {
				BaseFragment.closeLoading();
				if(res.isSuccess()){
					showToast("已删除");
					// After a successful delete, page 1 is reloaded. That reload also recounts the
					// selection for the label.
					S.startRefresh(swipeRefreshLayout, new Runnable() {
						@Override
						public void run() {
							initNet(1);
						}
					});

				}else{
					showToast(res.getMessage());
				}
			}
		});
	}

	private class MyAdapter extends BaseQuickAdapter<GongKaiKeItem,BaseViewHolder> {

		private int dp5 = S.dp2px(activity, 5);

		public MyAdapter() {
			super(R.layout.item_draft);
		}

		private View.OnClickListener imageClick = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The tag under tag_001 is the row item, set in convert.
				GongKaiKeItem item = (GongKaiKeItem) v.getTag(R.id.tag_001);
				Rect rect = new Rect();
				v.getGlobalVisibleRect(rect);
				// If the item has a video, the video preview opens with the first image as its
				// cover and the first video. Otherwise an image gallery opens at index 0. The
				// on-screen rect of the tapped view is passed to both.
				if(S.isNotEmpty(item.getVideoUrlList())){
					MyGPreviewVideoActivity.startVideo(activity,rect,item.getImageUrlList().get(0),item.getVideoUrlList().get(0),item.getTitle(),0);
				}else{
					MyGPreviewActivity.start(FragmentDraftGKK.this, rect, item.getImageUrlList(),0);
				}
			}
		};
		
		private View.OnClickListener infoClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GongKaiKeItem item = (GongKaiKeItem) v.getTag(R.id.tag_001);
				ImageView imageView = (ImageView) v.getTag(R.id.tag_002);
				// The selected flag is stored on the data item itself, so it survives when the row
				// is rebound. The head icon arrives through tag_002, so it can be updated without
				// rebinding the row.
				item.setSelected(!item.isSelected());
				if(item.isSelected()){
					imageView.setImageResource(R.mipmap.ic_select_red);
				}else{
					imageView.setImageResource(R.mipmap.ic_no_select);
				}
				//通知改变
				notifySelectedChanged();
			}
		};
		//重新发布
		private View.OnClickListener resendClick = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// This view uses the unkeyed tag, unlike the card's tag_001 and tag_002.
				GongKaiKeItem item = (GongKaiKeItem) v.getTag();
				activity.showLoading();
				// The single record is fetched by id, and the editor is opened with that parsed
				// object rather than with the list row.
				final String API=Api.getApi("/openClassList/findOneOpenClassList");
				Map<String,String> args = new HashMap<>();

				args.put("id",item.getId());

				NetworkTask.getInstance().OkHttpApi(API, args, new FastJsonCallback(activity,API,args) {

					@Override
					public void onError(String msg) {
						activity.closeLoading();
						showToast(msg);


					}

					@Override
					public void onResponse(HttpRes res) {
						activity.closeLoading();
						if(res.isSuccess()){
							GongKaiKeItem item = JSON.parseObject(res.getData(),GongKaiKeItem.class);
							if(item!=null){
								AddGongKaiKeActivity.startActivity(activity,item);
								return;
							}
							
						}
						// This line is reached when the request fails or the data parses to null.
						// In both cases the server message is shown.
						showToast(res.getMessage());
					}
				});
				
				
			}
			
		};
		/**
		 * Images show a placeholder while loading and are drawn with a corner transform of 5.
		 */
		RequestOptions imageR = new RequestOptions().placeholder(R.drawable.default_image).transform(new RoundTransform(activity,5));
		@Override
		protected void convert(BaseViewHolder helper, GongKaiKeItem item) {
			helper.setText(R.id.nick,"公开课投稿");
			helper.setText(R.id.time,item.getStrDate());
			ImageView imageView = helper.getView(R.id.imageView);
			TextView picCountView = helper.getView(R.id.picCount);
			// The count is hidden on every bind, because recycled rows would otherwise keep a
			// previous row's "1/n".
			picCountView.setVisibility(View.INVISIBLE);
			if(S.isNotEmpty(item.getImageUrlList())){
				imageView.setVisibility(View.VISIBLE);
				Glide.with(FragmentDraftGKK.this).load(item.getImageUrlList().get(0)).priority(Priority.IMMEDIATE).apply(imageR).into(imageView);
				//显示播放图标
				if(S.isNotEmpty(item.getVideoUrlList())){
					// setGone with true shows the play icon and with false hides it. Without a
					// video, several images show a count. For example, 4 images display "1/4".
					helper.setGone(R.id.play,true);
				}else{
					helper.setGone(R.id.play,false);
					if(item.getImageUrlList().size()>1){
						picCountView.setVisibility(View.VISIBLE);
						picCountView.setText("1"+"/"+item.getImageUrlList().size());
					}
				}
				imageView.setTag(R.id.tag_001,item);
				imageView.setOnClickListener(imageClick);
			}else{
				imageView.setVisibility(View.GONE);
				helper.setGone(R.id.play,false);
			}

			ImageView headImageView = helper.getView(R.id.headIv);
			// The select icon is set from the item's flag on every bind, so it matches after
			// recycling.
			if(item.isSelected()){
				headImageView.setImageResource(R.mipmap.ic_select_red);
			}else{
				headImageView.setImageResource(R.mipmap.ic_no_select);
			}
			
			imageView.setOnClickListener(imageClick);
			helper.setText(R.id.title,item.getTitle());
			helper.setText(R.id.content,item.getContent());

			
			
			
			// followView starts the re-edit flow, and tapping cardView toggles selection. Both get
			// their item from the tags set here.
			helper.getView(R.id.followView).setTag(item);
			helper.getView(R.id.followView).setOnClickListener(resendClick);
			helper.getView(R.id.cardView).setTag(R.id.tag_001,item);
			helper.getView(R.id.cardView).setTag(R.id.tag_002,headImageView);
			helper.getView(R.id.cardView).setOnClickListener(infoClick);
			
		}
	}
	
}
