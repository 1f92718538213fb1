/*
 * Feeds a grid of HomepageGuideBean cards showing a background image, a head image, a score and a
 * name. Images come from xUtilsImageLoader using HttpURL.IP followed by the bean's path. The
 * adapter reads the list last given to the constructor or updateListView. Each getView call sets
 * all four views so that recycled cells are fully overwritten.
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
import com.dorvator.pipidao.bean.HomepageGuideBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.xUtilsImageLoader;

import java.util.List;

public class HomepageGuideGridViewBaseAdapter extends BaseAdapter {
    private List<HomepageGuideBean> list;
    private Context context;

    public HomepageGuideGridViewBaseAdapter(Context context, List<HomepageGuideBean> list) {
        this.list = list;
        this.context = context;
    }

    /**
     * Swaps in the caller's list object without copying and triggers a redraw.
     */
    public void updateListView(List<HomepageGuideBean> list) {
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
        // Ids equal positions and change meaning when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh cell is inflated; its views go into a ViewHolder kept as the tag for reuse.
        if (v == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.item_homepage_guide_gridview, null);
            holder.iv_bg = (ImageView) v.findViewById(R.id.item_homepage_guide_iv_bg);
            holder.iv_headpath = (ImageView) v.findViewById(R.id.item_homepage_guide_iv_head);
            holder.tv_score = (TextView) v.findViewById(R.id.item_homepage_guide_tv_score);
            holder.tv_name = (TextView) v.findViewById(R.id.item_homepage_guide_tv_name);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        // The full URL is HttpURL.IP joined directly to the bean's image path.
        xUtilsImageLoader.getInstance().display(holder.iv_bg, HttpURL.IP + list.get(position).getStr_ImagePath());
        xUtilsImageLoader.getInstance().display(holder.iv_headpath, HttpURL.IP + list.get(position).getStr_HeadImagePath());
        // The score is shown exactly as the bean's string holds it.
        holder.tv_score.setText(list.get(position).getStr_score());
        holder.tv_name.setText(list.get(position).getStr_name());
        return v;
    }
    public class ViewHolder {
        private ImageView iv_bg;
        private ImageView iv_headpath;
        private TextView tv_score;
        private TextView tv_name;
    }
}
