/*
 * Turns a list of authenticated-work entities into a flat, sectioned list of display beans and
 * shows that list in an Android list. The static smartTranslate groups entities into novel, movie
 * and drama sections. Each section starts with a category title bean, and sections after the first
 * are preceded by a placeholder bean. It also formats names, dates, box office and roles into
 * strings. The adapter maps each bean's type string to a view type through AuthManager, inflates
 * or recycles the matching row layout, and caches the row's TextViews in a tag holder so rebinding
 * skips repeated lookups.
 */
package com.renlarex.ip.authentication.authedWorksList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renlarex.ip.R;
import com.renlarex.ip.authentication.AuthConstants;
import com.renlarex.ip.authentication.entity.WorksBaseEntity;
import com.renlarex.ip.authentication.entity.WorksMovieDramaEntity;
import com.renlarex.ip.authentication.entity.WorksNovelEntity;
import com.renlarex.ip.authentication.manager.AuthManager;
import com.renlarex.ip.util.StringUtil;

import java.util.ArrayList;

/**
 * Each row keeps the holder class of its view type as its tag. The casts in getView rely on
 * ListView handing a recycled view only to a position of the same view type.
 */
public class AuthedWorksAdapter extends ArrayAdapter<WorkItemBaseBean> {
	private Context mContext;
	private LayoutInflater mInflater;

	private class HolderNovel {
		public TextView tvName;
		public TextView tvDate;
	}

	/**
	 * Shared by movie and drama rows, which use the same layout and the same four fields.
	 */
	private class HolderMovieDrama {
		public TextView tvName;
		public TextView tvRevenue;
		public TextView tvRole;
		public TextView tvDate;
	}

	private class HolderCategory {
		public TextView tvTitle;
	}

	/**
	 * Holds the single text view of the spacer row that separates sections.
	 */
	private class HolderPlaceHolder {
		public TextView tvPlaceHolder;
	}

	public AuthedWorksAdapter(Context context, ArrayList<WorkItemBaseBean> data) {
		// Resource id 0 is passed because getView inflates its own layouts and never uses
		// ArrayAdapter's default one.
		super(context, 0, data);
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getViewTypeCount() {
		// Matches the five type constants the switches in getView handle: novel, movie, drama,
		// category title and placeholder. ListView expects every id in 0 to 4, so those
		// AuthConstants values must stay in that range.
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		WorkItemBaseBean workItem = getItem(position);
		// Movie and drama get separate ids even though they share a layout, so their recycled rows
		// stay apart.
		return AuthManager.getTypeIdByAuthedWork(workItem.getType());

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HolderNovel holderNovel = null;
		HolderMovieDrama holderMovieDrama = null;
		HolderCategory holderCategory = null;
		HolderPlaceHolder holderPlaceHolder = null;

		View v = convertView;
		int type = getItemViewType(position);
		boolean newView = false;
		// A view without a tag has no holder to reuse, so it is inflated again just as when no
		// view is offered for recycling.
		if (v == null || v.getTag() == null)
			newView = true;

		if (newView) {

			switch (type) {
			case AuthConstants.WORKS_TYPE_NOVEL: {
				holderNovel = new HolderNovel();

				// Passing attachToRoot false lets the parent's layout params apply while the list
				// itself adds the row.
				v = mInflater.inflate(R.layout.authed_work_novel_item, parent,
						false);

				holderNovel.tvName = (TextView) v.findViewById(R.id.tv_name);
				holderNovel.tvDate = (TextView) v.findViewById(R.id.tv_date);

				v.setTag(holderNovel);
				break;
			}

			case AuthConstants.WORKS_TYPE_MOVIE:
			case AuthConstants.WORKS_TYPE_DRAMA: {
				holderMovieDrama = new HolderMovieDrama();

				v = mInflater.inflate(R.layout.authed_work_moviedrama_item,
						parent, false);

				holderMovieDrama.tvName = (TextView) v
						.findViewById(R.id.tv_name);
				holderMovieDrama.tvDate = (TextView) v
						.findViewById(R.id.tv_date);
				holderMovieDrama.tvRevenue = (TextView) v
						.findViewById(R.id.tv_revenue);
				holderMovieDrama.tvRole = (TextView) v
						.findViewById(R.id.tv_role);

				v.setTag(holderMovieDrama);
				break;
			}

			case AuthConstants.WORKS_TYPE_CATEGORY_TITLE: {
				holderCategory = new HolderCategory();

				v = mInflater.inflate(R.layout.authed_work_category_title_item,
						parent, false);

				holderCategory.tvTitle = (TextView) v
						.findViewById(R.id.tv_title);

				v.setTag(holderCategory);
				break;
			}

			case AuthConstants.WORKS_TYPE_TRANSPARENT_PLACEHOLDER: {
				holderPlaceHolder = new HolderPlaceHolder();

				v = mInflater.inflate(
						R.layout.authed_work_transparent_placeholder_item,
						parent, false);

				holderPlaceHolder.tvPlaceHolder = (TextView) v
						.findViewById(R.id.tv_placeholder);

				v.setTag(holderPlaceHolder);
				break;
			}
			}
		} else {

			// 从tag中获取控件对象
			switch (type) {
			case AuthConstants.WORKS_TYPE_NOVEL: {
				holderNovel = (HolderNovel) v.getTag();
				break;
			}

			case AuthConstants.WORKS_TYPE_MOVIE:
			case AuthConstants.WORKS_TYPE_DRAMA: {
				holderMovieDrama = (HolderMovieDrama) v.getTag();
				break;
			}

			case AuthConstants.WORKS_TYPE_CATEGORY_TITLE: {
				holderCategory = (HolderCategory) v.getTag();
				break;
			}

			case AuthConstants.WORKS_TYPE_TRANSPARENT_PLACEHOLDER: {
				holderPlaceHolder = (HolderPlaceHolder) v.getTag();
				break;
			}
			}
		}

		WorkItemBaseBean workItem = getItem(position);
		if (workItem != null) {
			// Uses the same mapping as getItemViewType, so the holder filled above is the one used
			// here. The cast to a bean class relies on the type string set in each bean's
			// constructor.
			switch (AuthManager.getTypeIdByAuthedWork(workItem.getType())) {
			case AuthConstants.WORKS_TYPE_NOVEL: {
				WorkItemNovelBean item = (WorkItemNovelBean) workItem;
				holderNovel.tvName.setText(item.name);
				holderNovel.tvDate.setText(item.date);
				break;
			}

			case AuthConstants.WORKS_TYPE_MOVIE: {
				WorkItemMovieBean item = (WorkItemMovieBean) workItem;
				holderMovieDrama.tvName.setText(item.name);
				holderMovieDrama.tvRevenue.setText(item.revenue);
				holderMovieDrama.tvRole.setText(item.role);
				holderMovieDrama.tvDate.setText(item.date);
				break;
			}

			case AuthConstants.WORKS_TYPE_DRAMA: {
				WorkItemDramaBean item = (WorkItemDramaBean) workItem;
				holderMovieDrama.tvName.setText(item.name);
				holderMovieDrama.tvRevenue.setText(item.revenue);
				holderMovieDrama.tvRole.setText(item.role);
				holderMovieDrama.tvDate.setText(item.date);
				break;
			}

			case AuthConstants.WORKS_TYPE_CATEGORY_TITLE: {
				WorkItemCategoryTitleBean item = (WorkItemCategoryTitleBean) workItem;
				holderCategory.tvTitle.setText(item.title);
				break;
			}

			case AuthConstants.WORKS_TYPE_TRANSPARENT_PLACEHOLDER: {

				WorkItemPlaceHolderBean item = (WorkItemPlaceHolderBean) workItem;
				// Placeholder text is empty by default, so the row shows as a blank gap.
				holderPlaceHolder.tvPlaceHolder.setText(item.text);

				break;
			}
			}
		}

		// For a recycled view, v is still convertView, so returning convertView covers both paths.
		if (newView) {
			convertView = v;
		}

		return convertView;
	}

	/**
	 * The list must not be null; null entries and types outside the three work kinds are dropped.
	 * Example: two novels and one drama give [title 文学作品, novel, novel, placeholder, title 戏剧作品,
	 * drama]. A placeholder goes in only when an earlier section exists, so the result never
	 * starts with one.
	 */
	public static ArrayList<WorkItemBaseBean> smartTranslate(
			ArrayList<WorksBaseEntity> list) {

		ArrayList<WorkItemBaseBean> rets = new ArrayList<WorkItemBaseBean>();

		if (!list.isEmpty()) {
			ArrayList<WorkItemNovelBean> novelList = new ArrayList<WorkItemNovelBean>();
			ArrayList<WorkItemMovieBean> movieList = new ArrayList<WorkItemMovieBean>();
			ArrayList<WorkItemDramaBean> dramaList = new ArrayList<WorkItemDramaBean>();

			for (int i = 0; i < list.size(); i++) {
				WorksBaseEntity work = list.get(i);

				if (work != null) {
					// Maps the entity's type to the same constants the adapter uses as view types.
					int type = AuthManager.workToManager(work.getType());

					switch (type) {
					case AuthConstants.WORKS_TYPE_NOVEL: {
						WorksNovelEntity entity = (WorksNovelEntity) work;
						WorkItemNovelBean item = new WorkItemNovelBean();
						// Names are wrapped in book-title marks, so 活着 becomes 《活着》.
						item.name = "《" + entity.getName() + "》";

						// A date of 0 means no release date is known, and it shows a fixed text
						// instead of a formatted date.
						if (entity.getDate() == 0) {
							item.date = "暂无发行日期";
						} else {
							item.date = StringUtil.getReadableDateString(entity
									.getDate()) + " 发行";
						}
						novelList.add(item);
						break;
					}

					case AuthConstants.WORKS_TYPE_MOVIE: {
						WorksMovieDramaEntity entity = (WorksMovieDramaEntity) work;
						WorkItemMovieBean item = new WorkItemMovieBean();
						item.name = "《" + entity.getName() + "》";

						if (entity.getDate() == 0) {
							item.date = "暂无发行日期";
						} else {
							item.date = StringUtil.getReadableDateString(entity
									.getDate()) + " 发行";
						}

						// When the first part reads "0.00" the box office shows as none; otherwise
						// the first two parts are joined.
						ArrayList<String> revenueStringList = StringUtil
								.getReadablePriceString(entity.getRevenue().longValue());
						if ("0.00".equals(revenueStringList.get(0))) {
							item.revenue = "票房：暂无";
						} else {
							item.revenue = "票房："
									+ revenueStringList.get(0)
									+ revenueStringList.get(1);
						}
						item.role = rolesToString(entity.getRole());
						movieList.add(item);
						break;
					}

					case AuthConstants.WORKS_TYPE_DRAMA: {
						WorksMovieDramaEntity entity = (WorksMovieDramaEntity) work;
						WorkItemDramaBean item = new WorkItemDramaBean();
						item.name = "《" + entity.getName() + "》";

						if (entity.getDate() == 0) {
							item.date = "暂无发行日期";
						} else {
							// Drama dates end in 上映 (showing) rather than the 发行 (release) used
							// for novels and movies.
							item.date = StringUtil.getReadableDateString(entity
									.getDate()) + " 上映";
						}

						ArrayList<String> revenueStringList = StringUtil
								.getReadablePriceString(entity.getRevenue().longValue());
						// Same box-office rule as movies: a first part of 0.00 shows 暂无 (none).
						if ("0.00".equals(revenueStringList.get(0))) {
							item.revenue = "票房：暂无";
						} else {
							item.revenue = "票房："
									+ revenueStringList.get(0)
									+ revenueStringList.get(1);
						}
						item.role = rolesToString(entity.getRole());
						dramaList.add(item);
						break;
					}

					}
				}
			}

			// Sections are always appended as novel, then movie, then drama, whatever the input
			// order; within a section the input order is kept.
			if (!novelList.isEmpty()) {
				WorkItemCategoryTitleBean title = new WorkItemCategoryTitleBean();
				title.title = "文学作品";
				rets.add(title);
				rets.addAll(novelList);
			}
			if (!movieList.isEmpty()) {
				if (!rets.isEmpty()) {
					WorkItemPlaceHolderBean placeholder = new WorkItemPlaceHolderBean();
					rets.add(placeholder);
				}
				WorkItemCategoryTitleBean title = new WorkItemCategoryTitleBean();
				title.title = "影视作品";
				rets.add(title);
				rets.addAll(movieList);
			}
			if (!dramaList.isEmpty()) {
				if (!rets.isEmpty()) {
					WorkItemPlaceHolderBean placeholder = new WorkItemPlaceHolderBean();
					rets.add(placeholder);
				}
				WorkItemCategoryTitleBean title = new WorkItemCategoryTitleBean();
				title.title = "戏剧作品";
				rets.add(title);
				rets.addAll(dramaList);
			}

		} else {
			return rets;
		}
		return rets;
	}

	private static String rolesToString(ArrayList<String> role) {
		if (role != null && role.size() > 0) {
			// ArrayList.toString gives, for example, [导演, 编剧]; stripping the brackets yields
			// 担任：导演, 编剧. A null or empty list gives an empty string, so the role line shows blank.
			return "担任：" + role.toString().replace("[", "").replace("]", "");
		} else {
			return "";
		}
	}
}
