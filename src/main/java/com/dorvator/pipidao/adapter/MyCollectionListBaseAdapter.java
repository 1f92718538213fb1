/*
 * Binds a list of collection entries into list rows, each with a remote image and three text
 * fields. The adapter holds the caller's list by reference. updateListView swaps in a new list and
 * asks the attached view to redraw. getView reuses recycled rows through a holder kept in the view
 * tag, so the child views are looked up only when a row is first inflated.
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
import com.dorvator.pipidao.bean.MyCollectionBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.xUtilsImageLoader;

import java.util.List;

public class MyCollectionListBaseAdapter extends BaseAdapter {


    private Context context;
    private List<MyCollectionBean> list;

    public MyCollectionListBaseAdapter(Context context, List<MyCollectionBean> list) {
        this.list = list;
        this.context = context;
    }

    /**
     * Stores the passed reference itself, so later changes to that list show up at the next
     * redraw.
     */
    public void updateListView(List<MyCollectionBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so an item's id shifts whenever entries before it are added or
        // removed.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null convertView means no recycled row is available. The new holder is stored as the
        // tag so later calls for a recycled row reach its child views without searching again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mycollection_listview, null);
            holder.iv_bg = (ImageView) convertView.findViewById(R.id.item_mycollection_listview_iv_bg);
            holder.tv_name = (TextView) convertView.findViewById(R.id.item_mycollection_listview_tv_name);
            holder.tv_des = (TextView) convertView.findViewById(R.id.item_mycollection_listview_tv_des);
            holder.tv_date = (TextView) convertView.findViewById(R.id.item_mycollection_listview_tv_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The image address is HttpURL.IP followed by the item's relative path. Every field is set
        // on each call because a recycled row still shows the previous item's data.
        xUtilsImageLoader.getInstance().display(holder.iv_bg, HttpURL.IP + list.get(position).getStr_ImagePath());
        holder.tv_name.setText(list.get(position).getStr_name());
        holder.tv_des.setText(list.get(position).getStr_des());
        holder.tv_date.setText(list.get(position).getStr_date());
        return convertView;
    }


    /**
     * Caches the four child views of one inflated row.
     */
    public class ViewHolder {
        private ImageView iv_bg;
        private TextView tv_name;
        private TextView tv_des;
        private TextView tv_date;
    }
}
