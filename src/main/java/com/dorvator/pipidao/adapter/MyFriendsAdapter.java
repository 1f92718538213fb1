/*
 * Shows a friend list with a letter header above the first friend of each run of friends sharing
 * the same pinyin initial. The constructor scans the list once and records where each run starts
 * in alphaIndexer and sections. getView repeats the same neighbour comparison for each row to
 * decide whether that row's header shows. Both compare only adjacent entries, so headers group
 * correctly only when the list is already ordered by pinyin.
 */
package com.dorvator.pipidao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.bean.MyfriendsBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.views.RoundImageView;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class MyFriendsAdapter extends BaseAdapter implements SectionIndexer {

    private List<MyfriendsBean.MyFriendListBean> friendListBeans;
    private Context context;
    /**
     * If one letter occurs in two separate runs, the later run's start position overwrites the
     * earlier one.
     */
    public HashMap<String, Integer> alphaIndexer; // 存放存在的汉语拼音首字母和与之对应的列表位置
    /**
     * Has the same length as the list. Only run-start positions hold a letter and the rest stay
     * null; for example, pinyin "an", "bo", "bi" gives ["A", "B", null].
     */
    private String[] sections;// 存放存在的汉语拼音首字母

    public MyFriendsAdapter(List<MyfriendsBean.MyFriendListBean> friendListBeans, Context context) {
        this.friendListBeans = friendListBeans;
        this.context = context;
        alphaIndexer = new HashMap<>();
        sections = new String[friendListBeans.size()];
        // At i = 0 the previous value is " ", which getAlpha never returns, so the first entry
        // always starts a section.
        for (int i = 0; i < friendListBeans.size(); i++) {
            String currentStr = getAlpha(friendListBeans.get(i).getPinyin());
            String previousStr = (i - 1) >= 0 ?
                    getAlpha(friendListBeans.get(i - 1).getPinyin()) : " ";
            if (!previousStr.equals(currentStr)) {
                String name = getAlpha(friendListBeans.get(i).getPinyin());
                alphaIndexer.put(name, i);
                sections[i] = name;
            }
        }
    }

    /**
     * Only the list is replaced. alphaIndexer and sections keep the values computed in the
     * constructor, while headers in getView come from the new list.
     */
    public void updateListView(List<MyfriendsBean.MyFriendListBean> friendListBeans) {
        this.friendListBeans = friendListBeans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return friendListBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return friendListBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        private RoundImageView avatar;
        private TextView name;
        private LinearLayout linearLayout;
        private TextView alpha;

        public ViewHolder(View view) {
            avatar = (RoundImageView) view.findViewById(R.id.avatar);
            name = (TextView) view.findViewById(R.id.name);
            alpha = (TextView) view.findViewById(R.id.friends_alpha);
            linearLayout = (LinearLayout) view.findViewById(R.id.friends_adapter);
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.em_row_group, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 设置数据
        viewHolder.name.setText(friendListBeans.get(position).getPETNAME());
        // 使用Glide加载图片,需要传入URL
        Glide.with(context).load(HttpURL.IP+friendListBeans.get(position).getUSERFACE()).into(viewHolder.avatar);
        // This uses the same neighbour test as the constructor. The header is set to GONE
        // explicitly because a recycled row may still have it visible from an earlier position.
        String currentStr = getAlpha(friendListBeans.get(position).getPinyin());
        String previousStr = (position - 1) >= 0 ?
                getAlpha(friendListBeans.get(position - 1).getPinyin()) : " ";
        if (!previousStr.equals(currentStr)) {
            viewHolder.alpha.setVisibility(View.VISIBLE);
            viewHolder.alpha.setText(currentStr);
        } else {
            viewHolder.alpha.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Returns the uppercase first character when the first non-blank character is an ASCII letter,
     * and "#" otherwise. For example, " zhang" gives "Z", "123" gives "#", and null or blank gives
     * "#".
     */
    private String getAlpha(String str) {
        String alpha = "#";
        if (str == null) {
            alpha = "#";
        } else if (str.trim().length() == 0) {
            alpha = "#";
        } else {
            char c = str.trim().substring(0, 1).charAt(0);
            Pattern pattern = Pattern.compile("^[A-Za-z]+$");
            if (pattern.matcher(c + "").matches()) {
                alpha = (c + "").toUpperCase();
            } else {
                alpha = "#";
            }
        }
        return alpha;
    }


    @Override
    public int getPositionForSection(int sectionIndex) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
