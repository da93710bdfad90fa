/*
 * Shows a bottom-window form for commenting on the item whose id arrives as the "eid" extra, and
 * posts the text through HttpRequest.addComment. initData copies the launching intent into the
 * inherited intent field, and onClick reads the id from that field, so initData must run before
 * any click. When the server accepts the comment, a local broadcast carries the id, and then the
 * window closes and hides the keyboard.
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

import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.util.HttpRequest;

import zuo.biao.library.base.BaseBottomWindow;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.EditTextUtil;
import zuo.biao.library.util.JSON;

public class CommentActivty extends BaseBottomWindow implements View.OnClickListener{
	private TextView tvTitle;
	private TextView tvEditTextInfoPlace;
	private EditText etEditTextInfo;
	private View ivEditTextInfoClear;
	private TextView tvEditTextInfoRemind;
	private Button btSubmit;
	private LocalBroadcastManager localBroadcastManager;
 
	/**
	 * Packs the request code under "INTENT_TYPE" along with title, content and eid; onClick later
	 * reads eid back as a string.
	 */
	public static Intent createIntent(Context c,int RequestCode,String title,String content,String eid) {
		return new Intent(c, CommentActivty.class).putExtra("INTENT_TYPE", RequestCode).putExtra("title", title).putExtra("eid", eid).putExtra("content", content);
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
		// Only an exactly empty string is rejected; text made only of spaces passes and is sent.
		if(content.equals("")){
			showShortToast("点评不能为空");
			return;
		}
		
		
		// Long.parseLong throws NumberFormatException when eid is null or not a decimal number, so
		// the caller must pass a numeric id.
		HttpRequest.addComment(Long.parseLong(eid), content, 100, new OnHttpResponseListener() {
			
			@Override
			public void onHttpResponse(int requestCode, String resultJson, Exception e) {
				JSONObject result = JSON.parseObject(resultJson);
				// Failure covers a transport exception, a body that parses to null, or a "code"
				// other than "200", e.g. {"code":"500"}; the window then stays open with the typed
				// text for another try.
				if (e != null || result == null || !"200".equals(result.getString("code"))) {
					showShortToast("点评提交失败，请重试");
					return;
				}
				Intent local_intent = new Intent(); 
				Bundle bundle = new Bundle();
				bundle.putString("param", eid);
		    	local_intent.putExtras(bundle);						//装载数据 
		    	local_intent.setAction("COMMENT_REASH_ACTION");
		    	// Receivers registered on the same LocalBroadcastManager for this action get the
		    	// commented id under "param".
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
		super.finish();
		EditTextUtil.hideKeyboard(context, etEditTextInfo);
	}

}
