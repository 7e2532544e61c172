/*
 * Second step of the agency verification flow: it shows the works the user has claimed, lets them
 * add works through a separate screen, and posts the whole list to the server. The host activity
 * first calls setArguments with the verification type and later calls setInitData with the saved
 * works and review state. setInitData uses the views and adapter built in onCreateView, so it has
 * to run after view creation. Works returned from the add screen arrive in onActivityResult and
 * are appended to the same list the adapter shows. sendAuthDataToServer serializes the adapter's
 * items and, on success, updates the global user state and closes the host.
 */
package com.renlarex.ip.authentication.AgencyAuth;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.renlarex.ip.AppConstants;
import com.renlarex.ip.R;
import com.renlarex.ip.authentication.AuthConstants;
import com.renlarex.ip.authentication.AuthFragmentBase;
import com.renlarex.ip.authentication.addworks.industry.IndustryAuthAddHistoryWorksActivity;
import com.renlarex.ip.authentication.entity.WorksBaseEntity;
import com.renlarex.ip.authentication.entity.WorksMovieDramaEntity;
import com.renlarex.ip.authentication.entity.WorksNovelEntity;
import com.renlarex.ip.authentication.worksaddlist.IndustryHistroyWorksAdapter;
import com.renlarex.ip.authentication.worksaddlist.OnDeleteClickListener;
import com.renlarex.ip.network.NetworkListener;
import com.renlarex.ip.network.NetworkManager;
import com.renlarex.ip.user.CurrentUserEntity;
import com.renlarex.ip.util.DeviceUtils;
import com.renlarex.ip.util.Utils;
import com.renlarex.ip.view.MyDialog;

import java.util.ArrayList;

import org.json.JSONException;

public class AgencyWorksAuthFragment extends AuthFragmentBase implements View.OnClickListener,OnDeleteClickListener {

    private View mView;

    private Button btnSaved;
    private TextView btnAddItem;
    private ListView listWorks;
    private TextView authIntroduction;   //审核状态相关文字

    /**
     * Backing list handed to worksAdapter; the code changes the display by adding entries here and
     * then calling notifyDataSetChanged.
     */
    private ArrayList<WorksBaseEntity> works = new ArrayList<WorksBaseEntity>();

    private AuthAgencyActivity mAuthAgencyActivity;
    private IndustryHistroyWorksAdapter worksAdapter;
    /**
     * Verification type passed unchanged to NetworkManager.sendAuthData; it is set through
     * setArguments before the fragment is shown.
     */
    private String authType;

    /**
     * A String overload of the platform's Bundle-based setArguments that only stores the value in
     * a field, not in the fragment's argument bundle.
     */
    public void setArguments(String type) {
        this.authType = type;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.auth_fg_works, container, false);
        // The cast requires the host to be AuthAgencyActivity; this reference is used after a
        // successful submission to flag the change and close the host.
        mAuthAgencyActivity = (AuthAgencyActivity) getActivity();
        initViews();
        return mView;
    }


    private void initViews(){
        btnAddItem = (TextView) mView.findViewById(R.id.add_works_btn);
        listWorks = (ListView) mView.findViewById(R.id.histroy_works_added);
        btnSaved = (Button) mView.findViewById(R.id.btn_saved);
        worksAdapter = new IndustryHistroyWorksAdapter(getActivity(), works);
        listWorks.setAdapter(worksAdapter);
        worksAdapter.setOnDeleteClickListener(this);                //删除作品后需要激活提交按钮
        authIntroduction = (TextView)mView.findViewById(R.id.auth_introduction);

        btnSaved.setOnClickListener(this);
        // Default add handler. It opens the add screen with request code 1, which onActivityResult
        // matches. setInitData replaces this listener in the rejected and passed states.
        btnAddItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), IndustryAuthAddHistoryWorksActivity.class);
                startActivityForResult(intent, 1);
            }
        });
    }


    /**
     * Appends the saved works rather than replacing them, so a second call would duplicate
     * entries. The review code then picks the button state. While a submission is under review,
     * the submit button is disabled. When rejected or passed, the button is also disabled, but the
     * add handler is swapped for one that turns it back into an enabled submit button. Other codes
     * leave the default views. TargetApi covers setBackground, which needs API level 16.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setInitData(ArrayList<WorksBaseEntity> data, int worksCode, String rejectInfo) {
        /*
            Code:
                0	审核中
                1	待审核
                2	驳回（可以提交）
                3	审核通过
                10	未认证
         */
        works.addAll(data); //先加入
        worksAdapter.notifyDataSetChanged();

        switch (worksCode) {
            case AppConstants.AUTH_SUBMITTED:
            case AppConstants.AUTH_RESUBMITTED:
                btnSaved.setText("审核中");
                btnAddItem.setClickable(false);
                btnSaved.setBackgroundResource(R.drawable.personal_data_red_not_click_shape);
                btnSaved.setTextColor(getResources().getColor(R.color.editview_text_black_color));
                btnSaved.setEnabled(false);
                break;
            case AppConstants.AUTH_REJECTED:
                authIntroduction.setTextColor(getResources().getColor(R.color.auth_01_02_03_color));
                authIntroduction.setBackground(getResources().getDrawable(R.drawable.bg_auth_reject_info));
                authIntroduction.setText("驳回原因:\n" + rejectInfo);
                authIntroduction.setGravity(Gravity.LEFT);
                // 19 dp left and right and 12 dp top and bottom (Rect order is left, top, right,
                // bottom), converted to pixels for the screen density before use as padding.
                Rect rect = new Rect(19,12,19,12);
                rect = DeviceUtils.dip2px(getActivity(),rect);
                authIntroduction.setPadding(rect.left,rect.top,rect.right,rect.bottom);
                btnSaved.setTextColor(getResources().getColor(R.color.button_text_color));
                btnSaved.setText("被驳回");
                btnSaved.setEnabled(false);
                // Replacement add handler: besides opening the add screen, it re-enables the
                // submit button with the submit label, so a rejected application can be resent
                // after the user starts adding a work.
                btnAddItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), IndustryAuthAddHistoryWorksActivity.class);
                        startActivityForResult(intent, 1);
                        btnSaved.setTextColor(getResources().getColor(R.color.ip_green_color));
                        btnSaved.setText("提交");
                        btnSaved.setEnabled(true);
                    }
                });
                break;
            case AppConstants.AUTH_PASSED:
                btnSaved.setText("已认证");
                btnSaved.setBackgroundResource(R.drawable.personal_data_red_not_click_shape);
                btnSaved.setTextColor(getResources().getColor(R.color.editview_text_black_color));
                btnSaved.setEnabled(false);
                // Same replacement as in the rejected case, letting an already verified user add
                // works and submit them again.
                btnAddItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), IndustryAuthAddHistoryWorksActivity.class);
                        startActivityForResult(intent, 1);
                        btnSaved.setTextColor(getResources().getColor(R.color.ip_green_color));
                        btnSaved.setText("提交");
                        btnSaved.setEnabled(true);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one both add handlers use.
        switch (requestCode) {
            case 1:
                //只处理从添加作品页面返回的数据
                if (data != null) {
                    // The result code, not the request code, tells which entity type came back.
                    // The work arrives as JSON text under auth_work_item and is parsed into the
                    // matching subclass. Other result codes are ignored.
                    switch (resultCode) {
                        case AuthConstants.REQ_CODE_AUTH_ADDWORKS_MOVIE_DRAMA:
                            String workItem = data.getStringExtra("auth_work_item");
                            WorksMovieDramaEntity item =
                                    JSON.parseObject(workItem, WorksMovieDramaEntity.class);
                            works.add(item);

                            worksAdapter.notifyDataSetChanged();
                            break;
                        case AuthConstants.REQ_CODE_AUTH_ADDWORKS_NOVEL:
                            String workItemNovel = data.getStringExtra("auth_work_item");
                            WorksNovelEntity itemNovel = JSON.parseObject(workItemNovel, WorksNovelEntity.class);
                            works.add(itemNovel);
                            worksAdapter.notifyDataSetChanged();
                            break;
                    }
                }
            // Case 1 has no break and falls into default, which does nothing.
            default:
                break;
        }

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_saved:
                sendAuthDataToServer();
                break;
            default:
                break;
        }
    }

    /**
     * True only when at least one work is present; otherwise it shows a toast, and
     * sendAuthDataToServer returns without sending.
     */
    private boolean checkDataValidate() {
        boolean validate = false;

        if(works != null && works.size()>0)
            validate = true;
        else
            Utils.toast("请输入作品");

        return validate;
    }

    @Override
    public void sendAuthDataToServer() {

        if (!checkDataValidate())
            return;

        int count = worksAdapter.getCount();

        if (count > 0) {

            JSONArray array = new JSONArray();

            for (int i = 0; i < count; i++) {
                JSONObject obj = (JSONObject) JSON.toJSON(worksAdapter.getItem(i));
                array.add(obj);
            }

            JSONObject jo1 = new JSONObject();
            jo1.put("works", array);

            JSONObject jo2 = new JSONObject();
            jo2.put("content", jo1);

            org.json.JSONObject json = null;
            try {
                // The fastjson text is reparsed into an org.json object because sendAuthData takes
                // that type.
                json = new org.json.JSONObject(jo2.toJSONString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            MyDialog.showLoadingDialog(getActivity(), "处理中", false);

            // The type from setArguments and the query text step=2 go with the body.
            NetworkManager.getInstance().sendAuthData(authType,
                    json, "step=2", new NetworkListener<org.json.JSONObject>() {
                        @Override
                        public void onNetworkReceived(org.json.JSONObject obj) {
                            MyDialog.closeLoadingDialog();

                            // Stays -1 if the response has no integer code, and the switch then
                            // reports a failure.
                            int code = -1;

                            try {
                                code = obj.getInt("code");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // 0 means accepted, 104402 asks the user to log in again, and every
                            // other value is shown as a failed submission.
                            switch (code) {
                                case 0:
                                    Utils.toast("提交成功！");
                                    // The global works state becomes AUTH_RESUBMITTED. The host is
                                    // flagged before finish is called, so its finish override sets
                                    // the AUTH_DATA_HAS_CHANGED result.
                                    CurrentUserEntity.getInstance().IndustryWorkAuthCode = AppConstants.AUTH_RESUBMITTED;
                                    mAuthAgencyActivity.setHasSubmited();
                                    mAuthAgencyActivity.finish();
                                    break;
                                case 104402:
                                    Utils.toast("用户名失效，请重新登录");
                                    break;
                                default:
                                    Utils.toast("提交失败");
                                    break;
                            }
                        }

                        @Override
                        public void onNetworkError(VolleyError error) {
                            // The dialog is closed on both the response and the error path.
                            MyDialog.closeLoadingDialog();
                            Utils.toast("网络出错，提交失败！");
                            error.printStackTrace();
                        }
                    });

        } else {
            Utils.toast("您还未添加任何作品");

        }
    }

    /**
     * Restores the enabled submit look and state, so a list changed by a deletion can be sent
     * again.
     */
    public void setSaveButtonClickable(){
        btnSaved.setTextColor(getResources().getColor(R.color.ip_green_color));
        btnSaved.setText("提交");
        btnSaved.setEnabled(true);
    }

    @Override
    public void onDeleteClick() {
        setSaveButtonClickable();
    }
}
