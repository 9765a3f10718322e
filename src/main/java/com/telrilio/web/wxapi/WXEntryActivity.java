/*
 * Receives the result of an authorization request made through the WXAPI SDK, hands it to
 * MainActivity and closes itself. onCreate builds and registers the IWXAPI handle with
 * MainActivity.APP_ID and passes the launching intent to handleIntent, which calls back onReq or
 * onResp. onNewIntent does the same for an intent delivered to an instance that already exists.
 * onResp turns the response into "code" and "resp.errCode" extras, shows a toast, starts
 * MainActivity and finishes.
 */
package com.telrilio.web.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.telrilio.web.R;
import com.weldelio.web.activity.MainActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
		private IWXAPI api;
		private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.activity_main);
			
			// The handle must be created and registered before handleIntent below, or the field is
			// still null when the intent is dispatched.
			api = WXAPIFactory.createWXAPI(this, MainActivity.APP_ID, false);

			api.registerApp(MainActivity.APP_ID);
			
			api.handleIntent(this.getIntent(), this);
		}

		@Override
		protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);
			// Replacing the stored intent makes later getIntent calls return this newer intent
			// rather than the one that first created the activity.
			setIntent(intent);
	        api.handleIntent(intent, this);
		}

		@Override
		public void onReq(BaseReq req) {
			switch(req.getType()){
			default:
				break;
			}
		}

		@Override
		public void onResp(BaseResp resp) {
			String result = "";
			Intent intent = new Intent(this, MainActivity.class);
			
			// Every branch starts MainActivity and finishes, so this activity always closes once a
			// response arrives; the branches differ only in the extras they put on the intent.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK://用户同意
				result = "resp.errCode=111111111";
				// Only the success branch reads the response as a SendAuth.Resp to get its code;
				// every other branch sends an empty string as "code".
				String code = ((SendAuth.Resp) resp).code;
				
				intent.putExtra("code", code);
				intent.putExtra("resp.errCode",resp.errCode);
				Toast.makeText(this.getApplicationContext(),result, Toast.LENGTH_LONG).show();
				startActivity(intent);
				finish();
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED://用户拒绝授权
				result = "resp.errCode=333333333";
				intent.putExtra("code", "");
				intent.putExtra("resp.errCode",resp.errCode);
				Toast.makeText(this.getApplicationContext(),result, Toast.LENGTH_LONG).show();
				startActivity(intent);
				finish();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL://用户取消授权
				result = "resp.errCode=22222222";
				intent.putExtra("code", "");
				intent.putExtra("resp.errCode",resp.errCode);
				Toast.makeText(this.getApplicationContext(),result, Toast.LENGTH_LONG).show();
				startActivity(intent);
				finish();
				break;
			default:
				result = "defult了！！！！";
				intent.putExtra("code", "");
				// Any error code not matched above is passed on as ERR_USER_CANCEL, so
				// MainActivity treats it the same as a user cancel.
				intent.putExtra("resp.errCode",BaseResp.ErrCode.ERR_USER_CANCEL);
				Toast.makeText(this.getApplicationContext(),result, Toast.LENGTH_LONG).show();
				startActivity(intent);
				finish();
				break;
			}
		}
		
	}
