/*
 * Adapter for a list that mixes author rows with category separator rows, with each item's mType
 * choosing the layout. Author rows show the author's icon, name, tag and published count, colored
 * from a resource group looked up by position, plus a follow button whose image reflects the
 * follow state. Clicks on that button go to a listener set from outside, and each button carries
 * its row's bean as its tag so the listener can tell which item was tapped.
 */
package com.renlarex.ip.favorite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlarex.ip.R;
import com.renlarex.ip.bean.FavoritePersonBean;
import com.renlarex.ip.util.ApiCompatibilityUtils;
import com.renlarex.ip.util.GetUserIcon;
import com.renlarex.ip.util.ResourceGroup;
import com.renlarex.ip.util.ResourceGroupManager;
import com.renlarex.ip.view.AppendDataAdapter;

public class FavoritePersonListAdapter extends AppendDataAdapter<FavoritePersonBean> {

    private ResourceGroupManager mResourceGroupManager;
    private String mIPCountTemplate;

    public FavoritePersonListAdapter(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
        mResourceGroupManager = new ResourceGroupManager();
        mIPCountTemplate = context.getResources().getString(R.string.favorite_ip_count_template);
    }

    @Override
    public int getViewTypeCount() {
        // Two types because rows are either data or separator; Android requires getItemViewType to
        // return values from 0 to 1 here, so mType must fall in that range.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        FavoritePersonBean bean = getItem(position);
        // Recycling follows this type, so a convertView handed to getView was built for the same
        // kind of row, which is why getView can cast its tag to the matching holder.
        return bean.mType;
    }

    private View.OnClickListener mOnClickListener;

    /**
     * Must be called before rows are created: the listener is attached only when a row is first
     * inflated, so rows built earlier keep the old value.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        int type = getItemViewType(position);
        FavoritePersonBean data = getItem(position);
        switch (type) {
            // person item
            case FavoritePersonBean.TYPE_DATA: {
                PersonViewHolder holder;
                if (convertView == null) {
                    holder = new PersonViewHolder();
                    view = mInflater.inflate(R.layout.favorite_person_item_view, null);
                    holder.mLeftSideMoulding = view.findViewById(R.id.left_side_moulding);
                    holder.mAuthorContainer = view.findViewById(R.id.author_container);
                    holder.mAuthorIcon = (ImageView) view.findViewById(R.id.author_icon);
                    holder.mAuthorAuthed = (ImageView) view.findViewById(R.id.iv_head_auth);
                    holder.mAuthorName = (TextView) view.findViewById(R.id.author_name);
                    holder.mIPCount = (TextView) view.findViewById(R.id.ip_count);
                    holder.mAuthorTag = (TextView) view.findViewById(R.id.author_tag);
                    holder.mVerticalSeperate = view.findViewById(R.id.vertical_seperate);
                    holder.mAddFavorite = (ImageView) view.findViewById(R.id.add_favorite);
                    holder.mAddFavorite.setOnClickListener(mOnClickListener);
                    view.setTag(holder);
                } else {
                    holder = (PersonViewHolder) convertView.getTag();
                }

                // Colors and drawables for this row come from the resource group for its position,
                // and they are set on every call so a recycled row does not keep another row's
                // look.
                ResourceGroup resourceGroup = mResourceGroupManager.getResourceGroup(position);
                // Mutual follow wins over favorite: favorite plus dual shows the dual drawable,
                // dual alone also shows it, favorite alone shows the favorite drawable, and
                // neither shows heart_white.
                if (data.mIsFavorite) {
                    if (data.mIsDualFollow) {
                        holder.mAddFavorite.setImageDrawable(resourceGroup.mDualFavoriteDrawable);
                    } else {
                        holder.mAddFavorite.setImageDrawable(resourceGroup.mFavoriteDrawable);
                    }
                } else {
                    if (data.mIsDualFollow) {
                        holder.mAddFavorite.setImageDrawable(resourceGroup.mDualFavoriteDrawable);
                    } else {
                        holder.mAddFavorite.setImageResource(R.drawable.heart_white);
                    }
                }

                ApiCompatibilityUtils.setBackgroundForView(holder.mLeftSideMoulding, resourceGroup.mLeftSideMoudingDrawable);
                GetUserIcon.getInstance().getUserIcon(data.mAuthor.mObjectId, parent.getContext(), holder.mAuthorIcon);
                holder.mAuthorAuthed.setVisibility(data.mAuthor.mAuthed ? View.VISIBLE : View.INVISIBLE);
                holder.mAuthorName.setText(data.mAuthor.mName);
                holder.mAuthorName.setTextColor(resourceGroup.mColor);
                holder.mIPCount.setText(String.format(mIPCountTemplate, data.mPublishCount));
                holder.mAuthorTag.setText(data.mAuthor.mTag);
                // Tags the button with this position's bean so the shared click listener can read
                // which author was tapped.
                holder.mAddFavorite.setTag(data);
            }
            break;
            // category separator item
            case FavoritePersonBean.TYPE_SEPERATE: {
                SeperateViewHolder holder;
                if (convertView == null) {
                    view = mInflater.inflate(R.layout.favorite_person_seperate_item_view, null);
                    holder = new SeperateViewHolder();
                    holder.mSeperateCategoryView = (TextView) view.findViewById(R.id.category_name);
                    view.setTag(holder);
                } else {
                    holder = (SeperateViewHolder) convertView.getTag();
                }
                // Separator rows reuse the author's tag field as the category title.
                holder.mSeperateCategoryView.setText(data.mAuthor.mTag);
            }
            break;
        }

        return view;
    }

    private static class PersonViewHolder {
        View mAuthorContainer;
        ImageView mAuthorIcon;
        ImageView mAuthorAuthed;
        TextView mAuthorName;
        TextView mIPCount;
        TextView mAuthorTag;
        View mLeftSideMoulding;
        ImageView mAddFavorite;
        View mVerticalSeperate;
    }

    private static class SeperateViewHolder {
        TextView mSeperateCategoryView;
    }

}
