/*
 * Shows a detail list of comments, one BuwenmingDetailBean per row, with the commenter's head
 * image, name, date and comment text. Rows are reused through a ViewHolder filled when a row is
 * first inflated. Tapping a head image opens OtherDataActivity for that row's user, passing the
 * user id as the "userid" extra.
 */
package com.dorvator.pipidao.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvator.pipidao.R;
import com.dorvator.pipidao.around.OtherDataActivity;
import com.dorvator.pipidao.bean.BuwenmingDetailBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.xUtilsImageLoader;

import java.util.List;

/***********
 * 不问命详情列表
 */
public  class BuwenmingDetailListBaseAdapter extends BaseAdapter{

    private Context context;
    private List<BuwenmingDetailBean> list;

    public BuwenmingDetailListBaseAdapter(Context context, List<BuwenmingDetailBean> list) {
        this.list = list;
        this.context = context;
    }

    /**
     * Makes the given list the source and redraws the visible rows.
     */
    public void updateListView(List<BuwenmingDetailBean> list) {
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
        // Lookups run only for a new row; recycled rows reuse the holder stored in their tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_buwenmingdetail_listview, null);

            viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.item_buwenmingdetail_listview_iv_head);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.item_buwenmingdetail_listview_tv_name);
            viewHolder.tv_date = (TextView) convertView.findViewById(R.id.item_buwenmingdetail_listview_tv_date);
            viewHolder.tv_comment = (TextView)convertView.findViewById(R.id.item_buwenmingdetail_listview_tv_comment);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The head image URL is the server prefix HttpURL.IP followed by the bean's relative path.
        xUtilsImageLoader.getInstance().display(viewHolder.iv_head, HttpURL.IP+list.get(position).getStr_HeadImagePath());

        // The listener is replaced on every bind so it captures the current position; a recycled
        // head view would otherwise open the user of whatever row it showed before.
        viewHolder.iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, OtherDataActivity.class);
                it.putExtra("userid", list.get(position).getStr_id());
                context.startActivity(it);
            }
        });
        viewHolder.tv_name.setText(list.get(position).getStr_name());
        viewHolder.tv_date.setText(list.get(position).getStr_date());
        viewHolder.tv_comment.setText(list.get(position).getStr_comment());
        return convertView;
    }



    public class ViewHolder {
        private ImageView iv_head;
        private TextView tv_name,tv_date,tv_comment;

    }
}
