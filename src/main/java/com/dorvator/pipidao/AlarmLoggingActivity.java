/*
 * Shows the alarm records of one group in a list, with a back button. onCreate reads groupId from
 * the intent, builds the adapter over the list field and posts a "record" request with the saved
 * user id. The reply appends one AlarmLoggingBean per record, and only then is the adapter
 * attached to the ListView.
 */
package com.dorvator.pipidao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.adapter.AlarmLoggingAdapter;
import com.dorvator.pipidao.bean.AlarmLoggingBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmLoggingActivity extends Activity implements View.OnClickListener{
    private ListView alarmlogginglist;
    /**
     * The adapter is given this list when it is built, so records appended in the reply show once
     * the adapter is attached.
     */
    private List<AlarmLoggingBean> list = new ArrayList<>();
    private AlarmLoggingAdapter adapter;
    private String groupId;
    private Button back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_logging);

        groupId = getIntent().getStringExtra("groupId");
        alarmlogginglist = (ListView) findViewById(R.id.alarmlogging_list);
        adapter = new AlarmLoggingAdapter(this, list);
        back = (Button)findViewById(R.id.alarmlogging_btn_back);
        back.setOnClickListener(this);

        // The record request goes to the same group-detail address that AlarmActivity uses; the
        // type parameter "record" selects the log.
        getAlarmLogging(HttpURL.getGroupdetails,MySharedPreferencesUtils.getUserId(),groupId);
    }

    private void getAlarmLogging(String url,String userid,String groupId) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", "record");
        params.addQueryStringParameter("userid", userid);
        params.addQueryStringParameter("hxid", groupId);
        HttpUtils http = new HttpUtils();
        http.configTimeout(10 * 1000);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            // On failure no adapter is attached, so the list stays empty.
            @Override
            public void onFailure(HttpException error, String msg) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    String result = jsonObj.getString("realuts");
                    // A realuts value of "9" leaves the list empty; any other value is read as an
                    // array of records.
                    if (!("9".equals(result))) {
                        JSONArray realuts = jsonObj.getJSONArray("realuts");
                        for (int i = 0; i < realuts.length(); i++) {
                            JSONObject alarmJsonObject = new JSONObject(realuts.get(i).toString());
                            AlarmLoggingBean alarmLoggingBean = new AlarmLoggingBean();
                            alarmLoggingBean.setId(alarmJsonObject.getString("ID"));
                            // The bean's content comes from the CONTEXT key.
                            alarmLoggingBean.setContent(alarmJsonObject.getString("CONTEXT"));
                            alarmLoggingBean.setAdddate(alarmJsonObject.getString("ADDDATE"));

                            list.add(alarmLoggingBean);
                        }
                        // The adapter is attached only after every record parses. A JSON error in
                        // any record skips this line, so nothing shows even if earlier records
                        // were already added to list.
                        alarmlogginglist.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alarmlogging_btn_back:
                finish();
                break;
            default:
                break;
        }
    }
}
