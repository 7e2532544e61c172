/*
 * List adapter for SearchBean rows of two kinds. Type 0 rows sit under a 历史纪录 header and every
 * other type under 热门搜索. A header is drawn only on the row that first claimed its type in show,
 * and the map is rebuilt after every data change. Clicking a row's text passes its search_msg to
 * the listener. The right-hand text clears all type 0 rows from the database and the list, or, for
 * other types, asks the listener for a new batch.
 */
package com.renlarex.ip.serach;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlarex.ip.R;
import com.renlarex.ip.base.BaseNewAdapter;
import com.renlarex.ip.bean.SearchBean;
import com.renlarex.ip.db.Dao;

import java.util.HashMap;
import java.util.Map;

public class SearchHotAdapter extends BaseNewAdapter<SearchBean> implements View.OnClickListener {

	public SearchHotAdapter(Context mContext) {
		super(mContext);
	}
	/**
	 * Filled while rows are drawn. It maps position to type, but only for the first position drawn
	 * with each type. Positions not in the map get no title. Emptied when the list changes.
	 */
	private Map<Integer,Integer> show = new HashMap<Integer,Integer>();

	@Override
	public void notifyDataSetChanged() {
		// Cleared before redrawing so the headers are reassigned to the new first rows of each
		// type.
		show.clear();
		super.notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HotHolder holder;
		if (convertView == null) {
			holder = new HotHolder();
			convertView = mInflater.inflate(R.layout.search_hot_item,
					parent, false);
			holder.mTextView = (TextView) convertView
					.findViewById(R.id.search_hot_text);
			holder.search_hot_title_text = (TextView) convertView
					.findViewById(R.id.search_hot_title_text);
			holder.search_hot_right_text = (TextView) convertView
					.findViewById(R.id.search_hot_right_text);
			holder.search_hot_title_rel = (RelativeLayout) convertView
					.findViewById(R.id.search_hot_title_rel);
			convertView.setTag(holder);
		} else {
			holder = (HotHolder) convertView.getTag();
		}
		holder.mTextView.setText(list.get(position).getSearch_msg());
		int type = getItem(position).getType();
		// Example: types [1,1,0,0] drawn in order give show {0:1, 2:0}, so headers appear on rows
		// 0 and 2 only.
		if(!show.containsValue(type)){
			show.put(position, type);
		}
		if(show.containsKey(position)){
			holder.search_hot_title_rel.setVisibility(View.VISIBLE);
			if(show.get(position)==0){
				holder.search_hot_title_text.setText("历史纪录");
			}else{
				holder.search_hot_title_text.setText("热门搜索");
			}
		}else{
			holder.search_hot_title_rel.setVisibility(View.GONE);
		}
		// The position tag lets onClick look the row up, and the type tag on the right text picks
		// clear or refresh.
		holder.mTextView.setTag(position);
		holder.mTextView.setOnClickListener(this);
		holder.search_hot_right_text.setTag(type);
		holder.search_hot_right_text.setOnClickListener(this);
		return convertView;
	}
	
	static class HotHolder {
		TextView mTextView;
		TextView search_hot_title_text,search_hot_right_text;
		RelativeLayout search_hot_title_rel;
	}
	private OnTextClickListener mOnTextClickListener;
	public void setmOnTextClickListener(OnTextClickListener mOnTextClickListener) {
		this.mOnTextClickListener = mOnTextClickListener;
	}

	public interface OnTextClickListener{
		public void onTextClick(String text);
		public void onTitleClick();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_hot_text:
			int pos = (Integer) v.getTag();
			mOnTextClickListener.onTextClick(list.get(pos).getSearch_msg());
			break;
		case R.id.search_hot_right_text:
			int type = (Integer) v.getTag();
			if(type==0){//清除搜索记录
				Dao.getInstance().clearSearchLog();
				clearSearchLog();
			}else{//换一批
				mOnTextClickListener.onTitleClick();
			}
			break;
		}
	}
	
	private void clearSearchLog(){
		// Walks backwards so removing a row does not shift the indexes still to be checked; for
		// types [1,0,0], index 2 and then index 1 are removed.
		for(int i =list.size()-1;i >= 0 ; i--){
			if(list.get(i).getType()==0){
				list.remove(i);
			}
		}
		// Goes through the overridden notifyDataSetChanged, which also empties show so the headers
		// are worked out again.
		notifyDataSetChanged();
	}
}
