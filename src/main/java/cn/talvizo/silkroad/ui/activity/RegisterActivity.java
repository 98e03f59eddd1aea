/*
 * Sign-up screen that collects phone, password, name and SMS code. The code button checks the
 * first three fields, starts a 60-second countdown that locks the button, and POSTs the phone
 * number to request a code. The register button checks all four fields, shows the loading view,
 * and PUTs the data with the password hashed by Utils.SHA1. On errorCode 200 the returned session
 * and user ids go into SilkRoadApplication statics and SPUtil. It then sets
 * LoginActivity.REGISTER_OK as the result, posts LoginSucceedEvent and finishes. Both requests are
 * queued under TAG.
 */
package cn.talvizo.silkroad.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.SilkRoadApplication;
import cn.talvizo.silkroad.event.LoginSucceedEvent;
import cn.talvizo.silkroad.request.RequestManager;
import cn.talvizo.silkroad.util.SPUtil;
import cn.talvizo.silkroad.util.Utils;
import cn.talvizo.silkroad.widget.TopToastView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "RegisterActivity";
	private EditText mRegisterId;
	private EditText mRegisterPsd;
	private EditText mRegisterName;
	private EditText mRegisterCode;
	private Button mRegisterBtn;
	private TopToastView mToastView;
	private RelativeLayout mBackView;
	private View mLoadingView;
	private Button tvSmscode;
	/**
	 * Created in onCreate with 60000 ms total and 1000 ms ticks, and started by getSMSCode.
	 */
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置为没有标题，注意，一定要在setContentView调用之前调用requestWindowFeature
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		mRegisterBtn = (Button) findViewById(R.id.register_btn);
		mRegisterBtn.setOnClickListener(this);
		mRegisterId = (EditText) findViewById(R.id.register_id);
		mRegisterPsd = (EditText) findViewById(R.id.register_pwd);
		mRegisterName = (EditText) findViewById(R.id.register_name);
		mRegisterCode = (EditText) findViewById(R.id.etCaptcha);
		mToastView = (TopToastView) findViewById(R.id.register_toast);
		mBackView = (RelativeLayout) findViewById(R.id.register_back_btn_root);
		tvSmscode = (Button) findViewById(R.id.tv_smscode);
		tvSmscode.setOnClickListener(this);
		mBackView.setOnClickListener(this);
		mLoadingView = findViewById(R.id.ll_waiting_layout);
		// Stays hidden until checkUserInput passes; each register listener path that runs to
		// completion hides it again.
		mLoadingView.setVisibility(View.GONE);
		
		// One instance is reused; calling start again while running restarts it from 60 seconds.
		time = new TimeCount(60000, 1000);
	}

	@Override
	public void onClick(View v) {
		// A single listener serves all three clickable views, told apart by view id.
		switch (v.getId()) {
		case R.id.register_btn:
			checkUserInput();
			break;
		case R.id.tv_smscode:
			getSMSCode();
			break;
		case R.id.register_back_btn_root:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks fields in order (phone, password, name, code) and reports only the first empty one,
	 * so at most one toast shows per tap.
	 */
	public void checkUserInput() {
		if (TextUtils.isEmpty(mRegisterId.getText().toString())) {
			mToastView.setContent(false, getString(R.string.forbid_userId_empty));
			mToastView.show(true, true);
		} else if (TextUtils.isEmpty(mRegisterPsd.getText().toString())) {
			mToastView.setContent(false, getString(R.string.forbid_userPsd_empty));
			mToastView.show(true, true);
		} else if (TextUtils.isEmpty(mRegisterName.getText().toString())) {
			mToastView.setContent(false, getString(R.string.forbid_userPsd_empty));
			mToastView.show(true, true);
		} else if (TextUtils.isEmpty(mRegisterCode.getText().toString())) {
			mToastView.setContent(false, getString(R.string.forbid_smscode_empty));
			mToastView.show(true, true);
		} else {
			// The loading view is shown before the request is queued; the listeners returned by
			// registerSucceed and registerFail hide it.
			mLoadingView.setVisibility(View.VISIBLE);
			// 注册处理
			register();
		}
	}
	
	// 获取验证码
	public void getSMSCode(){
		// Same order as checkUserInput but without the code field, since the code is what this
		// request obtains.
		if (TextUtils.isEmpty(mRegisterId.getText().toString())) {
			mToastView.setContent(false, getString(R.string.forbid_userId_empty));
			mToastView.show(true, true);
		} else if (TextUtils.isEmpty(mRegisterPsd.getText().toString())) {
			mToastView.setContent(false, getString(R.string.forbid_userPsd_empty));
			mToastView.show(true, true);
		} else if (TextUtils.isEmpty(mRegisterName.getText().toString())) {
			mToastView.setContent(false, getString(R.string.forbid_userPsd_empty));
			mToastView.show(true, true);
		} else {
			// The countdown starts before the request is sent and runs regardless of its outcome.
			time.start();
			JSONObject params = new JSONObject();
			try {
				params.put("tel", mRegisterId.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JsonObjectRequest smscodeRequest = new JsonObjectRequest(Request.Method.POST, "http://api.example:8088/frontdoor/api/user/smscode", params, getSmscodeSucceed(), getSmscodeFail());
			// The tag groups this request with the register request in the shared RequestManager
			// queue.
			RequestManager.getInstance(getApplicationContext()).addToRequestQueue(smscodeRequest, TAG);
		}
	}

	// 注册接口请求网络
	public void register() {
		// Keys are added in order, so if SHA1 or a put throws, that key is absent. The exception
		// is only printed and the request is still sent.
		JSONObject params = new JSONObject();
		try {
			params.put("phoneNumber", mRegisterId.getText().toString());
			params.put("code", mRegisterCode.getText().toString());
			params.put("imageUrl", "");
			params.put("name", mRegisterName.getText().toString());
			params.put("password", Utils.SHA1(mRegisterPsd.getText().toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Registration uses PUT, while the SMS code request uses POST.
		JsonObjectRequest registerRequest = new JsonObjectRequest(Request.Method.PUT, "http://api.example:8088/frontdoor/api/user/register", params, registerSucceed(), registerFail());
		RequestManager.getInstance(getApplicationContext()).addToRequestQueue(registerRequest, TAG);

	}

	public Response.Listener<JSONObject> registerSucceed() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG, "register success" + response);
				try {
					int errorCode = response.getInt("errorCode");
					// Only a 200 errorCode counts as success; any other code falls to the failure
					// toast below.
					if (errorCode == 200) {
						mLoadingView.setVisibility(View.GONE);
						mToastView.setContent(true, getString(R.string.register_succeed));
						mToastView.show(true, true);
						JSONObject data = response.getJSONObject("data");
						// optString gives an empty string when a key is missing, so a partial data
						// object still completes the login steps.
						String sessionId = data.optString("sessionId");
						String userId = data.optString("userId");
						SilkRoadApplication.USER_ID = userId;
						// The statics are set before onLogin and the event, so listeners reading
						// SilkRoadApplication see the new session.
						SilkRoadApplication.SESSION_ID = sessionId;
						SilkRoadApplication.USER_NAME = mRegisterName.getText().toString();
						SilkRoadApplication.getApplication().onLogin(sessionId);
						SPUtil.setSessionId(getApplicationContext(), sessionId);
						SPUtil.setUserName(getApplicationContext(), SilkRoadApplication.USER_NAME);
						// Set before finish so the calling activity receives REGISTER_OK in its
						// result callback.
						setResult(LoginActivity.REGISTER_OK);
						EventBus.getDefault().post(new LoginSucceedEvent());
						finish();
					} else {
						mLoadingView.setVisibility(View.GONE);
						mToastView.setContent(false, getString(R.string.register_fail));
						mToastView.show(true, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	public Response.ErrorListener registerFail() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Log.d(TAG, "register fail");
				// A transport or HTTP error hides the loading view and toasts the Volley error
				// text.
				mLoadingView.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), arg0.toString(), Toast.LENGTH_SHORT).show();
			}
		};
	}
	
	// 获取短信验证码成功
	public Response.Listener<JSONObject> getSmscodeSucceed() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.i(TAG, response.toString());
				// This re-enables the button even mid-countdown, but the next onTick disables it
				// again within a second.
				tvSmscode.setClickable(true);
			}
		};
	}

	// 获取短信验证码失败
	public Response.ErrorListener getSmscodeFail() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Log.i(TAG, arg0.toString());
				tvSmscode.setClickable(true);
			}
		};
	}
	
	/**
	 * Drives the SMS button while a code request cools down. onTick locks it and shows the seconds
	 * left, and onFinish unlocks it with retry text.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			tvSmscode.setText("重新验证");
			tvSmscode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Disabled on every tick, which undoes any early re-enable from the SMS listeners.
			tvSmscode.setClickable(false);
			tvSmscode.setBackground(getResources().getDrawable(R.drawable.btn_style_light_green_pressed));
			// Integer division drops the fraction, for example 59400 ms left shows as 59.
			tvSmscode.setText(millisUntilFinished / 1000 + "秒");

		}
	}
}
