/*
 * Shows a list of IPBean items in two row layouts, full IP entries and ad images, chosen by each
 * bean's mType. getView inflates a row only when no recycled view is passed in, stores its child
 * views in a holder kept as the row's tag, and then fills the holder from the bean on every call.
 * Decorative drawables come from a ResourceGroup looked up by row position. One click listener is
 * shared by the favorite icon, the subscribe container and the author icon, and the first two of
 * these carry the bean as their tag so the listener can tell which item was tapped.
 */
package com.renlarex.ip.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlarex.ip.R;
import com.renlarex.ip.bean.IPBean;
import com.renlarex.ip.util.ApiCompatibilityUtils;
import com.renlarex.ip.util.GetUserIcon;
import com.renlarex.ip.util.ImageCache;
import com.renlarex.ip.util.ResourceGroup;
import com.renlarex.ip.util.ResourceGroupManager;
import com.renlarex.ip.util.StringUtil;

import java.util.ArrayList;

public class IPListAdapter extends AppendDataAdapter<IPBean> {
	/**
	 * These values are view-type indexes, so they must stay within 0 to getViewTypeCount() - 1.
	 */
	private static final int TYPE_IP = 0;
	private static final int TYPE_ADV = 1;

    /**
     * Attached only when a row is first inflated, so setOnClickListener must be called before the
     * list creates rows; recycled rows keep whichever listener they were built with.
     */
    private View.OnClickListener mOnClickListener;

    /**
     * String.format templates are loaded once in the constructor; the author-state template
     * receives the publish count first and the deal count second.
     */
    private String mAuthorStateTemplate;
    private String mCreateTimeTemplate;
    private ResourceGroupManager mResourceGroupManager;
    /**
     * Placeholder author icon for favorited items whose author bitmap is not yet cached.
     */
    private Drawable mDefaultIcon;

    public IPListAdapter(Context context) {
        super(context);
        // init resource manager
        mResourceGroupManager = new ResourceGroupManager();
        mAuthorStateTemplate = context.getResources().getString(R.string.author_state_template);
        mCreateTimeTemplate = context.getResources().getString(R.string.ip_create_time);

        mDefaultIcon = context.getResources().getDrawable(R.drawable.author_icon_default);
    }

    public void setOnClickListener(View.OnClickListener l) {
        mOnClickListener = l;
    }

    /**
     * Linear scan over the current data; returns the first bean whose mObjectId equals the id, or
     * null for a null id or no match.
     */
    public IPBean findBeanById(String objectId) {
        if (objectId == null) {
            return null;
        }

        for (IPBean ipBean : mDataList) {
            if (objectId.equals(ipBean.mObjectId)) {
                return ipBean;
            }
        }

        return null;
    }

	@Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, here TYPE_IP and
        // TYPE_ADV.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The position must be within 0 to getCount() - 1, because getItem returns null outside
        // that range.
        IPBean bean = getItem(position);
        // Any mType other than IPBean.TYPE_IP is drawn with the ad layout.
        return bean.mType == IPBean.TYPE_IP? TYPE_IP : TYPE_ADV;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder = null;
        ViewAdvHolder advHolder = null;
        IPBean bean = getItem(position);
		switch (type) {
        case TYPE_IP:
            // The holder and listeners are set up only on inflation; a recycled row gets its
            // holder back from the tag below.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.ip_item_view, null);
                holder.mLeftSideMoudingView = convertView.findViewById(R.id.left_side_moulding);
                holder.mAuthorIconView = (ImageView) convertView.findViewById(R.id.author_icon);
                holder.mAuthorNameView = (TextView) convertView.findViewById(R.id.author_name);
                holder.mAuthorStateView = (TextView) convertView.findViewById(R.id.author_state);
                holder.mIpNameView = (TextView) convertView.findViewById(R.id.ip_name);
                holder.mIpDescView = (TextView) convertView.findViewById(R.id.ip_desc);

                holder.mLeftAuthorGroup = convertView.findViewById(R.id.left_author_group);
                holder.mIpViewSeperate = convertView.findViewById(R.id.ip_view_seperate);
                holder.mIpOpenDealCostView = (TextView) convertView.findViewById(R.id.ip_open_deal_cost);
                holder.mIpOpenDealCostUnitView = (TextView) convertView.findViewById(R.id.ip_open_deal_cost_unit);
                holder.mIpOpenDealCostTitleView = (TextView) convertView.findViewById(R.id.ip_open_deal_cost_title);

                holder.mIpSubscribeView = (TextView) convertView.findViewById(R.id.subscribe_count);
                holder.mIpSubscribeTitleView = (TextView) convertView.findViewById(R.id.subscribe_count_title);
                holder.mIpCreateTimeView = (TextView) convertView.findViewById(R.id.ip_create_time);
                holder.mSubscribeContainer = convertView.findViewById(R.id.subscribe_container);
                // The same listener serves three views, so it must tell them apart by view id.
                holder.mSubscribeContainer.setOnClickListener(mOnClickListener);
                holder.mAddFavoriteView = (ImageView) convertView.findViewById(R.id.add_favorite);
                holder.mAddFavoriteView.setOnClickListener(mOnClickListener);
                holder.mAuthorIconView.setOnClickListener(mOnClickListener);
                convertView.setTag(holder);
            }

            // The group is picked by position, not by item, so decorations follow the row's place
            // in the list.
            ResourceGroup rGroup = mResourceGroupManager.getResourceGroup(position);

            holder = (ViewHolder) convertView.getTag();
            Drawable iconDrawable = null;
            // A favorite gets the group's heart and the adapter-wide placeholder; a non-favorite
            // gets the white heart and the group's author placeholder.
            if (bean.mIsFavorite) {
                // author part
                holder.mAddFavoriteView.setImageDrawable(rGroup.mFavoriteDrawable);
                iconDrawable = mDefaultIcon;
            }
            else {
                holder.mAddFavoriteView.setImageResource(R.drawable.heart_white);
                iconDrawable = rGroup.mDefaultAuthorDrawable;
            }
            // A cached bitmap is shown at once; otherwise the placeholder is set first and the
            // icon is requested for this ImageView.
            Bitmap logo = bean.mAuthor != null ? GetUserIcon.getInstance().getIconCache(bean.mAuthor.mObjectId) : null;
            if (logo != null) {
                holder.mAuthorIconView.setImageBitmap(logo);
            }
            else {
                holder.mAuthorIconView.setImageDrawable(iconDrawable);
                if (bean.mAuthor != null) {
                    GetUserIcon.getInstance().getUserIcon(bean.mAuthor.mObjectId, parent.getContext(), holder.mAuthorIconView);
                }
            }
            ApiCompatibilityUtils.setBackgroundForView(holder.mLeftSideMoudingView, rGroup.mLeftSideMoudingDrawable);
            if (bean.mAuthor != null) {
                holder.mAuthorStateView.setText(String.format(mAuthorStateTemplate, bean.mAuthor.mPublishCount, bean.mAuthor.mDealCount));
                holder.mAuthorNameView.setText(bean.mAuthor.mName);
            }

            // ip part
            if (bean.mPublishTime != null && !bean.mPublishTime.isEmpty()) {
                holder.mIpCreateTimeView.setText(bean.mPublishTime);
            } else {
                holder.mIpCreateTimeView.setText(StringUtil.getPublishTimeString(bean.mCreateTime));
            }

            // 费用为0表示无需付费，不显示原价
            if (bean.mOpenDealCost != 0) {
                holder.mIpOpenDealCostTitleView.setVisibility(View.VISIBLE);
                holder.mIpOpenDealCostView.setVisibility(View.VISIBLE);
                holder.mIpOpenDealCostUnitView.setVisibility(View.VISIBLE);

                // Index 0 is shown as the amount and index 1 as its unit.
                ArrayList<String> res = StringUtil.getReadablePriceString(bean.mOpenDealCost);
                holder.mIpOpenDealCostView.setText(res.get(0));
                holder.mIpOpenDealCostUnitView.setText(res.get(1));
            } else {
                // INVISIBLE rather than GONE keeps the cost views' space, so rows with and without
                // a cost have the same layout.
                holder.mIpOpenDealCostTitleView.setVisibility(View.INVISIBLE);
                holder.mIpOpenDealCostView.setVisibility(View.INVISIBLE);
                holder.mIpOpenDealCostUnitView.setVisibility(View.INVISIBLE);
            }
            // Set to visible on every bind, since a recycled row's views are reused as they were.
            holder.mIpSubscribeTitleView.setVisibility(View.VISIBLE);
            holder.mIpSubscribeView.setVisibility(View.VISIBLE);
            holder.mIpSubscribeView.setText(StringUtil.getReadableSubscribeCount(bean.mSubscribeCount));
            holder.mIpDescView.setText(bean.mDescrip);
            holder.mIpNameView.setText(bean.mTitle);

            // The tags must be refreshed on each bind, because a recycled row may have held
            // another bean.
            holder.mAddFavoriteView.setTag(bean);
            holder.mAuthorIconView.setTag(bean);
			break;
        case TYPE_ADV:
            if (convertView == null) {
                advHolder = new ViewAdvHolder();
                convertView = mInflater.inflate(R.layout.ip_adv_view, null);
                advHolder.mPhotoView = (ImageView) convertView.findViewById(R.id.iv_photo);
                convertView.setTag(advHolder);
            } else {
                advHolder = (ViewAdvHolder) convertView.getTag();
            }

            // Ad rows only load mPhotoUrl, with the ad placeholder shown until the image is
            // available.
            ImageCache.getInstance().displayImage(advHolder.mPhotoView, bean.mPhotoUrl, R.drawable.ip_item_adv_default);
            break;
        default:
			break;
		}
		return convertView;
	}

	/**
	 * Caches findViewById results, so rebinding a recycled row needs no further lookups.
	 */
	private static class ViewHolder {
        public View mLeftSideMoudingView;
        public ImageView mAuthorIconView;

        public View mLeftAuthorGroup;
        public View mIpViewSeperate;
        public TextView mAuthorNameView;
        public TextView mAuthorStateView;
        public TextView mIpNameView;
        public TextView mIpDescView;
        public TextView mIpCreateTimeView;
        public TextView mIpOpenDealCostView;
        public TextView mIpOpenDealCostUnitView;
        public TextView mIpOpenDealCostTitleView;
        public TextView mIpSubscribeTitleView;
        public TextView mIpSubscribeView;
        public View mSubscribeContainer;
        public ImageView mAddFavoriteView;
	}

    private static class ViewAdvHolder {
        public ImageView mPhotoView;
    }
}
