/*
 * Shows share buttons across the full display width and sends a story link to one of five
 * platforms through ShareSDK. The link, title, description, author name and icon URL arrive as
 * intent extras read in setupView. Each button closes the activity and starts a share, with this
 * activity as the PlatformActionListener. The SDK's complete, error and cancel callbacks each send
 * a message through UIHandler with the outcome in arg1, and callBack shows a matching toast.
 */
package com.renlarex.ip.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.renlarex.ip.R;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

public class ShareActivity extends Activity implements View.OnClickListener, PlatformActionListener {

    private static final int MSG_TOAST = 1;
    /**
     * The what value shared by every share-result message; the outcome goes in arg1 instead (1 for
     * complete, 2 for error, MSG_CANCEL_NOTIFY for cancel).
     */
    private static final int MSG_ACTION_CCALLBACK = 2;
    private static final int MSG_CANCEL_NOTIFY = 3;
    private ImageView mShareWx;
    private ImageView mShareFri;
    private ImageView mShareWb;
    private ImageView mShareQQ;
    private ImageView mShareDx;
    private Button mCancle;
    private String mIpDetialsUrl;
    private String mIpUserName;
    private String mUserIconUrl;
    private String mIpTitle;
    private String mIpDec;
    private String mObjectId;
    protected PlatformActionListener paListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // The SDK is initialized here, before any getPlatform call in onClick.
        ShareSDK.initSDK(this);
        WindowManager manager = getWindowManager();
        Display d = manager.getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
        // Multiplying by 1.0 keeps the window exactly as wide as the display.
        p.width = (int) (d.getWidth() * 1.0);
        getWindow().setAttributes(p);
        setupView();

    }

    private void setupView() {
        // A missing extra is null and then appears as the text "null" inside the concatenated
        // titles below.
        mIpDetialsUrl = getIntent().getStringExtra("ip_detials_url");
        mIpUserName = getIntent().getStringExtra("ip_user_name");
        mIpTitle = getIntent().getStringExtra("ip_title");
        mIpDec = getIntent().getStringExtra("ip_dec");
        mObjectId = getIntent().getStringExtra("author_id");
        mUserIconUrl = getIntent().getStringExtra("author_icon_url");
        Log.e("alexmoor", "alexmoor::::::mUserIconUrlgetIntent().getStringExtra" + mUserIconUrl);
        mShareWx = (ImageView) findViewById(R.id.iv_logo_wx);
        mShareWx.setOnClickListener(this);
        mShareFri = (ImageView) findViewById(R.id.iv_logo_friend);
        mShareFri.setOnClickListener(this);
        mShareWb = (ImageView) findViewById(R.id.iv_logo_wb);
        mShareWb.setOnClickListener(this);
        mShareQQ = (ImageView) findViewById(R.id.iv_logo_qq);
        mShareQQ.setOnClickListener(this);
        mShareDx = (ImageView) findViewById(R.id.iv_logo_dx);
        mShareDx.setOnClickListener(this);
        mCancle = (Button) findViewById(R.id.bt_cancle);
        mCancle.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_logo_wx:
                // finish only asks the activity to close; the rest of this case still runs and
                // starts the share.
                finish();

                Wechat.ShareParams weChatSP = new Wechat.ShareParams();
                // WeChat here, and Moments and Weibo below, get the same title, description, icon
                // and link; only the platform name changes.
                weChatSP.setTitle("我发现“" + mIpUserName + "”的《" + mIpTitle + "》是个很精彩的故事，推荐给你");
                weChatSP.setText(mIpDec);
                weChatSP.setImageUrl(mUserIconUrl);
                weChatSP.setUrl(mIpDetialsUrl);
                weChatSP.setShareType(4);
                Platform weChat = ShareSDK.getPlatform(this, Wechat.NAME);
                weChat.setPlatformActionListener(this);
                weChat.share(weChatSP);

                break;
            case R.id.iv_logo_friend:
                finish();
                Wechat.ShareParams weChatFriSP = new Wechat.ShareParams();
                weChatFriSP.setTitle("我发现“" + mIpUserName + "”的《" + mIpTitle + "》是个很精彩的故事，推荐给你");
                weChatFriSP.setText(mIpDec);
                weChatFriSP.setImageUrl(mUserIconUrl);
                weChatFriSP.setUrl(mIpDetialsUrl);
                weChatFriSP.setShareType(4);
                Platform weChatFri = ShareSDK.getPlatform(this, WechatMoments.NAME);
                weChatFri.setPlatformActionListener(this);
                weChatFri.share(weChatFriSP);
                break;
            case R.id.iv_logo_wb:
                finish();
                Wechat.ShareParams wb = new Wechat.ShareParams();
                wb.setTitle("我发现“" + mIpUserName + "”的《" + mIpTitle + "》是个很精彩的故事，推荐给你");
                wb.setText(mIpDec);
                wb.setImageUrl(mUserIconUrl);
                wb.setUrl(mIpDetialsUrl);
                wb.setShareType(4);
                Platform wbPlatform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
                wbPlatform.setPlatformActionListener(this);
                wbPlatform.share(wb);
                break;
            case R.id.iv_logo_qq:
                finish();

                Wechat.ShareParams qq = new Wechat.ShareParams();
                // QQ gets a fixed title, the author and story title as text, and the link set as
                // the title URL.
                qq.setTitle("这个作品适合改编电影");
                qq.setText("“" + mIpUserName + "”的《" + mIpTitle + "》");
                qq.setImageUrl(mUserIconUrl);
                qq.setTitleUrl(mIpDetialsUrl);
                Platform qqPlatform = ShareSDK.getPlatform(this, QQ.NAME);
                qqPlatform.setPlatformActionListener(this);
                qqPlatform.share(qq);
                break;
            case R.id.iv_logo_dx:
                finish();
                Wechat.ShareParams dx = new Wechat.ShareParams();
                // SMS carries only text, so the link is appended to the message body.
                dx.setText("“" + mIpUserName + "”的《" + mIpTitle + "》适合改编电影，强烈推荐！" + mIpDetialsUrl);
                Platform dxPlatform = ShareSDK.getPlatform(this, ShortMessage.NAME);
                dxPlatform.setPlatformActionListener(this);
                dxPlatform.share(dx);
                break;
            case R.id.bt_cancle:
                // Cancel closes the activity without sharing.
                finish();
                break;
        }

    }

    @Override
    public void onCancel(Platform platform, int i) {
        // The result is routed through UIHandler to callBack rather than shown here; arg2 carries
        // the SDK's action code and obj the platform.
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = MSG_CANCEL_NOTIFY;
        msg.arg2 = i;
        msg.obj = platform;
        UIHandler.sendMessage(msg, callBack);
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        // arg1 of 1 makes callBack show the success toast.
        msg.arg1 = 1;
        msg.arg2 = i;
        msg.obj = platform;
        UIHandler.sendMessage(msg, callBack);

    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        throwable.printStackTrace();
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        // arg1 of 2 selects the failure toast; obj carries the throwable rather than the platform,
        // and callBack reads neither.
        msg.arg1 = 2;
        msg.arg2 = i;
        msg.obj = throwable;
        UIHandler.sendMessage(msg, callBack);

    }

    Handler.Callback callBack = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Dispatch uses only arg1, because every result message has the same what.
            switch (msg.arg1) {
                case 1:
                {
                    Toast.makeText(ShareActivity.this, "分享成功", Toast.LENGTH_LONG).show();
                }
                break;
                case 2:
                {
                    Toast.makeText(ShareActivity.this, "分享失败", Toast.LENGTH_LONG).show();
                }
                break;
                case MSG_CANCEL_NOTIFY:
                {
                    Toast.makeText(ShareActivity.this, "分享取消", Toast.LENGTH_LONG).show();
                }
                break;
            }
            // Returning false reports that this callback did not consume the message.
            return false;
        }
    };
}
