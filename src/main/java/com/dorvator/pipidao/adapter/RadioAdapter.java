/*
 * Shows friends by nickname, each with a check box whose state comes from a static map keyed by
 * row position. The map is cleared whenever an adapter is built. Callers read and write it through
 * getIsSelected to toggle and collect the picks, and getView only reflects what the map says.
 */
package com.dorvator.pipidao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorvator.pipidao.R;
import com.dorvator.pipidao.bean.MyfriendsBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Friend rows with a check box, for picking the members of a new group.
 */
public class RadioAdapter extends BaseAdapter {

    /**
     * Static, so it is shared by every instance and outlives the adapter. Keys are positions, not
     * friends, so after updateListView a key points at whatever friend now sits at that position.
     */
    private static Map<Integer, Boolean> isSelected = new HashMap<>();
    private List<MyfriendsBean.MyFriendListBean> friendListBeans;
    private Context context;

    public RadioAdapter(List<MyfriendsBean.MyFriendListBean> friendListBeans, Context context) {
        this.friendListBeans = friendListBeans;
        this.context = context;
        isSelected.clear();
    }

    public static Map<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public void updateListView(List<MyfriendsBean.MyFriendListBean> friendListBeans) {
        this.friendListBeans = friendListBeans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return friendListBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return friendListBeans.get(position);
    }

    // The picked rows are read back through ListView.getCheckedItemIds() as positions.
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        // Declares the position ids stable, which the list view needs to track checked item ids.
        return true;
    }

    public class ViewHolder {
        public CheckBox selectBtn;
        private TextView name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_allfriends, null);
            holder = new ViewHolder();
            holder.selectBtn = (CheckBox) convertView.findViewById(R.id.allfriends_select);
            holder.name = (TextView) convertView.findViewById(R.id.allfriends_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(friendListBeans.get(position).getPETNAME());
        // A position with no entry, or a false entry, is shown unchecked.
        holder.selectBtn.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
        return convertView;
    }
}
