/*
 * Adds click debouncing and annotation-driven view wiring to BaseActivity. onClick forwards a tap
 * to onSingleClick only when more than 1000 ms have passed since the previous tap. The timestamp
 * updates on every tap, so a burst of quick taps stays blocked. inject reads Inject like the other
 * base classes, but it sets a layout only when the class value is non-zero and can also route an
 * annotated view's clicks to this activity's onClick.
 */
package com.selrovex.frame.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.selrovex.frame.R;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.component.SingleClickListener;

import java.lang.reflect.Field;

public abstract class ClickActivity extends BaseActivity implements
		View.OnClickListener {
	public long lastClickTime;// 主要是用于防止控件双击

	/**
	 * 连续点击的最小间隔
	 */
	private static final int MIN_CLICK_DELAY_TIME = 1000;

	@Override
	public void onClick(View v) {
		long currentTime = System.currentTimeMillis();
		// lastClickTime starts at 0, so the first tap passes. Then taps at 0, 600, 1200 and 2300
		// ms give intervals of 600, 600 and 1100, so only the one at 2300 passes.
		if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
			onSingleClick(v);
		}
		lastClickTime = currentTime;
	}

	public abstract void onSingleClick(View v);

	@Override
	protected void inject() {
		try {
			Class<?> clazz = this.getClass();
			Field[] Fields = clazz.getDeclaredFields();
			if (clazz.isAnnotationPresent(Inject.class)) {
				Inject inject = clazz.getAnnotation(Inject.class);
				// A zero value leaves the content unset, and the field lookups then search
				// whatever view is already present.
				if(inject.value()!=0){
					setContentView(inject.value());
				}
				
				ifClose = inject.close();
				boolean back = inject.back();
				if (back) {
					findViewById(R.id.nav_left).setOnClickListener(
							new SingleClickListener() {

								@Override
								public void onSingleClick(View v) {
									// mColor and mLocation are inherited and are set only when the
									// screen was opened with location extras; then they go back
									// with RESULT_OK.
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

			for (Field field : Fields) {
				if (field.isAnnotationPresent(Inject.class)) {
					Inject inject = field.getAnnotation(Inject.class);

					int value = inject.value();
					if (value > 0) {
						field.setAccessible(true);
						if(findViewById(value)==null){
							System.out.println(field.getName()+"is null(error)");
						}
						field.set(this, findViewById(value));
					}
					boolean close = inject.close();
					if(close && findViewById(value) != null){
						findViewById(value).setOnClickListener(new SingleClickListener() {
							
							@Override
							public void onSingleClick(View v) {
								finish(Activity.RESULT_CANCELED, getIntent());
							}
						});
					}
					boolean click = inject.click();
					// 是否开启点击事件
					if (click && !close) {
						View v = findViewById(value);
						if(v==null){
							System.out.println(clazz.getName()+ "'sp_check_code "+field.getName()+" is null(error)");
						}else{
							v.setOnClickListener(this);
						}
					}

				}
			}

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
}
