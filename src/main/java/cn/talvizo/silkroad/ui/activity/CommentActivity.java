/*
 * Lets the user write a comment on the document whose id comes in the "doc_id" extra, then posts
 * it as JSON to the comment service with the session cookie. Leaving without sending, by tapping
 * the empty area, pressing back or closing the keyboard, finishes with RESULT_CANCELED and the
 * typed text in "unSendComment" so the caller can keep the draft. Sending first checks the network
 * and the login state. A login started for result calls comment() again on return if it succeeded.
 * The server's errorCode then decides whether the screen finishes with RESULT_OK, opens login, or
 * finishes with COMMENT_FAIL.
 */
package cn.talvizo.silkroad.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.SilkRoadApplication;
import cn.talvizo.silkroad.request.RequestManager;
import cn.talvizo.silkroad.util.Utils;
import cn.talvizo.silkroad.widget.ResizeLayout;
import cn.talvizo.silkroad.widget.ResizeLayout.OnResizeListener;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends Activity implements OnClickListener {

	public static final String TAG = "CommentActivity";

	private ResizeLayout mResizeLayout;

	private LinearLayout mEmptyLayout;

	private EditText mCommentEditText;

	private ImageView mSendBtn;

	private InputMethodManager imm;

	private String mDocId;

	/**
	 * Request code for the login screen; onActivityResult matches it to resume sending.
	 */
	public static final int REQUEST_CODE_FOR_LOGIN = 1;

	/**
	 * Custom result code returned on a failed send or when offline, distinct from RESULT_OK (-1)
	 * and RESULT_CANCELED (0).
	 */
	public static final int COMMENT_FAIL = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, so it runs first here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);

		mDocId = getIntent().getStringExtra("doc_id");
		mResizeLayout = (ResizeLayout) findViewById(R.id.root_layout);
		mEmptyLayout = (LinearLayout) findViewById(R.id.empty_root);
		mEmptyLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("unSendComment", mCommentEditText.getText()
						.toString());
				setResult(RESULT_CANCELED, data);
				finish();
			}
		});

		mCommentEditText = (EditText) findViewById(R.id.comment_input);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT asks for the keyboard as soon as the screen opens so the user can type
		// straight away.
		imm.showSoftInput(mCommentEditText, InputMethodManager.SHOW_IMPLICIT);

		mSendBtn = (ImageView) findViewById(R.id.comment_send_btn);
		mSendBtn.setOnClickListener(this);

		mResizeLayout.setOnResizeListener(new OnResizeListener() {

			@Override
			public void onResize(int w, int h, int oldw, int oldh) {
				// the layout grew by a lot: the soft keyboard was hidden
				if (oldh != 0 && h - oldh > 200) {
					// oldh is 0 on the first layout pass, so that pass is skipped. For example, a
					// height change from 800 to 1100 is 300, above 200, and closes the screen with
					// the draft, while a change of 100 does not.
					Intent data = new Intent();
					data.putExtra("unSendComment", mCommentEditText.getText()
							.toString());
					setResult(RESULT_CANCELED, data);
					finish();
				}
			}
		});
	}

	public void comment() {
		// An empty field sends nothing and leaves the screen open.
		if (!TextUtils.isEmpty(mCommentEditText.getText().toString())) {

			JSONObject body = new JSONObject();
			try {
				body.put("docId", mDocId);
				body.put("text", mCommentEditText.getText().toString());
			} catch (JSONException e) {
				// A failed put is only printed, and the request still goes out with whatever body
				// was built.
				e.printStackTrace();
			}

			JsonObjectRequest jor = new JsonObjectRequest(Method.POST,
					"http://api.example:8088/frontdoor/api/comment/create", body,
					commentSucceed(), commentFail()) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Cookie", "PHPSESSID="
							+ SilkRoadApplication.SESSION_ID);
					return headers;
				}
			};
			RequestManager.getInstance(getApplicationContext()).addToRequestQueue(jor, TAG);
		}
	}

	public Response.Listener<JSONObject> commentSucceed() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d("usertrack", "comment : " + response.toString());
				// errorCode is read as a string, so a missing field gives "" and lands in the
				// failure branch. "401" opens LoginActivity without asking for a result, leaving
				// this screen open with the text intact.
				String errorCode = response.optString("errorCode");
				if ("200".equals(errorCode)) {
					setResult(RESULT_OK);
					finish();
				} else if ("401".equals(errorCode)) {
					Intent i = new Intent(CommentActivity.this,
							LoginActivity.class);
					startActivity(i);
				} else {
					setResult(COMMENT_FAIL);
					finish();
				}
			}
		};
	}

	public Response.ErrorListener commentFail() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				 // Any network or HTTP error finishes with COMMENT_FAIL and, unlike the offline
				 // path, returns no draft text.
				 setResult(COMMENT_FAIL);
				 finish();
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_send_btn:
			// Offline, the draft goes back with COMMENT_FAIL rather than RESULT_CANCELED, so the
			// caller can tell the two cases apart.
			if (!Utils.isNetworkConnected(this
					.getApplicationContext())) {

				Intent data = new Intent();
				data.putExtra("unSendComment", mCommentEditText.getText()
						.toString());
				setResult(COMMENT_FAIL, data);
				finish();
			} else {
				if (SilkRoadApplication.isLogin) {
					comment();
				} else {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivityForResult(intent, REQUEST_CODE_FOR_LOGIN);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// comment() is retried only if the login set isLogin; the login's own result code is not
		// checked.
		if (requestCode == REQUEST_CODE_FOR_LOGIN && SilkRoadApplication.isLogin) {
			comment();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled here and consumed, so the default back handling never runs and the draft
		// always returns with RESULT_CANCELED.
		if (android.view.KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
			Intent data = new Intent();
			data.putExtra("unSendComment", mCommentEditText.getText()
					.toString());
			setResult(RESULT_CANCELED, data);
			finish();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

}
