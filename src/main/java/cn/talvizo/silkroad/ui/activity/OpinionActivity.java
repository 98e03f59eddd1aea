/*
 * Loads the comment list of one article by POSTing its doc id, fills the adapter from the parsed
 * reply and shows the row count in the header. Replying opens the comment editor for the same
 * article. Each successful return bumps a counter, sets it as this screen's result and reloads the
 * list.
 */
package cn.talvizo.silkroad.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.model.Opinion;
import cn.talvizo.silkroad.model.OpinionList;
import cn.talvizo.silkroad.request.RequestManager;
import cn.talvizo.silkroad.ui.adapter.OpinionAdapter;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The comments on the article of the extra "doc_id", newest first; reply comments on that article.
 * When replies were sent, it hands back their number as the extra "comment_added".
 */
public class OpinionActivity extends Activity implements View.OnClickListener, OpinionAdapter.replyToComment {

	public static final String TAG = "OpinionActivity";

	private static final int REQUEST_COMMENT = 1;

	/**
	 * Read from the intent once and reused for loading and for every reply.
	 */
	private String mDocId;
	private OpinionAdapter mAdapter;
	private TextView mCommentNum;
	private int mAdded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opinion);
		mDocId = getIntent().getStringExtra("doc_id");
		findViewById(R.id.opinion_back_btn_root).setOnClickListener(this);
		mCommentNum = (TextView) findViewById(R.id.opinion_comment_num);
		mAdapter = new OpinionAdapter(this);
		mAdapter.setReplyInterface(this);
		((ListView) findViewById(R.id.opinionLv)).setAdapter(mAdapter);
		loadOpinions();
	}

	private void loadOpinions() {
		JSONObject body = new JSONObject();
		try {
			body.put("docId", mDocId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonObjectRequest jor = new JsonObjectRequest(Method.POST,
				"http://api.example:8088/frontdoor/api/comment/list", body, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						mAdapter.setOpinionList(new OpinionList(response));
						mAdapter.notifyDataSetChanged();
						// The count shown is the number of adapter rows after the update.
						mCommentNum.setText(mAdapter.getCount() + getString(R.string.opinion));
					}
				}, null);
		// Tagged with TAG, so the queue can cancel this screen's requests together.
		RequestManager.getInstance(getApplicationContext()).addToRequestQueue(jor, TAG);
	}

	@Override
	public void reply(Opinion opinion) {
		Intent intent = new Intent(this, CommentActivity.class);
		intent.putExtra("doc_id", mDocId);
		startActivityForResult(intent, REQUEST_COMMENT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return counts, so a cancelled reply leaves the count and the list
		// unchanged.
		if (requestCode == REQUEST_COMMENT && resultCode == RESULT_OK) {
			mAdded++;
			// The result is set again with the running total, so the caller gets 2 after two
			// replies, not just the last one.
			setResult(RESULT_OK, new Intent().putExtra("comment_added", mAdded));
			loadOpinions();
		}
	}

	@Override
	public void onClick(View v) {
		// The back control is the only view that uses this listener, so any click here finishes.
		finish();
	}
}
