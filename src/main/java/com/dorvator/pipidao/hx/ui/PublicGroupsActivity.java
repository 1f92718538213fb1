/*
 * Fetches the public groups from the chat service on a worker thread and lists their names; a tap
 * opens GroupDetailActivity for the tapped group. groups and names are filled together on the UI
 * thread, so position i in the list is always groups.get(i).
 */
package com.dorvator.pipidao.hx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorvator.pipidao.R;
import com.dorvator.pipidao.add.GroupDetailActivity;
import com.dorvator.pipidao.utils.ToastUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroupInfo;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

/**
 * 公开群组: the public groups; a tap opens the group's details, where it can be joined.
 */
public class PublicGroupsActivity extends HXBaseActivity {

    /**
     * Kept index-aligned with names, which the adapter shows.
     */
    private final List<EMGroupInfo> groups = new ArrayList<EMGroupInfo>();
    private final List<String> names = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_groups);
        ListView listView = (ListView) findViewById(R.id.publicgroups_list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PublicGroupsActivity.this, GroupDetailActivity.class);
                // The whole EMGroupInfo travels in the "groupinfo" extra.
                intent.putExtra("groupinfo", groups.get(position));
                startActivity(intent);
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A single blocking fetch; the list is not refreshed again while this screen
                    // lives.
                    final List<EMGroupInfo> infos = EMClient.getInstance().groupManager().getPublicGroupsFromServer();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both lists grow in the same iteration order, which keeps them
                            // aligned for the click handler.
                            groups.addAll(infos);
                            for (EMGroupInfo info : infos) {
                                names.add(info.getGroupName());
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                } catch (final HyphenateException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The failure toast appends the service's message to the string
                            // resource.
                            ToastUtil.showlong(PublicGroupsActivity.this, getString(R.string.Failed_to_get_group_chat_information) + e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }
}
