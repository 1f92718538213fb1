/*
 * Shows a right-anchored, full-height side panel for one chat partner, whose id arrives as the
 * "id" extra. One button opens that user's profile, and the other asks for confirmation before
 * deleting the conversation with that user.
 */
package com.dorvator.pipidao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.dorvator.pipidao.around.OtherDataActivity;

public class SingleMoreActivity extends Activity implements View.OnClickListener {
	private Button single_info,remove_history_chat;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A touch outside the window closes the screen.
		setFinishOnTouchOutside(true);
		setContentView(R.layout.activity_single_more);
		//设置Activity Dialog样式
		WindowManager m = getWindowManager();
		m.getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// The window fills the full height, takes the width of its content and sits at the right
		// edge, so it appears as a side panel.
		p.height = WindowManager.LayoutParams.MATCH_PARENT;   //高度填充屏幕
		p.width = WindowManager.LayoutParams.WRAP_CONTENT ; 
		getWindow().setAttributes(p);
		getWindow().setGravity(Gravity.RIGHT);

		id = getIntent().getStringExtra("id");
		
		single_info = (Button) findViewById(R.id.single_info);
		remove_history_chat = (Button) findViewById(R.id.remove_history_chat);
		single_info.setOnClickListener(this);
		remove_history_chat.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.single_info:
			Intent intent = new Intent(this,OtherDataActivity.class);
			intent.putExtra("userid", id);
			startActivity(intent);
			finish();
			break;
		case R.id.remove_history_chat:
			removeHistory();
			break;
		default:
			break;
		}
	}
	
//	清除历史记录
		private void removeHistory() {
			new EaseAlertDialog(this, null, "确定清空聊天记录？", null,
					new EaseAlertDialog.AlertDialogUser() {
						@Override
						public void onResult(boolean confirmed, Bundle bundle) {
							if (confirmed) {
								// 删除与该用户的会话及消息
									EMClient.getInstance().chatManager().deleteConversation(id, true);
							}
							// This runs for both answers, so the panel closes whether or not the
							// history was cleared.
							finish();
						}
					}, true).show();
		}

}
