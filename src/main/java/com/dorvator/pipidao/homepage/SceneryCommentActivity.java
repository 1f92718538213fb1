/*
 * Shows the comment list for one scenery spot and lets a logged-in user post a new comment.
 * onCreate reads the "aguid" extra, builds the views and then loads the list. Pull-to-refresh,
 * load-more and a successful post all call getSceneryComment again with the same aguid. That call
 * empties the shared list_comment in onStart, refills it from the "realuts" JSON array and hands
 * it to the adapter. addSceneryComment sends the text, broadcasts the returned count and then
 * reloads the list.
 */
package com.dorvator.pipidao.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.adapter.TravelsDetailsListBaseAdapter;
import com.dorvator.pipidao.bean.CommentBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.pulltorefresh.PullToRefreshLayout;
import com.dorvator.pipidao.pulltorefresh.PullableListView;
import com.dorvator.pipidao.pulltorefresh.PullableUpScrollView;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.ToastUtil;
import com.dorvator.pipidao.views.MyProcessDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**页面：景点详情->评论页面
 */
public class SceneryCommentActivity extends Activity implements View.OnClickListener,PullToRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener {

    private static final String TAG = "SceneryCommentActivity";
    private Button btn_back;
    private Button btn_comment;
    private EditText et_report;
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place and never
     * replaced.
     */
    private List<CommentBean> list_comment = new ArrayList<CommentBean>();
    private TravelsDetailsListBaseAdapter travelsDetailsListBaseAdapter;
    private PullableListView listView;
    /**
     * Scenery id from the launching intent. It is sent as "aguid" when fetching, as "tourid" when
     * posting and as "sceneryId" in the broadcast.
     */
    private String aguid;

    private MyProcessDialog myProcessDialog;

    //刷新加载更多
    private PullToRefreshLayout mPullToRefreshLayout;
    private PullableUpScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenerycomment);
        // The activity must be started with an extras bundle carrying "aguid"; every request below
        // uses this value.
        aguid = getIntent().getExtras().getString("aguid");
        Log.e(TAG,"aguid="+aguid);

        // One dialog is shared by both requests: each request's onStart shows it and its onSuccess
        // or onFailure dismisses it.
        myProcessDialog = new MyProcessDialog(this,getResources().getString(R.string.progressdialog));
        initView();
        // initView must run first, because the request callbacks use the adapter and
        // mPullToRefreshLayout that it creates.
        getSceneryComment(HttpURL.getSceneryComment,aguid);
    }

    /**
     * 初始化控件
     */
    private void initView(){
        btn_back = (Button)findViewById(R.id.scenerycomment_btn_back);
        btn_back.setOnClickListener(this);
        btn_comment = (Button)findViewById(R.id.scenerycomment_btn_comment);
        btn_comment.setOnClickListener(this);
        et_report = (EditText)findViewById(R.id.scenerycomment_et_report);

        //刷新控件
        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.scenerycomment_refresh_view);
        mPullToRefreshLayout.setOnRefreshListener(this);

        // The list is passed in here and later also through updateListView after each fetch.
        travelsDetailsListBaseAdapter = new TravelsDetailsListBaseAdapter(SceneryCommentActivity.this,list_comment);
        listView = (PullableListView)findViewById(R.id.scenerycomment_listview);
        listView.setAdapter(travelsDetailsListBaseAdapter);
        listView.setOnItemClickListener(this);

        scrollView = (PullableUpScrollView)findViewById(R.id.scenery_scrollview);
        // Starts the page scrolled to the top.
        scrollView.smoothScrollTo(0,0);



    }

    /**
     * 点击事件监听
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.scenerycomment_btn_back:
                Log.e(TAG,"scenerycomment_btn_back");
                finish();
                break;
            case R.id.scenerycomment_btn_comment:
                // Posting needs a non-empty user id from preferences and non-blank trimmed text.
                // For example, input "  hi " is sent as "hi", while "   " trims to "" and only
                // shows the empty-comment toast.
                Log.e(TAG,"scenerycomment_btn_comment");
                //判断是否已经登录
                if("".equals(MySharedPreferencesUtils.getUserId())){
                    //提示去登录
                    ToastUtil.showlong(this,getResources().getString(R.string.toast_nologin));
                }else{
                    //已登录
                    if(!"".equals(et_report.getText().toString().trim())){
                        //发送评论
                        addSceneryComment(HttpURL.addComment,MySharedPreferencesUtils.getUserId(),aguid,et_report.getText().toString().trim());
                    }else{
                        ToastUtil.showlong(this,"评论不能为空");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * listview的item项点击监听
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * 刷新
     * @param pullToRefreshLayout
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        Log.e(TAG,"刷新 "+"执行访问服务端方法");
        // A refresh reloads the whole comment list for this aguid.
        getSceneryComment(HttpURL.getSceneryComment,aguid);
    }

    /**
     * 加载更多
     * @param pullToRefreshLayout
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        Log.e(TAG,"加载更多");
        // Load-more sends the same request with no page parameter, so it replaces the list rather
        // than appending to it.
        getSceneryComment(HttpURL.getSceneryComment,aguid);
    }

    /**
     * 获取评论信息
     * @param url 访问地址
     * @param aguid 景点id
     */
    private void getSceneryComment(String url,String aguid){
        //访问服务器获取评论信息
        RequestParams params = new RequestParams();
        // Parameters go in the query string even though the method is POST; "type" chooses the
        // server action.
        params.addQueryStringParameter("type","getcomment");
        params.addQueryStringParameter("aguid",aguid);
        HttpUtils http = new HttpUtils();
        // 10 * 1000 ms gives a 10-second timeout.
        http.configTimeout(10*1000);
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        Log.e(TAG,"onStart");
                        // The list is emptied before the response arrives; the adapter sees the
                        // change only at the next updateListView call.
                        if(list_comment != null){
                            list_comment.clear();
                        }
                        myProcessDialog.show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e(TAG, "reply: " + responseInfo.result);
                        String json = responseInfo.result;
                        try {
                            JSONObject jsonObj = new JSONObject(json);
                            // "realuts" is read as a string first. The value "9" means failure;
                            // anything else is treated as an array. A different scalar makes
                            // getJSONArray throw, and the catch below absorbs it, leaving the list
                            // empty.
                            String realuts = jsonObj.getString("realuts");
                            if(!"9".equals(realuts)){
                                JSONArray realutsArray =  jsonObj.getJSONArray("realuts");
                                for (int i = 0; i < realutsArray.length(); i++) {
                                    // Each element is re-parsed from its string form. All five
                                    // keys are read with getString, so a missing key throws and
                                    // ends the loop, keeping the entries added before it.
                                    JSONObject userJsonObject = new JSONObject(realutsArray.get(i).toString());
                                    CommentBean commentBean = new CommentBean();
                                    commentBean.setStr_id(userJsonObject.getString("USERID"));
                                    commentBean.setStr_name(userJsonObject.getString("PETNAME"));
                                    commentBean.setStr_time(userJsonObject.getString("ADDDATE"));
                                    commentBean.setStr_headImagePath(userJsonObject.getString("USERFACE"));
                                    commentBean.setStr_comment(userJsonObject.getString("CONTENT"));
                                    list_comment.add(commentBean);

                                }

                            }else{
                                //操作失败
                                ToastUtil.showlong(SceneryCommentActivity.this,"操作失败");
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        // Passes 0 here whether the parse worked or not; onFailure passes 1.
                        mPullToRefreshLayout.loadmoreFinish(0);
                        // Pushes the refilled list to the adapter so the ListView redraws.
                        travelsDetailsListBaseAdapter.updateListView(list_comment);

                        //取消加载框
                        myProcessDialog.dismiss();
                    }

                    // The list was already cleared in onStart, so after a failed request it stays
                    // empty, and shows empty, until a later reload succeeds.
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.e(TAG, "onFailure");
                        travelsDetailsListBaseAdapter.updateListView(list_comment);
                        // Ends the load-more state with 1, while the success path uses 0.
                        mPullToRefreshLayout.loadmoreFinish(1);
                        //取消加载框
                        myProcessDialog.dismiss();
                        ToastUtil.showlong(SceneryCommentActivity.this,getResources().getString(R.string.toast_fail));

                    }
                });
    }

    /**
     * 发送评论
     * @param url 访问地址
     * @param userid 用户id
     * @param tourid 景点或游记id
     * @param comment 评论内容
     */
    private void addSceneryComment(String url,String userid,String tourid,String comment){
        //访问服务器发送评论
        RequestParams params = new RequestParams();
        // "type=add" selects posting; the scenery id travels as "tourid".
        params.addQueryStringParameter("type","add");
        params.addQueryStringParameter("userid",userid);
        params.addQueryStringParameter("tourid",tourid);
        params.addQueryStringParameter("comment",comment);
        HttpUtils http = new HttpUtils();
        http.configTimeout(10*1000);
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        Log.e(TAG,"onStart");

                        myProcessDialog.show();

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e(TAG, "reply: " + responseInfo.result);
                        String json = responseInfo.result;
                        try {
                            JSONObject jsonObj = new JSONObject(json);
                            String realuts = jsonObj.getString("realuts");
                            // "9" and "0" are failure codes. Any other value counts as success and
                            // is forwarded as "num" in the broadcast.
                            if("9".equals(realuts)){
                                ToastUtil.showlong(SceneryCommentActivity.this,"操作异常");
                            }else if ("0".equals(realuts)){
                                ToastUtil.showlong(SceneryCommentActivity.this,"操作失败");
                            }else{
                                // Broadcasts with action "com.dorvator.pipidao.scenerycomment",
                                // extras comment="0", num and sceneryId, so other screens can pick
                                // up the change.
                                Intent intent = new Intent();
                                intent.setAction("com.dorvator.pipidao.scenerycomment");
                                intent.putExtra("comment","0");
                                intent.putExtra("num",realuts);
                                intent.putExtra("sceneryId",aguid);
                                sendBroadcast(intent);
                                et_report.setText("");
                                // The list is cleared and reloaded, so the new comment appears
                                // from the server's data.
                                list_comment.clear();
                                getSceneryComment(HttpURL.getSceneryComment,aguid);
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        myProcessDialog.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.e(TAG, "onFailure");
                        //取消加载框
                        myProcessDialog.dismiss();
                        ToastUtil.showlong(SceneryCommentActivity.this,getResources().getString(R.string.toast_fail));

                    }
                });
    }
}
