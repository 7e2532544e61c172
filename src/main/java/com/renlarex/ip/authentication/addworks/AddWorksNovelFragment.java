/*
 * Collects a novel's title, publisher and optional publish time, then returns them as JSON to the
 * hosting activity. onCreateView inflates the layout and calls initViews, which wires the inputs,
 * the save button and the time field. The time field's click handler shares the initDate field
 * with the date-time dialog, and the save handler reads initDate again. On a valid save, the form
 * becomes a WorksNovelEntity, is serialized with fastjson, is set as the activity result, and the
 * activity is finished.
 */
package com.renlarex.ip.authentication.addworks;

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
import com.renlarex.ip.authentication.entity.WorksNovelEntity;
import com.renlarex.ip.uiwidget.InfoInputTextView;
import com.renlarex.ip.util.DateTimePickDialogUtil;

import java.util.Date;

/**
 * A simple {@link Fragment} subclass.
 */
public class AddWorksNovelFragment extends android.support.v4.app.Fragment {

    private View mView;
    private InfoInputTextView ysWorkName;
    private InfoInputTextView ysPress;
    private TextView timePicker;
    private Button btnSaved;
    /**
     * Starts as the moment the fragment was created; the same Date object is handed to the picker
     * dialog and later read as the publish time.
     */
    private Date initDate = new Date();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.auth_add_works_fg_wenxue, container, false);
        initViews();
        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Puts one fixed placeholder entry into the bundle before the superclass saves its state,
        // so the saved bundle always holds at least one entry.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        timePicker = (TextView) mView.findViewById(R.id.time_picker);
        setTimePicker();
        btnSaved=(Button) mView.findViewById(R.id.btn_saved);
        ysWorkName = (InfoInputTextView) mView.findViewById(R.id.ys_work_name);
        ysPress = (InfoInputTextView) mView.findViewById(R.id.ys_press);
        // The publisher field gets a hint and the title field gets none; both accept plain text.
        ysWorkName.initInputTextView(true, "作品名称：", null, InputType.TYPE_CLASS_TEXT);
        ysPress.initInputTextView(true, "发行方：", "请输入作品的出版社或首发网站", InputType.TYPE_CLASS_TEXT);
        btnSaved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable workName = ysWorkName.getText();
                Editable press = ysPress.getText();
                String startTime = timePicker.getText().toString();
                // Checks run in order, title first and then publisher, so only the first missing
                // field's toast is shown and nothing is returned until both are non-empty.
                if (TextUtils.isEmpty(workName)) {
                    Toast.makeText(getActivity().getApplicationContext(), "请输入作品名称", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(press)) {
                    Toast.makeText(getActivity().getApplicationContext(), "请输入发行方名称", Toast.LENGTH_SHORT).show();
                } else {
                    long publish_time;
                    // The time field's text decides only whether a time exists; the value itself
                    // comes from initDate. For example, an empty field gives 0, and any text gives
                    // initDate's milliseconds.
                    if (TextUtils.isEmpty(startTime)) {
                        publish_time = 0;
                    } else {
                        publish_time = initDate.getTime();
                    }
                    // "novel" is the type tag that sets this entity apart from the other work
                    // kinds.
                    WorksNovelEntity worksData = new WorksNovelEntity("novel", workName.toString(),publish_time,press.toString());
                    String work_text = JSON.toJSONString(worksData);
                    // Hand the new work item back to the calling activity
                    Intent data = new Intent();
                    data.putExtra("auth_work_item", work_text);
                    // The result code passed here is the add-novel request constant and not
                    // RESULT_OK, so the caller must compare against that constant to recognise
                    // this result.
                    getActivity().setResult(AuthConstants.REQ_CODE_AUTH_ADDWORKS_NOVEL, data);
                    getActivity().finish();
                }
            }
        });
    }

    private void setTimePicker() {
        timePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each click with the shared initDate and writes its
                // choice into timePicker.
                DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(getActivity(), initDate);
                dateTimePicKDialog.dateTimePicKDialog(timePicker);
            }

        });
    }
}
