/*
 * Lists group members in groupuser rows, each with a round head image, the pet name and a role
 * label. The label depends on both position and data. The first row is always labelled as owner,
 * and later rows show a label only for a deputy. notifyMyData swaps in a new list and redraws, and
 * getView reads the current list on each call.
 */
package com.dorvator.pipidao.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMGroup;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.bean.GroupUserBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.xUtilsImageLoader;
import com.dorvator.pipidao.views.RoundImageView;

import java.util.List;

public class GroupuserAdpater extends BaseAdapter {

	private Context context;
	private List<GroupUserBean> list;
	private EMGroup group;
	private boolean flag = true;
	private int po;


	public GroupuserAdpater(Context context, List<GroupUserBean> list,
			EMGroup group) {
		this.list = list;
		this.context = context;
		this.group = group;
	}

	/**
	 * Replaces the list reference instead of merging, then asks the view to redraw the rows.
	 */
	public void notifyMyData(List<GroupUserBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Ids are positions, so they shift whenever notifyMyData supplies a differently ordered
		// list.
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		Log.i("GroupuserAdapter56", "position= " + position);
		ViewHolder viewHodler = null;
		// A null view means a fresh row: the layout is inflated and its holder is stored as the
		// tag, so recycled rows skip the lookups.
		if (view == null) {
			view = LayoutInflater.from(context)
					.inflate(R.layout.groupuser, null);
			viewHodler = new ViewHolder(view);
			view.setTag(viewHodler);
		} else {
			viewHodler = (ViewHolder) view.getTag();
		}

		viewHodler.nameTextView.setText(list.get(position).getPetname());

		// For example, a face path "/img/a.jpg" loads HttpURL.IP + "/img/a.jpg"; an empty path
		// leaves only the prefix.
		xUtilsImageLoader.getInstance().display(viewHodler.imageView,
				HttpURL.IP + list.get(position).getFace());

		// Row 0 is always labelled 团主 whatever its data says, so the list must put the owner
		// first. Other rows get a label only when identity is exactly 副团主; a reused row of
		// any other member has its label hidden.
		if (position == 0) {
			viewHodler.identity.setText("团主");
			viewHodler.identity.setVisibility(View.VISIBLE);
		} else {
			if ("副团主".equals(list.get(position).getIdentity())) {
				viewHodler.identity.setText("副团主");
				viewHodler.identity.setVisibility(View.VISIBLE);
			} else {
				viewHodler.identity.setVisibility(View.GONE);
			}
		}

		return view;
	}



	class ViewHolder {

		private LinearLayout item_person_info;
		private TextView nameTextView;
		private RoundImageView imageView;

		private TextView identity;//团主、副团主


		/**
		 * Looks the row's views up once per inflated row; getView fetches this holder from the tag
		 * when the row is reused.
		 */
		public ViewHolder(View view) {
			imageView = (RoundImageView)view.findViewById(R.id.user_headimageView);
			nameTextView = (TextView) view.findViewById(R.id.user_name);

			identity = (TextView) view.findViewById(R.id.identity);
			item_person_info = (LinearLayout) view.findViewById(R.id.item_person_info);

		}

	}
}
