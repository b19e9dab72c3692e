/*
 * Stand-in for javacv 0.x's com.googlecode.javacv.cpp.opencv_core (not served under this name):
 * only IPL_DEPTH_8U and an IplImage that holds its pixels in a direct ByteBuffer of
 * width * height * channels * depth / 8 bytes. FrameRecorder reads a 2-channel 8-bit image
 * as one NV21 frame of the recorder's width x height.
 */
package com.googlecode.javacv.cpp;

import java.nio.ByteBuffer;

public class opencv_core {

	public static final int IPL_DEPTH_8U = 8;

	public static class IplImage {
		private final ByteBuffer buffer;

		private IplImage(int width, int height, int depth, int channels) {
			buffer = ByteBuffer.allocateDirect(width * height * channels * depth / 8);
		}

		public static IplImage create(int width, int height, int depth, int channels) {
			return new IplImage(width, height, depth, channels);
		}

		public ByteBuffer getByteBuffer() {
			return buffer;
		}
	}
}
