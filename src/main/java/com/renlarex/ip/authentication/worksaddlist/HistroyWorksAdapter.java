/*
 * Backs a list of works by binding each WorksBaseEntity to one of two row layouts: one for novels,
 * and one shared by movies and dramas. getView recycles rows through view holders kept in each
 * row's tag. It fills in the name, the date, the press or box office, and the roles. Each row's
 * remove button is shown only while the current user's personalWorkAuthCode is AUTH_EMPTY or
 * AUTH_REJECTED. The adapter is its own click listener: a remove click deletes that entity from
 * the caller's list, refreshes the rows, then notifies the optional OnDeleteClickListener.
 */
package com.renlarex.ip.authentication.worksaddlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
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

public class HistroyWorksAdapter extends BaseAdapter implements View.OnClickListener{
    /**
     * Stored by reference, not copied, so removals in onClick change the caller's list. If the
     * caller changes the list elsewhere, it must call notifyDataSetChanged itself.
     */
    private ArrayList<WorksBaseEntity> list;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Overwritten on every getUserWorkState call and read nowhere else.
     */
    private int mWorkState;		
    private OnDeleteClickListener onDeleteClickListener;

    public HistroyWorksAdapter(Context context, ArrayList<WorksBaseEntity> list) {
       mContext = context ;
       this.list = list ;
       mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * 设置删除回调
     */
	public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
		// Only one listener is kept; a later call replaces it, and null turns notification off.
		this.onDeleteClickListener = onDeleteClickListener;
	}

    private boolean getUserWorkState(){
    	// Reads the singleton's code on every bind rather than once, so a status change shows up
    	// the next time each row is bound.
    	mWorkState = CurrentUserEntity.getInstance().personalWorkAuthCode ;
    	if(mWorkState == AppConstants.AUTH_EMPTY || mWorkState == AppConstants.AUTH_REJECTED){
    		return true ;
    	}else {
			return false ;
		}
    }
    
    @Override
    public int getCount() {
        // A null list counts as empty, giving zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public WorksBaseEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	HolderNovel vNoevl = null ;
    	HolderMovieDrama vMoveDrama = null;
        // The view type picks both the layout to inflate and the holder class that the recycled
        // tag is cast to. ListView only hands back a convertView inflated for the same type.
        int type = getItemViewType(position);
        if(convertView == null){
            switch (type) {
                case AuthConstants.WORKS_TYPE_NOVEL :
                    vNoevl = new HolderNovel();
                    convertView =  mInflater.inflate(R.layout.auth_works_add_novel_item, parent,false);
                    vNoevl.tvType = (TextView) convertView.findViewById(R.id.type);
                    vNoevl.tvWorksName = (TextView) convertView.findViewById(R.id.works_name);
                    vNoevl.tvPress  = (TextView) convertView.findViewById(R.id.works_press);
                    vNoevl.tvWorksDate  = (TextView) convertView.findViewById(R.id.works_date);
                    vNoevl.worksRemove = (TextView) convertView.findViewById(R.id.works_remove);
                    convertView.setTag(vNoevl);
                    break;
                case AuthConstants.WORKS_TYPE_MOVIE:
                case AuthConstants.WORKS_TYPE_DRAMA:	
                	vMoveDrama = new HolderMovieDrama(); 
                	convertView =  mInflater.inflate(R.layout.auth_works_add_moviedrama_item, parent,false);
                    vMoveDrama.tvType  = (TextView) convertView.findViewById(R.id.type);
                    vMoveDrama.tvWorksName  = (TextView) convertView.findViewById(R.id.works_name);
                    vMoveDrama.tvWorksBoxOffice  = (TextView) convertView.findViewById(R.id.works_box_office);
                    vMoveDrama.tvWorksDate  = (TextView) convertView.findViewById(R.id.works_date);
                    vMoveDrama.tvWorksRole  = (TextView) convertView.findViewById(R.id.works_role);
                    vMoveDrama.worksRemove = (TextView) convertView.findViewById(R.id.works_remove);
                    convertView.setTag(vMoveDrama);
                    break;
            }
        }else{
            switch (type) {
                case AuthConstants.WORKS_TYPE_NOVEL:
                	vNoevl = (HolderNovel) convertView.getTag();
                    break;
                case AuthConstants.WORKS_TYPE_MOVIE:
                case AuthConstants.WORKS_TYPE_DRAMA:	
                	vMoveDrama = (HolderMovieDrama) convertView.getTag(); 
                	break ;
            }
        }					
        WorksBaseEntity entity = getItem(position);
        // Dates are formatted as epoch milliseconds; for example, 86,400,000 formats as 1970-01-02
        // in UTC. A date of 0 is shown as 暂无 instead of being formatted as a 1970 date.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        switch (type) {
            case AuthConstants.WORKS_TYPE_NOVEL :
            			WorksNovelEntity novelEntiy = (WorksNovelEntity) entity ;
            			vNoevl.tvType.setText("文学作品");
            			vNoevl.tvWorksName.setText(novelEntiy.getName());
            			vNoevl.tvPress.setText(novelEntiy.getPress());
						if(novelEntiy.getDate() == 0){
							vNoevl.tvWorksDate.setText("暂无");
						}else {
							vNoevl.tvWorksDate.setText(dateFormat.format(novelEntiy.getDate()));
						}
						//只有认证状态为10或2时才显示删除按钮
						if(getUserWorkState()){
							vNoevl.worksRemove.setVisibility(View.VISIBLE);
						}else {
							vNoevl.worksRemove.setVisibility(View.GONE);
						}
            			// The position is stored again on every bind because recycled rows move
            			// between positions. onClick reads it back to find which entity to remove.
            			vNoevl.worksRemove.setTag(position);
            			vNoevl.worksRemove.setOnClickListener(this);
						break ;
            case AuthConstants.WORKS_TYPE_MOVIE :
            			WorksMovieDramaEntity movieEntiy = (WorksMovieDramaEntity) entity ;
            			vMoveDrama.tvType.setText("影视作品");
            			vMoveDrama.tvWorksName.setText(movieEntiy.getName());
            			// A revenue of 0 shows 暂无. Any other value is shown as its plain decimal
            			// digits, so 1500000 shows as 1500000.
            			if(movieEntiy.getRevenue() == 0){
            				vMoveDrama.tvWorksBoxOffice.setText("暂无");
            			}else {
            				vMoveDrama.tvWorksBoxOffice.setText( Long.toString(movieEntiy.getRevenue()));
						}
            			if(movieEntiy.getDate() == 0){
							vMoveDrama.tvWorksDate.setText("暂无");
						}else {
							vMoveDrama.tvWorksDate.setText(dateFormat.format(movieEntiy.getDate()));
						}
            			ArrayList<String> movieRoles = movieEntiy.getRole();
            			if(movieRoles != null){
            				// The list's toString gives a bracketed, comma-separated string. The
            				// nested replace on an empty string just yields an empty string, so
            				// these calls strip every [ and ]: for example, [Director, Writer]
            				// becomes Director, Writer.
            				vMoveDrama.tvWorksRole.setText(movieRoles.toString().replace("[", "".replace("[", "")).replace("]", "".replace("]", "")));
            			}
            			if(getUserWorkState()){
							vMoveDrama.worksRemove.setVisibility(View.VISIBLE);
						}else {
							vMoveDrama.worksRemove.setVisibility(View.GONE);
						}
            			vMoveDrama.worksRemove.setTag(position);
            			vMoveDrama.worksRemove.setOnClickListener(this);
            			break ;
            // Binds exactly like the movie case except for the type label.
            case AuthConstants.WORKS_TYPE_DRAMA :
            		WorksMovieDramaEntity dramaEntiy = (WorksMovieDramaEntity) entity ;
            		vMoveDrama.tvType.setText("戏剧作品");
            		vMoveDrama.tvWorksName.setText(dramaEntiy.getName());
            		if(dramaEntiy.getRevenue() == 0){
        				vMoveDrama.tvWorksBoxOffice.setText("暂无");
        			}else {
        				vMoveDrama.tvWorksBoxOffice.setText( Long.toString(dramaEntiy.getRevenue()));
					}
            		if(dramaEntiy.getDate() == 0){
						vMoveDrama.tvWorksDate.setText("暂无");
					}else {
						vMoveDrama.tvWorksDate.setText(dateFormat.format(dramaEntiy.getDate()));
					}
            		ArrayList<String> dramaRoles = dramaEntiy.getRole();
            		if(dramaRoles != null){
            			vMoveDrama.tvWorksRole.setText(dramaRoles.toString().replace("[", "".replace("[", "")).replace("]", "".replace("]", "")));
            		}
					if(getUserWorkState()){
						vMoveDrama.worksRemove.setVisibility(View.VISIBLE);
					}else {
						vMoveDrama.worksRemove.setVisibility(View.GONE);
					}
					vMoveDrama.worksRemove.setTag(position);
            		vMoveDrama.worksRemove.setOnClickListener(this);
            		break ;
        }
        return convertView;
    }
    
    /**
     * Caches the five views of a novel row so a recycled row skips findViewById.
     */
    private class HolderNovel{
        public TextView tvType ;
        public TextView tvWorksName ;
        public TextView tvPress ;
        public TextView tvWorksDate ;
        public TextView worksRemove ;
        
    }
    
    private class HolderMovieDrama{
    	public TextView tvType ;
		public TextView tvWorksName ;
		public TextView tvWorksBoxOffice ;
		public TextView tvWorksDate ;
		public TextView tvWorksRole ;
		public TextView worksRemove ;
	}

    @Override
    public int getViewTypeCount() {
        // Movie, drama and novel count as separate view types even though movie and drama share
        // one layout.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
    	WorksBaseEntity entity = getItem(position);
    	// A type string other than movie, novel or drama yields -1 through workToManager.
    	return AuthManager.workToManager(entity.getType());
    }

	@Override
	public void onClick(View view) {		
		// Reads back the position set in getView. The Integer unboxes to an int, so remove(int)
		// deletes the entity by index, not by object.
		int position = (Integer) view.getTag();
		list.remove(position);
		
		// Rebinds every row first, so each remove button has its new position before the listener
		// runs. The listener takes no arguments, so it cannot tell which entity was removed.
		notifyDataSetChanged();
		if(onDeleteClickListener != null){
			//通知删除操作
			onDeleteClickListener.onDeleteClick();
		}
	}
}
