/*
 * Bottom window that changes the user's nickname. onCreate loads the stored user and a
 * LocalBroadcastManager, and the submit button is the only view registered for clicks. Submitting
 * sends the text through HttpRequest.upUserName. On a "200" reply the code re-reads the stored
 * "userinfo" JSON, replaces the name and writes it back. It then broadcasts "USER_AVATAR_ACTION"
 * locally and closes.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyremex.weareouting.R;
import com.cyremex.weareouting.model.ImUser;
import com.cyremex.weareouting.util.HttpRequest;

import zuo.biao.library.base.BaseBottomWindow;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.EditTextUtil;
import zuo.biao.library.util.JSON;

public class EditUserNameActivty extends BaseBottomWindow implements View.OnClickListener{
	  private TextView tvEditTextInfoPlace;
	    private TextView tvEditTextInfoRemind;
	    private EditText etEditTextInfo;
	    private View ivEditTextInfoClear;
	    private TextView tvTitle;
	    private Button btSubmit;
	    
        public static Intent createIntent(Context context, int type,String title, String content) {
	        return new Intent(context, EditUserNameActivty.class)
	                .putExtra("INTENT_TYPE", type)
	                .putExtra("title", title)
	                .putExtra("content", content);
	    }
	    
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.fm_edituser_activity);
	        initView();
	        initData();
	        initEvent();
	        // localBroadcastManager must be set here, because the success callback uses it to
	        // notify other screens.
	        String userinfo=DataKeeper.getRootSharedPreferences().getString("userinfo","");
	        loginUser= JSON.parseObject(userinfo, ImUser.class);
	        localBroadcastManager=LocalBroadcastManager.getInstance(this);
	    }
		@Override
		public void initView() {
			super.initView();
			tvTitle = (TextView) findView(R.id.title);
			tvEditTextInfoPlace= findView(R.id.tvEditTextInfoPlace);
	        etEditTextInfo= findView(R.id.etEditTextInfo);
	        ivEditTextInfoClear=  findView(R.id.ivEditTextInfoClear);
	        tvEditTextInfoRemind = findView(R.id.tvEditTextInfoRemind);
	        btSubmit=findView(R.id.btSubmit,this);
		}



		@Override
		public void initData() {
		super.initData();
		intent = getIntent();
		}

		@Override
		public void onClick(View v) {
			// Only an exactly empty string is rejected; text made only of spaces is sent as is.
			nicename=etEditTextInfo.getText().toString();
			if(nicename.equals("")){
				showShortToast("昵称不能为空");
				return;
			}
			HttpRequest.upUserName(nicename,100, new OnHttpResponseListener() {
				@Override
				public void onHttpResponse(int requestCode, String resultJson, Exception e) {
					com.alibaba.fastjson.JSONObject result = JSON.parseObject(resultJson);
					// An exception, unparseable JSON or any code other than "200" all end in the
					// same failure toast, leaving stored data untouched.
					if (e != null || result == null || !"200".equals(result.getString("code"))) {
						showShortToast("修改失败");
						return;
					}
					// The stored user is re-read instead of reusing the onCreate copy, so fields
					// saved in the meantime are kept.
					SharedPreferences  sharedPreferences=DataKeeper.getRootSharedPreferences();
					String userinfo=sharedPreferences.getString("userinfo","");
					loginUser= com.alibaba.fastjson.JSON.parseObject(userinfo, ImUser.class);
					loginUser.setName(nicename);
					String userstr=JSON.toJSONString(loginUser);
					SharedPreferences.Editor edit=sharedPreferences.edit();
					edit.putString("userinfo",userstr);
					// commit writes synchronously, so receivers of the broadcast below already see
					// the new name when they read preferences.
					edit.commit();
					Intent intent=new Intent();
					// Receivers registered for this action on the same LocalBroadcastManager are
					// told the user data changed.
					intent.setAction("USER_AVATAR_ACTION");
					localBroadcastManager.sendBroadcast(intent);
					finish();
				}
			});
		}
		private LocalBroadcastManager localBroadcastManager;
		private ImUser loginUser;
		private String nicename;
		/**
		 * Returns RESULT_OK with the launching intent as the result data.
		 */
		@Override
		protected void setResult() {
			//把信息携带返回上一层
			setResult(RESULT_OK, getIntent());
		}
	/**
	 * After closing, the keyboard attached to etEditTextInfo is hidden.
	 */
	@Override
	public void finish() {
			super.finish();
			EditTextUtil.hideKeyboard(context, etEditTextInfo);
		}
}
