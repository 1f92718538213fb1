/*
 * Shows group members in item_aroundpeople_list rows with a head image, sex icon, pet name,
 * location text and an alarm CheckBox. The CheckBox is set up when
 * MySharedPreferencesUtils.getUserId matches the owner that EMClient reports for groupId. Toggling
 * it does not change the data list. Instead it relabels the box and passes a state string and the
 * row position to the Callback from the constructor. updateListView swaps the list reference,
 * while clear empties the current list in place.
 */
package com.dorvator.pipidao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.bean.GroupDetailBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.xUtilsImageLoader;

import java.util.List;

public class GrouppeopleAdapter extends BaseAdapter {
	/**
	 * Shared across calls: each getView overwrites it with the holder of the row being bound.
	 */
	ViewHolder viewHolder;
	private Context context;
	private List<GroupDetailBean.GroupUserListBean> datas;
	private String groupId;
	private Callback mCallback;

	public GrouppeopleAdapter(List<GroupDetailBean.GroupUserListBean> datas,
			Context context, String groupId, Callback callback) {
		this.datas = datas;
		this.context = context;
		this.groupId = groupId;
		this.mCallback = callback;

	}

	public void updateListView(List<GroupDetailBean.GroupUserListBean> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	/**
	 * Empties the list object itself, so a list the caller still holds is emptied too.
	 */
	public void clear() {
		datas.clear();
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
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_aroundpeople_list, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		xUtilsImageLoader.getInstance().display(viewHolder.head, HttpURL.IP+datas.get(position).getUSERFACE());
		Log.i("info", datas.get(position).getPETNAME());
		// Sex is matched against "男" and "女"; null or any other value hides the icon, so a
		// recycled row does not keep the previous member's icon.
		if (datas.get(position).getSEX() != null
				&& datas.get(position).getSEX().equals("男")) {
			viewHolder.sex.setVisibility(View.VISIBLE);
			viewHolder.sex.setImageResource(R.drawable.icon_man);
		} else if (datas.get(position).getSEX() != null
				&& datas.get(position).getSEX().equals("女")) {
			viewHolder.sex.setVisibility(View.VISIBLE);
			viewHolder.sex.setImageResource(R.drawable.icon_women);
		} else {
			viewHolder.sex.setVisibility(View.GONE);
		}
		// detach the recycled row's listener so setChecked below doesn't report for the old position
		viewHolder.isopen.setOnCheckedChangeListener(null);
		// The owner check runs for every row and asks EMClient for the group each time.
		if (MySharedPreferencesUtils.getUserId().equals(
				EMClient.getInstance().groupManager().getGroup(groupId)
						.getOwner())) {
			viewHolder.isopen.setVisibility(View.VISIBLE);
			// The mapping is inverted: ALARMSTATE "1" shows 开启 in green with the box unchecked,
			// and any other value shows 关闭 in gray with the box checked.
			if (datas.get(position).getALARMSTATE().equals("1")) {
				viewHolder.isopen.setText("开启");
				viewHolder.isopen.setTextColor(Color.GREEN);
				viewHolder.isopen.setChecked(false);
			} else {
				viewHolder.isopen.setText("关闭");
				viewHolder.isopen.setTextColor(Color.GRAY);
				viewHolder.isopen.setChecked(true);
			}
		}
		viewHolder.name.setText(datas.get(position).getPETNAME());
		// DIS "0" shows the address in the name's color. Otherwise it is shown in red, unless
		// DETAILED is the literal text "null", which shows none.
		if (datas.get(position).getDIS().equals("0")) {
			viewHolder.loaction.setText(datas.get(position).getDETAILED());
			viewHolder.loaction.setTextColor(viewHolder.name.getTextColors());
		} else {
			if (!datas.get(position).getDETAILED().equals("null")) {
				viewHolder.loaction.setText(datas.get(position).getDETAILED());
				viewHolder.loaction.setTextColor(Color.RED);
			} else {
				viewHolder.loaction.setText("");
			}
		}
		// Attached only after setChecked above, so binding a row never reaches the callback.
		viewHolder.isopen
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton v,
							boolean isChecked) {

						// Checked means alarm off and sends "0"; unchecked sends "1". position is
						// the value captured when this row was last bound, and the listener is
						// replaced on every bind.
						if (isChecked) {
							Log.i("info1", position + "关闭报警");
							v.setTextColor(Color.GRAY);
							mCallback.click(v, "0", position);
							v.setText("关闭");
						} else {
							Log.i("info1", position + "开启报警");
							mCallback.click(v, "1", position);
							v.setTextColor(Color.GREEN);
							v.setText("开启");
						}
					}
				});
		return convertView;
	}

	class ViewHolder {
		private ImageView head;
		private ImageView sex;
		private TextView name;
		private ImageView role;
		private TextView loaction;
		private CheckBox isopen;

		public ViewHolder(View view) {
			head = (ImageView) view.findViewById(R.id.aroundpeople_headimageView);
			sex = (ImageView) view.findViewById(R.id.aroundpeople_seximageview);
			name = (TextView) view.findViewById(R.id.aroundpeople_nametextview);
			loaction = (TextView) view.findViewById(R.id.aroundpeople_loactiontextview);
			role = (ImageView) view.findViewById(R.id.aroundpeople_roleimageview);
			isopen = (CheckBox) view.findViewById(R.id.isopen);
		}
	}

	/**
	 * state is "1" to turn a member's alarm on and "0" to turn it off; position indexes the
	 * adapter's current list.
	 */
	public interface Callback {
		public void click(View v, String state, int position);
	}
}
