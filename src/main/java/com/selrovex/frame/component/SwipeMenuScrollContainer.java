package com.selrovex.frame.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selrovex.frame.R;
import com.selrovex.frame.adapter.WhawkScrollAdapter;
import com.selrovex.frame.bean.PageBean;
import com.selrovex.frame.bean.WhawkScrollBean;
import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.request.BaseRequest;
import com.selrovex.frame.request.WhawkScrollRequest;
import com.selrovex.frame.util.NumberUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Paged pull-to-refresh list backed by a {@link SwipeMenuListView}.
 */
public class SwipeMenuScrollContainer implements OnWheelViewListener {
	private ScrollListener listener;
	// current page, starting at 1
	private int pg;
	// guards against overlapping loads
	private boolean isRefreshing;

	private Activity ctx;
	public SwipeMenuListView listView;
	public List<Map<String, Object>> datas;
	public WhawkScrollAdapter adapter;

	private LoadListener loadListener;
	// when set, no placeholder image is shown for an empty result
	public boolean dontShowNoDataPic;
	// placeholder shown in place of the list when there is no data
	private ImageView imageView;

	/**
	 * Finishes a load on the UI thread; msg.obj tells whether pulling to load more is disabled.
	 */
	@SuppressLint("HandlerLeak")
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Cleared only here, on the UI thread and after the delay in loadComplete, so pulls
			// made while a page is loading are ignored.
			isRefreshing = false;

			// msg.obj is the Boolean given to loadComplete; true turns off pull-to-load so no page
			// past the last one is requested.
			if ((Boolean) msg.obj) {
				listView.setPullLoadEnable(false);
			}
			adapter.notifyDataSetChanged();
			listView.stopLoadMore();
			listView.stopRefresh();
		}
	};

	public SwipeMenuScrollContainer(Activity ctx, WhawkScrollAdapter adapter, SwipeMenuListView listView) {
		this.ctx = ctx;
		this.adapter = adapter;
		this.listView = listView;
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setAdapter(adapter);
		datas = new ArrayList<Map<String, Object>>();
		pg = 1;
	}

	@Override
	public void onDTListRefresh() {
		listView.setPullLoadEnable(true);
		// Pull-to-load is re-enabled first because reaching the last page turned it off.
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
		if (!isRefreshing) {
			isRefreshing = true;
			// The page number advances before the request is sent.
			pg++;
			loadData();
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	public boolean hasData() {
		return adapter.getCount() != 0;
	}

	/**
	 * Requests the current page using the parameters supplied by the scroll listener.
	 */
	private void loadData() {
		WhawkScrollRequest request = new WhawkScrollRequest(ctx, new BaseRequest.CallBack<WhawkScrollBean>() {

			@Override
			public void onSuccess(WhawkScrollBean result) {
				boolean noMore = false;
				if (pg == 1) {
					listView.setPullLoadEnable(true);
					datas.clear();
					adapter.clear();
					adapter.notifyDataSetChanged();
					// The empty-first-page branch runs only when the list has at least one header
					// view; otherwise an empty page is handled like any other page.
					if (result.getResult().size() == 0 && listView.getHeaderViewsCount() >= 1) {
						if (!dontShowNoDataPic) {
							if (loadListener != null) {
								loadListener.onLoadComplete(true);
							} else {
								showNodata();
							}
						}
						// false keeps pull-to-load enabled after an empty first page.
						loadComplete(false);
						return;
					}
					if (loadListener != null) {
						loadListener.onLoadComplete(false);
					} else {
						// With no LoadListener the container restores the list itself and drops
						// the placeholder that showNodata added.
						listView.setVisibility(View.VISIBLE);
						if (imageView != null) {
							((ViewGroup) listView.getParent()).removeView(imageView);
							imageView = null;
						}
					}
				}
				datas.addAll(result.getResult());
				adapter.addAll(result.getResult());
				if (loadListener != null) {
					loadListener.onLoadComplete(false);
				}
				PageBean page = result.getPage();
				// Without paging info the end cannot be computed, so both pull gestures are turned
				// off.
				if (page == null) {
					adapter.notifyDataSetChanged();
					listView.setPullRefreshEnable(false);
					listView.setPullLoadEnable(false);
					return;
				}
				// total number of pages; the last page is reached when pg gets there
				int totalPages = 1;
				// Rounds up. For example, 25 records at 10 per page give remainder 5 and so 3
				// pages, while 20 records give 2 pages.
				int remainder = page.getTotalRecords() % page.getPageSize();
				if (remainder == 0) {
					totalPages = page.getTotalRecords() / page.getPageSize();
				} else {
					totalPages = page.getTotalRecords() / page.getPageSize() + 1;
				}
				if (pg >= totalPages) {
					noMore = true;
				}
				if (pg == 1) {
					loadComplete(noMore);
				} else {
					loadComplete(noMore);
				}
			}

			@Override
			public void onError(int errorCode, Object errorData) {
				// A JSON error is followed by onTimeout; a server error is not.
				if (errorCode == CODE_SERVER) {
					onTimeout();
				}
			}

			@Override
			public void onTimeout() {
				// A failed load-more is asked for again on the next pull.
				if (pg > 1) {
					pg--;
				}
				loadComplete(false);
			}
		});
		if (listener == null) {
			return;
		}
		Map<String, Object> map = listener.scrollGetRequestParam(listView);
		// Set after the listener builds the map, so this always overrides any "currentPage" the
		// listener put there.
		map.put("currentPage", pg);
		request.requestNoLoad(map);
	}

	/**
	 * Completes the load after a short delay so the refresh indicator is visible.
	 */
	private void loadComplete(final boolean removeFooter) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The sleep runs on a worker thread, so the UI thread is not blocked; the
					// handler brings the result back to it.
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				Message msg = new Message();
				msg.obj = removeFooter;
				myHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Hides the list and shows the Constants.no_data image beside it.
	 */
	private void showNodata() {
		listView.setVisibility(View.GONE);
		// Constants.no_data must be set to a drawable resource before an empty result is shown; 0
		// throws.
		if (Constants.no_data == 0) {
			throw new RuntimeException("\u4f60\u5fc5\u987b\u6307\u5b9aConstants.no_data\u6240\u6307\u5411\u7684\u56fe\u7247");
		}
		imageView = new ImageView(ctx);
		imageView.setImageResource(Constants.no_data);
		imageView.setScaleType(ScaleType.CENTER);
		ViewParent v = listView.getParent();
		if (v instanceof LinearLayout) {
			LinearLayout parent = (LinearLayout) v;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// The bottom margin is taken from the nav_height dimension.
			params.bottomMargin = NumberUtil.dip2px(ctx, ctx.getResources().getDimension(R.dimen.nav_height));
			imageView.setLayoutParams(params);
			parent.addView(imageView);
		} else if (v instanceof RelativeLayout) {

		}
	}

	public void reloadData() {
		// Sets the flag directly instead of checking it, so this starts a load even while another
		// one is running.
		isRefreshing = true;
		pg = 1;
		loadData();
	}

	public void reloadDataNoLoading() {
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

	public interface LoadListener {
		public void onLoadComplete(boolean isEmpty);
	}

	/**
	 * Supplies the request parameters for each page.
	 */
	public interface ScrollListener {
		public Map<String, Object> scrollGetRequestParam(SwipeMenuListView listView);
	}

}
