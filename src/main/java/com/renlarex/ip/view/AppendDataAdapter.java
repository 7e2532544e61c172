package com.renlarex.ip.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 增量拉取数据的基础类
 */
public abstract class AppendDataAdapter<T> extends BaseAdapter {
	/** Adapter上下文 */
	protected Context mContext;
	
	/** 数据 */
	protected List<T> mDataList;
	
	/** 界面遍历器 */
	protected LayoutInflater mInflater;
	
	/**
	 * 构造一个AppendDataAdapter实例
	 * 
	 * @param context - adapter所在的context
	 */
	public AppendDataAdapter(Context context){		
		mContext = context;
		mDataList = new ArrayList<T>();
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * 排序已有的数据
	 * @param comparator - 排序规则
	 */
	public void sort(Comparator<T> comparator) {
        // Sorts the backing list in place and refreshes, so positions and the ids from getItemId
        // change.
        Collections.sort(mDataList, comparator);
        notifyDataSetChanged();
	}

    public int indexOfChild(T item) {
        return mDataList.indexOf(item);
    }

	/**
	 * 重置adapter数据
	 * @param data - 给定数据
	 */
	public void setData(List<T> data){
		// Keeps the caller's list itself, not a copy; later changes to it by the caller show up
		// here.
		mDataList = data;
		notifyDataSetChanged();
	}
	
	/**
	 * 获取adapter数据
	 * @return - 给定数据
	 */
	public List<T> getData() {
		return mDataList;
	}

    /**
     * 删除指定数据
     */
    public void remove(T item) {
        mDataList.remove(item);
        notifyDataSetChanged();
    }

	/**
	 * 清空数据
	 */
	public void clearData(){
		mDataList.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * 增量增加数据
	 * @param data - 要增量增加的数据
	 * @param autoUpdate - 是否自动刷新显示
	 */
	public void appendData(List<T> data, boolean autoUpdate){
		// A null batch adds nothing, but the refresh below still runs when autoUpdate is true.
		if(data != null){
			mDataList.addAll(data);	
		}
		
		if (autoUpdate) {
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 增量增加数据并且自动更新UI
	 * @param itemList - 要增量增加的数据
	 */
	public void appendData(List<T> itemList){
		appendData(itemList, true);
	}
	
	/**
	 * 获取要显示的Item数量
	 * @return - 被显示的Item数量
	 */
	@Override
	public int getCount() {
        return mDataList.size();
	}

	/**
	 * 获得某个item
	 * @param position - 取得Item的位置
	 */
	@Override
	public T getItem(int position) {
        // Returns null instead of throwing when the position is outside the list.
        if(position >= 0 && position < mDataList.size()){
            return mDataList.get(position);
        }
        return null;
	}

	/**
	 * 获得某个Item对应的ID
	 * @param position - Item所在位置
	 */
	@Override
	public long getItemId(int position) {
		// The id is the position, so it does not stay with an item after a sort, remove or
		// setData.
		return position;
	}

}
