/*
 * Base fragment that inflates its layout from the class-level Inject annotation. Once the activity
 * exists, it fills Inject-annotated fields with views from that layout and sends their clicks
 * through a one-second debounce to onSingleClick. Visibility comes from three sources: the
 * user-visible hint, resume and pause, and hide and show. All three feed onVisible, which runs
 * lazyLoad, and onInvisible. It also offers toast helpers that close the progress dialog, and a
 * single placeholder view that showNoData attaches around a ListView and showData removes again.
 */
package com.selrovex.frame.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selrovex.frame.R;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.component.LoadProgress;
import com.selrovex.frame.data.UserInfoSave;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.toast.Toasty;

import java.lang.reflect.Field;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Debounce window in milliseconds used by onClick.
     */
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Static, so every instance shares these values, and the defaults hold until getWindowWH runs
     * in the first onActivityCreated.
     */
    public static int screenHeight = 800;
    public static int screenWidth = 480;
    /**
     * Records whether onVisible was the last callback; the hint path only calls onInvisible when
     * this is true.
     */
    protected boolean isVisible = false;
    /**
     * Set by onCreateView and cleared by onDestroyView, so hint changes before a view exists are
     * ignored.
     */
    protected boolean mIsViewCreated = false;
    public WhawkApplication app;
    public Context mContext;
    public LoadProgress progress;
    public UserInfoSave userInfoSave;
    protected final String TAG = this.getClass().getSimpleName();
    /**
     * The one placeholder used by showNoData and showData; null means none is held, which stops
     * repeated calls from adding it twice.
     */
    private View noDataView;
    protected View rootView;
    /**
     * Starts at 0, so the first click always passes.
     */
    private long lastClickTime;

    @Override
    public void onClick(View v) { //防止同一控件短时间内重复点击
        // One timestamp covers every view using this listener, so a click on any of them blocks
        // the others too. Example: clicks at 5000 and 5600 ms give a gap of 600, which is not
        // above 1000, so the second is dropped. A click at 6001 gives 1001 and passes.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onSingleClick(v);
        }
    }

    //这个方法不要覆盖
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // Only the concrete class is checked; without the annotation rootView keeps its
            // previous value, null on first creation, and that is what gets returned.
            Class<?> c = this.getClass();
            if (c.isAnnotationPresent(Inject.class)) {
                Inject inject = c.getAnnotation(Inject.class);
                rootView = inflater.inflate(inject.value(), null);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        System.out.println(TAG + "--onCreateView");
        // From here on setUserVisibleHint delivers callbacks.
        mIsViewCreated = true;
        return rootView;
    }

    public abstract void onSingleClick(View v);

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints that arrive before the view exists only update the stored hint; this method does
        // not replay them later, though onResume may still call onVisible.
        if (!mIsViewCreated) {
            return;
        }
        if (this.getUserVisibleHint()) {
            isVisible = true;
            // Runs on every true hint, even when already visible, so lazyLoad can run more than
            // once.
            onVisible();
        } else {
            // Ensures onInvisible only follows an earlier onVisible.
            if (isVisible) {
                isVisible = false;
                onInvisible();
            }
        }
    }

    protected void onInvisible() {

    }

    protected void onVisible() {
        // Overriding onVisible without calling super stops lazyLoad from running.
        lazyLoad();
    }

    public abstract void lazyLoad();

    @Override
    public void onResume() {
        super.onResume();
        System.out.println(TAG + "--Base onResume");
        // Resuming counts as becoming visible unless the fragment is hidden; the user-visible hint
        // is not consulted here.
        if (isAdded() && !isHidden()) {
            onVisible();
            isVisible = true;
        }
    }

    @Override
    public void onPause() {
        System.out.println(TAG + "--Base onPause");
        // Either the framework's own visibility check or the tracked flag triggers onInvisible
        // before the superclass pause.
        if (isVisible() || isVisible) {
            onInvisible();
            isVisible = false;
        }
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        System.out.println(TAG + "--Base onHiddenChanged:" + hidden);
        // Every hide or show change fires the matching callback without checking the previous
        // state.
        if (!hidden) {
            onVisible();
            isVisible = true;
        } else {
            onInvisible();
            isVisible = false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initVar sets mContext and app, then inject binds views from rootView, so
        // init can rely on both the context and the injected fields.
        beforeViewAppear();
        initVar();
        inject();
        init();
    }

    protected void beforeViewAppear() {

    }

    protected abstract void init();

    protected void inject() {
        Field field = null;
        try {
            Class<?> fragmentClass = getClass();
            // getDeclaredFields returns only fields of the concrete class, so fields declared in
            // intermediate superclasses are not injected.
            Field[] fields = fragmentClass.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                field = fields[i];
                if (field.isAnnotationPresent(Inject.class)) {
                    Inject inject = field.getAnnotation(Inject.class);
                    int rid = inject.value();
                    // An id of 0 or less skips field binding, but the click check below still runs
                    // with that id.
                    if (rid > 0) {
                        field.setAccessible(true);
                        // A missing view is only logged; the field is still assigned, to null.
                        if (rootView.findViewById(rid) == null) {
                            System.out.println(fragmentClass.getName()
                                    + "'sp_check_code " + field.getName()
                                    + " is null(error)");
                        }
                        field.set(this, rootView.findViewById(rid));
                    }
                    // Routes this view's clicks through the debounced onClick.
                    if (inject.click() && rootView.findViewById(rid) != null) {
                        rootView.findViewById(rid).setOnClickListener(this);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    protected void toast(String msg) {
        // Empty messages skip the toast, but the progress dialog is closed either way; the three
        // variants below behave the same.
        if (StringUtil.isNotEmpty(msg))
            Toasty.normal(msg);
        hideProgress();
    }

    protected void toastSuccess(String msg) {
        if (StringUtil.isNotEmpty(msg))
            Toasty.success(msg);
        hideProgress();
    }
    protected void toastWarning(String msg){
        if (StringUtil.isNotEmpty(msg))
            Toasty.warning(msg);
        hideProgress();
    }

    protected void toastError(String msg){
        if (StringUtil.isNotEmpty(msg))
            Toasty.error(msg);
        hideProgress();
    }

    protected void hideProgress() {
        if (progress != null) {
            if (progress.isShowing()) {
                progress.dismiss();
            }
            // Dropping the reference makes the next showProgress build a fresh dialog.
            progress = null;
        }
    }

    public void showProgress() {
        // Reuses an existing dialog; a newly created one is given a click listener that closes it
        // through hideProgress.
        if (progress == null)
            progress = LoadProgress.createDialog(mContext, true, "", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideProgress();
                }
            });
        if (!progress.isShowing())
            progress.show();
    }

    private void initVar() {
        getWindowWH();
        // Relies on the fragment being attached, since getActivity is dereferenced directly.
        mContext = getActivity();
        app = (WhawkApplication) getActivity().getApplication();
        userInfoSave = WhawkApplication.userInfoSave;
    }

    public void getWindowWH() {
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(new DisplayMetrics());
        // Width and height of the default display overwrite the shared static fields.
        screenWidth = getActivity().getWindow().getWindowManager()
                .getDefaultDisplay().getWidth();
        screenHeight = getActivity().getWindow().getWindowManager()
                .getDefaultDisplay().getHeight();
    }

    protected void jump2Activity(Class<?> clazz) {
        // The intent is built against the application object rather than the activity.
        startActivity(new Intent(app, clazz));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        System.out.println(TAG + "--onDestroyView");
        // Re-arms the guard in setUserVisibleHint until the next onCreateView.
        mIsViewCreated = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println(TAG + "--onDestroy");
    }

    /**
     * 显示ListView并移除无数据视图
     */
    public void showData(ListView listView, boolean hasHeader) {
        if (listView == null)
            return;
        listView.setVisibility(View.VISIBLE);
        // Transparent background while data shows; showNoData switches it to white.
        listView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        // Pass the same hasHeader that was given to showNoData. With true, the placeholder is
        // removed as a list header. With false, it is removed from the list's parent.
        if (hasHeader) {
            if (noDataView != null) {
                listView.removeHeaderView(noDataView);
                noDataView = null;
            }
        } else {
            if (noDataView != null) {
                ViewParent parent = listView.getParent();
                // Only LinearLayout and FrameLayout parents are handled.
                if (parent instanceof LinearLayout) {
                    ((LinearLayout) parent).removeView(noDataView);
                    noDataView = null;
                } else if (parent instanceof FrameLayout) {
                    ((FrameLayout) parent).removeView(noDataView);
                    noDataView = null;
                }
            }
        }
    }

    /**
     * 处理没有数据的ListView的娄
     */
    public void showNoData(ListView listView, boolean hasHeader) {
        if (listView == null)
            return;
        listView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        if (hasHeader) {
            // The null check makes repeated calls add the placeholder once; because both modes
            // share one field, a placeholder from the other hasHeader mode also blocks this one.
            if (noDataView == null) {
                noDataView = LayoutInflater.from(mContext).inflate(R.layout.layout_no_data_header, null, false);
                // As a header, the placeholder scrolls with the list's rows.
                listView.addHeaderView(noDataView);
            }
        } else {
            if (noDataView == null) {
                noDataView = LayoutInflater.from(mContext).inflate(R.layout.layout_no_data, null, false);
                ViewParent parent = listView.getParent();
                // The placeholder is added to the list's parent after the list: full size in a
                // LinearLayout, or wrapped and horizontally centred on top of the list in a
                // FrameLayout.
                if (parent instanceof LinearLayout) {
                    LinearLayout layout = (LinearLayout) parent;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    noDataView.setLayoutParams(params);
                    layout.addView(noDataView);
                } else if (parent instanceof FrameLayout) {
                    FrameLayout layout = (FrameLayout) parent;
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    noDataView.setLayoutParams(params);
                    layout.addView(noDataView);
                }
            }
        }
    }
}
