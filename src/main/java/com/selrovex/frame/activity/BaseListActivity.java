/*
 * Provides the same overlay-wrapped base as the fragment version, but on a plain Activity with a
 * fixed list layout. onCreate calls super.onCreate before initVar. When the network is open it
 * runs beforeViewAppear, sets R.layout.a_list, runs initView to find the list, the title view and
 * the back button, then runs init. The subclass hands data to the list through setAdapter, which
 * builds a SwipeMenuScrollContainer around the list and registers this activity as its scroll
 * listener. The back button, the back key and onActivityResult carry the overlay's point and
 * colour between screens using the same intent extras and request code 153.
 */
package com.selrovex.frame.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.selrovex.frame.R;
import com.selrovex.frame.adapter.WhawkScrollAdapter;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.component.BaseTitleView;
import com.selrovex.frame.component.LoadProgress;
import com.selrovex.frame.component.RippleView;
import com.selrovex.frame.component.SwipeMenuListView;
import com.selrovex.frame.component.SwipeMenuScrollContainer;
import com.selrovex.frame.constants.Constants;
import com.selrovex.frame.data.UserInfoSave;
import com.selrovex.frame.util.CommonUtil;

public abstract class BaseListActivity extends Activity implements SwipeMenuScrollContainer.ScrollListener,View.OnClickListener, RippleView.RippleViewListaner
{
	/**
	 * From the fields or methods shown here, nothing sets this, so back-key down events pass
	 * through unless a subclass changes it.
	 */
	protected boolean ifClose = false;

	public WhawkApplication app;

	public Context mContext;
	/**
	 * Static and shared by all instances; getWindowWH overwrites them on every onCreate.
	 */
	public static int screenWidth = 480;
	public static int screenHeight = 800;
	public UserInfoSave userInfoSave;
	public LoadProgress progress;
	public static final float SCALE = 15f / 16f;

	/**
	 * Null until setAdapter is called; each call replaces it.
	 */
	protected SwipeMenuScrollContainer scroll;
	protected SwipeMenuListView listview;
	protected BaseTitleView mTitleView;

	/**
	 * Child 0 of mLayout; the list layout becomes child 1.
	 */
	private RippleView child;

	private FrameLayout mLayout;

	/**
	 * 动画
	 */
	private Animation mAnimation;
	/**
	 * 位置信息
	 */
	private int[] mLocation;
	/**
	 * 颜色信息
	 */
	private int mColor;

	/**
	 * Also hides and dismisses the loading dialog.
	 */
	@SuppressLint("ShowToast")
	protected void toast(String text)
	{
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();

		if (progress != null && progress.isShowing())
		{
			progress.hide();
			progress.dismiss();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initVar(this);

		getWindow().setBackgroundDrawable(null);
		WhawkApplication.application.addActivity(this);

		child = new RippleView(this);
		mLayout = new FrameLayout(this);
		FrameLayout.LayoutParams frame_para = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mLayout.setLayoutParams(frame_para);
		mLayout.addView(child, frame_para);
		child.setVisibility(View.INVISIBLE);
		child.setListaner(this);
		mAnimation = new AlphaAnimation(0.2f, 1f);
		mAnimation.setDuration(200);

		// With no open network, no layout is set and initView and init are skipped, so listview
		// and mTitleView stay null.
		boolean ifOpenNetwork = CommonUtil.isOpenNetwork(mContext);
		if (!ifOpenNetwork)
		{
			CommonUtil.setNetworkMethod(mContext,app);
		}
		else
		{
			beforeViewAppear();
			// a_list must contain list_view, navView, nav_left and back, which initView looks up.
			setContentView(R.layout.a_list);
			initView();
			init();
		}
	}

	private void initVar(Context context)
	{
		getWindowWH();
		mContext = context;
		app = (WhawkApplication) getApplication();
		userInfoSave = WhawkApplication.userInfoSave;
		progress = LoadProgress.createDialog(mContext);
	}

	/**
	 * Stores the default display's width and height in pixels in the shared static fields.
	 */
	public void getWindowWH()
	{
		Display display = getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		int width = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		int height = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		screenWidth = width;
		screenHeight = height;
	}

	/**
	 * 子类初始化方法
	 */
	protected abstract void init();

	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Matches only the down event; it is consumed only when ifClose is true.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() < KeyEvent.ACTION_UP)
		{
			if (!ifClose)
			{
				return super.dispatchKeyEvent(event);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 添加返回的数据
	 *
	 */
	public void finish(int resultCode, Intent data)
	{
		// Sets the result first so it reaches the caller.
		setResult(resultCode, data);
		super.finish();
	}

	/**
	 * 开启对应的activity
	 *
	 * @param clazz
	 *            要开启的activity类
	 */
	protected void jump2Activity(Class<?> clazz)
	{
		// No location or colour extras are sent, so the opened screen shows its content without
		// the overlay animation.
		Intent intent = new Intent(app, clazz);
		startActivity(intent);
	}

	/**
	 * 设置Title
	 *
	 * @param title
	 */
	public void setCoustmTitle(String title)
	{
		// mTitleView is set only by initView, so this works only after onCreate has set up the
		// list layout.
		mTitleView.getTextViewTitle().setText(title);
	}

	public void setAdapter(WhawkScrollAdapter adapter)
	{
		// listview must already be set by initView. This activity receives the container's
		// ScrollListener callbacks, which the abstract class leaves to subclasses.
		scroll = new SwipeMenuScrollContainer(this, adapter, listview);
		scroll.addScrollListener(this);
		scroll.reloadDataNoLoading();
	}

	protected void initView()
	{
		listview = (SwipeMenuListView) findViewById(R.id.list_view);
		mTitleView = (BaseTitleView) findViewById(R.id.navView);

		findViewById(R.id.nav_left).setOnClickListener(this);
		// A zero Constants.back throws from onCreate, so it must be set before any list screen is
		// created.
		if (Constants.back != 0)
		{
			((ImageView) findViewById(R.id.back)).setImageResource(Constants.back);
		} else
		{
			throw new RuntimeException("你必须指定Constants.back所指向的图片");
		}

	}

	@Override
	public void onClick(View v)
	{
		// Only nav_left is handled; a subclass that overrides onClick must call this to keep the
		// back button working.
		if (v.getId() == R.id.nav_left)
		{
			// Returns the stored point and colour with RESULT_OK only when this screen was opened
			// with location extras.
			if(mColor != 0 && mLocation != null) {
				Intent data = getIntent();
				data.putExtra("location", mLocation);
				data.putExtra("color", mColor);
				setResult(Activity.RESULT_OK, data);
				finish();
			}else{
				finish();
			}
		}
	}

	/**
	 * The root must be a ViewGroup with at least one child; its last child stays transparent while
	 * the overlay animates in.
	 */
	public void setContentViews(View view) {
		mLayout.addView(view);
		ViewGroup v = (ViewGroup) mLayout.getChildAt(1);
		v.getChildAt(v.getChildCount() - 1).setAlpha(0f);

		Intent intent = getIntent();
		if (intent != null)
		{
			int[] location = intent.getIntArrayExtra("location");
			// Uses colorPrimary when no colour was passed.
			int color = intent.getIntExtra("color", getResources().getColor(R.color.colorPrimary));
			if (location != null && location.length == 2)
			{
				child.setPoint(new PointF(location[0],location[1]));
				child.setVisibility(View.VISIBLE);
				mLocation = location;
				mColor = color;
				child.startAnimator(color);
			}else {
				v.getChildAt(v.getChildCount() - 1).setAlpha(1f);
			}
		}else{
			v.getChildAt(v.getChildCount() - 1).setAlpha(1f);
		}
		super.setContentView(mLayout);

	}

	@Override
	public void setContentView(@LayoutRes int layoutResID) {
		setContentViews(View.inflate(this,layoutResID,null));
	}

	protected void beforeViewAppear()
	{
	}

	protected void onPause()
	{
		if(userInfoSave.noDefaultAnimation)
		{
			overridePendingTransition(0, 0);
		}

		super.onPause();
	}

	/**
	 * 带动画的加载
	 * @param clazz
	 * @param v
	 */
	public void jump2Activity(Class<?> clazz,View v) {
		jump2Activity(clazz,v,getResources().getColor(R.color.colorPrimary));
	}
	/**
	 * 带动画的加载
	 * @param clazz
	 * @param v
	 */
	public void jump2Activity(Class<?> clazz,View v,int color) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// Shifts x to the view's horizontal centre; y stays at its top edge.
		location[0] += v.getWidth()/2;
		jump2Activity(clazz,location,color);
	}
	/**
	 * 带动画的加载
	 * @param clazz
	 * @param location 位置
	 * @param color 颜色
	 */
	private void jump2Activity(Class<?> clazz,int[] location,int color) {
		// The point and request code 153 let onActivityResult run the stop animation when this
		// screen is shown again.
		child.setPoint(new PointF(location[0],location[1]));
		Intent intent = new Intent(getApplicationContext(),clazz);
		intent.putExtra("location", location);
		intent.putExtra("color", color);
		startActivityForResult(intent, 153);
		if(userInfoSave.noDefaultAnimation)
		{
			overridePendingTransition(0, 0);
		}
		child.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onBackPressed() {
		// With no fragment back stack, this always sets the result when location extras were
		// received.
		if(mColor != 0 && mLocation != null) {
			Intent data = getIntent();
			data.putExtra("location", mLocation);
			data.putExtra("color", mColor);
			setResult(Activity.RESULT_OK, data);
			finish();
		}else{
			finish();
		}
		super.onBackPressed();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reacts only to a RESULT_OK return from a jump2Activity launch that carries data.
		if(requestCode == 153 && resultCode == Activity.RESULT_OK && data != null){
			int[] location = data.getIntArrayExtra("location");
			int color = data.getIntExtra("color", getResources().getColor(R.color.colorPrimary));
			if(color != 0 && location != null && child != null){
				ViewGroup v = (ViewGroup) mLayout.getChildAt(1);
				v.getChildAt(v.getChildCount() - 1).setAlpha(0f);
				child.setVisibility(View.VISIBLE);
				child.setPoint(new PointF(location[0],location[1]));
				child.stopAnimator(color);
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		if (progress != null && progress.isShowing())
		{
			progress.hide();
			progress.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void end() {
		// Does nothing when no list layout was added, since mLayout then holds only the overlay.
		if(mLayout.getChildCount()==2){
			ViewGroup v = (ViewGroup) mLayout.getChildAt(1);
			v.getChildAt(v.getChildCount() - 1).setAlpha(1f);
		}
	}
}
