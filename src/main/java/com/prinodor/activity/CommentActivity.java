/*
 * Screen for writing a comment on a video. The video id and the receiving user's id come from the
 * launching Intent, and the send button posts the trimmed text with the signed-in user's id to the
 * comment service on a background task. On a 200 reply the server's message is shown and the
 * screen closes; otherwise an error toast appears and the text stays for another try.
 */
package com.prinodor.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.service.ServiceUrl;
import com.prinodor.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 评论视频: 评论发给视频 commentid 的作者 commentuserid
 */
public class CommentActivity extends BasicActivity {

	private EditText commentContent;
	private int videoId;
	private int receiverId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);

		// Missing extras default to 0 and are sent that way.
		videoId = getIntent().getIntExtra("commentid", 0);
		receiverId = getIntent().getIntExtra("commentuserid", 0);
		commentContent = (EditText) findViewById(R.id.comment_content);

		findViewById(R.id.comment_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.comment_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String comment = commentContent.getText().toString().trim();
				// Blank or whitespace-only input sends nothing and shows no message.
				if (comment.length() >= 1) {
					new AsyncCommentSendTask().execute(comment);
				}
			}
		});
	}

	class AsyncCommentSendTask extends AsyncTask<String, Void, String> {
		/**
		 * @return 成功时服务器的提示, 失败时 null
		 */
		@Override
		protected String doInBackground(String... params) {
			// Any failure is caught and reported as null: a missing signed-in user, a network
			// error or JSON that doesn't parse.
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			try {
				paramsMap.put("video_id", videoId);
				paramsMap.put("sender_id", mYaYaApplication.mYaYaUserInfoToResult.getId());
				paramsMap.put("receiver_id", receiverId);
				paramsMap.put("comment_comment", params[0]);
				JSONObject json = new JSONObject(Utils.postFileFormParams(
						ServiceUrl.HOME_PHTOT_COMMENT_ADD_URL, paramsMap, null));
				// Only code 200 counts as success; its "message" text becomes the toast.
				return json.getInt("code") == 200 ? json.getString("message") : null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String message) {
			if (message != null) {
				showCustomToast(message);
				finish();
			} else {
				showCustomToast("评论错误~");
			}
		}
	}
}
