/*
 * Shows nearby people as list rows, one AroundPeopleBean per row, with the head image loaded by
 * Glide from HttpURL.IP plus the bean's path, name, distance, a sex icon and a role icon. Rows are
 * reused through ViewHolder, kept as the row tag. updateListView replaces the list and clear
 * empties it, and both redraw the list.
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
import com.dorvator.pipidao.bean.AroundPeopleBean;
import com.dorvator.pipidao.common.HttpURL;

import java.util.List;

/************
 * 周边人的adapter
 */
public class AroundPeopleAdapter extends BaseAdapter {
    private List<AroundPeopleBean> datas;
    private Context context;
    /**
     * A single holder field, overwritten on every getView call; it only refers to the row being
     * bound at that moment.
     */
    ViewHolder viewHolder;

    public AroundPeopleAdapter(List<AroundPeopleBean> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    /**
     * Keeps the given list as the source and redraws; the list is not copied.
     */
    public void updateListView(List<AroundPeopleBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * 清空数据源
     */
    public void clear() {
        // Clears the held list in place, which is the object passed in last, so the caller's own
        // list is emptied too.
        datas.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_aroundpeople_list, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Glide loads the head image into the row's view; the URL is the server prefix plus the
        // bean's relative path.
        Glide.with(context).load(HttpURL.IP + datas.get(position).getStr_HeadImagePath()).into(viewHolder.head);

        // Only "导游" shows the role icon; other roles make it INVISIBLE, which keeps its space, so
        // names line up across rows.
        if (datas.get(position).getRolename().equals("导游")) {
            viewHolder.role.setVisibility(View.VISIBLE);
            viewHolder.role.setImageResource(R.drawable.role);
        }else{
            viewHolder.role.setVisibility(View.INVISIBLE);
        }

        // Sex "男" or "女" picks the matching icon and shows it; any other value hides it with GONE,
        // so it takes no space.
        if(!datas.get(position).equals("") & datas.get(position).getSex().equals("男")){
            viewHolder.sex.setVisibility(View.VISIBLE);
            viewHolder.sex.setImageResource(R.drawable.icon_man);
        }else if(!datas.get(position).equals("") & datas.get(position).getSex().equals("女")) {
            viewHolder.sex.setVisibility(View.VISIBLE);
            viewHolder.sex.setImageResource(R.drawable.icon_women);
        }else {
            viewHolder.sex.setVisibility(View.GONE);
        }

        viewHolder.name.setText(datas.get(position).getStr_name());
        viewHolder.loaction.setText(datas.get(position).getDistance());

        return convertView;
    }

    class ViewHolder{
        private ImageView head,sex,role;
        private TextView loaction,name;

        public ViewHolder(View convertView) {
            head = (ImageView) convertView.findViewById(R.id.aroundpeople_headimageView);
            sex = (ImageView) convertView.findViewById(R.id.aroundpeople_seximageview);
            name = (TextView) convertView.findViewById(R.id.aroundpeople_nametextview);
            loaction = (TextView) convertView.findViewById(R.id.aroundpeople_loactiontextview);
            role = (ImageView) convertView.findViewById(R.id.aroundpeople_roleimageview);
        }
    }
}
