/*
 * Collects comment text for an order and posts it through HttpRequest.addComment, using the order
 * id passed in the "eid" extra. initData saves the launching intent and onClick reads the id from
 * it. The response callback then broadcasts the id locally before closing the window.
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

import com.cyremex.weareouting.R;
import com.cyremex.weareouting.util.HttpRequest;

import zuo.biao.library.base.BaseBottomWindow;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.EditTextUtil;

public class CommentOrderActivty extends BaseBottomWindow implements View.OnClickListener{
	private TextView tvTitle;
	private TextView tvEditTextInfoPlace;
	private EditText etEditTextInfo;
	private View ivEditTextInfoClear;
	private TextView tvEditTextInfoRemind;
	private Button btSubmit;
	private LocalBroadcastManager localBroadcastManager;
 
	/**
	 * The order id is stored as a string extra under the "eid" key, which onClick reads.
	 */
	public static Intent createIntent(Context context ,long orderid) {
		return new Intent(context, CommentOrderActivty.class).putExtra("eid",String.valueOf(orderid));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm_comment_activity);
		initView();
		initData();
		initEvent();
		
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void initView() {//必须调用
		super.initView();
		tvTitle = findView(R.id.title);
		tvEditTextInfoPlace = findView(R.id.tvEditTextInfoPlace);
		
		etEditTextInfo = findView(R.id.etEditTextInfo);
		ivEditTextInfoClear = findView(R.id.ivEditTextInfoClear);
		tvEditTextInfoRemind = findView(R.id.tvEditTextInfoRemind);
		
		
		// Passing this registers the activity as the click listener, so a click on the submit
		// button runs onClick.
		btSubmit = findView(R.id.btSubmit, this);
	}
	
	@Override
	public void initData() {//必须调用
		super.initData();
		intent = getIntent();
	}
	
	
	@Override
	public void onClick(View v) {
		final String eid=intent.getStringExtra("eid");
		showShortToast(eid);
		String content= etEditTextInfo.getText().toString();
		// Rejects only a zero-length string; input made only of whitespace goes to the server.
		if(content.equals("")){
			showShortToast("点评不能为空");
			return;
		}
		
		
		// eid comes from String.valueOf(orderid), so parseLong recovers the same long value; for
		// example 42 becomes "42" and back to 42.
		HttpRequest.addComment(Long.parseLong(eid), content, 100, new OnHttpResponseListener() {
			
			@Override
			public void onHttpResponse(int requestCode, String resultJson, Exception e) {
				// Only a non-null exception counts as failure here. The body is not inspected, so
				// any response that arrives, whatever it contains, triggers the broadcast and
				// closes the window.
				if (e != null) {
					showShortToast("点评失败");
					return;
				}
				Intent local_intent = new Intent(); 
				Bundle bundle = new Bundle();
				bundle.putString("param", eid);
		    	local_intent.putExtras(bundle);						//装载数据 
		    	local_intent.setAction("COMMENT_REASH_ACTION");
		    	localBroadcastManager.sendBroadcast(local_intent);
			    finish();
			}
		});
		
	}
	
	@Override
	protected void setResult() {
		setResult(RESULT_OK, getIntent());
	}
	
	@Override
	public void finish() {
		// The keyboard is hidden after super.finish(), using the context field and the edit text
		// bound in initView.
		super.finish();
		EditTextUtil.hideKeyboard(context, etEditTextInfo);
	}

}
