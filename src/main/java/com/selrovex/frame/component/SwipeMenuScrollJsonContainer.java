/*
 * Drives a paged pull-to-refresh list: refresh and load-more gestures set the page number pg and
 * call loadData, which asks the ScrollListener for parameters and sends a JSON request. The
 * callback parses the items, appends them to both datas and the adapter, updates the header or
 * footer state and schedules loadComplete. isRefreshing is set before each load and cleared only
 * by the handler after the delayed message, so gestures that arrive in between just redraw the
 * adapter. page carries paging info between requests and responses, and a no-data view is added or
 * removed around the list when a reload call has set isShowNoDataView.
 */
package com.selrovex.frame.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.selrovex.frame.R;
import com.selrovex.frame.adapter.WhawkScrollJsonAdapter;
import com.selrovex.frame.bean.PageBean;
import com.selrovex.frame.request.BaseJsonRequest;
import com.selrovex.frame.request.WhawkScrollJsonRequest;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Paged pull-to-refresh list whose pages arrive as JSON and are parsed into {@code T}.
 */
public class SwipeMenuScrollJsonContainer<T> implements OnWheelViewListener {
	private ScrollListener listener;
	// paging info of the last response
	private PageBean page;
	// current page, starting at 1
	private int pg;
	// guards against overlapping loads
	private boolean isRefreshing;

	private Activity ctx;
	private SwipeMenuListView listView;
	private List<T> datas;
	private WhawkScrollJsonAdapter adapter;

	// whether the request shows its loading indicator
	private boolean openLoad = true;
	private LoadListener loadListener;
	/**
	 * Bound to the Looper of the thread that builds the container; it clears isRefreshing so the
	 * next gesture can load, and it stops both indicators whichever gesture started the load.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isRefreshing = false;
			adapter.notifyDataSetChanged();
			listView.stopLoadMore();
			listView.stopRefresh();
		}
	};
	private ListViewLoadMoreOrRefreshListener listViewLoadMoreOrRefreshListener;
	private View noDataView;
	private boolean isShowNoDataView;
	// element type the page results are parsed into
	private Class<T> resultCls;

	/**
	 * Registers itself as the list's listener, so pulls call onDTListRefresh and onDTListLoadMore;
	 * nothing loads until a pull or a reload call.
	 */
	public SwipeMenuScrollJsonContainer(Activity ctx, WhawkScrollJsonAdapter adapter, SwipeMenuListView listView, Class<T> cls) {
		this.ctx = ctx;
		this.resultCls=cls;
		this.adapter = adapter;
		this.listView = listView;
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setAdapter(adapter);
		datas = new ArrayList<T>();
		pg = 1;
	}

	@Override
	public void onDTListRefresh() {
		if (listViewLoadMoreOrRefreshListener != null) {
			// Called at the start of the gesture, before any load, with which gesture it was.
			listViewLoadMoreOrRefreshListener.onLoadMoreOrRefreshComplete(true, false);
		}
		listView.setPullLoadEnable(true);
		if (!isRefreshing) {
			isRefreshing = true;
			pg = 1;
			loadData();
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDTListLoadMore() {
		if (listViewLoadMoreOrRefreshListener != null) {
			listViewLoadMoreOrRefreshListener.onLoadMoreOrRefreshComplete(false, true);
		}
		if (!isRefreshing) {
			isRefreshing = true;
			// Follows the server's reported page: a response with curPage 2 makes pg 3; without
			// paging info pg just steps up by one.
			if (page != null) {
				pg = page.getCurPage() + 1;
			} else {
				pg++;
			}
			loadData();
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	public boolean hasData() {
		return adapter.getCount() != 0;
	}

	/**
	 * Requests the current page; the response holds the results in entry 0 and the paging info in entry 1.
	 */
	private void loadData() {
		WhawkScrollJsonRequest request = new WhawkScrollJsonRequest(ctx, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {

			@Override
			public void onSuccess(List<Map<String, Object>> result) {
				@SuppressWarnings("unchecked")
				List<T> mDatas = new ArrayList<T>();
				// Entry 0's PV holds the items' JSON text, parsed with resultCls; an empty PV
				// leaves the page with no items.
				Map<String, Object> mapDatas = result.get(0);
				String pv = StringUtil.toString(mapDatas.get("PV"));
				if (!StringUtil.isEmpty(pv)) {
					mDatas = (List<T>) GsonUtil.jsonToObject(pv, resultCls);
				}
				if (pg == 1) {
					datas.clear();
					adapter.clear();
					adapter.notifyDataSetChanged();
					// Empty first page: the no-data view goes into the header when the list has
					// more than one header view, otherwise beside the list. Returning here skips
					// the paging parse, so page keeps the curPage 1 set by loadData.
					if (mDatas.size() ==0 && listView.getHeaderViewsCount() >= 1) {
						if (loadListener != null) {
							loadListener.onLoadComplete(pg,true);
						}
						if(isShowNoDataView){
							showNoData(listView.getHeaderViewsCount()>1?true:false);
						}
						loadComplete();
						return;
					}
				}
				datas.addAll(mDatas);
				adapter.addAll(mDatas);
				if (loadListener != null) {
					loadListener.onLoadComplete(pg,datas.size()==0);
				}
				// Any item removes the no-data view, using the same header test as showNoData so
				// it is removed from where it was added.
				if(isShowNoDataView && datas.size()>0){
					showData(listView.getHeaderViewsCount()>1);
				}
				
				if(pg==1){
					listView.setHeaderComplete();
				} else {
					listView.setFooterComplete();
				}
				
				// Entry 1's PV holds the paging info; a null parse marks the footer finished on
				// load-more and ends the load without computing totals.
				page = GsonUtil.jsonToObject(StringUtil.toString(result.get(1).get("PV")), new TypeToken<PageBean>() {
				});
				if (page == null) {
					adapter.notifyDataSetChanged();
					if(pg>1){
						listView.setNoMore();
					}
					loadComplete();
					return;
				}
				// total number of pages; the last page is reached when pg gets there
				int totalPages = 1;
				// Ceiling division: 45 records with pageSize 20 leave remainder 5, so totalPages
				// is 3; 40 records give exactly 2.
				int remainder = page.getTotalRecords() % page.getPageSize();
				if (remainder == 0) {
					totalPages = page.getTotalRecords() / page.getPageSize();
				} else {
					totalPages = page.getTotalRecords() / page.getPageSize() + 1;
				}
				boolean noMore = pg >= totalPages;
				
				if(page.getTotalRecords()<page.getPageSize()){
					noMore = true;
				}
				
				// Only load-more marks the footer finished; after the first page the footer is
				// left as it is even when noMore holds.
				if(pg>1){
					if(noMore){
						listView.setNoMore();
					}
				}
				if (pg == 1) {
					loadComplete();
				} else {
					loadComplete();
				}
			}

			@Override
			public void onTimeout() {
				// Marks the header or the footer as failed according to which load timed out.
				if (pg == 1) {
					listView.setHeaderFailed();
				} else {
					listView.setFooterFailed();
					// The next pull asks for the failed page again.
					page.setCurPage(pg - 1);
				}
				loadComplete();
				if (loadListener != null) {
					loadListener.onLoadComplete(pg,true);
				}
			}
		});
		if (listener == null) {
			return;
		}
		Map<String, Object> map = listener.scrollGetRequestParam(listView);
		// Created on first use so the requested page number can travel in it; the callback later
		// replaces it with the server's paging info.
		if (page == null) {
			page = new PageBean();
		}
		page.setCurPage(pg);
		// the "method" entry names the request and is not sent as a parameter
		String method = StringUtil.toString(map.get("method"));
		map.remove("method");
		// openLoad comes from the last reload call, true from reloadData and false from
		// reloadDataNoLoading, and later pulls reuse it.
		request.request(method, page, map,openLoad);
	}

	/**
	 * Completes the load after a short delay so the refresh indicator is visible.
	 */
	private void loadComplete() {
		// The wait runs on a new thread so the UI thread is not blocked; an interrupt only ends
		// the wait early, and the empty message just triggers handleMessage.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				Message msg = new Message();
				myHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Shows the list and removes the no-data view.
	 * @param header whether the no-data view sits in the list header
	 */
	private void showData(boolean header){
		listView.setVisibility(View.VISIBLE);
		// Transparent while data shows; showNoData switches the list to opaque white.
		listView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
		if(header){
			if(noDataView!=null){
				listView.removeHeaderView(noDataView);
				noDataView=null;
			}
		}else{
			if(noDataView!=null){
				ViewParent v = listView.getParent();
				if (v instanceof LinearLayout) {
					LinearLayout parent = (LinearLayout) v;
					parent.removeView(noDataView);
					noDataView=null;
				}else if(v instanceof FrameLayout){
					FrameLayout parent = (FrameLayout) v;
					parent.removeView(noDataView);
					noDataView=null;
				}
			}
		}
	}
	
	/**
	 * Shows the no-data view.
	 * @param header whether to show it as a list header instead of beside the list
	 */
	private void showNoData(boolean header){
		listView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
		if(header){
			if(noDataView==null){
				// Inflated only while noDataView is null, and showData nulls it on removal, so
				// repeated empty results add no second copy.
				noDataView = LayoutInflater.from(ctx).inflate(R.layout.layout_no_data_header, null, false);
				listView.addHeaderView(noDataView);
			}
		}else{
			if(noDataView==null){
				noDataView = LayoutInflater.from(ctx).inflate(R.layout.layout_no_data, null, false);
				ViewParent v = listView.getParent();
				if (v instanceof LinearLayout) {
					LinearLayout parent = (LinearLayout) v;
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					noDataView.setLayoutParams(params);
					parent.addView(noDataView);
				}else if(v instanceof FrameLayout){
					FrameLayout parent = (FrameLayout) v;
					// In a FrameLayout the view wraps its content, centred horizontally over the
					// list; in a LinearLayout it fills the space after the list. Any other parent
					// leaves the inflated view unattached.
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
					lp.gravity=Gravity.CENTER_HORIZONTAL;
					noDataView.setLayoutParams(lp);
					parent.addView(noDataView);
				}
			}
		}
	}
	
	/**
	 * Starts again from page 1 with the loading indicator; it sets isRefreshing itself, so it
	 * loads even while a gesture load is running.
	 */
	public void reloadData(boolean isShowNoDataView) {
		this.isShowNoDataView=isShowNoDataView;
		openLoad = true;
		isRefreshing = true;
		pg = 1;
		loadData();
	}

	/**
	 * Like reloadData but hides the request's loading indicator, and that choice persists for
	 * later pulls.
	 */
	public void reloadDataNoLoading(boolean isShowNoDataView) {
		this.isShowNoDataView=isShowNoDataView;
		openLoad = false;
		isRefreshing = true;
		pg = 1;
		loadData();
	}

	public void addScrollListener(ScrollListener listening) {
		this.listener = listening;
	}

	public void addLoadListener(LoadListener listening) {
		this.loadListener = listening;
	}

	public void addListViewLoadMoreOrRefreshListener(ListViewLoadMoreOrRefreshListener listViewLoadMoreOrRefreshListener) {
		this.listViewLoadMoreOrRefreshListener = listViewLoadMoreOrRefreshListener;
	}

	public interface ListViewLoadMoreOrRefreshListener {
		void onLoadMoreOrRefreshComplete(boolean isRefresh, boolean isLoadMore);
	}

	public interface LoadListener {
		void onLoadComplete(int curPage,boolean isEmpty);
	}

	/**
	 * Supplies the request parameters for each page; the "method" entry names the request.
	 */
	public interface ScrollListener {
		Map<String, Object> scrollGetRequestParam(SwipeMenuListView listView);
	}
}
