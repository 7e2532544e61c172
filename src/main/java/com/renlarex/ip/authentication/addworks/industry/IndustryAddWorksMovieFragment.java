/*
 * Collects a film or TV work's name, an optional box-office or play-count number and an optional
 * date, packs them into an IndustryWorksMovieDramaEntity typed "movie", and returns the fastjson
 * string in the "auth_work_item" extra before closing the hosting activity. onCreateView inflates
 * the layout and calls initViews, which sets up the fields and attaches the picker and save
 * listeners. initDate is shared between the picker dialog and the save handler. onActivityResult
 * writes the result of a role selector into a roles label.
 */
package com.renlarex.ip.authentication.addworks.industry;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlarex.ip.R;
import com.renlarex.ip.authentication.AuthConstants;
import com.renlarex.ip.authentication.entity.industry.IndustryWorksMovieDramaEntity;
import com.renlarex.ip.uiwidget.InfoInputTextView;
import com.renlarex.ip.util.DateTimePickDialogUtil;

import java.util.ArrayList;
import java.util.Date;

public class IndustryAddWorksMovieFragment extends Fragment {
    private View mView;
    private LinearLayout llXiju;
    private TextView ysRoles;
    private TextView timePicker;
    private Button btnSaved;
    private InfoInputTextView ysWorkName;
    private InfoInputTextView ysRevenue;
    private ArrayList<String> roles;
    /**
     * Handed to every picker dialog and read by the save handler; its first value is the time the
     * fragment was constructed.
     */
    private Date initDate = new Date();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.auth_industry_add_works_fg_yingshi, container, false);
        // Must follow the inflate call, because initViews finds every view through mView.
        initViews();

        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {// 在保存状态中放入一个占位条目
        // The placeholder is added before super is called, so the saved state always holds at
        // least this one key.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        timePicker = (TextView)mView.findViewById(R.id.time_picker);
        // setTimePicker uses the timePicker field, so it can only run after the findViewById line
        // above.
        setTimePicker();
        btnSaved = (Button)mView.findViewById(R.id.btn_saved);
        ysWorkName = (InfoInputTextView)mView.findViewById(R.id.ys_work_name);
        ysRevenue = (InfoInputTextView)mView.findViewById(R.id.ys_revenue);
        ysWorkName.initInputTextView(true, "作品名称：", null, InputType.TYPE_CLASS_TEXT);
        // One numeric field holds either box office or play count, and both are saved as the same
        // revenue value.
        ysRevenue.initInputTextView(false, "票房或播放量：", null, InputType.TYPE_CLASS_NUMBER);

        //发布作品
        btnSaved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Editable str = ysWorkName.getText();
                String timeStr = timePicker.getText().toString();

                // With no name the user only sees a toast, and the activity stays open.
                if (TextUtils.isEmpty(str)) {
                    Toast.makeText(getActivity().getApplicationContext(), "请输入作品名称！", Toast.LENGTH_SHORT).show();
                } else {
                    // Stays 0 if revenue is left blank. Input such as "2e5", or digits past
                    // Long.MAX_VALUE, fails Long.parseLong, shows a toast and returns before
                    // anything is saved.
                    Long reven = 0L;
                    if(ysRevenue.getText().toString()!=null && !ysRevenue.getText().toString().equals("")){
                        try{
                            reven = Long.parseLong(ysRevenue.getText().toString());
                        }catch (NumberFormatException e) {
                            Toast.makeText(getActivity().getApplicationContext(), "输入票房非数字", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // A date is saved only if the picker label shows some text. Then it is
                    // initDate.getTime() at click time, and otherwise it is 0.
                    long iTime = 0;
                    if(!TextUtils.isEmpty(timeStr)){
                        iTime = initDate.getTime();
                    }
                    // "movie" marks this record; the drama tab sends the same entity class and the
                    // same result code, but with "drama".
                    IndustryWorksMovieDramaEntity worksData = new IndustryWorksMovieDramaEntity("movie", str.toString(), reven, iTime);
                    String workStr = JSON.toJSONString(worksData);

                    Intent it = new Intent();
                    it.putExtra("auth_work_item", workStr);
                    // The activity's result code is the shared movie/drama constant, not a per-tab
                    // value.
                    getActivity().setResult(AuthConstants.REQ_CODE_AUTH_ADDWORKS_MOVIE_DRAMA, it); //回调当前页面
                    getActivity().finish();      //当前页面关闭
                }
            }
        });
    }

    private void setTimePicker(){
        timePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap creates a new dialog helper over the shared initDate and passes
                // timePicker as the label it works on.
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(getActivity(), initDate);
                dateTimePicKDialog.dateTimePicKDialog(timePicker);
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent){
        super.onActivityResult(requestCode, resultCode, resultIntent);
        switch (requestCode){
            case AuthConstants.REQ_CODE_AUTH_ROLE_SELECTOR:
                if(resultIntent!=null){
                    roles = resultIntent.getStringArrayListExtra("result");
                    // For example, a result of ["Lead", "Writer"] becomes "Lead, Writer". Any "["
                    // or "]" inside a role name is stripped too.
                    String str = roles.toString().replace("[","").replace("]","");
                    ysRoles.setText(str);
                }
                break;
        }
    }
}
