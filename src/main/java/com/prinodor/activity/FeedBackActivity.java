/*
 * Feedback screen. Submit sends the trimmed text to the suggestion service on a background task,
 * with the user id when someone is signed in. An empty box shows the feed_input prompt instead. A
 * 200 reply shows the feed_submitn tip and closes the screen; any other outcome shows the
 * no-network tip and keeps the text.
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
 * 意见反馈: 提交文字到服务器
 */
public class FeedBackActivity extends BasicActivity {

	private EditText feedContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		feedContent = (EditText) findViewById(R.id.feed_content);
		findViewById(R.id.feed_cannel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.feed_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = feedContent.getText().toString().trim();
				// Trimmed, so whitespace-only input counts as empty.
				if (content.length() == 0) {
					showTips(0, R.string.feed_input);
				} else {
					new AsyncFeedBackTask().execute(content);
				}
			}
		});
	}

	class AsyncFeedBackTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("suggestion_content", params[0]);
			// 游客也可反馈, 已登录时带上用户 id
			if (mYaYaApplication.mYaYaUserInfoToResult != null) {
				paramsMap.put("userInfo_id", mYaYaApplication.mYaYaUserInfoToResult.getId());
			}
			try {
				// True only for code 200; a non-200 reply, a network error and bad JSON all give
				// false.
				return new JSONObject(Utils.postFileFormParams(ServiceUrl.SET_SUGGESTION_URL,
						paramsMap, null)).getInt("code") == 200;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean submitted) {
			if (submitted) {
				showTips(0, R.string.feed_submitn);
				finish();
			} else {
				// The same tip covers server refusals as well as network failures.
				showTips(0, R.string.toast_tip_no_net);
			}
		}
	}
}
