package com.dorvator.pipidao.hx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorvator.pipidao.adapter.AroundPeopleAdapter;
import com.dorvator.pipidao.bean.AroundPeopleBean;

import java.util.List;

/**
 * The group member drawer of GroupListActivity: the rows of AroundPeopleAdapter (avatar, name, sex, description).
 * Group members carry no role, so a missing one is read as none.
 */
public class ChatuserAdapter extends AroundPeopleAdapter {

	public ChatuserAdapter(Context context, List<AroundPeopleBean> datas) {
		super(datas, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AroundPeopleBean member = (AroundPeopleBean) getItem(position);
		if (member.getRolename() == null) {
			member.setRolename("");
		}
		return super.getView(position, convertView, parent);
	}
}
