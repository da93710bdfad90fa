/*
 * Lets the user type a complaint and submit it with HttpRequest.addComplaint, closing the window
 * only after the server answers with code "200". onCreate stores the launching intent, binds the
 * views and reads the logged-in user from the root shared preferences. A failed submission keeps
 * the window and its text in place so the user can retry.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.model.ImUser;
import com.cyremex.weareouting.util.HttpRequest;

import zuo.biao.library.base.BaseBottomWindow;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.EditTextUtil;

public class ComplaintActive extends BaseBottomWindow implements View.OnClickListener {
	private TextView tvTitle;
	private TextView tvEditTextInfoPlace;
	private EditText etEditTextInfo;
	private View ivEditTextInfoClear;
	private TextView tvEditTextInfoRemind;
	private Button btSubmit;
	private ImUser loginUser;
	private LocalBroadcastManager localBroadcastManager;
	
	public static Intent createIntent(Context context) {
		return new Intent(context, ComplaintActive.class);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm_complaint_activity);
		intent = getIntent();
		initView();
		initData();
		initEvent();
		// The user is stored as JSON under "userinfo"; a missing key falls back to the empty
		// string before parsing into ImUser.
		loginUser = JSON.parseObject(DataKeeper.getRootSharedPreferences().getString("userinfo", ""), ImUser.class);
		
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void initView() {// 必须调用
		super.initView();
		tvTitle = findView(R.id.title);
		tvEditTextInfoPlace = findView(R.id.tvEditTextInfoPlace);
		etEditTextInfo = findView(R.id.etEditTextInfo);
		ivEditTextInfoClear = findView(R.id.ivEditTextInfoClear);
		tvEditTextInfoRemind = findView(R.id.tvEditTextInfoRemind);
		btSubmit = findView(R.id.btSubmit, this);
	}
	
	@Override
	public void initData() {// 必须调用
		super.initData();

	}
	
	@Override
	public void onClick(View v) {
		String content = etEditTextInfo.getText().toString();
		// Only a zero-length string is refused; text made only of spaces is submitted.
		if (content.equals("")) {
			showShortToast("投诉内容不能为空");
			return;
		}
		
	
		HttpRequest.addComplaint(content, 0, 100, new OnHttpResponseListener() {

			@Override
			public void onHttpResponse(int requestCode, String resultJson, Exception e) {
				com.alibaba.fastjson.JSONObject result = JSON.parseObject(resultJson);
				// Counts as failure: a transport exception, a body that parses to null, or a
				// "code" that is not "200", e.g. {"code":"500"}.
				if (e != null || result == null || !"200".equals(result.getString("code"))) {
					showShortToast("提交投诉失败,请稍后重试");
					return;
				}
				// This toast and finish() run only when the server accepted the complaint.
				showShortToast("成功提交投诉意见,感谢您的参与");
				finish();
			}
		});
	}
	
	@Override
	protected void setResult() {
		// Reports RESULT_OK back, with the original launching intent as the result data.
		setResult(RESULT_OK, getIntent());
	}
	
	@Override
	public void finish() {
		super.finish();
		EditTextUtil.hideKeyboard(context, etEditTextInfo);
	}
}
