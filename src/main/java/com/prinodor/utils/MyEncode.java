package com.prinodor.utils;

import com.googlecode.javacv.FrameRecorder;

/**
 * 视频录制编码器: 把 480x480 的 NV21 画面和 16 位单声道声音写成 MP4 (RecordActivity 驱动)
 */
public class MyEncode extends FrameRecorder {

	public MyEncode(String filename, int imageWidth, int imageHeight, int audioChannels) {
		// Width and height are in pixels. audioChannels is the channel count.
		super(filename, imageWidth, imageHeight, audioChannels);
	}
}
