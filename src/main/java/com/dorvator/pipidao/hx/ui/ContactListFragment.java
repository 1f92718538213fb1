/*
 * Shows the signed-in user's friends as a list sorted by the first letter of each name's pinyin,
 * with shortcut rows for new-friend requests, the user's groups and public groups. Friends are
 * fetched over HTTP with xUtils whenever the view is built or the fragment resumes; each
 * successful response rebuilds the shared friendListBeans list, sorts it and installs a fresh
 * MyFriendsAdapter. A long-press deletes a friend, first from the Hyphenate chat SDK on a worker
 * thread and then on the server, and a successful server reply triggers another reload. A tap
 * opens ChatActivity for that friend, and a side letter bar jumps the list to a letter's first
 * row.
 */
package com.dorvator.pipidao.hx.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidao.MyGroupListActivity;
import com.dorvator.pipidao.R;
import com.dorvator.pipidao.adapter.MyFriendsAdapter;
import com.dorvator.pipidao.bean.MyfriendsBean;
import com.dorvator.pipidao.common.HttpURL;
import com.dorvator.pipidao.hx.db.InviteMessgeDao;
import com.dorvator.pipidao.login.LoginActivity;
import com.dorvator.pipidao.utils.MySharedPreferencesUtils;
import com.dorvator.pipidao.utils.PingYinUtil;
import com.dorvator.pipidao.utils.ToastUtil;
import com.dorvator.pipidao.views.MyLetterView;
import com.dorvator.pipidao.views.MyListView;
import com.dorvator.pipidao.views.MyProcessDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人列表页
 */
public class ContactListFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "ContactListFragment";
    private MyLetterView myLetterView;
    /**
     * Set true when the user drags or flings the list and reset to false by the letter bar, so
     * jumps made with setSelection do not schedule the overlay runnable.
     */
    private boolean isScroll = false;
    private boolean mReady = false;
    private TextView tvDialog;
    private OverlayThread overlayThread;
    private View progressBar;
    private MyListView friendsListView;
    private InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(getActivity());
    private View view;
    private ImageView groupchat_msg_group;
    private LinearLayout newFriends;
    private LinearLayout myGroup;
    private Intent intent;
    private MyProcessDialog myProcessDialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ScrollView scrollview;
    /**
     * One bean per top-level entry of the server's results array; it is cleared and refilled on
     * each successful fetch.
     */
    private List<MyfriendsBean> friendsList = new ArrayList<MyfriendsBean>();
    /**
     * The flat friend list behind the adapter and the index lookups in the click handlers; entries
     * from every top-level result are appended here, so a list position maps straight to one
     * friend.
     */
    private List<MyfriendsBean.MyFriendListBean> friendListBeans = new ArrayList<MyfriendsBean.MyFriendListBean>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "AddFragment onCreateView");
        view = inflater.inflate(R.layout.em_fragment_groups, container, false);
        initView();
        return view;
    }

    /**
     * Binds the shortcut rows to this fragment's onClick, starts the first friends request and
     * wires the list's listeners. The request is asynchronous, so the adapter made here wraps a
     * list that is still empty; the request callback later swaps in a new adapter.
     */
    private void initView() {
        myProcessDialog = new MyProcessDialog(getActivity(), getResources().getString(R.string.progressdialog));
        groupchat_msg_group = (ImageView) view.findViewById(R.id.groupchat_msg_group);
        newFriends = (LinearLayout) view.findViewById(R.id.chat_newfriend);
        newFriends.setOnClickListener(this);
        myGroup = (LinearLayout) view.findViewById(R.id.chat_mygroup);
        myGroup.setOnClickListener(this);
        view.findViewById(R.id.chat_publicgroups).setOnClickListener(this);
        scrollview = (ScrollView) view.findViewById(R.id.friends_scrollview);

        //获取好友
        getMyFriends(HttpURL.getUserFriends, MySharedPreferencesUtils.getUserId());
        final MyFriendsAdapter myFriendsAdapter = new MyFriendsAdapter(friendListBeans, getActivity());
        overlayThread = new OverlayThread();
        friendsListView = (MyListView) view.findViewById(R.id.friends_list);
        friendsListView.setFocusable(false);
        myLetterView = (MyLetterView) view.findViewById(R.id.friends_my_letterview);
        friendsListView.setAdapter(myFriendsAdapter);

        // 设置右侧触摸监听
        myLetterView.setOnSlidingListener(new MyLetterView.OnSlidingListener() {
            @Override
            public void sliding(String str) {
                // The adapter is read back from the list rather than the local above, because
                // every successful fetch installs a new one with its own index.
                MyFriendsAdapter myFriendsAdapter = (MyFriendsAdapter) friendsListView.getAdapter();
                isScroll = false;
                if (myFriendsAdapter.alphaIndexer.get(str) != null) {
                    int position = myFriendsAdapter.alphaIndexer.get(str);
                    friendsListView.setSelection(position);
                }
            }
        });

        friendsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING) {
                    isScroll = true;
                }
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // Runs only after a real drag or fling and while mReady is set; the pending
                // overlay runnable is removed before re-posting, so a burst of scroll events
                // leaves one callback due one second after the last.
                if (isScroll && mReady) {
                    String PETNAME = friendListBeans.get(firstVisibleItem).getPETNAME();
                    String pinyin = friendListBeans.get(firstVisibleItem).getPinyin();
                    String firstLetter = PingYinUtil.converterToFirstSpell(pinyin).substring(0, 1).toUpperCase();

                    handler.removeCallbacks(overlayThread);
                    handler.postDelayed(overlayThread, 1000);
                }
            }
        });

        //删除好友
        friendsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("提示");
                builder.setMessage("确定删除此好友？");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg0) {
                        final String friendid = friendListBeans.get(position).getUSERID();
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // The chat-SDK contact is removed on this thread, as the call
                                    // blocks. A HyphenateException is only logged, and the
                                    // server-side delete is sent either way.
                                    EMClient.getInstance().contactManager().deleteContact(friendid);
                                } catch (HyphenateException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        // The server delete runs at once on the UI thread's request queue, not
                        // after the SDK thread; its reply drives the list reload.
                        deletefriends(HttpURL.deletefriends, MySharedPreferencesUtils.getUserId(),
                                friendListBeans.get(position).getUSERID());
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                return true;
            }
        });

        //联系人列表事件
        friendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String userid = friendListBeans.get(position).getUSERID();
                String username = friendListBeans.get(position).getPETNAME();

                intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("userId", userid);
                intent.putExtra("username", username);
                startActivity(intent);
            }

        });
    }

    /**
     * On every message the pull-to-refresh spinner is stopped first; what 0 reloads friends and
     * what 1 shows a load-failure toast, while other values do nothing else.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            swipeRefreshLayout.setRefreshing(false);
            switch (msg.what) {
                case 0:
                    refresh();
                    break;
                case 1:
                    Toast.makeText(getActivity(), R.string.Failed_to_get_group_chat_information, Toast.LENGTH_LONG).show();

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_newfriend:
                if (MySharedPreferencesUtils.getUserId().equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("提示");
                    builder.setMessage("您还没有登录,请登录");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.dismiss();
                            Intent intent = new Intent(getContext(), LoginActivity.class);
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    intent = new Intent(getActivity(), NewFriendsMsgActivity.class);
                    startActivityForResult(intent, 0);
                }
                break;
            case R.id.chat_mygroup:
                if (MySharedPreferencesUtils.getUserId().equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("提示");
                    builder.setMessage("您还没有登录,请登录");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.dismiss();
                            Intent intent = new Intent(getContext(), LoginActivity.class);
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    intent = new Intent(getActivity(), MyGroupListActivity.class);
                    startActivityForResult(intent, 0);
                }
                break;
            case R.id.chat_publicgroups:
                onPublicGroups(v);
                break;

            default:
                break;
        }
    }

    public void onPublicGroups(View view) {
        startActivity(new Intent(getActivity(), PublicGroupsActivity.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
        //刷新联系人列表
        getMyFriends(HttpURL.getUserFriends, MySharedPreferencesUtils.getUserId());
        updateUnreadAddressLable();
        Log.e(TAG, "每次都刷新一次");
    }

    /**
     * Reloads the friend list with the stored user id.
     */
    private void refresh() {
        getMyFriends(HttpURL.getUserFriends, MySharedPreferencesUtils.getUserId());
    }

    /**
     * 刷新未读申请提示
     */
    public void updateUnreadAddressLable() {
        // The badge is hidden with INVISIBLE rather than GONE, so the row keeps its layout width
        // whether or not requests are unread.
        int count = getUnreadAddressCountTotal();
        Log.i("info", count + "====");
        if (count > 0) {
            groupchat_msg_group.setVisibility(View.VISIBLE);
        } else {
            groupchat_msg_group.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 获取未读申请数
     */
    public int getUnreadAddressCountTotal() {
        // Delegates to InviteMessgeDao for the count of unread invite messages.
        return inviteMessgeDao.getUnreadMessagesCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }


    /**
     * Posted to handler one second after list scrolling stops; its run body is empty, so the delay
     * schedules no visible work.
     */
    private class OverlayThread implements Runnable {
        @Override
        public void run() {
        }
    }

    /**
     * 获取好友信息
     */
    private void getMyFriends(String url, String userid) {
        // Both parameters go in the query string although the request method is POST; type selects
        // the friends operation.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", "friends");
        params.addQueryStringParameter("userid", userid);
        HttpUtils http = new HttpUtils();
        // Requests time out after 10000 ms, that is 10 seconds.
        http.configTimeout(10000);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(json);
                    String realuts = jsonObj.getString("results");
                    // A results value that reads as the string 9 leaves both lists untouched. Any
                    // other value is read again as an array; if it is not one, getJSONArray throws
                    // and the JSONException is only printed, after the lists were already cleared.
                    if (!realuts.equals("9")) {
                        // Clearing before parsing means each response rebuilds from scratch, so
                        // the duplicate requests from onResume do not append friends twice.
                        if (friendsList != null) {
                            friendsList.clear();
                        }
                        if (friendListBeans != null) {
                            friendListBeans.clear();
                        }

                        JSONArray realutsArray = jsonObj.getJSONArray("results");

                        for (int i = 0; i < realutsArray.length(); i++) {
                            JSONObject userJsonObject = new JSONObject(realutsArray.get(i).toString());
                            MyfriendsBean myfriendsBean = new MyfriendsBean();
                            myfriendsBean.setUSERID(userJsonObject.getString("USERID"));
                            myfriendsBean.setPETNAME(userJsonObject.getString("PETNAME"));
                            myfriendsBean.setUSERFACE(userJsonObject.getString("USERFACE"));

                            // Friends from every top-level entry are added to the same
                            // friendListBeans list, and every MyfriendsBean is given that same
                            // shared list.
                            JSONArray friendArray = userJsonObject.getJSONArray("MyFriendList");
                            for (int j = 0; j < friendArray.length(); j++) {
                                JSONObject friendJsonObject = new JSONObject(friendArray.get(j).toString());
                                MyfriendsBean.MyFriendListBean myFriendListBean = new MyfriendsBean.MyFriendListBean();
                                String myuserid = friendJsonObject.getString("USERID");
                                String PETNAME = friendJsonObject.getString("PETNAME");
                                String USERFACE = friendJsonObject.getString("USERFACE");

                                myFriendListBean.setUSERID(friendJsonObject.getString("USERID"));
                                myFriendListBean.setPETNAME(friendJsonObject.getString("PETNAME"));
                                myFriendListBean.setUSERFACE(friendJsonObject.getString("USERFACE"));

                                // The pinyin spelling of the nickname is stored for sorting and
                                // for the adapter's letter index.
                                String pinyinname = PingYinUtil.getPingYin(friendJsonObject.getString("PETNAME"));
                                myFriendListBean.setPinyin(pinyinname);
                                friendListBeans.add(myFriendListBean);
                            }
                            myfriendsBean.setMyFriendList(friendListBeans);
                            friendsList.add(myfriendsBean);
                        }
                        //使用Collections.sort() 中的比较器。
                        Collections.sort(friendListBeans, new Comparator<MyfriendsBean.MyFriendListBean>() {
                            @Override
                            public int compare(MyfriendsBean.MyFriendListBean lhs, MyfriendsBean.MyFriendListBean rhs) {
                                if (lhs.getPinyin().substring(0, 1).equals(rhs.getPinyin().substring(0, 1))) {
                                    return lhs.getPinyin().substring(0, 1).compareTo(rhs.getPinyin().substring(0, 1));
                                } else {
                                    if ("#".equals(lhs.getPinyin().substring(0, 1))) {
                                        return 1;
                                    } else if ("#".equals(rhs.getPinyin().substring(0, 1))) {
                                        return -1;
                                    }
                                    return lhs.getPinyin().substring(0, 1).compareTo(rhs.getPinyin().substring(0, 1));
                                }
                            }
                        });
                        //实例化适配器
                        final MyFriendsAdapter myFriendsAdapter = new MyFriendsAdapter(friendListBeans, getActivity());
                        friendsListView.setAdapter(myFriendsAdapter);
                        //更新联系人列表
                        myFriendsAdapter.updateListView(friendListBeans);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });
    }

    /**
     * 删除好友信息
     */
    private void deletefriends(String url, String userid, String friendid) {
        // Sends userid and friendid with type delfriends to the server delete endpoint, again as
        // query parameters on a POST.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", "delfriends");
        params.addQueryStringParameter("userid", userid);
        params.addQueryStringParameter("friendid", friendid);
        HttpUtils http = new HttpUtils();
        http.configTimeout(10000);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(json);
                    String realuts = jsonObj.getString("results");
                    // Only a results value of 2 shows the success toast and reloads; 0, 9 and any
                    // other value leave the list unchanged without telling the user.
                    if (!realuts.equals("9")) {
                        if (realuts.equals("0")) {

                        } else if (realuts.equals("2")) {
                            ToastUtil.showshort(getContext(), "删除成功！");
                            // refresh and the direct call below each send a friends request, so a
                            // successful delete reloads the list twice.
                            refresh();
                            //刷新列表数据
                            getMyFriends(HttpURL.getUserFriends, MySharedPreferencesUtils.getUserId());
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });
    }
}
