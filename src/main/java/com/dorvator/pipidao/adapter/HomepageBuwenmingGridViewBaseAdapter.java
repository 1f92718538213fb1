/*
 * Feeds a grid of HomepageBuwenmingBean cards, each with a background image, a head image, and
 * name, look and comment texts. Both images are loaded by xUtilsImageLoader from HttpURL.IP
 * followed by the bean's paths. updateListView swaps the list and redraws. Each getView call
 * rebinds all five views, so a recycled cell never keeps the previous item's data.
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
import com.dorvator.pipidao.bean.HomepageBuwenmingBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.xUtilsImageLoader;

import java.util.List;

public class HomepageBuwenmingGridViewBaseAdapter extends BaseAdapter {
    private List<HomepageBuwenmingBean> list;
    private Context context;

    public HomepageBuwenmingGridViewBaseAdapter(Context context, List<HomepageBuwenmingBean> list) {
        this.list = list;
        this.context = context;
    }

    /**
     * Keeps the passed list itself, not a copy, and redraws at once.
     */
    public void updateListView(List<HomepageBuwenmingBean> list) {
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
        // The position doubles as the id, so ids are not stable across list swaps.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        // First use of a cell inflates the layout and caches its five views in a ViewHolder stored
        // as the tag; later reuses read the holder back.
        if (v == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.item_homepage_buwenming_gridview, null);
            holder.iv_bg = (ImageView) v.findViewById(R.id.item_homepage_buwenming_iv_bg);
            holder.iv_headpath = (ImageView) v.findViewById(R.id.item_homepage_buwenming_iv_head);
            holder.tv_name = (TextView) v.findViewById(R.id.item_homepage_buwenming_tv_name);
            holder.tv_look = (TextView) v.findViewById(R.id.item_homepage_buwenming_tv_look);
            holder.tv_comment = (TextView) v.findViewById(R.id.item_homepage_buwenming_tv_comment);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // Each image URL is the plain concatenation HttpURL.IP + path, with no separator added.
        xUtilsImageLoader.getInstance().display(holder.iv_bg, HttpURL.IP + list.get(position).getStr_ImagePath());
        xUtilsImageLoader.getInstance().display(holder.iv_headpath, HttpURL.IP + list.get(position).getStr_HeadImagePath());
        holder.tv_name.setText(list.get(position).getStr_name());
        // Look and comment counts arrive as strings from the bean and are shown unformatted.
        holder.tv_look.setText(list.get(position).getStr_look());
        holder.tv_comment.setText(list.get(position).getStr_comment());

        return v;
    }
    public class ViewHolder {
        private ImageView iv_bg;
        private ImageView iv_headpath;
        private TextView tv_name;
        private TextView tv_look;
        private TextView tv_comment;
    }
}
