/*
 * Shows a single screen from the activity_one_message layout, with no further behaviour.
 */
package com.prinodor.act;

import android.os.Bundle;

import com.prinodor.BasicActivity;
import com.prinodor.R;

public class MessageOneActivity extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_one_message);
	}

}
