/*
 * List adapter that shows each suggestion string in one TextView. It inflates search_suggest_item
 * only when no recycled row is given, and keeps the TextView in an SSHolder tag so later binds
 * skip the lookup.
 */
package com.renlarex.ip.serach;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlarex.ip.R;
import com.renlarex.ip.base.BaseNewAdapter;

public class SearchSuggestAdapter extends BaseNewAdapter<String> {

	public SearchSuggestAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SSHolder holder;
		if(convertView==null){
			holder = new SSHolder();
			convertView = mInflater.inflate(R.layout.search_suggest_item, parent,
					false);
			holder.mTextView = (TextView) convertView
					.findViewById(R.id.search_suggest_text);
			convertView.setTag(holder);
		}else{
			holder = (SSHolder) convertView.getTag();
		}
		holder.mTextView.setText(getItem(position));
		return convertView;
	}
	
	static class SSHolder {
		TextView mTextView;
	}
}
