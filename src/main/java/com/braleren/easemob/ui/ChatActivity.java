/*
 * Shows a text chat with the account passed as the userId extra. The past messages of that
 * conversation fill a list, and the send button sends the typed text and appends it to the same
 * list. Every row, whether received or sent, uses the sent-message row layout.
 */
package com.braleren.easemob.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.braleren.huzhishu.BaseActivity;
import com.braleren.huzhishu.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

/**
 * 聊天：与extras中userId（环信账号）的会话
 */
public class ChatActivity extends BaseActivity implements OnClickListener {
	private String toChatUsername;
	private EditText et_sendmessage;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate because BaseActivity looks up its title views
		// there. In the other order, setTitleName and requestBackBtn would find no views and do
		// nothing.
		setContentView(R.layout.em_activity_chat);
		super.onCreate(savedInstanceState);
		toChatUsername = getIntent().getStringExtra("userId");
		setTitleName(getIntent().getStringExtra("userName"));
		requestBackBtn();
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.btn_send).setOnClickListener(this);
		adapter = new ArrayAdapter<String>(this, R.layout.ease_row_sent_message, R.id.tv_chatcontent);
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		// Only each message's text is added, so the list shows no sender or time for past
		// messages.
		for (EMMessage message : EMChatManager.getInstance().getConversation(toChatUsername)) {
			adapter.add(message.getText());
		}
	}

	@Override
	public void onClick(View v) {
		String content = et_sendmessage.getText().toString();
		// Blank or whitespace-only input is ignored, but non-blank text is sent untrimmed.
		if (content.trim().length() == 0) {
			return;
		}
		EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
		EMChatManager.getInstance().sendMessage(message);
		// The row is added whatever the outcome of the send, and the box is then cleared for the
		// next message.
		adapter.add(content);
		et_sendmessage.setText("");
	}
}
