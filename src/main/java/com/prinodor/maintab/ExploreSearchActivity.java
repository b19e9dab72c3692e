/*
 * A user search screen. onCreate binds the views, then initData schedules init and setListener 200
 * ms later on the inherited yayaHandler, so no listeners are attached during that delay. init
 * prepares the cache folder and the service URL. setListener wires the back button and tints the
 * search button as text is typed. On a search tap it queries ServiceUrl.getUserList for the typed
 * text and shows either the results through SearchAdapter or the empty-result panel. The cache
 * field is set only once init has run, and it is passed to every adapter built afterwards.
 */
package com.prinodor.maintab;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinodor.BasicActivity;
import com.prinodor.R;
import com.prinodor.adapter.SearchAdapter;
import com.prinodor.model.UserInfo;
import com.prinodor.service.ServiceUrl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExploreSearchActivity extends BasicActivity {
	private Button mMenu;
	private EditText mEdit;
	private TextView mSearchSub;
	private SearchAdapter mAdapter = null;
	private ListView mList;
	private List<UserInfo> sUserList;
	private File cache;
	private RelativeLayout noDisplay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		findViewById();
		initData();
	}

	private void initData() {
		yayaHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				init();
				setListener();
			}
		}, 200);
	}
	
	

	/**
	 * This must run after setContentView, since every lookup reads the activity_search layout.
	 */
	private void findViewById() {
		mMenu = (Button) findViewById(R.id.search_menu);
		mEdit = (EditText) findViewById(R.id.res_search_et);
		mSearchSub = (TextView) findViewById(R.id.res_search_ss);
		mList = (ListView) findViewById(R.id.search_display);
		noDisplay = (RelativeLayout) findViewById(R.id.no_display);
		

	}
	private void setListener() {
		mMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideKeyBoard();
				finish();
				
			}
		});
		mEdit.addTextChangedListener(new TextWatcher() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The colour follows the trimmed text: any non-blank character gives the
				// orange-red active colour, and empty or whitespace-only text gives gray.
				if (mEdit.getText().toString().trim().length() >= 1) {
					mSearchSub.setTextColor(android.graphics.Color.rgb(239, 76,
							37));
				} else {
					mSearchSub.setTextColor(android.graphics.Color.rgb(136,
							135, 135));
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// This is called before the edit is applied, so it reflects the old text;
				// afterTextChanged sets the final colour.
				if (mEdit.getText().toString().trim().length() >= 1) {
					mSearchSub.setTextColor(android.graphics.Color.rgb(239, 76,
							37));
				} else {
					mSearchSub.setTextColor(android.graphics.Color.rgb(136,
							135, 135));
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mEdit.getText().toString().trim().length() >= 1) {
					mSearchSub.setTextColor(android.graphics.Color.rgb(239, 76,
							37));
				} else {
					mSearchSub.setTextColor(android.graphics.Color.rgb(136,
							135, 135));
				}
			}
		});

		mSearchSub.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String searchChar = mEdit.getText().toString();
				hideKeyBoard();
				// Only an exactly empty string is rejected here, so whitespace-only input, which
				// left the button gray, still runs a search.
				if (searchChar != null && (!searchChar.equals(""))) {
					sUserList = new ArrayList<UserInfo>();
					// The call runs on the UI thread, and its list replaces the one created just
					// above; an empty list shows the no_display panel instead.
					sUserList = ServiceUrl.getUserList(mYaYaApplication.
							mYaYaUserInfoToResult.getId(),
							20, 1, searchChar, mYaYaApplication);
					if(sUserList.size() > 0){
						mAdapter = new SearchAdapter(ExploreSearchActivity.this,
								sUserList, mYaYaApplication, cache);
						mList.setAdapter(mAdapter);
						noDisplay.setVisibility(View.GONE);
						mList.setVisibility(View.VISIBLE);
					}else{
						mList.setVisibility(View.GONE);
						noDisplay.setVisibility(View.VISIBLE);
					}
				} else {
					Toast.makeText(ExploreSearchActivity.this, "请填写搜索内容",
							Toast.LENGTH_SHORT).show();
					// Empty input hides both the list and the empty-result panel, leaving only the
					// toast.
					mList.setVisibility(View.GONE);
					noDisplay.setVisibility(View.GONE);
				}
			}
		});

	}
	
	private void init(){
		// A folder named cache at the root of external storage, created along with its parents if
		// absent.
		cache = new File(Environment.getExternalStorageDirectory(),
				"cache");
		if (!cache.exists()) {
			cache.mkdirs();
		}
		ServiceUrl.getServiceURL(this);
	}

}
