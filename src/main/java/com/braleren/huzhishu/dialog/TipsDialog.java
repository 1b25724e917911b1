/*
 * Shows a fixed title and message with cancel and OK buttons in a title-less dialog. The
 * constructor inflates the layout before initView looks up the views and fills both texts, and
 * each button dismisses the dialog until a caller swaps in its own listener.
 */
package com.braleren.huzhishu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.braleren.huzhishu.R;

/**
 * 提示对话框
 *
 */
public class TipsDialog extends Dialog implements View.OnClickListener {

	private TextView dialog_title;
	private TextView dialog_text;
	private Button dialog_cancel;
	private Button dialog_ok;
	private String title;
	private String msg;

	public TipsDialog(Context context, String title, String msg) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_tips_dialog);
		
		this.title = title;
		this.msg = msg;
		initView();
	}
	
	private void initView() {
		dialog_title = (TextView) findViewById(R.id.dialog_title);
		dialog_text = (TextView) findViewById(R.id.dialog_text);
		dialog_cancel = (Button) findViewById(R.id.dialog_cancel);
		dialog_ok = (Button) findViewById(R.id.dialog_ok);

		dialog_cancel.setOnClickListener(this);
		dialog_ok.setOnClickListener(this);
		
		dialog_title.setText(title);
		// A null message leaves the text view blank.
		dialog_text.setText(msg);
	}
	
	/**
	 * Replacing a listener removes the default dismiss, so the caller's listener must close the
	 * dialog itself.
	 */
	public void setOnCancelListener(View.OnClickListener listener) {
		dialog_cancel.setOnClickListener(listener);
	}

	public void setOnOkListener(View.OnClickListener listener) {
		dialog_ok.setOnClickListener(listener);
	}

	/**
	 * Labels can be changed any time after construction, since the buttons are bound in the
	 * constructor.
	 */
	public void setCancelBtnText(String text) {
		dialog_cancel.setText(text);
	}

	public void setOKBtnText(String text) {
		dialog_ok.setText(text);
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
