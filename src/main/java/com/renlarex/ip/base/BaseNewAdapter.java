package com.renlarex.ip.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a replaceable list. Subclasses inflate their rows with mInflater and read
 * the rows from list; the adapter may be attached before any list is set.
 */
public abstract class BaseNewAdapter<T> extends BaseAdapter {
	protected Context mContext;

	protected List<T> list;

	protected LayoutInflater mInflater;

	public BaseNewAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the data with the caller's list (not a copy) and refreshes.
	 */
	public void setList(List<T> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
