/*
 * Lists groups, each row with an avatar, a name, and a marker shown only when the group's boss id
 * equals the stored user id. Rows are recycled through a holder kept in the view tag. The list is
 * held by reference and cannot be swapped, so edits to it reach the screen only after
 * notifyDataSetChanged is called on this adapter.
 */
package com.dorvator.pipidao.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvator.pipidao.R;
import com.dorvator.pipidao.bean.GroupBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.xUtilsImageLoader;
import com.dorvator.pipidao.views.RoundImageView;

import java.util.List;

public class MyGroupListAdapter extends BaseAdapter {

    private Context context;
    private List<GroupBean> grouplist;

    public MyGroupListAdapter(List<GroupBean> grouplist, Context context) {
        this.grouplist = grouplist;
        this.context = context;
    }

    @Override
    public int getCount() {
        return grouplist.size();
    }

    @Override
    public Object getItem(int position) {
        return grouplist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {

        private RoundImageView groupimage;
        private TextView name;
        private TextView number;
        private ImageView bossImg;
        /**
         * Looks up the three views that getView fills in. The number field is never assigned here.
         */
        public ViewHolder(View view) {
            groupimage = (RoundImageView) view.findViewById(R.id.list_groupimage);
            name = (TextView) view.findViewById(R.id.list_groupname);
            bossImg = (ImageView) view.findViewById(R.id.bossImg);
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mygrouplist, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The avatar address is HttpURL.IP followed by the group's relative head-image path.
        xUtilsImageLoader.getInstance().display(viewHolder.groupimage, HttpURL.IP + grouplist.get(position).getStr_HeadImagePath());
        viewHolder.name.setText(grouplist.get(position).getStr_name());
        Log.i("info",grouplist.get(position).getStr_name());
        // equals is called on the stored user id, so that value must be non-null. Visibility is
        // set in both branches because a recycled row keeps the marker state from its previous
        // group.
        if(MySharedPreferencesUtils.getUserId().equals(grouplist.get(position).getStr_bossId())){
            viewHolder.bossImg.setVisibility(View.VISIBLE);
        }else{
            viewHolder.bossImg.setVisibility(View.GONE);
        }
        return convertView;
    }
}
