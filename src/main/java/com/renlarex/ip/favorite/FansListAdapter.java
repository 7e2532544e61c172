/*
 * List adapter over FavoritePersonBean items that inflates the conversation row layout for new
 * rows and stores a holder with its title view as the row's tag.
 */
package com.renlarex.ip.favorite;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlarex.ip.R;
import com.renlarex.ip.bean.FavoritePersonBean;
import com.renlarex.ip.view.AppendDataAdapter;

public class FansListAdapter extends AppendDataAdapter<FavoritePersonBean> {

    private String mTitleTemplate;

    public FansListAdapter(Context context) {
        super(context);
    }

    @Override

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled convertView is returned as it is; only a new row gets inflated and tagged
        // with a holder.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.offer_conversation_list_item_view, null);
            ViewHolder holder = new ViewHolder();
            holder.mConversationTitleView = (TextView) view.findViewById(R.id.conversation_title);
            view.setTag(holder);
        }

        return view;
    }

    /**
     * Only mConversationTitleView is filled in getView.
     */
    private static class ViewHolder {
        TextView mConversationTitleView;
        TextView mCopyrightView;
        TextView mCopyrightLimitView;
        TextView mPriceView;
        TextView mAttachView;
    }

}
