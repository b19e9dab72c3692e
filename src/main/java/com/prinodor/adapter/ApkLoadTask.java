/*
 * Fills a home-tab adapter with one page of the current user's videos. The adapter is cleared on
 * the UI thread first, and the list is then fetched on a worker thread. Each video is passed back
 * separately and added one at a time, so rows appear as they are delivered.
 */
package com.prinodor.adapter;

import android.content.Context;
import android.os.AsyncTask;

import com.prinodor.YaYaApplication;
import com.prinodor.model.UserVideo;
import com.prinodor.service.ServiceUrl;

import java.util.List;

public class ApkLoadTask extends AsyncTask<String, UserVideo, Void> {

	private Context context;
	private MainHomeAdapterTab adapter;
	private YaYaApplication myayaApplication;
	public ApkLoadTask(Context mContext, MainHomeAdapterTab mAdapter, YaYaApplication mYoYoApplication) {
		this.context = mContext;
		this.adapter = mAdapter;
		this.myayaApplication = mYoYoApplication;

	}

	@Override
	protected Void doInBackground(String... url) {


		// Runs on the AsyncTask worker thread; the fixed arguments 10, 1 and 0 go to the list call
		// unchanged.
		ServiceUrl.getServiceURL(context);
		
		List<UserVideo> userAttVideos = ServiceUrl.getHomeVideoList(myayaApplication.mYaYaUserInfoToResult.getId(), 10, 1,myayaApplication,0);
		
    	for (UserVideo userVideo : userAttVideos) {
    		
		    // Publishing per item keeps every adapter change on the UI thread, where
		    // onProgressUpdate runs.
		    publishProgress(userVideo);
    	}
		
		return null;
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, so rows from an earlier load are gone
		// before new ones arrive.
		adapter.clear();
	}

	
	@Override
	public void onProgressUpdate(UserVideo... videos) {
		// Once the task is cancelled, updates are ignored instead of adding rows; otherwise the
		// adapter is refreshed after every single video.
		if (!this.isCancelled()) {
			UserVideo bean = videos[0];

			adapter.add(bean);
			
			adapter.notifyDataSetChanged();
		}
	}
}
