/*
 * Form for adding one drama work: name, revenue, date, and roles picked in RoleInputActivity.
 * Saving checks the name and roles, parses the revenue, builds a WorksMovieDramaEntity of type
 * "drama", and returns it as a JSON string under "auth_work_item". The host activity's result code
 * is REQ_CODE_AUTH_ADDWORKS_MOVIE_DRAMA, which WorksAuthFragment uses to pick the entity class
 * when parsing. The roles list is filled only when the role picker returns, so saving works only
 * after a role has been chosen.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renlarex.ip.R;
import com.renlarex.ip.authentication.AuthConstants;
import com.renlarex.ip.authentication.entity.WorksMovieDramaEntity;
import com.renlarex.ip.uiwidget.InfoInputTextView;
import com.renlarex.ip.util.DateTimePickDialogUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * 添加"作品认证"里的"戏剧或话剧"
 *
 */

public class AddWorksDramaFragment extends Fragment {
	
	private View mView;
	private TextView timePicker;
	/**
	 * Handed to the date dialog, and its time in milliseconds is saved only when the date text is
	 * not empty.
	 */
	private Date initDate = new Date();
	private LinearLayout llXiju;
	private InfoInputTextView ysWorkName;
	private InfoInputTextView ysRevenue;
	private TextView ysRoles;
	private Button btnSaved;
	/**
	 * Stays null until RoleInputActivity returns; it feeds both the role text shown and the saved
	 * entity.
	 */
	private ArrayList<String> roles;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.auth_add_works_fg_xiju, container, false);
		initViews();
		return mView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// 保证保存的Bundle不为空
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}
	private void initViews(){
		timePicker = (TextView)mView.findViewById(R.id.time_picker);
		setTimePicker();
		llXiju = (LinearLayout)mView.findViewById(R.id.rl_role_input);
		btnSaved = (Button) mView.findViewById(R.id.btn_saved);
		ysWorkName = (InfoInputTextView) mView.findViewById(R.id.ys_work_name);
		ysRevenue = (InfoInputTextView) mView.findViewById(R.id.ys_revenue);
		ysWorkName.initInputTextView(true, "作品名称：", null, InputType.TYPE_CLASS_TEXT);
		ysRevenue.initInputTextView(false, "票房：", null, InputType.TYPE_CLASS_NUMBER);
		ysRoles = (TextView) mView.findViewById(R.id.ys_role);
		
		// Tapping the role row opens the role picker, whose result onActivityResult matches by
		// REQ_CODE_AUTH_ROLE_SELECTOR.
		llXiju.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				Intent intent = new Intent(getActivity(),
						RoleInputActivity.class);
				startActivityForResult(intent,AuthConstants.REQ_CODE_AUTH_ROLE_SELECTOR);
			}
		});
		btnSaved.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Editable ysWorkNameEdit = ysWorkName.getText();
				String ysTimePickerEdit = timePicker.getText().toString();
				// The name is checked first, then the roles, then the revenue, and each failure
				// shows a toast and keeps the screen open.
				if (TextUtils.isEmpty(ysWorkNameEdit)) {
					Toast.makeText(getActivity().getApplicationContext(),
							"请输入作品名称！", Toast.LENGTH_SHORT).show();
				} else if (ysRoles.getText().toString() != null&& 
						!ysRoles.getText().toString().equals("")) {
					// Blank revenue saves 0; text such as "12a", or a number too large for a long,
					// makes parseLong throw, shows a toast and returns without finishing.
					Long ysReve = Long.valueOf(0);
					if(ysRevenue.getText().toString()!=null&&!ysRevenue.getText().toString().equals("")){
						try{
							ysReve = Long.parseLong(ysRevenue.getText().toString());
							}
						catch(NumberFormatException e)
						{
							Toast.makeText(getActivity().getApplicationContext(),
									"输入票房非数字", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					String ys_work_type = "drama";
					
					Long ysDate = Long.valueOf(0);
					// Date is 0 when no date text is shown, otherwise the milliseconds of
					// initDate.
					if(TextUtils.isEmpty(ysTimePickerEdit)){
						ysDate = 0l;
					}else{
						ysDate = initDate.getTime();
					}
					
					WorksMovieDramaEntity worksData = new 
							WorksMovieDramaEntity(ys_work_type,ysWorkNameEdit.toString(),ysReve,ysDate,roles);
					
					String work = JSON.toJSONString(worksData);
					Intent data = new Intent();
					data.putExtra("auth_work_item", work);
					
					// The result code tells WorksAuthFragment to parse this item as a
					// WorksMovieDramaEntity.
					getActivity().setResult(AuthConstants.REQ_CODE_AUTH_ADDWORKS_MOVIE_DRAMA, data);
					getActivity().finish();
				} else {
					Toast.makeText(getActivity().getApplicationContext(),
							"请选择您的角色！", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}
	
	/**
	 * Each tap opens a new date dialog seeded with initDate, which writes its choice into
	 * timePicker.
	 */
	private void setTimePicker(){
		timePicker.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				 DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						 getActivity(), initDate);
				 dateTimePicKDialog.dateTimePicKDialog(timePicker);

			}
		});	
	}
	 @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 switch(requestCode){
		 case AuthConstants.REQ_CODE_AUTH_ROLE_SELECTOR:
			 if(data!=null){
				 
				 // Roles come back as a string list under "result" and replace any earlier choice.
				 roles = data.getStringArrayListExtra("result");
				
				 // ArrayList.toString gives "[Lead, Director]", and stripping the brackets shows
				 // "Lead, Director".
				 ysRoles.setText(roles.toString().replace("[", "").replace("]", ""));
			 }
			 break;
	 }
}
}
