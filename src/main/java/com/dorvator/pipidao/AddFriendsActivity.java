/*
 * Takes a phone number, checks it against a mobile-number pattern, and posts a search_user request
 * with it as the keyword. For each user object in a successful reply's "results" array, it stores
 * a SearchFriendsBean in friends, starts FriendsInfoActivity with the user's profile fields as
 * extras, and saves an EaseUser through DemoHelper. A reply whose "results" string is "9" is
 * skipped. Network failures and JSON errors are only logged. addFriend posts an apply request and
 * turns result codes "9" and "0" into toasts.
 */
package com.dorvator.pipidao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.exceptions.HyphenateException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.bean.SearchFriendsBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.hx.DemoHelper;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendsActivity extends Activity implements View.OnClickListener {

    private String TAG = "AddFriendsActivity";
    private Button back, search;
    private EditText phoneText;
    /**
     * Each search appends its beans here, and nothing in this class clears the list, so results
     * from earlier searches stay alongside new ones.
     */
    private List<SearchFriendsBean> friends = new ArrayList<SearchFriendsBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friends);

        phoneText = (EditText) findViewById(R.id.add_friend_edittext);
        search = (Button) findViewById(R.id.add_search);
        back = (Button) findViewById(R.id.add_friends_btn_back);
        back.setOnClickListener(this);
        search.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_friends_btn_back:
                finish();
                break;
            case R.id.add_search:
                // Blank or whitespace-only input does nothing and shows no toast. Only non-empty
                // trimmed text reaches the format check.
                if (!"".equals(phoneText.getText().toString().trim())) {
                    if (isMobileNO(phoneText.getText().toString().trim())) {
                        // The trimmed text is what gets sent, so " 13812345678 " goes out as
                        // "13812345678".
                        searchFriend(HttpURL.searchfriends, phoneText.getText().toString().trim());
                    } else {
                        ToastUtil.showlong(AddFriendsActivity.this, "请输入正确的手机号");
                    }
                }
                break;
        }
    }

    /**
     * 搜索好友
     */
    private void searchFriend(String url, final String phone) {
        // Both values travel as query-string parameters even though the request method is POST.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", "search_user");
        params.addQueryStringParameter("keyword", phone);
        HttpUtils http = new HttpUtils();
        // The 10000 passed here is in milliseconds, giving a 10-second limit.
        http.configTimeout(10000); //超时
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e(TAG, "reply: " + responseInfo.result);
                String json = responseInfo.result;
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    // "results" is read as a string first. The value "9" skips all parsing. Any
                    // other value must parse as an array, or getJSONArray throws and the catch
                    // below logs it.
                    String realuts = jsonObj.getString("results");
                    if (!"9".equals(realuts)) {
                        JSONArray realutsArray = jsonObj.getJSONArray("results");
                        for (int i = 0; i < realutsArray.length(); i++) {

                            // Each element is re-parsed from its string form. getString throws
                            // JSONException for any missing key, which ends the loop, but users
                            // handled before that point keep their beans and started activities.
                            final JSONObject userJsonObject = new JSONObject(realutsArray.get(i).toString());
                            SearchFriendsBean searchFriendsBean = new SearchFriendsBean();
                            searchFriendsBean.setId(userJsonObject.getString("AGUID"));
                            searchFriendsBean.setUsername(userJsonObject.getString("PETNAME"));
                            searchFriendsBean.setPhone(userJsonObject.getString("USERTEL"));
                            searchFriendsBean.setUserface(userJsonObject.getString("USERFACE"));
                            friends.add(searchFriendsBean);
                            // A new FriendsInfoActivity is started for every result, so a reply
                            // with two users starts two in a row, the later one on top.
                            Intent intent = new Intent(AddFriendsActivity.this, FriendsInfoActivity.class);
                            intent.putExtra("id", userJsonObject.getString("AGUID"));
                            intent.putExtra("name", userJsonObject.getString("PETNAME"));
                            intent.putExtra("sex", userJsonObject.getString("SEX"));
                            intent.putExtra("signatures", userJsonObject.getString("SIGNATURES"));
                            intent.putExtra("userface", userJsonObject.getString("USERFACE"));
                            intent.putExtra("useremail", userJsonObject.getString("USEREMAIL"));
                            intent.putExtra("region", userJsonObject.getString("REGION"));
                            startActivity(intent);

                            Log.i("info", userJsonObject.getString("PETNAME") + "   " + userJsonObject.getString("AGUID"));

                            // The contact is keyed by AGUID. Its avatar is HttpURL.IP joined
                            // directly to the USERFACE path, with no separator added.
                            EaseUser easeUser = new EaseUser(userJsonObject.getString("AGUID"));
                            easeUser.setNick(userJsonObject.getString("PETNAME"));
                            easeUser.setAvatar(HttpURL.IP + userJsonObject.getString("USERFACE"));
                            DemoHelper.getInstance().saveOther(easeUser);

                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        //demo写死了个reason，实际应该让用户手动填入
                                        EMClient.getInstance().contactManager().addContact(userJsonObject.getString("AGUID"), "请求添加你为好友");
                                        EMClient.getInstance().updateCurrentUserNick(userJsonObject.getString("PETNAME"));
                                    } catch (HyphenateException e) {
                                        e.printStackTrace();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, "onFailure");
            }
        });

    }

    /**
     * 添加好友
     *
     */
    private void addFriend(String url, String userId, String friendid) {
        // Only results "9" and "0" produce a toast. Any other value, and any network failure,
        // gives the user no feedback.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", "apply");
        params.addQueryStringParameter("userid", userId);
        params.addQueryStringParameter("friendid", friendid);
        HttpUtils http = new HttpUtils();
        http.configTimeout(10000); //超时
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e(TAG, "reply: " + responseInfo.result);
                String json = responseInfo.result;
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    String realuts = jsonObj.getString("results");
                    if ("9".equals(realuts)) {
                        ToastUtil.showlong(AddFriendsActivity.this, "服务器异常");
                    } else if("0".equals(realuts)){
                        ToastUtil.showlong(AddFriendsActivity.this, "操作失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, "onFailure");
            }
        });

    }
    /**
     * 验证手机格式
     */
    public static boolean isMobileNO(String mobiles) {
        // matches() must cover the whole input, which is a three-digit prefix followed by exactly
        // eight digits. For example, "13812345678" passes as "138" plus "12345678", while a
        // 10-digit string or one starting "12" fails.
        String telRegex = "^((1[3,5,7,8][0-9])|(14[5,7])|(17[0,3,6,7,8]))\\d{8}$";
        Pattern p = Pattern.compile(telRegex);
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

}
