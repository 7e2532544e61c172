/*
 * Runs the settings screen, with rows for password change, update, feedback, about and help, plus
 * a logout button. onCreate binds the views, registers with EventBus, restores the saved update
 * hint, shows logout only for a logged-in user and registers a receiver for download broadcasts.
 * onDestroy undoes the EventBus registration, the pending update check and the receiver. The check
 * started in initView fills updateInfo and needsUpgrade through mCheckUpdateCallback, and a tap on
 * the update row reads them to open the upgrade dialog. The not_up_date flag in the sp_name
 * preferences is written by the dialog buttons and drives the update hint here and in HomeView.
 */
package com.renlarex.ip.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.renlarex.ip.AppEngine;
import com.renlarex.ip.R;
import com.renlarex.ip.common.ICallback;
import com.renlarex.ip.event.FirstStartEvent;
import com.renlarex.ip.event.LoginEvent;
import com.renlarex.ip.uiwidget.dialog.YLWDialog;
import com.renlarex.ip.uiwidget.dialog.YLW_Dialog;
import com.renlarex.ip.upgrade.ClientUpdateInfo;
import com.renlarex.ip.upgrade.UpgradeManager;
import com.renlarex.ip.user.CurrentUserEntity;
import com.renlarex.ip.util.PrefUtils;
import com.renlarex.ip.util.Utils;
import com.renlarex.ip.view.HomeView;
import com.renlarex.ip.view.UIManager;

import de.greenrobot.event.EventBus;

public class SettingActivity extends Activity implements View.OnClickListener {

    private ImageView mLeftIcon;
    private TextView mCenterTitle;

    private RelativeLayout mChangePassword;
    private RelativeLayout mUpdate;
    private RelativeLayout mAddvice;
    private RelativeLayout mAbout;
    private RelativeLayout mHelp;


    private TextView mChangePwdTextView;
    private TextView mUpdateTextView;
    private TextView mAddviceTextView;
    private TextView mAboutTextView;

    private ImageView mMoreImage1;
    private ImageView mMoreImage2;
    private ImageView mMoreImage3;
    private ImageView mMoreImage4;
    private TextView mUpdateTextViewDec;

    private Button  mLoginOut;
    private LinearLayout mShowLoginOut;

    private YLW_Dialog mDialog;
    private YLWDialog mUpdateDialog;
    /**
     * One manager serves the whole activity: it runs the update check, starts the APK download and
     * receives the progress and status that mReceiver forwards. onDestroy cancels its check.
     */
    private UpgradeManager mUpgradeManager = new UpgradeManager();

    /**
     * initUpdate fills this with the three download actions before the receiver is registered.
     */
    private IntentFilter mFilter = new IntentFilter();
    private Boolean tag1 = false;
    private Boolean tag2 = false;
    private Boolean tag3 = false;
    private Boolean tag4 = false;
    /**
     * Stays false until a check reports that an upgrade is needed. A tap on the update row before
     * then shows the no-new-version toast.
     */
    private boolean needsUpgrade = false;
    private ClientUpdateInfo updateInfo;
    private ICallback mCheckUpdateCallback = new ICallback()
    {
        @Override
        public void onSuccess(int statusCode, Object result)
        {
            // updateInfo is stored even when no upgrade is needed, but the update row opens the
            // dialog only when needsUpgrade is also true.
            updateInfo = (ClientUpdateInfo)result;
            if(updateInfo != null && updateInfo.isNeedUpgrade()) {
                needsUpgrade = true;

            }
        }

        // A failed check leaves needsUpgrade false, so the update row reports that no new version
        // was found.
        @Override
        public void onFail(int statusCode, Object result)
        {
        }
    };

    private ImageView iv_help;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        // This registration lets onEventMainThread receive FirstStartEvent; onDestroy undoes it.
        EventBus.getDefault().register(this);
        setUpdateDec();
        showLoginOutButton();
        initUpdate();
    }

    private void initView() {
        mLeftIcon = (ImageView) findViewById(R.id.left_icon);
        mLeftIcon.setOnClickListener(this);
        mCenterTitle = (TextView) findViewById(R.id.center_title);
        mCenterTitle.setText(getResources().getString(R.string.setting_title));

        mChangePassword = (RelativeLayout) findViewById(R.id.rl_change_pwd);
        mChangePassword.setOnClickListener(this);
        mUpdate = (RelativeLayout) findViewById(R.id.rl_update);
        mUpdate.setOnClickListener(this);
        mAddvice = (RelativeLayout) findViewById(R.id.rl_addvice);
        mAddvice.setOnClickListener(this);
        mAbout = (RelativeLayout) findViewById(R.id.rl_about);
        mAbout.setOnClickListener(this);
        mHelp = (RelativeLayout) findViewById(R.id.rl_help);
        mHelp.setOnClickListener(this);

        mChangePwdTextView = (TextView) findViewById(R.id.tv_change_pwd);
        mUpdateTextView = (TextView) findViewById(R.id.tv_update);

        mUpdateTextViewDec = (TextView) findViewById(R.id.tv_update_dec);

        mAddviceTextView = (TextView) findViewById(R.id.tv_addvice_feedvack);
        mAboutTextView = (TextView) findViewById(R.id.tv_about);
        mMoreImage1 = (ImageView) findViewById(R.id.iv_more1);
        mMoreImage2 = (ImageView) findViewById(R.id.iv_more2);
        mMoreImage3 = (ImageView) findViewById(R.id.iv_more3);
        mMoreImage4 = (ImageView) findViewById(R.id.iv_more4);
        mShowLoginOut = (LinearLayout) findViewById(R.id.ll_login_out);
        mLoginOut = (Button) findViewById(R.id.bt_login_out);
        mLoginOut.setOnClickListener(this);

        iv_help = (ImageView) findViewById(R.id.iv_help);
        // show_help defaults to true, so the help marker shows until the help row is tapped and
        // stores false.
        if (PrefUtils.getBoolean(this,"show_help",true)){
            iv_help.setVisibility(View.VISIBLE);
        }

        // The result comes back through mCheckUpdateCallback, not as a return value, and onDestroy
        // cancels the check if the screen closes first.
        mUpgradeManager.checkUpdate(mCheckUpdateCallback);
    }

    // 收到首次启动事件时显示帮助提示
    public void onEventMainThread(FirstStartEvent event){
        iv_help.setVisibility(View.VISIBLE);
    }

    private void setUpdateDec() {
        SharedPreferences mPref = getSharedPreferences("sp_name", MODE_PRIVATE);
        // The flag becomes true when the upgrade dialog is cancelled and false when it is
        // confirmed. The hint therefore marks an upgrade the user put off.
        Boolean notUpdate = mPref.getBoolean("not_up_date",false);
        if(notUpdate) {
            mUpdateTextViewDec.setVisibility(View.VISIBLE);
        } else {
            mUpdateTextViewDec.setVisibility(View.INVISIBLE);
        }
    }

    private void showLoginOutButton() {
        // Login state is read once, at creation. A logout from this screen finishes the activity,
        // so the button never needs refreshing here.
        AVUser currentUser = AppEngine.getInstance().getCurrentUser();
        if(currentUser != null) {
            mShowLoginOut.setVisibility(View.VISIBLE);
        } else {
            mShowLoginOut.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Registered in onCreate so that it pairs with unregisterReceiver in onDestroy; unregistering
     * a receiver that was never registered throws.
     */
    private void initUpdate() {
        mFilter.addAction("com.yunlaiwu.clientupdate.download.STATUS_FAILED");
        mFilter.addAction("com.yunlaiwu.clientupdate.download.PROGRESS_CHANGE");
        mFilter.addAction("com.yunlaiwu.clientupdate.download.STATUS_FINISH");
        registerReceiver(mReceiver,mFilter);
    }

    private void initUpgradeDialog(final ClientUpdateInfo updateInfo)
    {
        // The dialog is built once and reused, so later calls only reset its title, content and
        // listener.
        if(mUpdateDialog == null)
        {
            mUpdateDialog = new YLWDialog(this);
            mUpdateDialog.setConfirmBtnText("升级");
        }

        // A forced upgrade hides the cancel button and blocks back press and outside touches.
        // Nothing resets these settings on the reused dialog, so they stay for later calls.
        if(updateInfo.isForce())
        {
            mUpdateDialog.setCancelable(true);
            mUpdateDialog.setCanceledOnTouchOutside(false);
            mUpdateDialog.hideCancelBtn();
            mUpdateDialog.disableBackPress(true);
        }

        // update_title is a format string whose placeholder receives the version name.
        String upgradeTitle = String.format(getString(R.string.update_title),updateInfo.getVersionName());

        mUpdateDialog.setCustomTitleText(upgradeTitle)
                .setCustomContentText(updateInfo.getUpgradeLog())
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences SharedPreferences = getSharedPreferences("sp_name",MODE_PRIVATE);
                        SharedPreferences.Editor editor = SharedPreferences.edit();
                        switch (view.getId()) {
                            // Cancel stores the declined upgrade and shows the hint both here and
                            // on HomeView.mSettingDec. Confirm clears the flag, hides both hints
                            // and starts the download, whose progress returns through mReceiver.
                            case R.id.tv_cancel_btn:
                                editor.putBoolean("not_up_date", true);
                                // commit writes the flag synchronously, so setUpdateDec and
                                // HomeView read the new value on their next check.
                                editor.commit();
                                mUpdateTextViewDec.setVisibility(View.VISIBLE);
                                HomeView.mSettingDec.setVisibility(View.VISIBLE);
                                break;
                            case R.id.tv_confirm_btn:
                                editor.putBoolean("not_up_date", false);
                                editor.commit();
                                mUpdateTextViewDec.setVisibility(View.INVISIBLE);
                                HomeView.mSettingDec.setVisibility(View.INVISIBLE);
                                mUpgradeManager.downloadAPK(updateInfo);
                                break;
                        }
                    // Any tap that reaches this listener dismisses the dialog after its case runs.
                    mUpdateDialog.dismiss();
                }
                }).show();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Each registration from onCreate is released here. Leaving the receiver registered would
        // leak the destroyed activity.
        EventBus.getDefault().unregister(this);
        mUpgradeManager.cancelCheckUpdate();
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.left_icon:
                finish();
                break;
            case R.id.rl_change_pwd:
                // Changing the password needs a logged-in user. Without one, login is started and
                // no activity opens.
                AVUser currentUser = AppEngine.getInstance().getCurrentUser();
                if (currentUser == null) {
                    UIManager.getInstance().doLogin();
                    return;
                }
                Intent intent = new Intent(this,SettingChangePwdActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.rl_help:
                // The marker is hidden at once, and show_help is stored as false so initView keeps
                // it hidden on later visits.
                iv_help.setVisibility(View.GONE);
                PrefUtils.setBoolean(this,"show_help",false);
                UIManager.getInstance().showWebViewActivity("/mobile/usehelp","使用帮助");
                break;
            case R.id.rl_update:
                // Both conditions must hold; needsUpgrade is set only when a check has returned
                // info that reports an upgrade.
                if(needsUpgrade&&updateInfo!=null) {
                    initUpgradeDialog(updateInfo);
                } else {
                    Utils.toast("未发现新版本");
                }
                break;
            case R.id.rl_addvice:
                Intent i = new Intent(this,SettingAddviceActivity.class);
                startActivity(i);
                break;
            case R.id.rl_about:
                Intent i1 = new Intent(this,SettingAboutActivity.class);
                startActivity(i1);
                break;
            case R.id.bt_login_out:
                // The layout id is used only when the dialog is first constructed.
                showMyDialogPhoneNumber(R.layout.dialog_change_message);
                break;
        }
    }

    private void showMyDialogPhoneNumber(int view) {
        // mDialog is set to null on every dismissal, so each press of the logout button builds a
        // new dialog.
        if(mDialog == null) {
            mDialog = new YLW_Dialog(this,view);
        }
        mDialog.setCustomTitleText("提示");
        mDialog.setCustomContentText("退出后不会删除任何历史数据，下次登录依然可以使用本账号。");
        mDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            // Only confirm logs out; any other button just closes the dialog.
                            case R.id.tv_confirm_btn:
                                SharedPreferences sharedPreference = getSharedPreferences("sp_name",MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreference.edit();
                                // Login state is cleared in preferences, AVUser, CurrentUserEntity
                                // and AppEngine before the LoginEvent is posted, so subscribers
                                // see a logged-out user.
                                editor.putBoolean("sp_user_login_in",false);
                                editor.commit();
                                AVUser.logOut();
                                CurrentUserEntity.getInstance().isLogin = false;
                                AppEngine.getInstance().setCurrentUser(null);
                                EventBus.getDefault().post(new LoginEvent(getClass(),LoginEvent.LOGOUT_SUCCESS));
                                // Finishing here means this screen never shows a logout button for
                                // a user who is gone.
                                finish();
                                break;
                        }
                        mDialog.dismiss();
                        mDialog = null;
                    }
                }).show();
    }

    /**
     * Forwards the three download actions in mFilter to mUpgradeManager as progress, finish or
     * error; other actions are ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if("com.yunlaiwu.clientupdate.download.PROGRESS_CHANGE".equals(action))
            {
                int progress = intent.getIntExtra("progress",8);
                mUpgradeManager.updateProgress(progress);
            }
            else if("com.yunlaiwu.clientupdate.download.STATUS_FINISH".equals(action))
            {
                mUpgradeManager.downloadFinish();
            }
            else if("com.yunlaiwu.clientupdate.download.STATUS_FAILED".equals(action))
            {
                mUpgradeManager.downloadError();
            }
        }
    };
}
