/*
 * Lists the user's collected scenic spots and lets one be deleted by long press. onCreate binds
 * the list in initView and then calls getMycollection, which fills list_collection, the same list
 * the adapter holds. Tapping a row opens SceneryDetailActivity with that row's TOURID. A long
 * press passes the row's AGUID and position through a confirmation dialog to deleteCollection. On
 * success, deleteCollection removes that row and redraws the list. Both requests share one
 * progress dialog.
 */
package com.dorvator.pipidao.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.activity.BaseActivity;
import com.dorvator.pipidao.adapter.MyCollectionListBaseAdapter;
import com.dorvator.pipidao.bean.MyCollectionBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.homepage.SceneryDetailActivity;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;
import com.dorvator.pipidao.views.MyProcessDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = "MyCollectionActivity";
    private Button btn_back;
    private ListView listView;
    private MyCollectionListBaseAdapter myCollectionListBaseAdapter;
    /**
     * Shared with the adapter. Rows are appended by the load callback and removed by the delete
     * callback.
     */
    private List<MyCollectionBean> list_collection = new ArrayList<>();
    /**
     * Shown by the onStart of both requests and dismissed in their success and failure paths.
     */
    private MyProcessDialog myProcessDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycollection);

        myProcessDialog = new MyProcessDialog(MyCollectionActivity.this,getResources().getString(R.string.progressdialog));

        initView();

        // initView must run first, because the callback writes into the adapter it creates.
        getMycollection(HttpURL.getMyCollection,MySharedPreferencesUtils.getUserId());
    }

    private void initView() {
        btn_back = (Button)findViewById(R.id.mycollection_btn_back);
        btn_back.setOnClickListener(this);
        myCollectionListBaseAdapter = new MyCollectionListBaseAdapter(MyCollectionActivity.this,list_collection);
        listView = (ListView)findViewById(R.id.mycollection_listview);
        listView.setAdapter(myCollectionListBaseAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mycollection_btn_back:
                Log.e(TAG,"mycollection_btn_back");
                finish();
                break;
            default:
                break;
            }
        }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the collection list registers this listener, so other ids fall through.
        switch (parent.getId()){
            case R.id.mycollection_listview:
                Intent intent = new Intent(MyCollectionActivity.this, SceneryDetailActivity.class);
                // Sends the tour id, not the collection record's AGUID, under the "aguid" key.
                intent.putExtra("aguid",list_collection.get(position).getStr_tourid());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        switch (parent.getId()){
            case R.id.mycollection_listview:
                // The collection record's AGUID identifies what to delete. The position tells the
                // delete callback which row to remove.
                deleteCollectionDialog(list_collection.get(position).getStr_id(),position);
                break;
            default:
                break;
        }
        // Returning true consumes the long press, so onItemClick does not also fire for the same
        // touch.
        return true;
    }

    /**
     * The delete request is sent only when the positive button is tapped.
     */
    private void deleteCollectionDialog(final String agiud, final int position){
        new AlertDialog.Builder(MyCollectionActivity.this).setTitle("提示").setMessage("您确定要删除这个景区吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCollection(HttpURL.deleteCollection,agiud,position);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // The negative button does nothing beyond the dialog's own dismissal, so the
                    // list is unchanged.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    private void getMycollection(String url, String userid){
        RequestParams params = new RequestParams();
        // The parameters go in the query string even though the method is POST.
        params.addQueryStringParameter("type", "mycomment");
        params.addQueryStringParameter("userid", userid);

        HttpUtils http = new HttpUtils();
        http.configTimeout(10000);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                Log.e(TAG, "onStart");
                myProcessDialog.show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e(TAG, "reply: " + responseInfo.result);
                String json = responseInfo.result;
                try {
                    org.json.JSONObject jsonObj = new JSONObject(json);

                    // "realuts" is first read as text. An array comes back as its JSON text, which
                    // is never "9", so the same key is then read as an array. For example,
                    // {"realuts":"9"} shows the toast and closes the screen, while
                    // {"realuts":[{...}]} builds one row per element.
                    String realuts = jsonObj.getString("realuts");
                    if ("9".equals(realuts)) {
                        ToastUtil.showlong(MyCollectionActivity.this,"操作失败");
                        finish();
                    } else {
                        JSONArray realutsArray = jsonObj.getJSONArray("realuts");
                        for(int i = 0; i < realutsArray.length(); i++){
                            // Each element is turned back into text and parsed again as its own
                            // object; a missing key there throws and stops the loop.
                            JSONObject userJsonObject = new JSONObject(realutsArray.get(i).toString());
                            MyCollectionBean collectionBean = new MyCollectionBean();
                            collectionBean.setStr_id(userJsonObject.getString("AGUID"));
                            collectionBean.setStr_tourid(userJsonObject.getString("TOURID"));
                            collectionBean.setStr_ImagePath(userJsonObject.getString("THUMBNAILS"));
                            collectionBean.setStr_name(userJsonObject.getString("SHORTNAME"));
                            // Html.fromHtml strips markup from INTRODUCE, so the row shows plain
                            // text.
                            collectionBean.setStr_des(Html.fromHtml(userJsonObject.getString("INTRODUCE")).toString());
                            collectionBean.setStr_date(userJsonObject.getString("ADDDATE"));
                            list_collection.add(collectionBean);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs in every success case, including the "9" branch and a parse error, so the
                // dialog is always dismissed.
                myCollectionListBaseAdapter.updateListView(list_collection);
                myProcessDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, "onFailure");
                myProcessDialog.dismiss();
                ToastUtil.showlong(MyCollectionActivity.this,getResources().getString(R.string.toast_fail));
            }
        });
    }

    private void deleteCollection(String url, String agiud, final int position){
        RequestParams params = new RequestParams();
        // Sends type=del with the record's AGUID, again in the query string of a POST.
        params.addQueryStringParameter("type", "del");
        params.addQueryStringParameter("aguid", agiud);

        HttpUtils http = new HttpUtils();
        http.configTimeout(10000);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                Log.e(TAG, "onStart");
                myProcessDialog.show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e(TAG, "reply: " + responseInfo.result);
                String json = responseInfo.result;
                try {
                    org.json.JSONObject jsonObj = new JSONObject(json);

                    // Three codes are handled: "9" and "0" only show a toast, and "2" also removes
                    // the row. Any other value just dismisses the dialog.
                    String realuts = jsonObj.getString("realuts");
                    if ("9".equals(realuts)) {
                        ToastUtil.showlong(MyCollectionActivity.this,"操作异常");
                    } else if("2".equals(realuts)){
                        ToastUtil.showlong(MyCollectionActivity.this,"删除成功");
                        // Removes the row at the position captured at long-press time, then
                        // notifies the adapter to redraw.
                        list_collection.remove(position);
                        myCollectionListBaseAdapter.notifyDataSetChanged();
                    }else if("0".equals(realuts)) {
                        ToastUtil.showlong(MyCollectionActivity.this,"删除失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                myProcessDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, "onFailure");
                ToastUtil.showlong(MyCollectionActivity.this,getResources().getString(R.string.toast_fail));
                myProcessDialog.dismiss();
            }
        });
    }
}
