/*
 * Collects free-text feedback and sends it, with the user id, as a JSON body in an HTTP PUT while
 * a spinner dialog is shown. The send button in the title bar calls sendFeedBack, which rejects
 * empty text with a toast. The response handler closes the screen only when the reply carries
 * errorCode 200. Any other reply, an error body or a transport failure dismisses the spinner and
 * shows a failure toast. The success path and failed() check isFinishing first, so nothing touches
 * the dialog or shows a toast once the screen is closing.
 */
package cn.talvizo.silkroad.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.SilkRoadApplication;
import cn.talvizo.silkroad.translation.LanguageController;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class FeedbackActivity extends Activity {
	
	private EditText mEditText;
	
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		mEditText = (EditText) findViewById(R.id.tv_feedback);
		mEditText.requestFocus();
		// The dialog is built once and reused; sendFeedBack shows it only when it is not already
		// showing, so repeated taps do not stack dialogs.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(getString(R.string.dialog_pb_msg));

		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(R.string.feedback);
		TextView right = (TextView) findViewById(R.id.tv_title_right);
		right.setText(R.string.feedback_send);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Any exception from building or sending the request is printed, and the screen
				// stays as it is.
				try {
					sendFeedBack();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		findViewById(R.id.iv_title_left).setOnClickListener(
				new OnClickListener() {
					public void onClick(View arg0) {
						finish();
					}
				});
	}
	
	private void sendFeedBack() throws IOException {
		final String text = mEditText.getText().toString();
		if (!TextUtils.isEmpty(text)) {
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
			RequestParams paramss = new RequestParams();
	        // USER_ID is concatenated with "" to pass it as a string parameter.
	        paramss.put("userId", SilkRoadApplication.USER_ID + "");
	        paramss.put("message", text);
			// With the JSON streamer on, the params are written as a JSON object body rather than
			// as form fields.
			paramss.setUseJsonStreamer(true);
			Header[] headers = new Header[2];
			// The Version and session cookie headers travel alongside the body.
			headers[0] = new BasicHeader("Version", "1.0");
			headers[1] = new BasicHeader("Cookie", "PHPSESSID="+SilkRoadApplication.SESSION_ID);
            AsyncHttpClient client = LanguageController.getInstance(this).getHttpClient();
			// getEntity(null) builds the body from paramss with no progress handler; the reply
			// goes to the handler below.
			client.put(null, "http://api.example:8088/frontdoor/api/user/feedback", headers, paramss.getEntity(null), null, 
                new JsonHttpResponseHandler() {
                
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						if (!isFinishing()) {
							Log.d("feedback", "onSuccess response:"+response);
							mProgressDialog.dismiss();
							if (response != null) {
								// optInt gives 0 when errorCode is absent or not numeric, so only
								// an explicit 200 counts as success and everything else falls
								// through to the failure toast.
								if (response.optInt("errorCode") == 200) {
									Toast.makeText(FeedbackActivity.this,
											R.string.feedback_success,
									        Toast.LENGTH_LONG).show();
									FeedbackActivity.this.finish();
									return;
								}
							}
							Toast.makeText(FeedbackActivity.this,
									R.string.feedback_failed,
									Toast.LENGTH_LONG).show();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Log.d("feedback", "onFailure responseString:"+responseString);
						failed();
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Log.d("feedback", "onFailure errorResponse:"+errorResponse);
						failed();
					}
					
                    // Shared by both failure callbacks, so a string error body and a JSON error
                    // body get the same handling.
                    private void failed() {
                    	if (!isFinishing()) {
                    		mProgressDialog.dismiss();
                    	    Toast.makeText(FeedbackActivity.this,
                    			          R.string.feedback_failed,
                    			          Toast.LENGTH_LONG).show();
                    	}
                    }
            });
		} else {
			// Empty input never shows the spinner or sends a request.
			Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_LONG)
					.show();
		}
	}
	
}
