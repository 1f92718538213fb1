/*
 * Feeds a list of HomepageLineBean rows showing a background image, an agency image and name, and
 * look, comment and name texts. Both images are loaded by xUtilsImageLoader from HttpURL.IP
 * followed by the bean's paths. updateListView swaps the list and redraws. Each getView call
 * rebinds all six views, so a recycled row carries nothing over from its previous item.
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
import com.dorvator.pipidao.bean.HomepageLineBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.xUtilsImageLoader;

import java.util.List;

public class HomepageLineListBaseAdapter extends BaseAdapter {
    private List<HomepageLineBean> list;
    private Context context;

    public HomepageLineListBaseAdapter(Context context, List<HomepageLineBean> list) {
        this.list = list;
        this.context = context;
    }

    /**
     * Holds the caller's list object itself, so it is not a snapshot.
     */
    public void updateListView(List<HomepageLineBean> list) {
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
        // Positions serve as ids, so they do not track an item across list swaps.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        // A null v means a fresh row: the layout is inflated and its six views cached in a
        // ViewHolder set as the tag.
        if (v == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.item_homepage_line_listview, null);
            holder.iv_bg = (ImageView) v.findViewById(R.id.item_homepage_line_iv_bg);
            holder.tv_look = (TextView) v.findViewById(R.id.item_homepage_line_tv_look);
            holder.tv_comment = (TextView) v.findViewById(R.id.item_homepage_line_tv_comment);
            holder.tv_name = (TextView) v.findViewById(R.id.item_homepage_line_tv_name);
            holder.tv_agencyname = (TextView) v.findViewById(R.id.item_homepage_travles_tv_name);
            holder.iv_agencyimage = (ImageView) v.findViewById(R.id.item_homepage_line_tv_agency);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        xUtilsImageLoader.getInstance().display(holder.iv_bg, HttpURL.IP + list.get(position).getStr_ImagePath());
        // The agency image URL is HttpURL.IP joined to the bean's agency image path, in the same
        // way as the background.
        xUtilsImageLoader.getInstance().display(holder.iv_agencyimage, HttpURL.IP + list.get(position).getStr_agencyimagepathString());
        holder.tv_look.setText(list.get(position).getStr_look());
        holder.tv_comment.setText(list.get(position).getStr_comment());
        holder.tv_name.setText(list.get(position).getStr_name());
        holder.tv_agencyname.setText(list.get(position).getStr_agency());
        // Logs the look and comment strings concatenated with no separator, once per bound row.
        Log.i("info", list.get(position).getStr_look() + list.get(position).getStr_comment());

        return v;
    }

    public class ViewHolder {
        private ImageView iv_bg;
        private TextView tv_look;
        private TextView tv_comment;
        private TextView tv_name;
        private TextView tv_agencyname;
        private ImageView iv_agencyimage;
    }
}
