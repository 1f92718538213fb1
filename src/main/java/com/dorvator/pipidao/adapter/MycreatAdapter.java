/*
 * Lists activity entries with a coloured status, an attendance count, a date range and an optional
 * delete button. Whether the button shows depends on a state string fixed at construction. Taps
 * are forwarded to a Callback supplied by the owner. The button's tag carries the row position as
 * an Integer, so the callback can read which row was tapped from the view it receives.
 */
package com.dorvator.pipidao.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvator.pipidao.R;
import com.dorvator.pipidao.bean.CreatBean;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;

import java.util.List;

public class MycreatAdapter extends BaseAdapter {
    private List<CreatBean> list;
    private Context context;
    /**
     * Receives the tapped delete button. Its tag holds the row position.
     */
    private Callback mCallback;
    /**
     * "1" shows the delete button on every row and any other value hides it. It must be non-null
     * because equals is called on it.
     */
    private String state;

    public interface Callback {
        public void click(View v);
    }

    public MycreatAdapter(Context context,
                          List<CreatBean> list, Callback callback,
                          String state) {
        this.context = context;
        this.list = list;
        this.mCallback = callback;
        this.state = state;
    }

    /**
     * Replaces the held list reference and asks the attached view to redraw.
     */
    public void updateListView(List<CreatBean> list) {
        this.list = list;
        notifyDataSetChanged();

    }

    /**
     * Stores the passed list and then empties it, so both the adapter and the caller end up with
     * the same empty list. No redraw is requested here.
     */
    public void clearall(List<CreatBean> list) {
        this.list = list;
        list.clear();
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

    /**
     * Static, so it keeps no reference to the adapter. Only the delete button is public.
     */
    public static class ViewHolder {
        private TextView name;
        private TextView state;
        private TextView username;
        private TextView attend;
        private TextView info;
        private TextView address;
        private TextView price;
        private TextView time;
        public ImageButton detele;

        public ViewHolder(View itemView) {
            name = (TextView) itemView.findViewById(R.id.creatactivity_name);
            state = (TextView) itemView
                    .findViewById(R.id.creatactivity_state);
            username = (TextView) itemView
                    .findViewById(R.id.creatactivity_username);
            attend = (TextView) itemView
                    .findViewById(R.id.creatactivity_attend);
            address = (TextView) itemView
                    .findViewById(R.id.creatactivity_adress);
            price = (TextView) itemView.findViewById(R.id.creatactivity_price);
            time = (TextView) itemView.findViewById(R.id.creatactivity_time);
            info = (TextView) itemView.findViewById(R.id.creatactivity_info);
            detele = (ImageButton) itemView
                    .findViewById(R.id.creatactivity_delete);
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewholder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_mycreatactivity, null);
            viewholder = new ViewHolder(convertView);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        Log.i("info", list.get(position).getName());
        viewholder.name.setText(list.get(position).getName());
        // Only an attendstate of "1" counts as in progress and shows in green. Any other value,
        // including null, shows as expired in red; calling equals on the literal "1" avoids a null
        // dereference.
        if ("1".equals(list.get(position).getAttendstate())) {
            viewholder.state.setText("正在进行中");
            viewholder.state.setTextColor(Color.rgb(19, 254, 2));
        } else {
            viewholder.state.setText("已过期");
            viewholder.state.setTextColor(Color.rgb(255, 0, 0));
        }
        viewholder.username.setText(list.get(position).getUsername());
        // Builds the attendance text from the two counts; for example, attendcontent "3" and
        // usercount "10" give "3/10人".
        viewholder.attend.setText(list.get(position).getAttendcontent() + "/"
                + list.get(position).getUsercount() + "人");
        viewholder.address.setText(list.get(position).getAddress());
        viewholder.price.setText(list.get(position).getPrice());
        // Joins the start and end times with "至", giving "start至end".
        viewholder.time.setText(list.get(position).getStarttime() + "至"
                + list.get(position).getEndtime());
        viewholder.info.setText(list.get(position).getInfo());
        /**
         * 判断是否可以操作
         */
        Log.i("info", MySharedPreferencesUtils.getIscreat()
                + " ===========================");

        // Visibility is set in both branches because a recycled row keeps the button state from
        // its previous use.
        if (state.equals("1")) {
            viewholder.detele.setVisibility(View.VISIBLE);
        } else {
            viewholder.detele.setVisibility(View.GONE);
        }
        // The listener captures no position and simply passes the view on. The row is identified
        // by the tag set below.
        viewholder.detele.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCallback.click(v);
            }
        });
        // The tag is refreshed on every bind, so a recycled button reports the position it
        // currently shows.
        viewholder.detele.setTag(position);
        return convertView;
    }

}
