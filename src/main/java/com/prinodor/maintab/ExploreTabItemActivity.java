/*
 * An explore tab screen that only sets activity_explore_main as its content; its initViews,
 * initEvents and init overrides are all empty.
 */
package com.prinodor.maintab;

import android.os.Bundle;

import com.prinodor.R;

public class ExploreTabItemActivity extends TabItemActivity{

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explore_main);
	}

	@Override
	protected void initViews() {
		
		
	}

	@Override
	protected void initEvents() {
	
		
	}

	@Override
	public void init() {
	}

}
