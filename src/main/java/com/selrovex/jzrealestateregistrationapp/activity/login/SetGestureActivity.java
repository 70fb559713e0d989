/*
 * Lets the user set a gesture password on a 3×3 pattern grid, after first proving identity when
 * gesture login is already on. Identity is proven either by redrawing the old pattern, which
 * verifyGesturesPwd checks on the server, or through the validate popup. Both routes clear
 * isValidate and show the preview grid. The new pattern must then be drawn twice. The first
 * drawing is kept in pwd and lit on the small preview grid, and a matching second drawing triggers
 * doSubmit. The isValidate flag decides whether onComplete verifies the old pattern or records the
 * new one.
 */
package com.selrovex.jzrealestateregistrationapp.activity.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.milaria.encrypt.Md5Utils;
import com.google.gson.reflect.TypeToken;
import com.selrovex.frame.activity.ClickActivity;
import com.selrovex.frame.adapter.BaseAdapterHelper;
import com.selrovex.frame.adapter.QuickAdapter;
import com.selrovex.frame.annotation.Inject;
import com.selrovex.frame.component.BaseTitleView;
import com.selrovex.frame.data.user.UserInfo;
import com.selrovex.frame.request.BaseJsonRequest;
import com.selrovex.frame.request.JsonRequest;
import com.selrovex.frame.util.GsonUtil;
import com.selrovex.frame.util.StringUtil;
import com.selrovex.frame.util.qrcode.tools.GDBarTool;
import com.selrovex.frame.util.savadata.Hawk;
import com.selrovex.gesturelibrary.GestureLockView;
import com.selrovex.gesturelibrary.listener.OnGestureLockListener;
import com.selrovex.gesturelibrary.util.DimensionUtil;
import com.selrovex.jzrealestateregistrationapp.R;
import com.selrovex.jzrealestateregistrationapp.apply.ApplyActivityContainer;
import com.selrovex.jzrealestateregistrationapp.utils.PopValidateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 设置手势密码
 */
@Inject(value = R.layout.a_set_gesture, back = true)
public class SetGestureActivity extends ClickActivity {

    private static final String TAG = "SetGestureActivity";

    @Inject(R.id.glv)
    private GestureLockView mGestureLockView;
    @Inject(click = true, value = R.id.validate)
    private TextView tv_validate;
    @Inject(R.id.tips)
    private TextView tv_tips;
    @Inject(R.id.note)
    private TextView tv_note;
    @Inject(R.id.gridView)
    private GridView gridView;
    @Inject(R.id.base_title)
    private BaseTitleView baseTitleView;
    /**
     * Binds smallPointData to the preview grid, so every change to those maps needs
     * notifyDataSetChanged to show.
     */
    private QuickAdapter<Map<Integer, Boolean>> quickAdapter;
    /**
     * Nine single-entry maps, where the map at position i is keyed by i and tells whether point i
     * belongs to the first drawing.
     */
    private List<Map<Integer, Boolean>> smallPointData;
    /**
     * True while the old pattern must still be checked; init sets it from the stored user, and
     * either verification path sets it false.
     */
    private boolean isValidate = true;
    /**
     * The first drawing of the new pattern; empty until onComplete records it, after which every
     * later drawing is compared against it.
     */
    private String pwd;
    /**
     * Holds only the last map built in init's loop; reads go through smallPointData instead.
     */
    private Map<Integer, Boolean> smallPointMap;
    /**
     * Read from the intent only when gesture login is off; when true, a successful doSubmit also
     * saves the user as the last and most recent login.
     */
    private boolean isFirstLogin;

    @Override
    protected void beforeViewAppear() {
        super.beforeViewAppear();
        GDBarTool.StatusBarLightMode(this);
    }

    @Override
    public void onSingleClick(View view) {
        switch (view.getId()) {
            case R.id.validate:
                // On popup success this switches to setting mode like a successful
                // verifyGesturesPwd, but it also clears the tip and does not clear the gesture
                // view.
                PopValidateUtil.getInstance().showPopWinByValidateLogin(this, new PopValidateUtil.OnValidateLoginByMineListener() {
                    @Override
                    public void onFinish() {
                        tv_tips.setText("");
                        baseTitleView.getTextViewTitle().setText("设置手势密码");
                        tv_note.setText("绘制手势密码");
                        isValidate = false;
                        gridView.setVisibility(View.VISIBLE);
                        tv_validate.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
        }
    }


    @SuppressLint("UseSparseArrays")
    @Override
    protected void init() {
        // A value of 0 means gesture login is not enabled, so there is no old pattern to check and
        // drawing starts at once; any other value requires verification first.
        if (StringUtil.toInt(userInfoSave.user.getCanGestureLogin()) == 0) {
            isFirstLogin = getIntent().getBooleanExtra("isFirstLogin", false);
            baseTitleView.getTextViewTitle().setText("设置手势密码");
            isValidate = false;
            gridView.setVisibility(View.VISIBLE);
            tv_validate.setVisibility(View.GONE);
        } else {
            baseTitleView.getTextViewTitle().setText("设置手势密码");
            tv_note.setText("请输入原手势密码");
            isValidate = true;
            gridView.setVisibility(View.GONE);
            tv_validate.setVisibility(View.VISIBLE);
        }
        smallPointData = new ArrayList<>();
        // One entry per point of the 3×3 gesture grid.
        for (int i = 0; i < 9; i++) {
            smallPointMap = new HashMap<Integer, Boolean>();
            smallPointMap.put(i, false);
            smallPointData.add(smallPointMap);
        }
        quickAdapter = new QuickAdapter<Map<Integer, Boolean>>(mContext, R.layout.ad_set_gesture, smallPointData) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<Integer, Boolean> item) {
                View point = helper.getView(R.id.point);
                // Each map is keyed by its own position, so the lookup finds the entry's flag; for
                // example, position 4 reads the map {4=false} until point 4 is drawn.
                point.setSelected(item.get(helper.getPosition()));

            }
        };
        gridView.setAdapter(quickAdapter);


        mGestureLockView.setShowLine(true);
        mGestureLockView.setLineTop(true);
        mGestureLockView.setUseAnim(false);
        //动画时长
        mGestureLockView.setAnimationDuration(200);
        //动画时缩放模式
        mGestureLockView.setAnimationScaleMode(0);
        //动画缩放比率
        mGestureLockView.setAnimationScaleRate(1.5f);

        //是否开启震动
        mGestureLockView.setUseVibrate(false);
        //震动时长
        mGestureLockView.setVibrateDuration(40);

        //九宫图的半径比率
        mGestureLockView.setRadiusRatio(0.6f);

        //线条粗细，2dp转为px
        mGestureLockView.setLineThickness(
                DimensionUtil.dp2px(this, 2f));
        mGestureLockView.setGestureLockListener(new OnGestureLockListener() {
            @Override
            public void onStarted() {
                tv_tips.setText("");
            }

            @Override
            public void onProgress(String password) {
                Log.d(TAG, "onProgress");
            }

            @Override
            public void onComplete(String password, List<Integer> list) {
                if (TextUtils.isEmpty(password)) {
                    return;
                }
                // The check is on the length of the string the view reports; a short drawing is
                // cleared, and pwd and isValidate stay as they were.
                if (password.length() < 4) {
                    tv_tips.setText("至少连接4个点，请重新输入");
                    mGestureLockView.clearView();
                    return;
                }
                if (isValidate) {
                    verifyGesturesPwd(password);
                } else {
                    // The first valid drawing is stored here. Each index in list must lie in 0–8
                    // to address smallPointData, and put uses the same key that convert reads
                    // back.
                    if (StringUtil.isEmpty(pwd)) {
                        pwd = password;
                        for (Integer integer : list) {
                            Map<Integer, Boolean> map = smallPointData.get(integer);
                            map.put(integer, true);
                        }
                        quickAdapter.notifyDataSetChanged();
                        mGestureLockView.clearView();
                        tv_note.setText("再次绘制手势图案");
                    } else {
                        // On a mismatch pwd is kept, so the next drawing is again compared with
                        // the first one, not taken as a new first drawing.
                        if (pwd.equals(password)) {
                            doSubmit();
                        } else {
                            tv_tips.setText("两次输入不一致，请重新输入");
                            mGestureLockView.showErrorStatus(2000);
                        }
                    }
                }

            }
        });
    }

    /**
     * The parameter shadows the pwd field, so verification never fills the field and the next
     * drawing after success becomes the first new one. The server receives the phone and the
     * Md5Utils.getMd5 value of the pattern. Its reply carries success as a JSON boolean in the PV
     * of element 0 and a message in the PV of element 1.
     */
    private void verifyGesturesPwd(final String pwd) {
        new JsonRequest(mContext, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> list) {
                boolean success = GsonUtil.jsonToObject(StringUtil.toString(list.get(0).get("PV")), new TypeToken<Boolean>() {
                });
                String msg = GsonUtil.jsonToObject(StringUtil.toString(list.get(1).get("PV")), new TypeToken<String>() {
                });
                if (success) {
                    isValidate = false;
                    mGestureLockView.clearView();
                    baseTitleView.getTextViewTitle().setText("设置手势密码");
                    tv_note.setText("绘制手势密码");
                    gridView.setVisibility(View.VISIBLE);
                    tv_validate.setVisibility(View.GONE);

                } else {
                    // isValidate stays true, so the user can draw the old pattern again.
                    tv_tips.setText("密码错误，请重试。");
                    mGestureLockView.showErrorStatus(1000);
                }
            }

            @Override
            public void onTimeout() {
                // Only the view is cleared; isValidate stays true, so the next drawing is checked
                // again.
                mGestureLockView.clearView();
            }
        }).request(
                "OnLineServiceMS_BLL.APPAPIBLL.CheckGesturePwd",
                "phone", userInfoSave.user.getPhone(),
                "gesturePwd", Md5Utils.getMd5(pwd),
                "note", ""
        );
    }

    /**
     * 保存手势密码
     */
    private void doSubmit() {
        // Sends the pwd field, the confirmed drawing, in the same digest form as verifyGesturesPwd
        // uses. The local user is changed only after the server reports success.
        new JsonRequest(mContext, new BaseJsonRequest.CallBack<List<Map<String, Object>>>() {
            @Override
            public void onSuccess(List<Map<String, Object>> list) {
                boolean success = GsonUtil.jsonToObject(StringUtil.toString(list.get(0).get("PV")), new TypeToken<Boolean>() {
                });
                String msg = GsonUtil.jsonToObject(StringUtil.toString(list.get(1).get("PV")), new TypeToken<String>() {
                });
                if (success) {
                    userInfoSave.user.setCanGestureLogin(1);
                    userInfoSave.user.setGesturesPwd(SetGestureActivity.this.pwd);
                    // The clone is taken after setCanGestureLogin and setGesturesPwd above, and
                    // is stored at the front of the history. Both login records are persisted
                    // through Hawk.
                    if (isFirstLogin) {
                        // The copy takes loginId and the fingerprint flag from userTemp. Calling
                        // remove before add(0) moves an equal entry, as UserInfo.equals defines
                        // it, to the front instead of adding a duplicate.
                        UserInfo user = userInfoSave.user.clone();
                        user.setLoginId(userInfoSave.userTemp.getLoginId());
                        user.setIsFingerprintLogin(userInfoSave.userTemp.getIsFingerprintLogin());
                        //保存登录信息
                        app.lastLoginUser = user;
                        app.historyLoginUsers.remove(user);
                        app.historyLoginUsers.add(0, user);
                        Hawk.put("lastLoginUser", app.lastLoginUser);
                        Hawk.put("historyLoginUsers", app.historyLoginUsers);
                        // The session counts as logged in only when the user ID is non-empty.
                        userInfoSave.isLogin = StringUtil.isNotEmpty(userInfoSave.user.getUserID());
                    }
                    toastSuccess("手势登录开启成功！");
                    //销毁申请界面
                    if (ApplyActivityContainer.willClearAct != null) {
                        for (Activity activity : ApplyActivityContainer.willClearAct) {
                            activity.finish();
                        }
                    }
                    finish();
                } else {
                    // Shows the server's message; pwd is kept, so the next drawing is again
                    // compared against it.
                    toastError(msg);
                }
            }

            @Override
            public void onTimeout() {

            }
        }).request(
                "OnLineServiceMS_BLL.APPAPIBLL.SaveGesturePwd",
                "phone", userInfoSave.user.getPhone(),
                "gesturePwd", Md5Utils.getMd5(pwd),
                "note", ""
        );
    }

}
