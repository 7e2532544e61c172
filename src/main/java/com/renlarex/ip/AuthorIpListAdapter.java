/*
 * Binds a list whose first row is an author header, followed by that author's IP rows or, when the
 * owning activity reports no IPs, a single empty-state row. getItemViewType picks the row kind
 * from the position and the activity's IP count. getView inflates the matching layout once, caches
 * its views in a holder stored as the view's tag, then fills it from the IPBean at that position
 * on each bind. Clickable views carry an IPBean as their tag, and onClick reads it back and routes
 * by view id to the activity for favoriting, following, login or showing author data.
 */
package com.renlarex.ip;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.renlarex.ip.bean.IPBean;
import com.renlarex.ip.util.ApiCompatibilityUtils;
import com.renlarex.ip.util.GetUserIcon;
import com.renlarex.ip.util.ResourceGroup;
import com.renlarex.ip.util.ResourceGroupManager;
import com.renlarex.ip.util.StringUtil;
import com.renlarex.ip.view.AppendDataAdapter;
import com.renlarex.ip.view.UIManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AuthorIpListAdapter extends AppendDataAdapter<IPBean> implements View.OnClickListener {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    private static final int DAY_MILLIS = 86400000;
    /**
     * Row kinds returned by getItemViewType; they must stay within 0..2 because getViewTypeCount
     * returns 3.
     */
    public static final int TYPE_IP = 1;
    public static final int TYPE_USER = 0;
    public static final int TYPE_EMPTY = 2;

    private Context mMyContext;
    private ResourceGroupManager mResourceGroupManager;
    private String mCreateTimeTemplate;
    /**
     * Format string filled with the author's publish count and deal count on each IP row, read
     * once from resources in the constructor.
     */
    private String mAuthorStateTemplate;
    /**
     * Owning activity: it supplies the IP count that decides the row kinds and receives the
     * actions raised in onClick.
     */
    private AuthorIpListActivity mMyAuthorIpListActivity;

    public AuthorIpListAdapter(Context context, AuthorIpListActivity ipListActivity) {
        super(context);

        mMyContext = context;
        // Supplies a ResourceGroup per position, from which IP rows take their favorite icon, side
        // background and default author icon.
        mResourceGroupManager = new ResourceGroupManager();
        mMyAuthorIpListActivity = ipListActivity;
        Resources res = context.getResources();
        mAuthorStateTemplate = res.getString(R.string.author_state_template);
        mCreateTimeTemplate = res.getString(R.string.ip_create_time);
    }

    /**
     * Views of the author header row at position 0, kept in the row's tag so a reused view skips
     * the findViewById lookups.
     */
    private static class UserViewHolder {
        CircleImageView mAuthorIcon;
        ImageView mAuthorIconV;
        TextView mAuthorName;
        public TextView mAuthorTag;
        TextView mFavoriteStatus;

    }

    /**
     * Views of the empty-state row; on each bind only the empty hint is shown, and the loading and
     * error views are hidden.
     */
    private static class EmptyViewHolder {
        View mEmptyLoading;
        View mEmptyView;
        View mErrorView;
        ImageView mImageHint;
        TextView mTextHint;
        TextView mTextHintEx;
    }

    /**
     * Views of one IP row, looked up once at inflation and reached again through the row's tag.
     */
    private static class IPViewHolder {
        public ImageView mAddFavoriteView;
        /* 作者信息 */
        public View mLeftSideMoudingView; // 左边
        public ImageView mAuthorIconView; // 作者头像
        public TextView mAuthorNameView; // 作者名
        public TextView mAuthorStateView; // 作品，成交数量
        public TextView mIpStateView;
        /* IP信息 */
        public TextView mIpNameView; // title
        public TextView mIpDescripView;
        public TextView mIpDescView;
        public TextView mIpCreateTimeView;
        public View mLeftAuthorGroup;
        public View mIpViewSeperate;
        public TextView mIpOpenDealCostView;
        public TextView mIpOpenDealCostUnitView;
        public TextView mIpOpenDealCostTitleView;
        public TextView mIpSubscribeView;
        public TextView mIpSubscribeTitleView;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires each getItemViewType result to be below this count, so three covers
        // TYPE_USER, TYPE_IP and TYPE_EMPTY.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the author header, and other positions are IP rows, except position
        // 1 when the activity has no IPs. Example: with 0 IPs, position 1 gives TYPE_EMPTY; with 3
        // IPs, positions 1 to 3 give TYPE_IP.
        int ret = TYPE_IP;
        if (0 == position) {
            ret = TYPE_USER;
        }
        else {
            if (mMyAuthorIpListActivity.getIPCount() == 0) {
                if (1 == position) {
                    ret = TYPE_EMPTY;
                }
            }
        }
        return ret;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int nItemType = getItemViewType(position);
        // Every row kind reads its item from the adapter's data, and the header takes its author
        // fields from this bean.
        IPBean ip = getItem(position);

        switch (nItemType) {
            case TYPE_USER: {
                UserViewHolder userViewHolder = null;
                // Listeners and bean tags are attached only when a header view is first inflated,
                // so a recycled header keeps the bean set at that time.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.user_center_view, null);
                    userViewHolder = new UserViewHolder();
                    userViewHolder.mAuthorIcon = (CircleImageView) convertView.findViewById(R.id.author_icon);
                    userViewHolder.mAuthorIconV = (ImageView) convertView.findViewById(R.id.iv_head_auth);
                    userViewHolder.mAuthorName = (TextView) convertView.findViewById(R.id.author_name);
                    userViewHolder.mAuthorTag = (TextView) convertView.findViewById(R.id.author_tag);
                    userViewHolder.mFavoriteStatus = (TextView) convertView.findViewById(R.id.favorite_status);

                    // Each clickable view carries the bean, so onClick can find it from the view
                    // alone.
                    userViewHolder.mFavoriteStatus.setOnClickListener(this);
                    userViewHolder.mFavoriteStatus.setTag(ip);
                    userViewHolder.mAuthorIcon.setOnClickListener(this);
                    userViewHolder.mAuthorIcon.setTag(ip);
                    userViewHolder.mAuthorName.setOnClickListener(this);
                    userViewHolder.mAuthorName.setTag(ip);

                    userViewHolder.mAuthorTag.setOnClickListener(this);
                    userViewHolder.mAuthorTag.setTag(ip);
                    convertView.setTag(userViewHolder);
                }
                else {
                    userViewHolder = (UserViewHolder) convertView.getTag();
                }
                // The icon is fetched only when the author has a non-empty object id.
                if (!ip.mAuthor.mObjectId.isEmpty()){
                    GetUserIcon.getInstance().getUserIcon(ip.mAuthor.mObjectId,parent.getContext(), userViewHolder.mAuthorIcon);
                }
                userViewHolder.mAuthorName.setText(ip.mAuthor.mName);
                userViewHolder.mAuthorTag.setText(ip.mAuthor.mTag);


                // Sets the follow label from the author's favorite state.
                setIsFavorte(ip, userViewHolder.mFavoriteStatus);

                break;
            }

            case TYPE_IP: {
                IPViewHolder ipViewHolder = null;
                // Only a newly inflated IP row gets the click listener, while the heart's bean tag
                // is refreshed further down on each bind.
                if (convertView == null) {
                    ipViewHolder = new IPViewHolder();
                    convertView = mInflater.inflate(R.layout.ip_item_view, null);

                    /* 左边作者信息 */
                    ipViewHolder.mLeftSideMoudingView = convertView.findViewById(R.id.left_side_moulding);
                    ipViewHolder.mAuthorIconView = (ImageView) convertView.findViewById(R.id.author_icon);
                    ipViewHolder.mAuthorNameView = (TextView) convertView.findViewById(R.id.author_name);
                    ipViewHolder.mAuthorStateView = (TextView) convertView.findViewById(R.id.author_state);

                    /* IP信息 */
                    ipViewHolder.mIpNameView = (TextView) convertView.findViewById(R.id.ip_name);
                    ipViewHolder.mIpDescView = (TextView) convertView.findViewById(R.id.ip_desc);
                    ipViewHolder.mLeftAuthorGroup = convertView.findViewById(R.id.left_author_group);
                    ipViewHolder.mIpViewSeperate = convertView.findViewById(R.id.ip_view_seperate);
                    ipViewHolder.mIpOpenDealCostView = (TextView) convertView.findViewById(R.id.ip_open_deal_cost);
                    ipViewHolder.mIpOpenDealCostUnitView = (TextView) convertView.findViewById(R.id.ip_open_deal_cost_unit);
                    ipViewHolder.mIpOpenDealCostTitleView = (TextView) convertView.findViewById(R.id.ip_open_deal_cost_title);
                    ipViewHolder.mIpSubscribeView = (TextView) convertView.findViewById(R.id.subscribe_count);
                    ipViewHolder.mIpSubscribeTitleView = (TextView) convertView.findViewById(R.id.subscribe_count_title);
                    ipViewHolder.mIpCreateTimeView = (TextView) convertView.findViewById(R.id.ip_create_time);

                    ipViewHolder.mAddFavoriteView = (ImageView) convertView.findViewById(R.id.add_favorite);
                    ipViewHolder.mAddFavoriteView.setOnClickListener(this);
                    convertView.setTag(ipViewHolder);
                }

                // The group depends on the position, so rows can differ in favorite icon, side
                // background and default author icon.
                ResourceGroup group = mResourceGroupManager.getResourceGroup(position);
                ipViewHolder = (IPViewHolder) convertView.getTag();
                // Both branches set the heart, so a recycled row never keeps the previous item's
                // favorite state.
                if (ip.mIsFavorite) {
                    ipViewHolder.mAddFavoriteView.setImageDrawable(group.mFavoriteDrawable);
                } else {
                    ipViewHolder.mAddFavoriteView.setImageResource(R.drawable.heart_white);
                }
                ApiCompatibilityUtils.setBackgroundForView(ipViewHolder.mLeftSideMoudingView, group.mLeftSideMoudingDrawable);


                // Author fields are filled only when the bean has an author.
                if (ip.mAuthor != null) {
                    // String.format fills the template's placeholders in order: first the publish
                    // count, then the deal count.
                    ipViewHolder.mAuthorStateView.setText(String.format(mAuthorStateTemplate, ip.mAuthor.mPublishCount, ip.mAuthor.mDealCount));
                    ipViewHolder.mAuthorNameView.setText(ip.mAuthor.mName);
                    if (!ip.mAuthor.mObjectId.isEmpty()){
                        GetUserIcon.getInstance().getUserIcon(ip.mAuthor.mObjectId,parent.getContext(), ipViewHolder.mAuthorIconView);
                    }
                }
                ipViewHolder.mIpCreateTimeView.setText(StringUtil.getPublishTimeString(ip.mCreateTime));

                // A zero cost hides the title, value and unit with INVISIBLE, which keeps their
                // layout space so the row does not shift. A nonzero cost shows all three again,
                // which is needed because a recycled row may have hidden them.
                if (ip.mOpenDealCost != 0) {
                    ipViewHolder.mIpOpenDealCostTitleView.setVisibility(View.VISIBLE);
                    ipViewHolder.mIpOpenDealCostView.setVisibility(View.VISIBLE);
                    ipViewHolder.mIpOpenDealCostUnitView.setVisibility(View.VISIBLE);
                    // The readable price comes back as a list whose first element is the number
                    // text and whose second is the unit text.
                    ArrayList<String> arr = StringUtil.getReadablePriceString(ip.mOpenDealCost);
                    ipViewHolder.mIpOpenDealCostView.setText(arr.get(0));
                    ipViewHolder.mIpOpenDealCostUnitView.setText(arr.get(1));
                } else {
                    ipViewHolder.mIpOpenDealCostTitleView.setVisibility(View.INVISIBLE);
                    ipViewHolder.mIpOpenDealCostView.setVisibility(View.INVISIBLE);
                    ipViewHolder.mIpOpenDealCostUnitView.setVisibility(View.INVISIBLE);
                }

                // The subscribe views are always made visible and filled from the subscribe count.
                ipViewHolder.mIpSubscribeTitleView.setVisibility(View.VISIBLE);
                ipViewHolder.mIpSubscribeView.setVisibility(View.VISIBLE);
                ipViewHolder.mIpSubscribeView.setText(StringUtil.getReadableSubscribeCount(ip.mSubscribeCount));
                ApiCompatibilityUtils.setBackgroundForView(ipViewHolder.mLeftSideMoudingView, group.mLeftSideMoudingDrawable);
                // Resets the author icon to the group's default before the lookup below, so a row
                // whose author has no id shows the default rather than a recycled image.
                ipViewHolder.mAuthorIconView.setImageDrawable(group.mDefaultAuthorDrawable);


                if (ip.mAuthor != null) {
                    ipViewHolder.mAuthorNameView.setText(ip.mAuthor.mName);
                }

                if (ip.mAuthor != null && !ip.mAuthor.mObjectId.isEmpty()){
                    GetUserIcon.getInstance().getUserIcon(ip.mAuthor.mObjectId,parent.getContext(), ipViewHolder.mAuthorIconView);
                }
                ipViewHolder.mIpDescView.setText(ip.mDescrip);
                ipViewHolder.mIpNameView.setText(ip.mTitle);
                // Refreshed on each bind so a click on the heart reaches the bean of the row now
                // shown.
                ipViewHolder.mAddFavoriteView.setTag(ip);

                break;
            }
            case TYPE_EMPTY: {
                EmptyViewHolder emptyViewHolder = null;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.refresh_list_empty_view, null);
                    emptyViewHolder = new EmptyViewHolder();
                    emptyViewHolder.mEmptyLoading = convertView.findViewById(R.id.empty_loading);
                    emptyViewHolder.mEmptyView = convertView.findViewById(R.id.empty_hint);
                    emptyViewHolder.mErrorView = convertView.findViewById(R.id.error_hint);
                    emptyViewHolder.mImageHint = (ImageView) convertView.findViewById(R.id.empty_hint_image);
                    emptyViewHolder.mTextHint = (TextView) convertView.findViewById(R.id.empty_hint_text);
                    emptyViewHolder.mTextHintEx = (TextView) convertView.findViewById(R.id.empty_hint_text2);
                    convertView.setTag(emptyViewHolder);
                } else {
                    emptyViewHolder = (EmptyViewHolder) convertView.getTag();
                }
                // The empty row always shows the empty hint with this list's image and texts,
                // never the loading or error views.
                emptyViewHolder.mEmptyLoading.setVisibility(View.GONE);
                emptyViewHolder.mErrorView.setVisibility(View.GONE);
                emptyViewHolder.mEmptyView.setVisibility(View.VISIBLE);
                emptyViewHolder.mImageHint.setImageResource(R.drawable.empty_view_ip);
                emptyViewHolder.mTextHint.setText(R.string.empty_author_ip_hint);
                emptyViewHolder.mTextHintEx.setText(R.string.empty_author_ip_hint_ex);
            }
            break;

            default:
                break;
        }

        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Each listener in this adapter is set on a view tagged with an IPBean; a view without one
        // is only logged.
        IPBean ipBean = (IPBean) view.getTag();
        if (ipBean == null) {
            Log.e("AuthorIpListAdapter", "view " + view.getId() + " have not setTag");
        } else {
            switch (view.getId()) {
                // Heart on an IP row: the bean is passed to the activity's getFavorite.
                case R.id.add_favorite: {
                    mMyAuthorIpListActivity.getFavorite(ipBean);
                    break;
                }
                case R.id.favorite_status: {
                    // Following needs a signed-in user, so with none the login flow starts
                    // instead. Otherwise the activity gets the author's id and current follow
                    // state.
                    AVUser currentUser = AppEngine.getInstance().getCurrentUser();
                    if (currentUser == null) {
                        UIManager.getInstance().doLogin();
                    } else {
                        mMyAuthorIpListActivity.addFavoritePerson(ipBean.mAuthor.mObjectId, ipBean.mAuthor.mIsFavorite);
                    }
                    break;
                }
                // The header icon, name and tag all lead to the author's auth data. The IP row's
                // icon shares the author_icon id but gets no listener here.
                case R.id.author_icon:
                case R.id.author_name:
                case R.id.author_tag: {
                    mMyAuthorIpListActivity.showAuthorAuthData();
                    break;
                }
            }
        }
    }

    /**
     * States 0 and 2 both show the follow prompt, 1 shows already followed and 3 shows mutual
     * following. Any other value leaves the text unchanged.
     */
    private void setIsFavorte(IPBean ipBean, TextView textView) {
        switch (ipBean.mAuthor.mIsFavorite) {
            case 0:
            case 2:
                textView.setText("+关注");
                break;
            case 1:
                textView.setText("已关注");
                break;
            case 3:
                textView.setText("相互关注");
                break;
        }
    }
}
