/*
 * Lists the accounts in app.historyLoginUsers and marks the one matching app.lastLoginUser. The
 * user can switch to another account by tapping it, add one through the footer, or swipe to delete
 * any row except the selected one. Each row is a map holding a userInfo entry and a selected flag
 * of 1 or 0; selection and deletion both change datas through mAdapter. Deletions are written back
 * to Hawk under historyLoginUsers. The activity adds itself to
 * ApplyActivityContainer.willClearAct, a shared list that GestureLoginActivity finishes when it
 * starts.
 */
package com.selrovex.jzrealestateregistrationapp.activity.login;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.selrovex.frame.activity.ClickActivity;
import com.selrovex.frame.adapter.BaseAdapterHelper;
import com.selrovex.frame.adapter.WhawkScrollAdapter;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.application.WhawkApplication;
import com.selrovex.frame.component.SwipeMenu;
import com.selrovex.frame.component.SwipeMenuCreator;
import com.selrovex.frame.component.SwipeMenuItem;
import com.selrovex.frame.component.SwipeMenuListView;
import com.selrovex.frame.data.user.UserInfo;
import com.selrovex.frame.util.NumberUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.qrcode.tools.GDBarTool;
import com.selrovex.frame.util.savadata.Hawk;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.apply.ApplyActivityContainer;
import com.selrovex.jzrealestateregistrationapp.utils.JumpActivityPrepareUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@Inject(value = R.layout.a_account_change,back = true)
public class AccountChangeActivity extends ClickActivity {

    @Inject(R.id.top_view)
    private View v_top_view;
    @Inject(R.id.list_view)
    private SwipeMenuListView listView;

    /**
     * Rows backing the adapter. Each holds the UserInfo under userInfo and, for the current
     * account, selected = 1.
     */
    private List<Map<String, Object>> datas;
    private Map<String,Object> map;
    private WhawkScrollAdapter mAdapter;

    @Override
    protected void beforeViewAppear() {
        super.beforeViewAppear();
        GDBarTool.StatusBarLightMode(this);
    }

    @Override
    public void onSingleClick(View v) {

    }

    @Override
    protected void init() {
        if (ApplyActivityContainer.willClearAct == null) {
            ApplyActivityContainer.willClearAct = new LinkedList<>();
        }
        ApplyActivityContainer.willClearAct.add(this);

        // Called before app.historyLoginUsers and app.lastLoginUser are read below.
        WhawkApplication.application.loadLocalData();

        datas = new ArrayList<>();

        for (UserInfo userInfo : app.historyLoginUsers) {
            map = new HashMap<>();
            map.put("userInfo",userInfo);
            // A row is marked only when its user ID equals the last login user's ID and that ID is
            // non-empty, so an empty last ID marks no row.
            if (StringUtil.isNotEmpty(app.lastLoginUser.getUserID())
                    && app.lastLoginUser.getUserID().equals(userInfo.getUserID())) {
                map.put("selected",1);
            }
            datas.add(map);
        }

        // The top view appears only when at least one stored account exists.
        if (datas.size() > 0) {
            v_top_view.setVisibility(View.VISIBLE);
        } else {
            v_top_view.setVisibility(View.GONE);
        }

        View footerView = LayoutInflater.from(this).inflate(R.layout.layout_account_change_footer, null, false);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh UserInfo replaces userTemp before LoginActivity opens, so the previously
                // chosen account is not carried into the new login.
                userInfoSave.userTemp = new UserInfo();
                jump2Activity(LoginActivity.class);
            }
        });

        listView.addFooterView(footerView);

        initSidesLip();

        mAdapter = new WhawkScrollAdapter(this, R.layout.ad_account_change, datas) {
            @Override
            protected void convert(BaseAdapterHelper holder, Map<String,Object> item) {
                UserInfo userInfo = (UserInfo) item.get("userInfo");

                holder.setVisible(R.id.bottom_line,holder.getPosition() != datas.size() - 1);
                holder.setText(R.id.loginId,StringUtil.showStar(userInfo.getLoginId(),3,2));
                holder.setVisible(R.id.selectPic,StringUtil.toInt(item.get("selected")) == 1);

            }
        };

        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is one above the adapter index, hence the minus one.
                // isSwipeEnable and the menu handler use their positions unchanged.
                Map<String,Object> map = mAdapter.getItem(position - 1);

                UserInfo userInfo = (UserInfo) map.get("userInfo");

                // Tapping the account that is already selected does nothing.
                if(StringUtil.toInt(map.get("selected")) == 1){
                    return;
                }

                // Clearing every flag before setting this one leaves only the tapped row selected.
                // The redraw moves the check mark before the account switch starts.
                for (Map<String,Object> data : datas) {
                    data.put("selected",0);
                }

                map.put("selected",1);

                mAdapter.notifyDataSetChanged();

                // The account switch itself is delegated to JumpActivityPrepareUtil, which
                // receives the tapped user.
                JumpActivityPrepareUtil.getInstance().jumpLoginFromAccountChange(AccountChangeActivity.this,userInfo);
            }
        });
    }

    /**
     * Gives each row one swipe action, a delete button. Pressing it removes the row, its history
     * entry and the stored copy.
     */
    private void initSidesLip() {

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem delete_item = new SwipeMenuItem(mContext);
                delete_item.setBackground(new ColorDrawable(Color.parseColor("#F5443A")));
                delete_item.setWidth(NumberUtil.dip2px(mContext, 90));
                delete_item.setTitle("删除");
                delete_item.setTitleSize(16);
                delete_item.setTitleColor(Color.WHITE);
                menu.addMenuItem(delete_item);
            }


            @Override
            public boolean isSwipeEnable(int position) {
                Map<String,Object> map = mAdapter.getItem(position);

                return StringUtil.toInt(map.get("selected")) != 1;
            }
        };

        listView.setMenuCreator(creator);
        listView.setSwipeMenuEnable(true);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                Map<String,Object> map = mAdapter.getItem(position);
                UserInfo userInfo = (UserInfo) map.get("userInfo");

                switch (index) {
                    case 0:
                        // The flag is checked again here, so the current account is refused with a
                        // warning rather than removed.
                        if(StringUtil.toInt(map.get("selected")) != 1) {
                            mAdapter.remove(map);
                            // Removing from both the adapter rows and app.historyLoginUsers, then
                            // saving the list, keeps the screen, memory and the Hawk copy in step.
                            // GestureLoginActivity writes the same key.
                            app.historyLoginUsers.remove(userInfo);

                            Hawk.put("historyLoginUsers",app.historyLoginUsers);
                        } else {
                            toastWarning("禁止删除当前登录用户");
                        }
                        break;
                }

                return false;
            }
        });
    }
}
