/*
 * Provides a base for fragment-hosting screens. onCreate stores the screen size, shared
 * application objects and a progress dialog, then wraps every content view in a FrameLayout whose
 * first child is a RippleView overlay. If the network check fails, only
 * CommonUtil.setNetworkMethod runs; otherwise beforeViewAppear, inject and the subclass's init run
 * in that order. jump2Activity passes a screen point and colour to the next screen in the intent,
 * and that screen animates the overlay from that point while its content stays transparent until
 * end() restores it. On leaving, the stored point and colour go back as a RESULT_OK result, and
 * onActivityResult plays the overlay's stop animation with them.
 */
package com.selrovex.frame.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.selrovex.frame.R;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.component.LoadProgress;
import com.selrovex.frame.component.RippleView;
import com.selrovex.frame.data.UserInfoSave;
import com.selrovex.frame.util.CommonUtil;

import java.lang.reflect.Field;

public abstract class BaseFragmentActivity extends FragmentActivity implements RippleView.RippleViewListaner
{
	/**
	 * Set from the class-level Inject annotation; when true, dispatchKeyEvent consumes back-key
	 * down events.
	 */
	protected boolean ifClose = false;

	public WhawkApplication app;

	public Context mContext;
	/**
	 * Static, so one value is shared by every instance; getWindowWH overwrites these on each
	 * onCreate, and 480 by 800 only holds until the first activity is created.
	 */
	public static int screenWidth = 480;
	public static int screenHeight = 800;
	public UserInfoSave userInfoSave;
	public LoadProgress progress;
	public static final float SCALE = 15f / 16f;

	/**
	 * Always child 0 of mLayout; the content view becomes child 1, and setContentViews,
	 * onActivityResult and end all read it at that index.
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
	 * Showing a message also hides and dismisses the loading dialog, so any spinner ends with the
	 * message.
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

	/**
	 * 开启对应的activity
	 * 
	 * @param clazz
	 *            要开启的activity类
	 */
	protected void jump2Activity(Class<?> clazz)
	{
		// Plain start with no location or colour extras, so the opened screen shows its content at
		// once, without the overlay animation.
		Intent intent = new Intent(app, clazz);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The context, application, UserInfoSave and dialog fields are assigned before
		// super.onCreate runs.
		initVar(this);

		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawable(null);
		WhawkApplication.application.addActivity(this);
		
		// The wrapper and overlay must exist before inject, because the overridden setContentView
		// adds the layout into mLayout.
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
		
		// With no open network, no content view is set and init is never called for this instance.
		boolean ifOpenNetwork = CommonUtil.isOpenNetwork(mContext);
        if (!ifOpenNetwork)
        {
        	CommonUtil.setNetworkMethod(mContext,app);
        }
        else
        {
        	beforeViewAppear();
        	inject();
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
	
	public void getWindowWH()
	{
		// The static fields take the default display's width and height in pixels.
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
		// ACTION_DOWN is 0 and ACTION_UP is 1, so this matches only the down event; with ifClose
		// true it is reported as handled and not passed on.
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
		// The result is set before finishing so the caller receives it in onActivityResult.
		setResult(resultCode, data);
		super.finish();
	}

	/**
	 * Reads Inject on the runtime subclass. The class annotation gives the layout, ifClose and
	 * whether nav_left gets a back handler. Each annotated field of that class alone
	 * (getDeclaredFields skips superclasses) with a positive value is filled with the matching
	 * view. A close flag makes that view finish the screen as cancelled.
	 */
	protected void inject()
	{
		try
		{
			Class<?> clazz = this.getClass();
			Field[] Fields = clazz.getDeclaredFields();
			if (clazz.isAnnotationPresent(Inject.class))
			{
				Inject inject = clazz.getAnnotation(Inject.class);
				// Must run before the field lookups below, which search this content.
				setContentView(inject.value());

				ifClose = inject.close();
				boolean back = inject.back();
				if (back)
				{
					// With back set, the layout must contain nav_left, or this call throws a
					// NullPointerException.
					findViewById(R.id.nav_left).setOnClickListener(
							new View.OnClickListener()
							{

								@Override
								public void onClick(View v) {
									// Only a screen opened with location extras has both values
									// set; it returns them with RESULT_OK so the opener can run
									// the reverse animation.
									if(mColor != 0 && mLocation != null) {
										Intent data = getIntent();
										data.putExtra("location", mLocation);
										data.putExtra("color", mColor);
										setResult(Activity.RESULT_OK, data);
										finish();
									}else{
										finish(Activity.RESULT_CANCELED, getIntent());
									}
								}
							});
				}
			}
			for (Field field : Fields)
			{
				if (field.isAnnotationPresent(Inject.class))
				{
					Inject inject = field.getAnnotation(Inject.class);

					int value = inject.value();
					if (value > 0)
					{
						field.setAccessible(true);
						// Only prints a message; the field is still assigned null on the next
						// line.
						if(findViewById(value)==null){
							System.out.println(clazz.getName()+ "'sp_check_code "+field.getName()+" is null(error)");
						}
						field.set(this, findViewById(value));
					}
					boolean close = inject.close();
					if(close && findViewById(value) != null){
						findViewById(value).setOnClickListener(
								new View.OnClickListener()
								{

									@Override
									public void onClick(View v)
									{
										finish(Activity.RESULT_CANCELED, getIntent());
									}
								});
					}
				}
			}

		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void setContentView(@LayoutRes int layoutResID) {
		setContentViews(View.inflate(this,layoutResID,null));
	}
	
	/**
	 * The view must be a ViewGroup with at least one child, or the cast or getChildAt fails. Its
	 * last child is made fully transparent; for example, a LinearLayout root holding a title and a
	 * body hides the body until end() or the no-animation branch sets alpha back to 1.
	 */
	public void setContentViews(View view) {
		mLayout.addView(view);
		ViewGroup v = (ViewGroup) mLayout.getChildAt(1);
		v.getChildAt(v.getChildCount() - 1).setAlpha(0f);
		
		Intent intent = getIntent();
		if (intent != null)
		{
			int[] location = intent.getIntArrayExtra("location");
			// Falls back to colorPrimary when no colour was passed.
			int color = intent.getIntExtra("color", getResources().getColor(R.color.colorPrimary));
			// A valid location is exactly two ints, x then y.
			if (location != null && location.length == 2)
			{
				child.setPoint(new PointF(location[0],location[1]));
				child.setVisibility(View.VISIBLE);
				// Kept so the back paths can hand the same point and colour back to the opener.
				mLocation = location;
				mColor = color;
				child.startAnimator(color);
			}else {
				v.getChildAt(v.getChildCount() - 1).setAlpha(1f);
			}
		}else{
			v.getChildAt(v.getChildCount() - 1).setAlpha(1f);
		}
		// mLayout, not the inflated view, becomes the window content.
		super.setContentView(mLayout);
	}

	protected void beforeViewAppear()
	{
	}

	protected void onPause()
	{
		// When the flag is set, a zero transition replaces the default animation as the screen
		// leaves.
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
		// Example: a view at screen position (100, 400) with width 60 gives the point (130, 400),
		// its horizontal centre on its top edge.
		int[] location = new int[2];
		v.getLocationOnScreen(location);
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
		// Request code 153 is the one onActivityResult checks to replay the animation on return.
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

	/**
	 * A fragment on the back stack is popped without touching the result.
	 */
	@Override
	public void onBackPressed() {
		// A fragment on the back stack is popped first.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			super.onBackPressed();
			return;
		}
		// The result is set before finish, so the opener receives the point and colour.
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
		// Only a RESULT_OK return from a jump2Activity launch that carries data triggers the
		// overlay animation.
		if(requestCode == 153 && resultCode == Activity.RESULT_OK && data != null){
			int[] location = data.getIntArrayExtra("location");
			int color = data.getIntExtra("color", getResources().getColor(R.color.colorPrimary));
			if(color != 0 && location != null && child != null){
				ViewGroup v = (ViewGroup) mLayout.getChildAt(1);
				// Hides the content's last child while the overlay runs; end() restores it.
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
		// The dialog is closed before destruction so it is not left attached to a finished
		// activity.
		if (progress != null && progress.isShowing())
		{
			progress.hide();
			progress.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void end() {
		if(mLayout.getChildCount()==2){
			ViewGroup v = (ViewGroup) mLayout.getChildAt(1);
			v.getChildAt(v.getChildCount() - 1).setAlpha(1f);
		}

	}
}
