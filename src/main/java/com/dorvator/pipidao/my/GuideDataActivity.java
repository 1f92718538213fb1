/*
 * Loads a guide profile from the server and shows it, and passes the result on to the edit screen.
 * onCreate builds the progress dialog and an empty MyGuideBean, binds the views in initView, and
 * only then calls getGuideData with the user id from MySharedPreferencesUtils. The request
 * callback writes each text field both into myGuideBean and into its TextView, and appends image
 * paths to the bean's image list and to list_gridview. The edit button sends whatever myGuideBean
 * holds at that moment, so it is only fully populated after a successful response.
 */
package com.dorvator.pipidao.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.activity.BaseActivity;
import com.dorvator.pipidao.adapter.MyTravlesGridViewBaseAdapter;
import com.dorvator.pipidao.bean.MyGuideBean;
import com.dorvator.pipidao.bean.MyGuidePicBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;
import com.dorvator.pipidao.views.MyGridView;
import com.dorvator.pipidao.views.MyProcessDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideDataActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "GuideDataActivity";
    private Button btn_back;
    private Button btn_edit;
    /**
     * Built over list_gridview in initView; the success callback appends to that same list and
     * then calls updateListView with it.
     */
    private MyTravlesGridViewBaseAdapter myTravlesGridViewBaseAdapter;
    private List<String> list_gridview = new ArrayList<>();
    private MyGridView gridView;
    private TextView tv_realname;
    private TextView tv_birthday;
    private TextView tv_age;
    private TextView tv_company;
    private TextView tv_ICcard;
    private TextView tv_registration;
    private TextView tv_zigezheng;
    private TextView tv_hobby;
    private TextView tv_character;
    private TextView tv_introduction;
    private TextView tv_introduce;
    /**
     * Starts empty and is filled only in the success callback; the edit button forwards it as the
     * "guidedata" extra.
     */
    private MyGuideBean myGuideBean;
    /**
     * Shown in the request's onStart and dismissed in both onSuccess and onFailure.
     */
    private MyProcessDialog myProcessDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guidedata);

        // Must exist before getGuideData runs, because the request's onStart shows it.
        myProcessDialog = new MyProcessDialog(GuideDataActivity.this,getResources().getString(R.string.progressdialog));
        myGuideBean = new MyGuideBean();

        // initView has to come first: the response callback writes into the views and the adapter
        // it creates.
        initView();
        getGuideData(HttpURL.getGuideData, MySharedPreferencesUtils.getUserId());
    }

    private void initView() {
        btn_back = (Button) findViewById(R.id.guidedata_tv_back);
        btn_back.setOnClickListener(this);
        btn_edit = (Button) findViewById(R.id.guidedata_tv_edit);
        btn_edit.setOnClickListener(this);
        myTravlesGridViewBaseAdapter = new MyTravlesGridViewBaseAdapter(GuideDataActivity.this, list_gridview);
        gridView = (MyGridView) findViewById(R.id.guidedata_gridview);
        gridView.setAdapter(myTravlesGridViewBaseAdapter);
        tv_realname = (TextView) findViewById(R.id.guidedata_tv_name);
        tv_birthday = (TextView) findViewById(R.id.guidedata_tv_birthday);
        tv_age = (TextView) findViewById(R.id.guidedata_tv_age);
        tv_company = (TextView) findViewById(R.id.guidedata_tv_company);
        tv_ICcard = (TextView) findViewById(R.id.guidedata_tv_ICcard);
        tv_registration = (TextView) findViewById(R.id.guidedata_tv_registration);
        tv_zigezheng = (TextView) findViewById(R.id.guidedata_tv_zigezheng);
        tv_hobby = (TextView) findViewById(R.id.guidedata_tv_hobby);
        tv_character = (TextView) findViewById(R.id.guidedata_tv_character);
        tv_introduction = (TextView) findViewById(R.id.guidedata_tv_introduction);
        tv_introduce = (TextView) findViewById(R.id.guidedata_tv_introduce);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guidedata_tv_back:
                Log.e(TAG, "guidedata_tv_back");
                finish();
                break;
            case R.id.guidedata_tv_edit:
                Log.e(TAG, "guidedata_tv_edit");
                // Pressed before the response arrives, this sends a bean whose fields are still
                // unset and whose image list is empty.
                Intent intent = new Intent(GuideDataActivity.this, EditGuideDataActivity.class);
                intent.putExtra("guidedata",myGuideBean);
                startActivity(intent);
                // This screen is finished, so it is not left on the back stack behind the editor.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends a POST with body parameters type=getone and the given userid, and handles the reply
     * asynchronously in the callback below.
     */
    private void getGuideData(String url, String userid) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("type", "getone");
        params.addBodyParameter("userid", userid);
        HttpUtils http = new HttpUtils();
        // A 10000 ms timeout; if it runs out, onFailure dismisses the dialog and shows the failure
        // toast.
        http.configTimeout(10000);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                Log.e(TAG, "onStart");
                myProcessDialog.show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                // A successful HTTP reply is logged whole before it is parsed.
                Log.e(TAG, "reply: " + responseInfo.result);
                String json = responseInfo.result;

                try {
                    org.json.JSONObject jsonObj = new JSONObject(json);

                    // "results" is read as text. It is either "9", which is treated as failure, or
                    // the text of a JSON object, which is parsed again just below. For example,
                    // {"results":"9"} shows the toast and closes the screen.
                    String str_results = jsonObj.getString("results");
                    if ("9".equals(str_results)) {
                        ToastUtil.showlong(GuideDataActivity.this, "操作失败");
                        finish();
                    } else {
                        JSONObject guideJsonObj = new JSONObject(str_results);
                        String realname = "";
                        // org.json's getString turns a JSON null into the text "null", so each
                        // field maps that to an empty string. For example, {"REALNAME":null} shows
                        // a blank name. A missing key throws JSONException, which skips every
                        // later field and the images.
                        if(guideJsonObj.getString("REALNAME").equals("null")){
                            realname = "";
                        }else{
                            realname = guideJsonObj.getString("REALNAME");
                        }
                        String birthday = "";
                        if(guideJsonObj.getString("BIRTHDAY").equals("null")){
                            birthday = "";
                        }else{
                            birthday = guideJsonObj.getString("BIRTHDAY");
                        }
                        String age = "";
                        if(guideJsonObj.getString("GUIDEAGE").equals("null")){
                            age = "";
                        }else{
                            age = guideJsonObj.getString("GUIDEAGE");
                        }
                        String company = "";
                        if(guideJsonObj.getString("WORKUNIT").equals("null")){
                            company = "";
                        }else{
                            company = guideJsonObj.getString("WORKUNIT");
                        }
                        String ICcard = "";
                        if(guideJsonObj.getString("TOURICCARD").equals("null")){
                            ICcard = "";
                        }else{
                            ICcard = guideJsonObj.getString("TOURICCARD");
                        }
                        String registration = "";
                        if(guideJsonObj.getString("TGCCARDLEVEL").equals("null")){
                            registration = "";
                        }else{
                            registration = guideJsonObj.getString("TGCCARDLEVEL");
                        }
                        String zigezheng = "";
                        if(guideJsonObj.getString("TGQCARD").equals("null")){
                            zigezheng = "";
                        }else{
                            zigezheng = guideJsonObj.getString("TGQCARD");
                        }
                        String hobby = "";
                        if(guideJsonObj.getString("INTEREST").equals("null")){
                            hobby = "";
                        }else{
                            hobby = guideJsonObj.getString("INTEREST");
                        }
                        String character = "";
                        if(guideJsonObj.getString("CHARACTER").equals("null")){
                            character = "";
                        }else{
                            character = guideJsonObj.getString("CHARACTER");
                        }
                        String introduction = "";
                        if(guideJsonObj.getString("RESUMES").equals("null")){
                            introduction = "";
                        }else{
                            introduction = guideJsonObj.getString("RESUMES");
                        }
                        String introduce = "";
                        if(guideJsonObj.getString("SELFINTRODUCE").equals("null")){
                            introduce = "";
                        }else{
                            introduce = guideJsonObj.getString("SELFINTRODUCE");
                        }
                        // The bean and the views get the same cleaned values, so the editor starts
                        // from exactly what is displayed.
                        myGuideBean.setStr_realname(realname);
                        myGuideBean.setStr_birthday(birthday);
                        myGuideBean.setStr_age(age);
                        myGuideBean.setStr_company(company);
                        myGuideBean.setStr_ICcard(ICcard);
                        myGuideBean.setStr_registration(registration);
                        myGuideBean.setStr_zigezheng(zigezheng);
                        myGuideBean.setStr_hobby(hobby);
                        myGuideBean.setStr_character(character);
                        myGuideBean.setStr_introduction(introduction);
                        myGuideBean.setStr_introduce(introduce);
                        tv_realname.setText(realname);
                        tv_birthday.setText(birthday);
                        tv_age.setText(age);
                        tv_company.setText(company);
                        tv_ICcard.setText(ICcard);
                        tv_registration.setText(registration);
                        tv_zigezheng.setText(zigezheng);
                        tv_hobby.setText(hobby);
                        tv_character.setText(character);
                        tv_introduction.setText(introduction);
                        tv_introduce.setText(introduce);
                        // Read only after all text fields are set. If "GUIDEIMGS" is missing, the
                        // text still shows and the grid stays empty.
                        JSONArray imagesArray = guideJsonObj.getJSONArray("GUIDEIMGS");
                        for (int i = 0; i < imagesArray.length(); i++) {
                            // Each element is turned back into text and parsed again as its own
                            // object.
                            JSONObject imageObject = new JSONObject(imagesArray.get(i).toString());
                            MyGuidePicBean myGuidePicBean = new MyGuidePicBean();
                            myGuidePicBean.setAGUID(imageObject.getString("AGUID"));
                            myGuidePicBean.setIMGPATH(imageObject.getString("IMGPATH"));
                            myGuidePicBean.setADDDATE(imageObject.getString("ADDDATE"));
                            myGuideBean.getList_images().add(myGuidePicBean);

                            // Only IMGPATH goes to the grid list. The full record, with AGUID and
                            // ADDDATE, lives in the bean's image list.
                            list_gridview.add(imageObject.getString("IMGPATH"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after the "9" branch and after a parse error as well, so the dialog is
                // always dismissed on success.
                myTravlesGridViewBaseAdapter.updateListView(list_gridview);
                myProcessDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, "onFailure");
                myProcessDialog.dismiss();
                ToastUtil.showlong(GuideDataActivity.this,getResources().getString(R.string.toast_fail));
            }
        });
    }
}
