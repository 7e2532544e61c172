package com.renlarex.ip.offer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlarex.ip.R;
import com.renlarex.ip.bean.OfferConversationListBean;
import com.renlarex.ip.bean.OfferType;
import com.renlarex.ip.util.ApiCompatibilityUtils;
import com.renlarex.ip.util.GetUserIcon;
import com.renlarex.ip.util.ResourceGroup;
import com.renlarex.ip.util.ResourceGroupManager;
import com.renlarex.ip.util.StringUtil;
import com.renlarex.ip.util.Utils;

import java.util.ArrayList;

public class OfferConversationListAdapter
extends AbstractOfferConversationAdapter{
	
	/**
	 * Any value other than Buyer, including null, takes the seller path in both the constructor
	 * and getView.
	 */
	private OfferType.OfferIdentity mIdentity;
	
	/**
	 * Has one slot that is filled with the counterpart's user name; the string is chosen once here
	 * from the identity.
	 */
	private String mTitleTemplate;
	
	private ResourceGroupManager mResourceGroupManager;
	
	public OfferConversationListAdapter(Context context, OfferType.OfferIdentity identity){
		super(context);
		mIdentity = identity;
		if(mIdentity == OfferType.OfferIdentity.Buyer){
			mTitleTemplate = context.getResources().getString(R.string.conversation_buyer_title);
		}else{
			mTitleTemplate = context.getResources().getString(R.string.conversation_seller_title);
		}
		
		mResourceGroupManager = new ResourceGroupManager();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// With no recycled row, the item layout is inflated and its children are cached in a
		// ViewHolder tag; reused rows read them back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.offer_conversation_list_item_view, null);
			holder = new ViewHolder();
			holder.mAuthorIcon 					= (ImageView) convertView.findViewById(R.id.author_icon);
			holder.mConversationTitleView 		= (TextView) convertView.findViewById(R.id.conversation_title);
			holder.mConversationStatus 	  	 	= (TextView) convertView.findViewById(R.id.conversation_status);
			holder.mConversationTimeView 	  	= (TextView) convertView.findViewById(R.id.conversation_time);
			holder.mConversationIpNameLayout 	= (LinearLayout) convertView.findViewById(R.id.conversation_ip_name_layout);
			holder.mConversationIpNamePrefixView= (TextView) convertView.findViewById(R.id.conversation_ip_name_prefix);
			holder.mConversationIpNameView 	  	= (TextView) convertView.findViewById(R.id.conversation_ip_name);
			holder.mConversationAttach 		 	= (TextView) convertView.findViewById(R.id.conversation_attach);
			holder.mCopyrightView 	  	 		= (TextView) convertView.findViewById(R.id.conversation_copyright);
			holder.mCopyrightLimitView 	  	 	= (TextView) convertView.findViewById(R.id.conversation_copyright_limit);
			holder.mPriceView 	  	 	  		= (TextView) convertView.findViewById(R.id.conversation_price);
			holder.mAttachView 	  	 	  		= (TextView) convertView.findViewById(R.id.conversation_attach);
			holder.mUpdateFlag					= (ImageView) convertView.findViewById(R.id.update_flag);
			holder.mLeftSideMoulding  			= convertView.findViewById(R.id.left_side_moulding);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Position picks the color used for the strip, title, duration and price, so these match
		// within a row.
		ResourceGroup resourceGroup = mResourceGroupManager.getResourceGroup(position);
		OfferConversationListBean conversationListBean = getItem(position);
		
	    ApiCompatibilityUtils.setBackgroundForView(holder.mLeftSideMoulding, resourceGroup.mLeftSideMoudingDrawable);
		holder.mConversationTitleView.setTextColor(resourceGroup.mColor);
		// Buyer rows put mToUser's name into the title template, and seller rows put mFromUser's
		// name there.
		if(mIdentity == OfferType.OfferIdentity.Buyer){
			holder.mConversationTitleView.setText(String.format(mTitleTemplate ,conversationListBean.mToUser.mUserName));
		}else{
			holder.mConversationTitleView.setText(String.format(mTitleTemplate, conversationListBean.mFromUser.mUserName));
		}
		
		holder.mConversationStatus.setText(OfferConversationListBean.getStatusDescription(
				conversationListBean.mStatus));
		
		// The avatar is requested for the same counterpart as the title, using the parent's
		// context.
		if(mIdentity == OfferType.OfferIdentity.Buyer){
			GetUserIcon.getInstance().getUserIcon(conversationListBean.mToUser.mObjectId, parent.getContext(), holder.mAuthorIcon);
		}else{
			GetUserIcon.getInstance().getUserIcon(conversationListBean.mFromUser.mObjectId, parent.getContext(), holder.mAuthorIcon);
		}
		holder.mConversationTimeView.setText(Utils.getDateString(conversationListBean.mUpdatedAt));
		holder.mAuthorIcon.setImageDrawable(resourceGroup.mDefaultAuthorDrawable);
		holder.mCopyrightView.setText(Utils.copyrightToString(conversationListBean.mLatestCopyright));
		
		// Buyer rows show the IP title; seller rows set the layout and both texts to GONE, so the
		// line takes no space at all.
		if(mIdentity == OfferType.OfferIdentity.Buyer){
			holder.mConversationIpNameLayout.setVisibility(View.VISIBLE);
			holder.mConversationIpNamePrefixView.setVisibility(View.VISIBLE);
			holder.mConversationIpNameView.setVisibility(View.VISIBLE);
			holder.mConversationIpNameView.setText(conversationListBean.mConversationIP.mTitle);
		}else{
			holder.mConversationIpNameLayout.setVisibility(View.GONE);
			holder.mConversationIpNamePrefixView.setVisibility(View.GONE);
			holder.mConversationIpNameView.setVisibility(View.GONE);
		}
		
		// Visibility is set in both branches because a recycled row may still carry another item's
		// flag.
		if (conversationListBean.mHasNew) {
			holder.mUpdateFlag.setVisibility(View.VISIBLE);
		} else {
			holder.mUpdateFlag.setVisibility(View.INVISIBLE);
		}
		
		// The duration text is tinted with the row color, like the title and price.
		holder.mCopyrightLimitView.setText(StringUtil.getReadableDurationString(conversationListBean.mLatestDuration));
		holder.mCopyrightLimitView.setTextColor(resourceGroup.mColor);
		
		// Elements 0 and 1 are read and joined with no separator, so the returned list must hold
		// at least two entries; a shorter list throws IndexOutOfBoundsException.
		ArrayList<String> price = StringUtil.getReadablePriceString(conversationListBean.mLatestPrice);
    	holder.mPriceView.setText(price.get(0) + price.get(1));
    	holder.mPriceView.setTextColor(resourceGroup.mColor);
	
		holder.mConversationAttach.setText(conversationListBean.mLatestAttach);
		
		return convertView;
	}
	
    private static class ViewHolder{
    	ImageView mAuthorIcon;
    	TextView mConversationTitleView;
    	TextView mConversationStatus;
    	TextView mConversationTimeView;
    	LinearLayout mConversationIpNameLayout;
    	TextView mConversationIpNamePrefixView;
    	TextView mConversationIpNameView;
    	TextView mConversationAttach;
    	TextView mCopyrightView;
    	TextView mCopyrightLimitView;
    	TextView mPriceView;
    	TextView mAttachView;
    	ImageView mUpdateFlag;
    	View mLeftSideMoulding;
    }

}
