/*
 * A base for tab screens that adds an init hook each concrete tab must implement.
 */
package com.prinodor.maintab;

import com.prinodor.BasicActivity;

public abstract class TabItemActivity extends BasicActivity {
	protected abstract void init();

}
