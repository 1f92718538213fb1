/*
 * Shows scenic-spot search results with an image, name, view count and comment count. Besides
 * swapping in a new list, the adapter can append to the held list or empty it in place. clear and
 * updateListView redraw by themselves. addAll does not, so appended rows appear only after a later
 * notifyDataSetChanged.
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
import com.dorvator.pipidao.bean.SearchScenicBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.xUtilsImageLoader;

import java.util.List;

public class SearchAdapter extends BaseAdapter {

    private Context context;
    private List<SearchScenicBean> list;

    public SearchAdapter(Context context, List<SearchScenicBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Appends into whatever list is currently held. If that is still the caller's list, the
     * caller's list grows too.
     */
    public void addAll(List<SearchScenicBean> list) {
        this.list.addAll(list);
    }

    public void updateListView(List<SearchScenicBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Empties the held list in place, so the caller's list is emptied as well when it is the one
     * held.
     */
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer rather than the bean, so getItem(2) gives 2.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_homepage_hotscenery_listview, null);
            holder.iv_bg = (ImageView) convertView.findViewById(R.id.item_homepage_hotscenery_iv_bg);
            holder.tv_looknum = (TextView) convertView.findViewById(R.id.item_homepage_hotscenery_tv_look);
            holder.tv_likenum = (TextView) convertView.findViewById(R.id.item_homepage_hotscenery_tv_like);
            holder.tv_city = (TextView) convertView.findViewById(R.id.item_homepage_hotscenery_tv_city);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The image address is HttpURL.IP followed by the result's relative image path. All four
        // fields are reset on each bind because rows are recycled.
        xUtilsImageLoader.getInstance().display(holder.iv_bg, HttpURL.IP + list.get(position).getImagepath());
        holder.tv_city.setText(list.get(position).getName());
        holder.tv_looknum.setText(list.get(position).getViewcount());
        holder.tv_likenum.setText(list.get(position).getCommentcount());
        return convertView;
    }

    /**
     * Caches the image and three text views of one result row.
     */
    public class ViewHolder {

        private ImageView iv_bg;
        private TextView tv_city;
        private TextView tv_looknum;
        private TextView tv_likenum;
    }
}
