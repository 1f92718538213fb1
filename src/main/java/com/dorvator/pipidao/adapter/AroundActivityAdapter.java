/*
 * Shows nearby activities as list rows, one AroundActivityBean per row, with names, dates, counts,
 * price, the creator's sex icon, a row of attendee avatars and a sign-up button. getView reuses
 * recycled rows through ViewHolder, which finds each child view once. Tapping the sign-up button
 * does no work here: it is passed to the Callback given by the owner, and the row's position
 * travels as the button's tag. updateListView swaps in a new list and redraws.
 */
package com.dorvator.pipidao.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvator.pipidao.R;
import com.dorvator.pipidao.bean.AroundActivityBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.xUtilsImageLoader;
import com.dorvator.pipidao.views.RoundImageView;

import java.util.List;

/**
 * 周边活动的adapter
 *
 */
public class AroundActivityAdapter extends BaseAdapter {
	/**
	 * The caller's list itself, not a copy; every getView call reads it by position, and
	 * updateListView replaces it.
	 */
	private List<AroundActivityBean> datas;
	private Context context;
	/**
	 * One listener shared by all rows, so it tells rows apart only through the clicked view's tag.
	 */
	private Callback mCallback;

	public AroundActivityAdapter(List<AroundActivityBean> datas, Context context,Callback mCallback) {
		this.datas = datas;
		this.context = context;
		this.mCallback = mCallback;
	}

	/**
	 * Keeps the given list as the new source and calls notifyDataSetChanged so visible rows are
	 * bound again.
	 */
	public void updateListView(List<AroundActivityBean> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay with a bean after the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder viewHolder;

		// A new row is inflated and its holder attached as the tag only when the ListView has
		// nothing to recycle; a recycled row brings back its holder and still shows the values of
		// the item it last held.
		if (convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_around_activity, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}


		viewHolder.name.setText(datas.get(position).getStr_name());//活动名称
		viewHolder.username.setText(datas.get(position).getStr_petname());//用户昵称
		// The limit is wrapped as "/" + count + "人", so a limit of "20" shows as "/20人".
		viewHolder.usercount.setText("/"+datas.get(position).getStr_user_count()+"人");//活动上限人数
		viewHolder.count.setText(datas.get(position).getStr_attendcount());//已报名人数
		// Start and end are joined with "至", so "A" and "B" show as "A至B".
		viewHolder.time.setText(datas.get(position).getStr_startdata()+"至"+datas.get(position).getStr_enddata());//活动时间

		// With a null address the text is left as it was, so a recycled row keeps the previous
		// activity's address.
		if(datas.get(position).getStr_addrerss() !=null ){
			viewHolder.adress.setText(datas.get(position).getStr_addrerss());//活动地址
		}

		viewHolder.info.setText(datas.get(position).getStr_info());
		viewHolder.entercount.setText("已报名用户("+datas.get(position).getStr_attendcount()+"人)");//活动参加人数
		viewHolder.distance.setText(datas.get(position).getStr_distance()); //活动距离

		viewHolder.viewcount.setText(datas.get(position).getStr_viewcount());//活动观察数
		viewHolder.commentcount.setText(datas.get(position).getStr_comment());//活动评论数
		viewHolder.money.setText(datas.get(position).getStr_price());//活动价格
		// Only "男" and "女" set an icon; a null or any other value leaves the icon the recycled row
		// already had.
		if(datas.get(position).getStr_sex() != null && datas.get(position).getStr_sex().equals("男")){
			viewHolder.usersex.setImageResource(R.drawable.icon_man);//男
		}else if(datas.get(position).getStr_sex() != null && datas.get(position).getStr_sex().equals("女")) {
			viewHolder.usersex.setImageResource(R.drawable.icon_women);//女
		}
		Log.i("adapterinfo",""+datas.get(position).getStr_name()+datas.get(position).getStr_attendstate());
		// The state picks both the background and whether the button can be tapped: only "0"
		// leaves it enabled, "1" uses attendstate_1, "3" uses attendstate_2 and "2" uses
		// attendstate_3, all disabled. Any other value keeps the reused button's old background
		// and enabled state.
		if (datas.get(position).getStr_attendstate().equals("0")) {  //0 没报名 1已报名  3 已报名已满
			viewHolder.attendstate.setBackgroundResource(R.drawable.around_activity_attendstate_0);
			viewHolder.attendstate.setEnabled(true);

		}else if (datas.get(position).getStr_attendstate().equals("1")) {
			viewHolder.attendstate.setBackgroundResource(R.drawable.around_activity_attendstate_1);
			viewHolder.attendstate.setEnabled(false);
		}else if (datas.get(position).getStr_attendstate().equals("3")) {
			viewHolder.attendstate.setBackgroundResource(R.drawable.around_activity_attendstate_2);
			viewHolder.attendstate.setEnabled(false);
		}else if (datas.get(position).getStr_attendstate().equals("2")) {
			viewHolder.attendstate.setBackgroundResource(R.drawable.around_activity_attendstate_3);
			viewHolder.attendstate.setEnabled(false);
		}

		//已经报名的用户头像列表
		viewHolder.linearLayout.removeAllViews();
		// The container is emptied first because a recycled row still holds the avatars of its
		// last item. Each attendee then gets a new 100x100 pixel RoundImageView with a left margin
		// of 30 and a top margin of 20, loaded from HttpURL.IP plus the face path, so three
		// attendees add three avatars.
		for (int i = 0; i < datas.get(position).getActivityAttendList().size(); i++) {
			RoundImageView enterImageView = new RoundImageView(context);
			LinearLayout.LayoutParams LParams = new LinearLayout.LayoutParams(100, 100);
			LParams.setMargins(30, 20, 0, 0);
			enterImageView.setLayoutParams(LParams);
			xUtilsImageLoader.getInstance().display(enterImageView,HttpURL.IP+datas.get(position).getActivityAttendList().get(i).getStr_enterface());
			viewHolder.linearLayout.addView(enterImageView);
		}

		// A new listener is set on each bind; it hands the clicked button to mCallback.click.
		viewHolder.attendstate.setOnClickListener(new View.OnClickListener() {//点击报名的监听
			@Override
			public void onClick(View v) {
				mCallback.click(v);
			}
		});
		// The position is stored on the button so the shared callback can find which bean was
		// tapped; it is refreshed on each bind because recycled buttons move between positions.
		viewHolder.attendstate.setTag(position);

		return convertView;
	}



	/**
	 * Holds the row's child views, looked up once in the constructor so later binds skip
	 * findViewById.
	 */
	public static class  ViewHolder{
		private TextView name,username,count,time,adress,info,entercount,distance,viewcount,commentcount,usercount,money;
		private ImageView usersex;
		private LinearLayout linearLayout;//已报名用户的头像列表
		private Button attendstate;//报名状态的按钮

		public ViewHolder(View converView) {
			name = (TextView) converView.findViewById(R.id.around_activity_name);
			username = (TextView) converView.findViewById(R.id.around_activity_username);
			usercount = (TextView) converView.findViewById(R.id.around_activity_usercount);
			count = (TextView) converView.findViewById(R.id.around_activity_count);
			time = (TextView) converView.findViewById(R.id.around_activity_time);
			adress = (TextView) converView.findViewById(R.id.around_activity_adress);
			info = (TextView) converView.findViewById(R.id.around_activity_info);
			entercount = (TextView) converView.findViewById(R.id.around_activity_entercount);
			distance = (TextView) converView.findViewById(R.id.around_activity_distance);
			viewcount = (TextView) converView.findViewById(R.id.around_activity_viewcount);
			commentcount = (TextView) converView.findViewById(R.id.around_activity_commentcount);
			usersex = (ImageView) converView.findViewById(R.id.around_activity_usersex);
			attendstate = (Button) converView.findViewById(R.id.around_activity_attendstate);

			linearLayout = (LinearLayout) converView.findViewById(R.id.around_activity_linearlayout);

			money = (TextView) converView.findViewById(R.id.around_activity_money);

		}
	}

	/**
	 * Implemented by the screen that owns the list; click receives the sign-up button, whose tag
	 * holds the row position.
	 */
	public interface Callback
	{
		public void click(View v);

	}
}
