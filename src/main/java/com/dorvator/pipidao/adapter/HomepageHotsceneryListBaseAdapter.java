/*
 * Feeds a list of HomepageHotsceneryBean rows showing a background image, city, view and like
 * counts, and a level line. Unlike the other home-page adapters, this one loads the image with
 * Glide, using HttpURL.IP followed by the bean's path. The list can be replaced through
 * updateListView or extended in place through addAll. getView reads whichever list object is
 * current.
 */
package com.dorvator.pipidao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.bean.HomepageHotsceneryBean;
import com.dorvator.pipidao.common.HttpURL;

import java.util.List;

public class HomepageHotsceneryListBaseAdapter extends BaseAdapter {
    private List<HomepageHotsceneryBean> list;
    private Context context;

    public HomepageHotsceneryListBaseAdapter(Context context, List<HomepageHotsceneryBean> list) {
        this.list = list;
        this.context = context;
    }
    /**
     * Appends to the current list object and does not call notifyDataSetChanged, so the caller
     * must notify the adapter. The list passed to the constructor or to updateListView grows as
     * well.
     */
    public void addAll(List<HomepageHotsceneryBean> newlist){
        list.addAll(newlist);
    }
    /**
     * Replaces the list reference, dropping anything appended earlier, and redraws.
     */
    public void updateListView(List<HomepageHotsceneryBean> list) {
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
        // The id is the position, so appended rows get ids that continue from the old count.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated and its five views cached in a ViewHolder tag; recycled rows
        // reuse that holder.
        if (v == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.item_homepage_hotscenery_listview, null);
            holder.iv_bg = (ImageView) v.findViewById(R.id.item_homepage_hotscenery_iv_bg);
            holder.tv_city = (TextView) v.findViewById(R.id.item_homepage_hotscenery_tv_city);
            holder.tv_looknum = (TextView) v.findViewById(R.id.item_homepage_hotscenery_tv_look);
            holder.tv_likenum = (TextView) v.findViewById(R.id.item_homepage_hotscenery_tv_like);
            holder.tv_level = (TextView) v.findViewById(R.id.item_homepage_hotscenery_tv_name);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // Glide.with(context) ties the load to the context's lifecycle.
        Glide.with(context).load(HttpURL.IP + list.get(position).getStr_ImagePath()).into(holder.iv_bg);
        holder.tv_city.setText(list.get(position).getStr_city());
        holder.tv_looknum.setText(list.get(position).getStr_looknum());
        holder.tv_likenum.setText(list.get(position).getStr_likenum());
        // For example, level "5A" shows as "景区级别：5A".
        holder.tv_level.setText("景区级别：" + list.get(position).getStr_level());
        return v;
    }

    public class ViewHolder {
        private ImageView iv_bg;
        private TextView tv_city;
        private TextView tv_looknum;
        private TextView tv_likenum;
        private TextView tv_level;
    }
}
