/*
 * Lets the user pick one or more roles from six checkboxes and returns the chosen role names to
 * the caller. initViews labels each box, sets its mId to the same text, and adds it to ckList in a
 * fixed order. It then wires cancel to finish with no result and OK to gather the pressed boxes. A
 * per-box click listener toggles each box between NORMAL and PRESSED independently, so several
 * roles can be selected at once.
 */
package com.renlarex.ip.authentication.addworks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.renlarex.ip.R;
import com.renlarex.ip.uiwidget.CustomCheckBox;
import com.renlarex.ip.uiwidget.GroupStatus;

import java.util.ArrayList;

public class RoleInputActivity extends Activity {
    private CustomCheckBox ckDaoyan;
    private CustomCheckBox ckZhipianren;
    private CustomCheckBox ckZuojia;
    private CustomCheckBox ckYanyuan;
    private CustomCheckBox ckZebian;
    private CustomCheckBox ckTouziren;

    private Button btnOK;
    private ImageView btnCancel;
    /**
     * Collection order here sets the order of names in the returned list: director, producer,
     * writer, editor, actor, investor.
     */
    private ArrayList<CustomCheckBox> ckList=new ArrayList<CustomCheckBox>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_role_selector);
        initViews();
    }
    private void initViews(){
        ckDaoyan=(CustomCheckBox) findViewById(R.id.ck_daoyan);
        ckDaoyan.setCheckBoxText("导演");
        // mId holds the value that is returned, which here is the same as the label text.
        ckDaoyan.mId="导演";
        ckList.add(ckDaoyan);
        ckZhipianren=(CustomCheckBox) findViewById(R.id.ck_zhipianren);
        ckZhipianren.setCheckBoxText("制片人");
        ckZhipianren.mId="制片人";
        ckList.add(ckZhipianren);
        ckZuojia=(CustomCheckBox) findViewById(R.id.ck_zuojia);
        ckZuojia.setCheckBoxText("作家");
        ckZuojia.mId="作家";
        ckList.add(ckZuojia);
        ckZebian=(CustomCheckBox) findViewById(R.id.ck_zebian);
        ckZebian.setCheckBoxText("责编");
        ckZebian.mId="责编";
        ckList.add(ckZebian);
        ckYanyuan=(CustomCheckBox) findViewById(R.id.ck_yanyuan);
        ckYanyuan.setCheckBoxText("演员");
        ckYanyuan.mId="演员";
        ckList.add(ckYanyuan);
        ckTouziren=(CustomCheckBox) findViewById(R.id.ck_touziren);
        ckTouziren.setCheckBoxText("投资人");
        ckTouziren.mId="投资人";

        ckList.add(ckTouziren);
        btnCancel=(ImageView) findViewById(R.id.iv_cancel_send_offer);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnOK=(Button)findViewById(R.id.btn_saved);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> result=new ArrayList<String>();
                for(CustomCheckBox ck:ckList){
                    // Boxes that are not pressed, or that have a null mId, are skipped. For
                    // example, if the writer and actor boxes are pressed, result is the writer mId
                    // followed by the actor mId.
                    if(ck.mStatus== GroupStatus.PRESSED&&ck.mId!=null){
                        result.add(ck.mId);
                    }
                }
                // With nothing selected, the activity stays open and shows a toast instead of
                // returning an empty list.
                if(result.isEmpty()){
                    Toast.makeText(getApplicationContext(),"请选择您的角色",Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent =new Intent();
                    // The ArrayList<String> travels as a Serializable extra under the key
                    // "result", alongside RESULT_OK.
                    intent.putExtra("result",result);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        // ck is final so each anonymous listener can capture its own box. Each click flips only
        // that box's status, so there is no single-choice group here.
        for(final CustomCheckBox ck:ckList){
            ck.setMyOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ck.mStatus==GroupStatus.NORMAL){
                        ck.setStatus(GroupStatus.PRESSED);
                    }else{
                        ck.setStatus(GroupStatus.NORMAL);
                    }
                }
            });
        }
    }
}
