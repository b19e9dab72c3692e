/*
 * Uses one MediaRecorder per recording: start builds and starts it for the stored path, stop ends
 * and releases it, and getAmplitude reads its level in between.
 */
package com.prinodor.utils;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 语音消息录音 (麦克风, AMR 编码) 到给定文件
 */
public class RecordUtil {
	private final String mPath;
	private MediaRecorder mRecorder;

	public RecordUtil(String path) {
		mPath = path;
	}

	public void start() throws IOException {
		File dir = new File(mPath).getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		// The setup order (source, format, encoder, output file, prepare, start) is the order
		// MediaRecorder requires; each start creates a new recorder.
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(mPath);
		mRecorder.prepare();
		mRecorder.start();
	}

	/**
	 * 录音太短或没有开始时 MediaRecorder 报错, 以 IOException 交给调用者
	 */
	public void stop() throws IOException {
		if (mRecorder == null) {
			return;
		}
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			throw new IOException(e);
		} finally {
			// Released in finally so a failed stop still frees the recorder and the next start
			// begins fresh.
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 上次调用以来的最大振幅 (0..32767)
	 */
	public double getAmplitude() {
		// Read once into a local so the null check and the call use the same recorder; before
		// start or after stop the result is 0.
		MediaRecorder recorder = mRecorder;
		return recorder == null ? 0 : recorder.getMaxAmplitude();
	}
}
