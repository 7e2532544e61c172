/*
 * Search screen that keeps one fragment in the search_fg container and swaps it as the user works.
 * An empty box shows the hot and history list, typed text shows suggestions, and a confirmed
 * search shows results. The edit box's text-change callback drives the swap and also relabels the
 * side button between 取消 (leave) and 搜索 (search). Words picked in the hot or suggestion fragments
 * come back through onItemTextClick, which fills the box and runs the search. Each search hides
 * the keyboard, shows the result fragment and writes the term to the search log on a background
 * thread.
 */
package com.renlarex.ip.serach;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.renlarex.ip.R;
import com.renlarex.ip.base.BaseNewActivity;
import com.renlarex.ip.db.Dao;
import com.renlarex.ip.util.Utils;
import com.renlarex.ip.view.ClearEditText;

public class SearchActivity extends BaseNewActivity implements View.OnClickListener,OnItemTextClickListener {

	private ClearEditText ed_search;
	private TextView text_search;
	private FragmentManager fm;
	private SearchSuggestFg searchSuggestFg;
	/**
	 * Indexes for setCurrentFg; any other value commits an empty transaction.
	 */
	private static final int HOT_FG = 0;
	private static final int SUGGEST_FG = 1;
	private static final int RESULT_FG = 2;
	@Override
	public void setContent() {
		setContentView(R.layout.activity_search);
	}

	@Override
	public void setupView() {
		fm = getSupportFragmentManager();
		ed_search = (ClearEditText) findViewById(R.id.ed_search);
		text_search = (TextView) findViewById(R.id.text_search);
		// Only the suggestion fragment is kept and reused, so each keystroke puts the same
		// instance back and just asks it for new suggestions; hot and result fragments are built
		// fresh on every switch.
		searchSuggestFg = new SearchSuggestFg();
		setupListener();
	}

	private void setupListener() {
		text_search.setOnClickListener(this);
		ed_search.setmOnTextChangedListener(new ClearEditText.OnTextChangedListener() {
			
			@Override
			public void onTextChanged(CharSequence s) {
				// Whitespace still counts as text here, but the suggestion query is trimmed. An empty
				// box turns the button into 取消, as the screen opens.
				int len = s.length();
				if(len==0){
					text_search.setText("取消");
					setCurrentFg(HOT_FG);
				}else{
					text_search.setText("搜索");
					setCurrentFg(SUGGEST_FG);
				}
			}
		});
		
	}
	
	@Override
	public void setModel() {
		// Starts on the hot list, to match the empty box and the 取消 label.
		setCurrentFg(HOT_FG);

	}
	
	private void setCurrentFg(int index) {
		// Each call replaces whatever the container holds; commitAllowingStateLoss lets the swap
		// go through even after the activity's state has been saved.
		FragmentTransaction ft = fm.beginTransaction();
		switch(index){
		case HOT_FG:
			SearchHotFg searchHotFg = new SearchHotFg();
			searchHotFg.setmOnItemTextClickListener(this);
			ft.replace(R.id.search_fg, searchHotFg, "hot");
			break;
		case SUGGEST_FG:
			searchSuggestFg.setmOnItemTextClickListener(this);
			ft.replace(R.id.search_fg, searchSuggestFg, "suggest");
			// Committed before the request, so the fragment has its list when the answer comes.
			ft.commitAllowingStateLoss();
			searchSuggestFg.getSearchSuggest(ed_search.getText().toString().trim());
			return;
		case RESULT_FG:
			// The result fragment gets the trimmed box text as its query, so "  cat " searches for
			// "cat".
			ft.replace(R.id.search_fg, SearchResultFg.getInstance(ed_search.getText().toString().trim()), "result");
			break;
		}
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_search:
			String tag = text_search.getText().toString();
			// The button label doubles as the mode flag. 取消 closes the screen through back;
			// otherwise the trimmed text is searched, and a box holding only spaces gets a toast
			// instead.
			if("取消".equals(tag)){
				onBackPressed();
			}else{
				final String search_msg = ed_search.getText().toString().trim();
				if(!"".equals(search_msg)){
					goSearchResult(search_msg);	
				}else{
					Utils.toast("请输入要搜索的内容");
				}
			}
			
			break;

		default:
			break;
		}
		
	}
	
	private void goSearchResult(final String search_msg) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(ed_search.getWindowToken(),0); //强制隐藏键盘
		// The result fragment is shown first, and the log insert runs off the main thread, stamped
		// with the current time in milliseconds as a string.
		setCurrentFg(RESULT_FG);
		new Thread(){
			public void run() {
				super.run();
				Dao.getInstance().insertSearchLog(search_msg, String.valueOf(System.currentTimeMillis()));
			};
		}.start();
	}

	@Override
	public void onItemTextClick(String text) {
		// setText fires the text-change listener, which swaps in the suggestion fragment and
		// requests suggestions; goSearchResult below then replaces it with the results.
		ed_search.setText(text);
		ed_search.setText(text);
		Editable etable = ed_search.getText();  
        // Puts the cursor at the end of the filled-in word.
        Selection.setSelection(etable, etable.length());
        goSearchResult(text);
	}
	
}
