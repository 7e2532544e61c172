/*
 * Shows the works a user has added for a works-authentication step, lets them add more, and
 * submits the whole list. onCreateView inflates the layout and wires the views, and setInitData
 * can then preload existing works and style the buttons by review status. onActivityResult turns
 * the JSON string sent back by an add screen into a movie/drama or novel entity and appends it to
 * the works list, which the adapter shares. The save button calls sendAuthDataToServer, which
 * posts every adapter item; a delete in the adapter calls back onDeleteClick to re-enable
 * submitting.
 */
package com.renlarex.ip.authentication.PersonalAuth;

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
import com.renlarex.ip.authentication.addworks.AuthAddHistoryWorksActivity;
import com.renlarex.ip.authentication.entity.WorksBaseEntity;
import com.renlarex.ip.authentication.entity.WorksMovieDramaEntity;
import com.renlarex.ip.authentication.entity.WorksNovelEntity;
import com.renlarex.ip.authentication.worksaddlist.HistroyWorksAdapter;
import com.renlarex.ip.authentication.worksaddlist.OnDeleteClickListener;
import com.renlarex.ip.network.NetworkListener;
import com.renlarex.ip.network.NetworkManager;
import com.renlarex.ip.user.CurrentUserEntity;
import com.renlarex.ip.util.DeviceUtils;
import com.renlarex.ip.util.Utils;
import com.renlarex.ip.view.MyDialog;

import java.util.ArrayList;

import org.json.JSONException;

public class WorksAuthFragment extends AuthFragmentBase implements View.OnClickListener, OnDeleteClickListener{

	private View mView;
	private TextView btnAddItem;
	private ListView listWorks;
	private Button btnSaved;
	// 要将用户传过来的信息添加到该list中，然后展示在listview中
	private ArrayList<WorksBaseEntity> works = new ArrayList<WorksBaseEntity>();
	private HistroyWorksAdapter worksAdapter;
	private TextView authIntroduction;
	/**
	 * Set through setArguments(String) and passed as the first argument of sendAuthData when
	 * submitting.
	 */
	private String authType;
	/**
	 * Used in the success callback to mark the submission done and finish the host screen.
	 */
	private AuthPersonalActivity mAuthPersonalActivity;
	
	public WorksAuthFragment() {
	}

	/**
	 * Overload taking a String rather than a Bundle; it only stores authType for the later submit
	 * call.
	 */
	public void setArguments(String authType){
		this.authType = authType;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.auth_fg_works, container, false);
		// The cast means the host activity must be an AuthPersonalActivity, otherwise this throws
		// ClassCastException.
		mAuthPersonalActivity = (AuthPersonalActivity) getActivity();
		initViews();
		
		return mView;
	}
	private void initViews() {
		
		btnAddItem = (TextView) mView.findViewById(R.id.add_works_btn);
		listWorks = (ListView) mView.findViewById(R.id.histroy_works_added);
		btnSaved = (Button) mView.findViewById(R.id.btn_saved);
		
		// 实例化adapter并关联，设置删除监听等
		worksAdapter = new HistroyWorksAdapter(getActivity(), works);
		// Deleting a row in the adapter reaches onDeleteClick below, which turns the save button
		// back into an enabled submit button.
		worksAdapter.setOnDeleteClickListener(this);
		listWorks.setAdapter(worksAdapter);
		
		authIntroduction = (TextView)mView.findViewById(R.id.auth_introduction);
		
		btnSaved.setOnClickListener(this);
		
		btnAddItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(),
						AuthAddHistoryWorksActivity.class);
				// Request code 1 is the only one onActivityResult handles; the add screen's result
				// code then picks the entity type.
				startActivityForResult(intent, 1);
				
			}
		});
		
		if(getActivity()!=null){
			((AuthPersonalActivity)getActivity()).showHideJumpBtn(false);
		}
		
	}
	/**
	 * Needs onCreateView to have run, since it dereferences worksAdapter, btnSaved, btnAddItem and
	 * authIntroduction. It appends to the works list rather than replacing it, so a second call
	 * duplicates items. Submitted and resubmitted lock both buttons; rejected shows the reason in
	 * the intro box; passed disables save; other statuses only load the list. The TargetApi
	 * annotation covers View.setBackground, which is API 16.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setInitData(ArrayList<WorksBaseEntity> works, int status, String rejectReason){
		
		this.works.addAll(works);
		worksAdapter.notifyDataSetChanged();
		
		switch (status) {
		case AppConstants.AUTH_SUBMITTED:
		case AppConstants.AUTH_RESUBMITTED:
			btnSaved.setText("审核中");
			btnSaved.setEnabled(false);
			btnSaved.setBackgroundResource(R.drawable.personal_data_red_not_click_shape);
			btnSaved.setTextColor(this.getResources().getColor(R.color.editview_text_black_color));

			// Runs after initViews set a click listener, so this is what leaves the add button
			// unresponsive while under review.
			btnAddItem.setClickable(false);
			break;
		case AppConstants.AUTH_REJECTED:
			authIntroduction.setTextColor(getResources().getColor(R.color.auth_01_02_03_color));
			authIntroduction.setBackground(this.getResources().getDrawable(R.drawable.bg_auth_reject_info));
			authIntroduction.setText("驳回原因:"+"\n"+rejectReason);
			authIntroduction.setGravity(Gravity.LEFT);
			// Padding is given in dp and converted to pixels for the current screen before being
			// applied.
			Rect rect = new Rect(19, 12, 19, 12);
			rect = DeviceUtils.dip2px(getActivity(), rect);
			authIntroduction.setPadding(rect.left, rect.top, rect.right, rect.bottom);
			
			btnSaved.setTextColor(getResources().getColor(R.color.button_text_color));
			btnSaved.setText("被驳回");
			// Replaces the listener from initViews so that going to add a new work also restores
			// the save button as an enabled submit button.
			btnAddItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(),
							AuthAddHistoryWorksActivity.class);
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
			btnSaved.setTextColor(this.getResources().getColor(R.color.editview_text_black_color));
			btnSaved.setEnabled(false);
			btnAddItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(),
							AuthAddHistoryWorksActivity.class);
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
		switch (requestCode) {
		// The add screens report the work type through resultCode, not RESULT_OK, so data is null
		// only when they finish without a result, and unknown result codes are ignored.
		case 1:
			if (data != null) {
				String workItem;
				switch (resultCode) {
				case AuthConstants.REQ_CODE_AUTH_ADDWORKS_MOVIE_DRAMA:
					workItem = data.getStringExtra("auth_work_item");
					// The extra holds the string made by JSON.toJSONString in the add fragments,
					// so fastjson parses it back into the matching entity class.
					WorksMovieDramaEntity item = JSON.parseObject(workItem, WorksMovieDramaEntity.class);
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
			break;
		}
	}
	


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_saved:
			sendAuthDataToServer();
			break;

		}
	}
	/**
	 * A null or empty works list shows a toast and returns false, so nothing is sent.
	 */
	private boolean checkDataValidate() {
		boolean validate = true;
		if (works!=null&&works.size()>0) {
		} else {
			validate = false;
			Utils.toast("请输入作品");
		}

		return validate;
	}
	
	@Override
	public void sendAuthDataToServer(){
		if (checkDataValidate()) {
			int count = worksAdapter.getCount();
			if(count>0){
			JSONArray array = new JSONArray();
			
			for(int i = 0 ; i< count;i++){
				// Each entity bean is converted by fastjson into a JSONObject; two works give a
				// body of {"content":{"works":[{...},{...}]}}.
				JSONObject obj = (JSONObject) JSON.toJSON(worksAdapter.getItem(i));
				array.add(obj);
			}
			JSONObject jo = new JSONObject();
			jo.put("works", array);
			
			JSONObject jo2 = new JSONObject();
			jo2.put("content", jo);
			
			org.json.JSONObject params =null;
			try {
				// NetworkManager takes an org.json object, so the fastjson tree is copied over by
				// serializing it and parsing the string.
				params = new org.json.JSONObject(jo2.toJSONString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The loading dialog is closed in both onNetworkReceived and onNetworkError.
			MyDialog.showLoadingDialog(getActivity(), "处理中", false);
			NetworkManager.getInstance().sendAuthData(authType,params, "step=3",new NetworkListener<org.json.JSONObject>() {
				
				@Override
				public void onNetworkReceived(org.json.JSONObject result) {
					MyDialog.closeLoadingDialog();
					// Stays -1 if the reply has no integer "code", which falls through to the
					// generic failure toast.
					int status = -1;
					try {
						status = result.getInt("code");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					switch (status) {
					case 0:
						Utils.toast("提交成功！");
						// On success the user's work-auth state becomes resubmitted, the host is
						// told, and the host activity is closed.
						CurrentUserEntity.getInstance().personalWorkAuthCode = AppConstants.AUTH_RESUBMITTED;
						mAuthPersonalActivity.setHasSubmited();
						mAuthPersonalActivity.finish();
						break;
					// This server code gets its own message; any other non-zero code shows the
					// generic failure toast.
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
					MyDialog.closeLoadingDialog();
					Utils.toast("网络出错，提交失败！");
					error.printStackTrace();
				}
			});
			}else{
				Utils.toast("您还未添加任何作品");
			}
		}
	}
	/**
	 * 删除作品列表的项后调用此方法，使提交按钮可用
	 */
	public void setSaveButtonClickable() {
		btnSaved.setTextColor(this.getResources().getColor(R.color.ip_green_color));
		btnSaved.setText("提交");
		btnSaved.setEnabled(true);
	}

	/**
	 * Callback from the adapter through OnDeleteClickListener, fired after a work is removed from
	 * the shared list.
	 */
	@Override
	public void onDeleteClick() {
		setSaveButtonClickable();
	}

}
