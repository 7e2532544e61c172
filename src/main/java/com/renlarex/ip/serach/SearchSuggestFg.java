/*
 * Shows search suggestions for a keyword in a list and passes a tapped suggestion to a registered
 * listener. The host calls getSearchSuggest with a keyword. The network callback parses the
 * response's data array into strings, stores them in list and hands them to the adapter built in
 * setupView. onItemClick reads that same list by position, so the rows shown and the list field
 * must stay in step. onCreateView must have run before a result arrives, because the callback uses
 * the adapter it creates.
 */
package com.renlarex.ip.serach;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.renlarex.ip.R;
import com.renlarex.ip.network.NetworkListener;
import com.renlarex.ip.network.NetworkManager;
import com.renlarex.ip.util.Utils;

import java.util.List;

import org.json.JSONObject;

public class SearchSuggestFg extends Fragment implements AdapterView.OnItemClickListener{

    private ListView mListView;
    private SearchSuggestAdapter adapter;
    private List<String> list;
    private OnItemTextClickListener mOnItemTextClickListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_suggest_fg,container,false);
        setupView(view);
        return view;
    }

    private void setupView(View view) {
        mListView = (ListView) view.findViewById(R.id.listView_search_suggest);
        adapter = new SearchSuggestAdapter(getActivity());
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
    }

    /**
     * A non-zero code shows the server's errmsg as a toast and leaves the current suggestions as
     * they were. A null response is ignored.
     */
    public void getSearchSuggest(String keyword) {
        NetworkManager.getInstance().getSearcSuggest(keyword, new NetworkListener<JSONObject>() {
            @Override
            public void onNetworkReceived(JSONObject response) {
                if (response != null){
                    if(response.optInt("code") != 0) {
                        String errmsg = response.optString("errmsg");
                        Utils.toast(errmsg);
                    }else{
                        // The list field is replaced rather than merged, and the same object goes
                        // to the adapter, so click positions index the latest result set.
                        list = JSON.parseArray(response.optJSONArray("data").toString(),String.class);
                        adapter.setList(list);

                    }
                }
            }
            @Override
            public void onNetworkError(VolleyError error) {
                Utils.toast("网络连接失败，请检查网络设置");
                error.printStackTrace();
            }
        });
    }

    public void setmOnItemTextClickListener(OnItemTextClickListener mOnItemTextClickListener) {
        this.mOnItemTextClickListener = mOnItemTextClickListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener is optional; with none set, taps do nothing.
        if (mOnItemTextClickListener != null)
            mOnItemTextClickListener.onItemTextClick(list.get(position));
    }
}
