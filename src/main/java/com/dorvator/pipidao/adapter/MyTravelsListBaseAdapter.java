/*
 * Shows travel posts, each row with an avatar, text fields, a nested image grid and a delete
 * button. Tapping delete sends a POST request through xUtils HttpUtils. While the request runs,
 * the progress dialog created in the constructor is shown. When the reply carries the success
 * code, the item is removed from the held list and the list is redrawn. The list is held by
 * reference, so that removal also changes the caller's list.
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

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.bean.TravelsBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;
import com.dorvator.pipidao.utils.xUtilsImageLoader;
import com.dorvator.pipidao.views.MyGridView;
import com.dorvator.pipidao.views.MyProcessDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTravelsListBaseAdapter extends BaseAdapter {


    private Context context;
    private List<TravelsBean> list;
    /**
     * One dialog per adapter, shared by every delete request started from any row.
     */
    private MyProcessDialog myProcessDialog;

    public MyTravelsListBaseAdapter(Context context, List<TravelsBean> list) {
        this.list = list;
        this.context = context;
        // Built once from the context's resources, so the context must be able to host a dialog
        // before any delete is tapped.
        myProcessDialog = new MyProcessDialog(context, context.getResources().getString(R.string.progressdialog));
    }

    public void updateListView(List<TravelsBean> list) {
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
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mytravels_listview, null);
            holder.iv_head = (ImageView) convertView.findViewById(R.id.item_mytravels_listview_iv_head);
            holder.iv_delete = (ImageView) convertView.findViewById(R.id.item_mytravels_listview_iv_delete);
            holder.tv_name = (TextView) convertView.findViewById(R.id.item_mytravels_listview_tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.item_mytravels_listview_tv_time);
            holder.tv_title = (TextView) convertView.findViewById(R.id.item_mytravels_listview_tv_title);
            holder.tv_des = (TextView) convertView.findViewById(R.id.item_mytravels_listview_tv_des);
            holder.tv_look = (TextView) convertView.findViewById(R.id.item_mytravels_listview_tv_look);
            holder.tv_like = (TextView) convertView.findViewById(R.id.item_mytravels_listview_tv_like);
            holder.gridView = (MyGridView) convertView.findViewById(R.id.item_mytravels_listview_gridview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The avatar comes from the stored user face rather than from the item, so every row shows
        // the same picture.
        xUtilsImageLoader.getInstance().display(holder.iv_head, HttpURL.IP + MySharedPreferencesUtils.getUserface());
        holder.tv_name.setText(list.get(position).getStr_name());
        holder.tv_time.setText(list.get(position).getStr_time());
        holder.tv_title.setText(list.get(position).getStr_title());
        holder.tv_des.setText(list.get(position).getStr_des());
        holder.tv_look.setText(list.get(position).getStr_look());
        holder.tv_like.setText(list.get(position).getStr_like());

        // A fresh grid adapter is built on each bind, so a recycled row's grid always shows the
        // current item's images.
        MyTravlesGridViewBaseAdapter gridViewBaseAdapter = new MyTravlesGridViewBaseAdapter(context, list.get(position).getList_gridview());
        holder.gridView.setAdapter(gridViewBaseAdapter);

        // Each bind installs a new listener that replaces the previous one, so the captured
        // position matches the item this row now shows.
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteMyTravels(HttpURL.deleteMyTravels, list.get(position).getStr_id(),
                        MySharedPreferencesUtils.getUserId(), position);
            }
        });
        return convertView;
    }

    /**
     * Sends type=del, aguid and userid as query-string parameters. configTimeout takes
     * milliseconds, so 10000 means a 10-second connection timeout. The position is kept for
     * removing the row in the success callback.
     */
    private void deleteMyTravels(String url, String aguid, String userid, final int position) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", "del");
        params.addQueryStringParameter("aguid", aguid);
        params.addQueryStringParameter("userid", userid);
        HttpUtils http = new HttpUtils();
        http.configTimeout(10000);// 设置连接超时
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                Log.e("adapter", "onStart");
                myProcessDialog.show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("adapter", "reply: " + responseInfo.result);
                String json = responseInfo.result;
                String realuts;
                try {
                    JSONObject jo = new JSONObject(json);
                    // getString throws JSONException when realuts is absent, and that is caught
                    // below. A code other than the three listed only closes the dialog.
                    realuts = jo.getString("realuts");
                    //9:操作失败 0:删除失败 2:删除成功
                    if ("9".equals(realuts)) {
                        ToastUtil.showlong(context, "操作失败");
                    } else if ("0".equals(realuts)) {
                        ToastUtil.showlong(context, "删除失败");
                    } else if ("2".equals(realuts)) {
                        // Removes by the position captured when the listener was set, then redraws
                        // so the following rows move up.
                        list.remove(position);
                        notifyDataSetChanged();
                        ToastUtil.showlong(context, "删除成功");
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // This runs after both a parsed reply and a JSONException, because the catch block
                // does not return, so the dialog always closes on a received response.
                myProcessDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A transport failure shows the generic failure toast and closes the dialog. The
                // list is left unchanged.
                Log.e("adapter", "onFailure");
                ToastUtil.showlong(context, context.getResources().getString(R.string.toast_fail));
                myProcessDialog.dismiss();
            }
        });

    }


    /**
     * Caches the nine child views of one row, including the nested grid.
     */
    public class ViewHolder {
        private ImageView iv_head;
        private ImageView iv_delete;
        private TextView tv_name;
        private TextView tv_time;
        private TextView tv_title;
        private TextView tv_des;
        private TextView tv_look;
        private TextView tv_like;
        private MyGridView gridView;
    }
}
