/*
 * Lists the members of a chat group, one GroupUserBean per row, with a round head image, nickname
 * and an owner or deputy label. Rows are reused through ViewHolder kept as the row tag. The owner
 * sets the data through the constructor or notifyMyData, and clear empties the current list in
 * place; each of them redraws the list.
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

public class ChatCeHuaAdpater extends BaseAdapter {
	private List<GroupUserBean> list;
	private Context context;
	private int po;
	private EMGroup group;
	private boolean flag=true;

	public ChatCeHuaAdpater(Context context, List<GroupUserBean> list,
			EMGroup group) {
		super();
		this.list = list;
		this.context = context;
		this.group=group;
	}

	/**
	 * Empties the held list in place, so the list object the caller passed in is cleared as well;
	 * the redraw runs even when the list is null.
	 */
	public void clear(){
		if(list!=null){
			this.list.clear();
		}
		this.notifyDataSetChanged();
	}

	/**
	 * A null argument is ignored and no redraw happens; otherwise the new list replaces the old
	 * one and the rows are bound again.
	 */
	public void notifyMyData(List<GroupUserBean> data) {
		if (data!= null)
		{
			this.list = data;
			this.notifyDataSetChanged();

		}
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
	public View getView( int position, View convertView, ViewGroup parent) {
		Log.i("GroupuserAdapter56", "position= "+position);

		ViewHolder viewHodler;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.chat_cehua_frag, null);
			viewHodler=new ViewHolder(convertView);
			convertView.setTag(viewHodler);
		
		}else {
			
			viewHodler =  (ViewHolder) convertView.getTag();
		}

		// The head image URL is HttpURL.IP followed by the member's face path.
		viewHodler.nameTextView.setText(list.get(position).getPetname());
		xUtilsImageLoader.getInstance().display(viewHodler.imageView,HttpURL.IP+list.get(position).getFace());
		// Position 0 is always labelled 团主, whatever its identity, so the list must have the owner
		// first. Putting the constant first in equals lets a null identity pass without error.
		// Rows that match neither case hide the label, which a reused row may still show.
		if(position == 0){
			viewHodler.identity.setText("团主");
			viewHodler.identity.setVisibility(View.VISIBLE);
		}else if("副团主".equals(list.get(position).getIdentity())){
			viewHodler.identity.setText("副团主");
			viewHodler.identity.setVisibility(View.VISIBLE);
		}else{
			viewHodler.identity.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Finds the row's child views once, in its constructor.
	 */
	class ViewHolder
	{
		private RoundImageView imageView;
		private TextView nameTextView;
		private TextView identity;//团主
		private LinearLayout item_person_info;

		public ViewHolder(View convertView){
			imageView=(RoundImageView) convertView.findViewById(R.id.user_headimageView);
			nameTextView=(TextView) convertView.findViewById(R.id.user_name);
			identity=(TextView) convertView.findViewById(R.id.identity);
			item_person_info =(LinearLayout) convertView.findViewById(R.id.item_person_info);

		}

	}

}
