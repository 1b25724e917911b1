/*
 * Builds a title-less dialog with a title label, one text field and cancel and OK buttons, whose
 * typed text is read back through getInput. The constructor inflates the layout before initView
 * looks up the views, and both buttons dismiss the dialog through onClick until a caller replaces
 * a button's listener.
 */
package com.braleren.huzhishu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braleren.huzhishu.R;

/**
 * 修改对话框
 * 
 */
public class EditDialog extends Dialog implements View.OnClickListener {

	private TextView dialog_title;
	private EditText dialog_text;
	private Button dialog_cancel;
	private Button dialog_ok;
	private String title;
	

	public EditDialog(Context context, String title) {
		super(context);
		// Window features have to be requested before setContentView, so this call comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_edit_dialog);
		
		this.title = title;
		initView();
	}
	
	private void initView() {
		dialog_title = (TextView) findViewById(R.id.dialog_title);
		dialog_text = (EditText) findViewById(R.id.dialog_text);
		dialog_cancel = (Button) findViewById(R.id.dialog_cancel);
		dialog_ok = (Button) findViewById(R.id.dialog_ok);

		dialog_cancel.setOnClickListener(this);
		dialog_ok.setOnClickListener(this);
		
		dialog_title.setText(title);
	}
	
	public void setInput(String input) {
		dialog_text.setHint(input);
	}

	public void setHint(String hint) {
		dialog_text.setHint(hint);
	}

	/**
	 * Replacing the listener drops the default dismiss from onClick, so the new listener must call
	 * dismiss itself if the dialog should close.
	 */
	public void setOnCancelListener(View.OnClickListener listener) {
		dialog_cancel.setOnClickListener(listener);
	}

	public void setOnOkListener(View.OnClickListener listener) {
		dialog_ok.setOnClickListener(listener);
	}
	
	/**
	 * Returns whatever is typed at the moment of the call, an empty string when nothing has been
	 * entered.
	 */
	public String getInput() {
		return dialog_text.getText().toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_cancel:
			dismiss();
			break;
		case R.id.dialog_ok:
			dismiss();
			break;
		default:
			break;
		}
	}
}
