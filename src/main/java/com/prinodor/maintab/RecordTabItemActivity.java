package com.prinodor.maintab;

/**
 * 录制 Tab 的占位页: 录制由主 Tabs 中间的按钮 (cam_jump) 打开, 这里不打开相机
 */
public class RecordTabItemActivity extends TabItemActivity {

	/**
	 * Left empty so that selecting this tab starts nothing; recording opens from cam_jump.
	 */
	@Override
	protected void init() {
	}

}
