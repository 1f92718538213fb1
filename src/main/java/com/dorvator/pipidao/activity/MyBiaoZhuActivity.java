/*
 * Lists the annotations that belong to the stored user. onCreate posts a mytagg request with the
 * user id, and the response's realuts array is turned into BiaoZhuAddBean objects in datas.
 * showViews then hands them to a MyBiaoZhuAdapter. Tapping a row opens BiaoZhuXiangQingActivity
 * with that row's id, name, coordinates and category as string extras.
 */
package com.dorvator.pipidao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.dorvator.pipidao.adapter.MyBiaoZhuAdapter;
import com.dorvator.pipidao.bean.BiaoZhuAddBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的标注页面
 */
public class MyBiaoZhuActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
    private Context context = MyBiaoZhuActivity.this;

    private Button biaozhu_btn_back;//返回按钮
    private ListView lv;
    private MyBiaoZhuAdapter adapter;
    /**
     * Shared by the adapter and onItemClick. It is cleared and refilled on each successful
     * response, so rows and positions stay aligned.
     */
    private List<BiaoZhuAddBean> datas = new ArrayList<BiaoZhuAddBean>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_biaozhu_activity);

        // Sent before initViews, but the callback arrives asynchronously, after lv has been found.
        initGetBiaoZhu();

        initViews();
        initListeners();
    }

    private void initListeners() {
        biaozhu_btn_back.setOnClickListener(this);
        lv.setOnItemClickListener(this);
    }

    private void initViews() {
        biaozhu_btn_back = (Button) findViewById(R.id.biaozhu_btn_back);
        lv = (ListView) findViewById(R.id.biaozhu_lv);
    }
    @Override
    protected void onResume() {
        super.onResume();

    }
    //获取我的标注的相关信息
    private void initGetBiaoZhu(){
        RequestParams params = new RequestParams();
        params.addBodyParameter("type","mytagg");
        params.addBodyParameter("userid", MySharedPreferencesUtils.getUserId());
        Log.i("biaozhu","上传的参数为"+params);
        HttpUtils http = new HttpUtils();
        // Ten-second timeout in milliseconds. A failure is only logged, and the list stays as it
        // was.
        http.configTimeout(10000);
        http.send(HttpRequest.HttpMethod.POST, HttpURL.getBiaoZhu,params,new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Log.i("updateversion","获取标注 列表 数据 失败 "+s);

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String data = responseInfo.result;
                Log.i("biaozhu","获取到标注的列表信息为"+data);
                if (!TextUtils.isEmpty(data)){

                    try {
                        JSONObject jo = new JSONObject(data);
                        String realuts = jo.getString("realuts");
                        // A realuts of "9" leaves datas and the list untouched; any other value is
                        // read as an array.
                        if (!"9".equals(realuts)){
                            // Clearing before parsing means a repeated call doesn't duplicate
                            // rows.
                            datas.clear();
                            JSONArray array = jo.getJSONArray("realuts");
                            for (int i=0;i<array.length();i++){
                                // Each key is read with getString, so an entry missing any of them
                                // throws and ends the loop; beans already added stay in datas.
                                JSONObject jo_two = array.getJSONObject(i);
                                String ID = jo_two.getString("ID");//标注id
                                String Category = jo_two.getString("Category");//作用类别
                                String POIName = jo_two.getString("POIName");//详细名称
                                String POIAddress = jo_two.getString("POIAddress");//详细的地址
                                String Telphone = jo_two.getString("Telphone");//电话号码
                                String Remark = jo_two.getString("Remark");//备注
                                String Lon = jo_two.getString("Lon");//经度坐标
                                String Lat = jo_two.getString("Lat");//纬度坐标
                                String Rank = jo_two.getString("Rank");//评分
                                String PhotoURL = jo_two.getString("PhotoURL");//图片地址
                                String Status = jo_two.getString("Status");//状态值
                                BiaoZhuAddBean bean = new BiaoZhuAddBean();
                                bean.setID(ID);
                                bean.setCategory(Category);
                                bean.setPOIName(POIName);
                                bean.setPOIAddress(POIAddress);
                                bean.setTelphone(Telphone);
                                bean.setRemark(Remark);
                                bean.setLon(Lon);
                                bean.setLat(Lat);
                                bean.setRank(Rank);
                                bean.setPhotoURL(PhotoURL);
                                bean.setStatus(Status);
                                datas.add(bean);
                            }
                            showViews(datas);
                        }

                    } catch (JSONException e) {
                        // The exception is only printed. showViews is skipped, so a partly
                        // refilled datas is not passed to the adapter from here.
                        e.printStackTrace();
                    }
                }



            }
        });
    }
    //展示我的标注页面ui
    private void showViews(List<BiaoZhuAddBean> datas){
        // An empty result leaves the ListView as it was.
        if (datas.size()>0){
            // The adapter is built once; later results go through notifyMyDatas with the same
            // list.
            if (adapter == null){
                adapter = new MyBiaoZhuAdapter(datas,context);
                lv.setAdapter(adapter);
            }else {
                adapter.notifyMyDatas(datas);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.biaozhu_btn_back://返回按钮的
                finish();
                break;
            default:break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

        // The extras are strings read from the bean at the tapped position.
        Intent i_xiangqing = new Intent(context ,BiaoZhuXiangQingActivity.class);
        // The list has no header, so position indexes datas directly. The detail screen parses
        // lat and lon as doubles and uses category to pick a marker icon.
        i_xiangqing.putExtra("id",datas.get(position).getID());
        i_xiangqing.putExtra("name",datas.get(position).getPOIName());
        i_xiangqing.putExtra("lat",datas.get(position).getLat());
        i_xiangqing.putExtra("lon",datas.get(position).getLon());
        i_xiangqing.putExtra("category",datas.get(position).getCategory());
        startActivity(i_xiangqing);


    }
}
