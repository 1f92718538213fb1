/*
 * Binds a list of GroupListBean items to rows of item_grouplist_listview. Each row shows a head
 * image, the name, and a leader icon; the image is loaded through xUtilsImageLoader from
 * HttpURL.IP followed by the bean's head-image path. The list is held by reference, so getCount,
 * getItem and getView always read whatever list updateListView last stored.
 */
package com.dorvator.pipidao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvator.pipidao.R;
import com.dorvator.pipidao.bean.GroupListBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.xUtilsImageLoader;

import java.util.List;

public class GroupListListBaseAdapter extends BaseAdapter{
	private List<GroupListBean> list;
	private Context context;
	public GroupListListBaseAdapter(Context context,List<GroupListBean> list) {
		this.list=list;
		this.context=context;
	}
	/**
	 * Stores the caller's list object rather than a copy, so later edits the caller makes to it
	 * appear on the next redraw.
	 */
	public void updateListView(List<GroupListBean> list) {
		this.list=list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an item when the list is replaced or
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		// A null v means there is no recycled row, so the layout is inflated and its three views
		// are cached in a ViewHolder kept as the tag; a recycled row reuses that holder and skips
		// findViewById.
		if (v==null) {
			holder=new ViewHolder();
			v=LayoutInflater.from(context).inflate(R.layout.item_grouplist_listview, null);
			holder.iv_head=(ImageView)v.findViewById(R.id.item_grouplist_listview_iv_head);
			holder.tv_name=(TextView)v.findViewById(R.id.item_grouplist_listview_tv_name);
			holder.iv_leader=(ImageView)v.findViewById(R.id.item_grouplist_listview_iv_leader);
			v.setTag(holder);
		}else{
			holder=(ViewHolder) v.getTag();
		}
		xUtilsImageLoader.getInstance().display(holder.iv_head, HttpURL.IP+list.get(position).getStr_HeadImagePath());
		holder.tv_name.setText(list.get(position).getStr_name());
		// Only the exact string "1" shows the icon; null or any other value hides it, which also
		// clears an icon left on a recycled row.
		if ("1".equals(list.get(position).getIsleader())) {
			holder.iv_leader.setVisibility(View.VISIBLE);
		} else {
			holder.iv_leader.setVisibility(View.GONE);
		}
		
		
		return v;
	}
	 public class ViewHolder {
		private ImageView iv_head;
		private TextView tv_name;
		private ImageView iv_leader;
	 }
}
