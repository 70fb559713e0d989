/*
 * Fragment that shows a SwipeMenuListView from a fixed layout and drives it through a
 * SwipeMenuScrollContainer. onCreateView inflates the layout and finds the list. onActivityCreated
 * then sets the context fields, creates the progress dialog and calls the subclass init, which is
 * expected to call setAdapter. After that, visible hints reload the data through the container.
 */
package com.selrovex.frame.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.selrovex.frame.R;
import com.selrovex.frame.adapter.WhawkScrollAdapter;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.component.LoadProgress;
import com.selrovex.frame.component.SwipeMenuListView;
import com.selrovex.frame.component.SwipeMenuScrollContainer;
import com.selrovex.frame.data.UserInfoSave;

/**
 * 可滚动Fragment
 *
 */

public abstract class BaseListFragment extends Fragment implements SwipeMenuScrollContainer.ScrollListener {
    /**
     * Separate from the same-named fields in BaseFragment; getWindowWH overwrites them.
     */
    public static int screenHeight = 800;
    public static int screenWidth = 480;
    protected SwipeMenuScrollContainer scroll;
    public WhawkApplication app;
    public Context mContext;
    public LoadProgress progress;
    public UserInfoSave userInfoSave;
    protected SwipeMenuListView listview;
    protected View rootView;
    protected boolean isVisible;

    /**
     * Override to find more views; listview stays null if the layout has no view with that id.
     */
    protected void initView(View v) {
        listview = (SwipeMenuListView) v.findViewById(R.id.list_view);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is returned but not stored in rootView.
        View view = inflater.inflate(R.layout.f_list, null);
        initView(view);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every hint change calls onVisible or onInvisible, with no check that the view exists.
        // The default lazyLoad waits for scroll, which setAdapter builds and loads at once.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    protected void onInvisible() {

    }

    protected void onVisible() {
        lazyLoad();
    }

    protected void lazyLoad() {
        if (scroll != null) {
            scroll.reloadDataNoLoading();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initVar();
        init();
    }

    protected abstract void init();

    protected void toast(String msg) {
        // Shows even empty messages; the progress dialog is hidden and dismissed but the reference
        // is kept.
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        if (progress != null && progress.isShowing()){
            progress.hide();
            progress.dismiss();
        }
    }

    public void setAdapter(WhawkScrollAdapter adapter) {
        scroll = new SwipeMenuScrollContainer(getActivity(), adapter, listview);
        // This fragment receives the container's ScrollListener callbacks, so subclasses supply
        // them.
        scroll.addScrollListener(this);
        scroll.reloadDataNoLoading();
    }

    private void initVar() {
        getWindowWH();
        mContext = getActivity();
        app = (WhawkApplication) getActivity().getApplication();
        userInfoSave = WhawkApplication.userInfoSave;
        // The dialog is created up front, once per onActivityCreated, and toast only closes it.
        progress = LoadProgress.createDialog(getActivity());
    }

    public void getWindowWH() {
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(new DisplayMetrics());
        screenWidth = getActivity().getWindow().getWindowManager()
                .getDefaultDisplay().getWidth();
        screenHeight = getActivity().getWindow().getWindowManager()
                .getDefaultDisplay().getHeight();
    }

    protected void jump2Activity(Class<?> clazz) {
        startActivity(new Intent(app, clazz));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
