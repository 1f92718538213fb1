/*
 * Shows the comments under an activity's details, one CommentBean per row, with the commenter's
 * head image, name, time and text. Rows are reused through a ViewHolder filled on first inflate.
 * Tapping a head image opens OtherDataActivity with that user's id as "userid". Comments can be
 * appended with addAll or the whole list replaced with updateListView.
 */
package com.dorvator.pipidao.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvator.pipidao.R;
import com.dorvator.pipidao.around.OtherDataActivity;
import com.dorvator.pipidao.bean.CommentBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.xUtilsImageLoader;

import java.util.List;

/***********
 * 活动详情评论列表
 *
 *
 */
public  class TravelsDetailsListBaseAdapter extends BaseAdapter{

	private Context context;
	private List<CommentBean> list;

	public TravelsDetailsListBaseAdapter(Context context, List<CommentBean> list) {
		this.list = list;
		this.context = context;
	}
	/**
	 * Appends to the held list but does not call notifyDataSetChanged, so the new comments show
	 * only after the caller asks for a redraw.
	 */
	public void  addAll(List<CommentBean> comments){
		list.addAll(comments);

	}
	/**
	 * Replaces the source list and redraws; later addAll calls append to this new list.
	 */
	public void updateListView(List<CommentBean> list) {
		this.list = list;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_travelsdetails_listview, null);

			viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.item_travelsdetails_listview_iv_head);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.item_travelsdetails_listview_tv_name);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.item_travelsdetails_listview_tv_time);
			viewHolder.tv_comment = (TextView)convertView.findViewById(R.id.item_travelsdetails_listview_tv_comment);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		xUtilsImageLoader.getInstance().display(viewHolder.iv_head, HttpURL.IP+list.get(position).getStr_headImagePath());

		// The listener is set again on each bind so a recycled head view opens the user of the row
		// it now shows.
		viewHolder.iv_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, OtherDataActivity.class);
				it.putExtra("userid", list.get(position).getStr_id());
				context.startActivity(it);
			}
		});
		viewHolder.tv_name.setText(list.get(position).getStr_name());
		viewHolder.tv_time.setText(list.get(position).getStr_time());
		viewHolder.tv_comment.setText(list.get(position).getStr_comment());
		return convertView;
	}



	public class ViewHolder {
		private ImageView iv_head;
		private TextView tv_name,tv_time,tv_comment;

	}
}
