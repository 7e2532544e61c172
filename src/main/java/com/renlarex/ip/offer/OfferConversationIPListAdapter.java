/*
 * Binds each offer conversation bean to a list row showing the IP title, creation date, IP
 * description, an offer count and a new-update flag. getView reuses a recycled row through the
 * ViewHolder stored in its tag. It then tints the title, the count and the left strip from the
 * resource group chosen for that row position. The count and update-flag branches each set
 * visibility and the suffix's color and text, so a recycled row does not keep the previous item's
 * state.
 */
package com.renlarex.ip.offer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlarex.ip.R;
import com.renlarex.ip.bean.OfferConversationListBean;
import com.renlarex.ip.util.ApiCompatibilityUtils;
import com.renlarex.ip.util.ResourceGroup;
import com.renlarex.ip.util.ResourceGroupManager;
import com.renlarex.ip.util.Utils;

public class OfferConversationIPListAdapter extends AbstractOfferConversationAdapter{
	
	/**
	 * Looked up by position in getView so the title, count and left strip of one row share a
	 * single color scheme.
	 */
	private ResourceGroupManager mResourceGroupManager;
	
	/**
	 * Format template that String.format fills with the bean's count in getView; it is read from
	 * resources once here rather than on every row.
	 */
	private String mTemplateCount;
	
	public OfferConversationIPListAdapter(Context context){
		super(context);
		mResourceGroupManager = new ResourceGroupManager();
		mTemplateCount = context.getResources().getString(R.string.convastation_count);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		ViewHolder holder;
		// A null convertView means there is no recycled row, so one is inflated and its children
		// are cached in a ViewHolder tag; reused rows read them back from the tag instead of
		// calling findViewById again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.offer_conversation_ip_list_item_view, null);
			holder = new ViewHolder();
			holder.mConversationTitleView 		 	= (TextView) convertView.findViewById(R.id.conversation_title);
			holder.mConversationTimeView 	  	 	= (TextView) convertView.findViewById(R.id.conversation_time);
			holder.mConversationIpBriefView   	 	= (TextView) convertView.findViewById(R.id.conversation_ip_brief);
			holder.mConversationCount 	 	  	 	= (TextView) convertView.findViewById(R.id.conversation_count);
			holder.mConversationCountSuffix		 	= (TextView) convertView.findViewById(R.id.conversation_count_suffix);
			holder.mLeftSideMoulding  		 	 	= convertView.findViewById(R.id.left_side_moulding);
			holder.mUpdateFlag						= (ImageView) convertView.findViewById(R.id.update_flag);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ResourceGroup resourceGroup = mResourceGroupManager.getResourceGroup(position);
		OfferConversationListBean conversationListBean = getItem(position);
		
	    ApiCompatibilityUtils.setBackgroundForView(holder.mLeftSideMoulding, resourceGroup.mLeftSideMoudingDrawable);
		holder.mConversationTitleView.setText(conversationListBean.mConversationIP.mTitle);
		holder.mConversationTitleView.setTextColor(resourceGroup.mColor);
		holder.mConversationTimeView.setText(Utils.getDateString(conversationListBean.mCreatedAt));
		holder.mConversationIpBriefView.setText(conversationListBean.mConversationIP.mDescrip);
		// A count of 0 or less hides the number with INVISIBLE, which keeps its space, and
		// switches the suffix to the terminated color and the zero hint. A count of 3 instead
		// shows the template formatted with 3, followed by the hint in the ongoing color.
		if(conversationListBean.mCount > 0){
			holder.mConversationCount.setVisibility(View.VISIBLE);
			holder.mConversationCount.setText(String.format(mTemplateCount, conversationListBean.mCount));
			holder.mConversationCount.setTextColor(resourceGroup.mColor);
			holder.mConversationCountSuffix.setTextColor(mContext.getResources().getColor(R.color.list_status_ongoing));
			holder.mConversationCountSuffix.setText(mContext.getResources().getString(R.string.convastation_count_hint));
		}else{
			holder.mConversationCount.setVisibility(View.INVISIBLE);
			holder.mConversationCountSuffix.setTextColor(mContext.getResources().getColor(R.color.list_status_terminated));
			holder.mConversationCountSuffix.setText(mContext.getResources().getString(R.string.convastation_count_hint_zero));
		}
		
		// Visibility is set in both branches because a recycled row may still show the flag from
		// an earlier item.
		if (conversationListBean.mHasNew) {
			holder.mUpdateFlag.setVisibility(View.VISIBLE);
		} else {
			holder.mUpdateFlag.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
    private static class ViewHolder{
    	TextView mConversationTitleView;
    	TextView mConversationTimeView;
    	TextView mConversationIpBriefView;
    	TextView mConversationCount;
    	TextView mConversationCountSuffix;
    	ImageView mUpdateFlag;
    	View mLeftSideMoulding;
    }
}
