/*
 * Binds a list of works entries to list rows. Novel works use one row layout, and movie and drama
 * works share a second layout; every row has a remove button. getView asks getItemViewType for the
 * row kind, builds or reuses the matching holder, and fills in the name and date, plus the revenue
 * figure for movie and drama. The remove button shows only while the current user's industry work
 * authorization code is AUTH_EMPTY or AUTH_REJECTED. Clicking remove deletes the entry from the
 * list the adapter was given, refreshes the rows, and then calls the OnDeleteClickListener if one
 * is set.
 */
package com.renlarex.ip.authentication.worksaddlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlarex.ip.AppConstants;
import com.renlarex.ip.R;
import com.renlarex.ip.authentication.AuthConstants;
import com.renlarex.ip.authentication.entity.WorksBaseEntity;
import com.renlarex.ip.authentication.entity.WorksMovieDramaEntity;
import com.renlarex.ip.authentication.entity.WorksNovelEntity;
import com.renlarex.ip.authentication.manager.AuthManager;
import com.renlarex.ip.user.CurrentUserEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我要认证>作品列表
 *
 */
public class IndustryHistroyWorksAdapter extends BaseAdapter implements OnClickListener {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * This is the same list object passed to the constructor, and onClick removes entries from it
	 * directly, so the caller sees each deletion in its own list.
	 */
	private List<WorksBaseEntity> list;
	/**
	 * Holds the last authorization code read by getUserWorkState. It is overwritten on every call,
	 * so it only has a value once a row has been bound.
	 */
	private int mWorkState ;

	// 删除回调
	private OnDeleteClickListener onDeleteClickListener;

	/**
	 * A null list makes getCount report zero rows, so nothing is shown.
	 */
	public IndustryHistroyWorksAdapter(Context context, ArrayList<WorksBaseEntity> list) {
		this.mContext = context;
		this.list = list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 设置删除回调
	 * 
	 * @param onDeleteClickListener
	 */
	public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
		this.onDeleteClickListener = onDeleteClickListener;
	}
	
    /***
     * 获取用户的行业认证状态
     * @return 
     */
    private boolean getUserWorkState()
    {
    	 // Reads the code from the CurrentUserEntity singleton on every call, so a changed state
    	 // shows the next time rows are rebound, for example after notifyDataSetChanged.
    	 mWorkState = CurrentUserEntity.getInstance().IndustryWorkAuthCode;
    	 
    	 // Only these two codes make the remove button visible; every other code hides it.
    	 if(mWorkState == AppConstants.AUTH_EMPTY  ||  mWorkState == AppConstants.AUTH_REJECTED )
    	 {
    		 return true;
    	 }
    	 return false;
    }

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public WorksBaseEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		// ListView requires every value from getItemViewType to lie between 0 and
		// getViewTypeCount() minus 1, so the codes from AuthManager.workToManager must fall within
		// 0 to 2.
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		WorksBaseEntity worksBaseEntity = getItem(position);
		String type = worksBaseEntity.getType();
		// getView compares this value with the AuthConstants works type codes to pick the layout,
		// the holder and the label.
		return AuthManager.workToManager(type);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderNovel holderNovel = null;
		HolderMovieDrama holderMovieDrama = null;
		int type = getItemViewType(position);
		// ListView only hands back a recycled convertView from a row of the same view type, so its
		// tag can be cast to the holder class chosen for that type.
		if (convertView == null) {
			switch (type) {
			case AuthConstants.WORKS_TYPE_NOVEL:
				holderNovel = new HolderNovel();
				convertView = mInflater.inflate(R.layout.auth_industry_works_add_novel_item, parent, false);
				holderNovel.tvType = (TextView) convertView.findViewById(R.id.type);
				holderNovel.tvWorksName = (TextView) convertView.findViewById(R.id.works_name);
				holderNovel.tvWorksDate = (TextView) convertView.findViewById(R.id.works_date);
				holderNovel.worksRemove = (TextView) convertView.findViewById(R.id.works_remove);
				convertView.setTag(holderNovel);
				break;
			case AuthConstants.WORKS_TYPE_MOVIE:
			// Movie and drama works share one layout and one holder; they differ only in the type
			// label set further down.
			case AuthConstants.WORKS_TYPE_DRAMA:
				holderMovieDrama = new HolderMovieDrama();
				convertView = mInflater.inflate(R.layout.auth_industry_works_add_moviedrama_item, parent, false);
				holderMovieDrama.tvType = (TextView) convertView.findViewById(R.id.type);
				holderMovieDrama.tvWorksName = (TextView) convertView.findViewById(R.id.works_name);
				holderMovieDrama.tvWorksBoxOffice = (TextView) convertView.findViewById(R.id.works_box_office);
				holderMovieDrama.tvWorksDate = (TextView) convertView.findViewById(R.id.works_date);
				holderMovieDrama.worksRemove = (TextView) convertView.findViewById(R.id.works_remove);
				convertView.setTag(holderMovieDrama);
				break;
			}
		} else {
			switch (type) {
			case AuthConstants.WORKS_TYPE_NOVEL:
				holderNovel = (HolderNovel) convertView.getTag();
				break;
			case AuthConstants.WORKS_TYPE_MOVIE:
			case AuthConstants.WORKS_TYPE_DRAMA:
				holderMovieDrama = (HolderMovieDrama) convertView.getTag();
				break;
			}
		}
		WorksBaseEntity worksBaseEntity = getItem(position);
		// The pattern is applied in the device's default locale and time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		switch (type) {
		case AuthConstants.WORKS_TYPE_NOVEL:
			WorksNovelEntity worksNovelEntity = (WorksNovelEntity) worksBaseEntity;
			holderNovel.tvType.setText("文学作品");
			holderNovel.tvWorksName.setText(worksNovelEntity.getName());
			// A date of 0 shows 暂无. Any other value is read as milliseconds since the epoch, so
			// 86400000 formats as 1970-01-02 in a UTC time zone.
			if (worksNovelEntity.getDate() == 0) {
				holderNovel.tvWorksDate.setText("暂无");
			} else {
				Date date = new Date(worksNovelEntity.getDate());
				holderNovel.tvWorksDate.setText(dateFormat.format(date));
			}
			
			//删除按钮是否显示
			if (getUserWorkState()) {
				holderNovel.worksRemove.setVisibility(View.VISIBLE);
			}else{
				holderNovel.worksRemove.setVisibility(View.GONE);
			}
			// The row position is stored on the button so that the shared onClick knows which
			// entry to remove. It is set again on every bind because a recycled row can change
			// position.
			holderNovel.worksRemove.setTag(position);
			holderNovel.worksRemove.setOnClickListener(this);
			break;
		case AuthConstants.WORKS_TYPE_MOVIE:
			WorksMovieDramaEntity worksMovieDramaEntity = (WorksMovieDramaEntity) worksBaseEntity;
			holderMovieDrama.tvType.setText("影视作品");
			holderMovieDrama.tvWorksName.setText(worksMovieDramaEntity.getName());
			// A revenue of 0 shows 暂无; any other value is shown as plain digits, so 1500 becomes
			// 1500 with no grouping or unit.
			if (worksMovieDramaEntity.getRevenue() == 0) {
				holderMovieDrama.tvWorksBoxOffice.setText("暂无");
			} else {
				holderMovieDrama.tvWorksBoxOffice.setText(Long.toString(worksMovieDramaEntity.getRevenue()));
			}
			if (worksMovieDramaEntity.getDate() == 0) {
				holderMovieDrama.tvWorksDate.setText("暂无");
			} else {
				Date date = new Date(worksMovieDramaEntity.getDate());
				holderMovieDrama.tvWorksDate.setText(dateFormat.format(date));
			}
			
			//删除按钮是否显示
			if (getUserWorkState()) {
				holderMovieDrama.worksRemove.setVisibility(View.VISIBLE);
			}else{
				holderMovieDrama.worksRemove.setVisibility(View.GONE);
			}
			holderMovieDrama.worksRemove.setTag(position);
			holderMovieDrama.worksRemove.setOnClickListener(this);
			break;
		case AuthConstants.WORKS_TYPE_DRAMA:
			WorksMovieDramaEntity worksMovieDramaEntity2 = (WorksMovieDramaEntity) worksBaseEntity;
			holderMovieDrama.tvType.setText("戏剧作品");
			holderMovieDrama.tvWorksName.setText(worksMovieDramaEntity2.getName());
			if (worksMovieDramaEntity2.getRevenue() == 0) {
				holderMovieDrama.tvWorksBoxOffice.setText("暂无");
			} else {
				holderMovieDrama.tvWorksBoxOffice.setText(Long.toString(worksMovieDramaEntity2.getRevenue()));
			}
			if (worksMovieDramaEntity2.getDate() == 0) {
				holderMovieDrama.tvWorksDate.setText("暂无");
			} else {
				Date date = new Date(worksMovieDramaEntity2.getDate());
				holderMovieDrama.tvWorksDate.setText(dateFormat.format(date));
			}
			//删除按钮是否显示
			if (getUserWorkState()) {
				holderMovieDrama.worksRemove.setVisibility(View.VISIBLE);
			}else{
				holderMovieDrama.worksRemove.setVisibility(View.GONE);
			}
			holderMovieDrama.worksRemove.setTag(position);
			holderMovieDrama.worksRemove.setOnClickListener(this);
			break;
		}
		return convertView;
	}

	private class HolderNovel {
		public TextView tvType;// 类型标签（文学作品）
		public TextView tvWorksName;// 作品名称
		public TextView tvWorksDate;// 作品日期
		public TextView worksRemove;// 删除
	}

	private class HolderMovieDrama {
		public TextView tvType;// 类型标签（影视/戏剧作品）
		public TextView tvWorksName;// 作品名称
		public TextView tvWorksBoxOffice;// 作品票房
		public TextView tvWorksDate;// 作品日期
		public TextView worksRemove;// 删除
	}

	@Override
	public void onClick(View v) {
		// Removes the entry at the position captured at bind time. It then notifies the list so
		// the rows are rebound with new positions before the listener runs.
		int pos = (Integer) v.getTag();
		list.remove(pos);
		notifyDataSetChanged();
		// 删除回调
		if (onDeleteClickListener != null) {
			// The callback carries no data, so a listener that needs the remaining entries reads
			// them from the list it handed to the adapter.
			onDeleteClickListener.onDeleteClick();
		}
	}

}
