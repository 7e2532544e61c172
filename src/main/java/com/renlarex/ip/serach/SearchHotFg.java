/*
 * Fragment that lists hot search terms from the network together with the locally stored search
 * log in one SearchHotAdapter. Loading is chained. The hot request's answer, even a null one,
 * starts a background read of the log, and that thread posts to handler, which builds the combined
 * list on the main thread. A network error ends the chain with a toast, so the log is not read
 * then. Row clicks go on to the activity's listener, and the header's refresh request runs the
 * whole load again.
 */
package com.renlarex.ip.serach;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.renlarex.ip.R;
import com.renlarex.ip.bean.SearchBean;
import com.renlarex.ip.db.Dao;
import com.renlarex.ip.network.NetworkListener;
import com.renlarex.ip.network.NetworkManager;
import com.renlarex.ip.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchHotFg extends Fragment implements SearchHotAdapter.OnTextClickListener {

	private ListView mListView;
	private SearchHotAdapter adapter;
	private List<SearchBean> list;
	private List<String> list_hot;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_hot_fg, container, false);
		setupView(view);
		getSearchHot();
		return view;
	}

	private void setupView(View view) {
		mListView = (ListView) view.findViewById(R.id.listView_search_hot);
		adapter = new SearchHotAdapter(getActivity());
		mListView.setAdapter(adapter);
		adapter.setmOnTextClickListener(this);
	}
	
	private void getSearchHot() {
		NetworkManager.getInstance().getSearchHot(new NetworkListener<JSONObject>() {

			@Override
			public void onNetworkReceived(JSONObject received) {
				if(received!=null){
					if (received.optInt("errno") != 0) {
						Utils.toast(received.optString("errmsg"));
					} else {
						// When errno is not 0, list_hot keeps its earlier value (null on the first
						// load) and the log is still read.
						list_hot = JSON.parseArray(received.optJSONArray("data").toString(),String.class);
					}
					getSearchLog();
				}else{
					getSearchLog();
				}
				
			}

			@Override
			public void onNetworkError(VolleyError error) {
				Utils.toast("网络连接失败，请检查网络设置");
				error.printStackTrace();
			}
		});
	}

	/**
	 * Created while the fragment is built on the main thread, so handleMessage, and the adapter
	 * update in combineList, run there and not on the log thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			combineList();
		};

	};
	private void getSearchLog(){
		new Thread(){
			public void run() {
				super.run();
				// Assigned on the worker thread; combineList reads it only after the message
				// arrives.
				list = Dao.getInstance().getSearchLog();
				handler.sendEmptyMessage(0);
			};
		}.start();
	}
	
	private void combineList() {
		List<SearchBean> list_all = new ArrayList<SearchBean>();
		// Hot terms come first, tagged type 1, then the log rows with the types the Dao gave them;
		// hot [a,b] and log [c] give [a, b, c].
		if(list_hot != null && !list_hot.isEmpty()){
			for(String str : list_hot){
				list_all.add(new SearchBean(str,1));
			}
		}
		list_all.addAll(list);
		adapter.setList(list_all);
	}

	@Override
	public void onTextClick(String text) {
		if(mOnItemTextClickListener != null){
			mOnItemTextClickListener.onItemTextClick(text);
		}
	}

	private OnItemTextClickListener mOnItemTextClickListener;
	public void setmOnItemTextClickListener(OnItemTextClickListener mOnItemTextClickListener) {
		this.mOnItemTextClickListener = mOnItemTextClickListener;
	}

	@Override
	public void onTitleClick() {
		// Reloads both the hot terms and the log, rebuilding the whole list.
		getSearchHot();
	}
}
