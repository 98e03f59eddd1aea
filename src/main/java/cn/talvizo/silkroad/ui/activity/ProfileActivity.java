/*
 * Edits one profile field of the signed-in user and saves it on the server. The "type" intent
 * extra decides which field: NICK_NAME selects the name, and any other value selects the
 * signature. That choice sets the screen title, the JSON key sent and the local setter used after
 * success. The save button calls modifyUserInfo. It shows the shared progress dialog and queues a
 * Volley POST whose listeners come from modifyUserInfoSucceed and modifyUserInfoFail. Both
 * listeners dismiss that dialog. On an errorCode of 200 the new text is stored through SPUtil, a
 * ProfileSucceedEvent is posted and the screen closes.
 */
package cn.talvizo.silkroad.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.SilkRoadApplication;
import cn.talvizo.silkroad.event.ProfileSucceedEvent;
import cn.talvizo.silkroad.request.RequestManager;
import cn.talvizo.silkroad.util.SPUtil;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends Activity {
	/**
	 * Holds the text being edited. It is read when the request is built and read again in the
	 * success listener, so the locally stored value is whatever the field holds when the response
	 * arrives.
	 */
	EditText desc;
	/**
	 * Must be non-null, because equals is called on it directly in onCreate, modifyUserInfo and
	 * the success listener.
	 */
	String type;
	private ProgressDialog mProgressDialog;
	public static final String NICK_NAME = "nickname";
	public static final String SIGNTURE = "signture";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		
		mProgressDialog = new ProgressDialog(ProfileActivity.this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(getString(R.string.dialog_pb_msg));

		desc = (EditText) findViewById(R.id.tv_desc);
		type = getIntent().getStringExtra("type");
		TextView title = (TextView) findViewById(R.id.tv_title);
		// Only an exact match with NICK_NAME picks the name title; every other type value gets the
		// signature title.
		if (type.equals(NICK_NAME)) {
			title.setText("昵称");
		} else {
			title.setText("签名");
		}

		TextView right = (TextView) findViewById(R.id.tv_title_right);
		right.setText("保存");
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// modifyUserInfo declares checked exceptions, so any exception is only printed and
				// the tap otherwise has no effect.
				try {
					modifyUserInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		View back = findViewById(R.id.iv_title_left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	// 更改用户信息
	public void modifyUserInfo() throws NoSuchAlgorithmException, UnsupportedEncodingException {
		String text = desc.getText().toString();
		// Empty input shows a short toast and sends nothing; the progress dialog is not shown in
		// this case.
		if (TextUtils.isEmpty(text)) {
			Toast.makeText(ProfileActivity.this, "不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// Checking first keeps a second tap during a pending request from calling show again.
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}

			JSONObject params = new JSONObject();
			// A JSONException here is only printed, and the request is still sent with whatever
			// keys were added.
			try {
				if (type.equals(NICK_NAME)) {
					params.put("name", desc.getText().toString());
				} else {
					params.put("signature", desc.getText().toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			JsonObjectRequest modifyRequest = new JsonObjectRequest(Request.Method.POST,
					"http://api.example:8088/frontdoor/api/user/modify", params, modifyUserInfoSucceed(), modifyUserInfoFail()) {
				// 此处重写getHeader方法，目的是加cookie头信息
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Cookie", "PHPSESSID=" + SilkRoadApplication.SESSION_ID);
					return headers;
				}
			};
			RequestManager.getInstance(getApplicationContext()).addToRequestQueue(modifyRequest);
		}
	}

	public Response.Listener<JSONObject> modifyUserInfoSucceed() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Dismissed before parsing, so the dialog closes even when the response has no
				// errorCode.
				mProgressDialog.dismiss();
				try {
					int errorCode = response.getInt("errorCode");
					// Any other code, or a missing errorCode, leaves the screen open with no
					// message to the user.
					if (errorCode == 200) {

						if (type.equals(NICK_NAME)) {
							SPUtil.setUserName(ProfileActivity.this, desc.getText().toString());
						} else {
							SPUtil.setUserDesc(ProfileActivity.this, desc.getText().toString());
						}
						// Posted before finish so subscribers can refresh from the value SPUtil
						// now holds.
						EventBus.getDefault().post(new ProfileSucceedEvent());
						finish();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	public Response.ErrorListener modifyUserInfoFail() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// A network or HTTP failure only closes the dialog and prints the error; the
				// screen stays open for another try.
				mProgressDialog.dismiss();
				System.out.println(arg0.toString());
			}
		};
	}

}
