/*
 * Collects a literary work's name and an optional date, wraps them in an IndustryWorksNovelEntity
 * typed "novel", and returns its fastjson form in the "auth_work_item" extra with the novel result
 * code before finishing the hosting activity. initViews sets up the name field and the picker, and
 * the save button's listener validates the name and builds the result. The picker and the save
 * handler share initDate.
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
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlarex.ip.R;
import com.renlarex.ip.authentication.AuthConstants;
import com.renlarex.ip.authentication.entity.industry.IndustryWorksNovelEntity;
import com.renlarex.ip.uiwidget.InfoInputTextView;
import com.renlarex.ip.util.DateTimePickDialogUtil;

import java.util.Date;

public class IndustryAddWorksNovelFragment extends Fragment {

    private View mView;
    private InfoInputTextView ysWorkName;
    private TextView timePicker;
    private Button btnSaved;
    /**
     * Passed to the picker dialog and read at save time; it starts as the fragment's creation
     * time.
     */
    private Date initDate = new Date();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.auth_industry_add_works_fg_wenxue, container, false);
        initViews();

        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {// 在保存状态中放入一个占位条目
        // The bundle receives this entry before super saves the fragment state, so it is never
        // empty.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        timePicker = (TextView)mView.findViewById(R.id.time_picker);
        // Runs only once timePicker has been found, since the listener is set on that field.
        setTimePicker();
        btnSaved = (Button)mView.findViewById(R.id.btn_saved);
        ysWorkName = (InfoInputTextView)mView.findViewById(R.id.ys_work_name);
        ysWorkName.initInputTextView(true, "作品名称：", null, InputType.TYPE_CLASS_TEXT);
        //发布小说
        btnSaved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable str = ysWorkName.getText();
                String timeStr = timePicker.getText().toString();
                // An empty name shows a toast and returns nothing to the activity.
                if (TextUtils.isEmpty(str)) {
                    Toast.makeText(getActivity().getApplicationContext(), "请输入作品名称", Toast.LENGTH_SHORT).show();
                } else {
                    // A novel has no revenue, so only the name and the date are sent. The date is
                    // 0 when the picker label is empty, and otherwise initDate's millisecond value
                    // at click time.
                    long iTime = 0;
                    if(!TextUtils.isEmpty(timeStr)){
                        iTime = initDate.getTime();
                    }
                    IndustryWorksNovelEntity worksData = new IndustryWorksNovelEntity("novel", str.toString(), iTime);
                    String workStr = JSON.toJSONString(worksData);

                    Intent it = new Intent();
                    it.putExtra("auth_work_item", workStr);

                    // The novel result code is separate from the one shared by movie and drama, so
                    // novels can be told apart without reading the JSON.
                    getActivity().setResult(AuthConstants.REQ_CODE_AUTH_ADDWORKS_NOVEL, it); //回调当前页面
                    getActivity().finish();      //当前页面结束
                }
            }
        });
    }

    private void setTimePicker(){
        timePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new helper is built on every tap from the shared initDate, with timePicker as
                // its target label.
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(getActivity(), initDate);
                dateTimePicKDialog.dateTimePicKDialog(timePicker);
            }
        });
    }
}
