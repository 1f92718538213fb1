/*
 * Shows the nearby posts list, one AroundThingBean per row, with a cover image and head image
 * loaded by Glide, a sex icon, a role icon, the poster's name, the post title, date, distance and
 * two counts. getView inflates a row only when none is recycled, fills a ViewHolder by hand and
 * keeps it as the row tag. updateListView replaces the list and redraws.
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
import com.dorvator.pipidao.bean.AroundThingBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.views.RoundImageView;

import java.util.List;

/***********
 * 侃天侃地列表
 */
public  class AroundThingListBaseAdapter extends BaseAdapter{

    private Context context;
    private List<AroundThingBean> list;

    /**
     * Stores the caller's list reference; getCount and getView read from it directly.
     */
    public AroundThingListBaseAdapter(Context context, List<AroundThingBean> list) {
        this.list = list;
        this.context = context;
    }
    public void updateListView(List<AroundThingBean> list) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        // The holder is filled only for a newly inflated row; setTag coming before some lookups is
        // harmless because the tag is the same holder object that is then filled in.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_aroundthing_listview, null);

            viewHolder.iv_bg = (ImageView) convertView.findViewById(R.id.aroundthing_listview_image);
            viewHolder.iv_head = (RoundImageView) convertView.findViewById(R.id.item_aroundthing_listview_iv_head);
            viewHolder.iv_sex = (ImageView) convertView.findViewById(R.id.aroundthing_listview_sex);//性别
            viewHolder.iv_rolename = (ImageView) convertView.findViewById(R.id.aroundthing_listview_daoyou);//角色
            convertView.setTag(viewHolder);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.aroundthing_listview_name);//名字
            viewHolder.tv_des = (TextView)convertView.findViewById(R.id.aroundthing_title);//title
            viewHolder.tv_date = (TextView)convertView.findViewById(R.id.aroundthing_time);//发布时间
            viewHolder.tv_distance = (TextView)convertView.findViewById(R.id.aroundthing_listview_distance);//距离
            viewHolder.tv_viewcount = (TextView)convertView.findViewById(R.id.aroundthing_listview_tv_look);//观察数
            viewHolder.tv_commentcount = (TextView)convertView.findViewById(R.id.aroundthing_listview_tv_like);//点赞数
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both images are loaded by Glide from HttpURL.IP plus the bean's relative path, into the
        // cover and round head views.
        Glide.with(context).load(HttpURL.IP+list.get(position).getStr_ImagePath()).into(viewHolder.iv_bg);
        Glide.with(context).load(HttpURL.IP+list.get(position).getStr_HeadImagePath()).into(viewHolder.iv_head);

        // A non-null sex other than "男" always shows the women icon; a null sex leaves the icon
        // the recycled row had before.
        if (list.get(position).getSex() != null) {
            if (list.get(position).getSex().equals("男")) {
                viewHolder.iv_sex.setImageResource(R.drawable.icon_man);
            }else {
                viewHolder.iv_sex.setImageResource(R.drawable.icon_women);
            }
        }

        // "导游" shows the role icon and "游客" removes it with GONE; a null or any other role leaves
        // the view as the recycled row had it.
        if (list.get(position).getRolename() !=null) {
            if(list.get(position).getRolename().equals("导游")){
                viewHolder.iv_rolename.setVisibility(View.VISIBLE);
                viewHolder.iv_rolename.setImageResource(R.drawable.role);
            }else if(list.get(position).getRolename().equals("游客")){
                viewHolder.iv_rolename.setVisibility(View.GONE);
            }
        }
        viewHolder.tv_name.setText(list.get(position).getPtename());
        viewHolder.tv_des.setText(list.get(position).getStr_name());
        viewHolder.tv_date.setText(list.get(position).getStr_date());
        viewHolder.tv_distance.setText(list.get(position).getDistance());
        viewHolder.tv_commentcount.setText(list.get(position).getCommentcount());
        viewHolder.tv_viewcount.setText(list.get(position).getViewcount());

        return convertView;
    }

    /**
     * Plain holder whose fields are set from getView, not from a constructor.
     */
    public class ViewHolder {
        private ImageView iv_bg,iv_sex,iv_rolename;
        private RoundImageView iv_head;
        private TextView tv_name,tv_date,tv_des,tv_distance,tv_viewcount,tv_commentcount;

    }
}
