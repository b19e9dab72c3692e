/*
 * Stand-in for javacv 0.x's com.googlecode.javacv.FrameRecorder (not served under this name;
 * the real one records through FFmpeg's native libraries). It holds what the app's recorder
 * (utils/MyEncode) is set up with and writes an MP4 file through jcodec, a pure-Java encoder:
 * each recorded image, an NV21 frame of imageWidth x imageHeight, becomes an H.264 frame, and
 * each block of 16-bit samples goes on the audio track as PCM. As in javacv, the timestamp
 * (microseconds) stands for the number of the next frame: setTimestamp moves it on, and each
 * record(IplImage) takes one frame's time. The file is created by start() and grows with every
 * frame; stop() or release() writes its header and closes it.
 */
package com.googlecode.javacv;

import com.googlecode.javacv.cpp.opencv_core.IplImage;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.AudioFormat;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.VideoEncoder.EncodedFrame;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.containers.mp4.muxer.PCMMP4MuxerTrack;

public class FrameRecorder {

	public static class Exception extends java.lang.Exception {
		public Exception(String message) {
			super(message);
		}

		public Exception(String message, Throwable cause) {
			super(message, cause);
		}
	}

	protected final String filename;
	protected final int imageWidth, imageHeight, audioChannels;
	protected String format = "mp4";
	protected int sampleRate = 44100;
	protected double frameRate = 30;
	protected long frameNumber;

	private FileChannelWrapper out;
	private MP4Muxer muxer;
	private MuxerTrack videoTrack;
	private PCMMP4MuxerTrack audioTrack;
	private H264Encoder encoder;
	private Picture picture;
	private byte[] nv21;
	private Packet pending; // the last frame, written once the next one gives its duration

	public FrameRecorder(String filename, int imageWidth, int imageHeight, int audioChannels) {
		this.filename = filename;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.audioChannels = audioChannels;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public void setFrameRate(double frameRate) {
		this.frameRate = frameRate;
	}

	public long getTimestamp() {
		return Math.round(frameNumber * 1000000L / frameRate);
	}

	public void setTimestamp(long timestamp) {
		frameNumber = Math.round(timestamp * frameRate / 1000000L);
	}

	public synchronized void start() throws Exception {
		// Any format other than "mp4" throws here. javacv's FFmpeg-based recorder writes any
		// container FFmpeg supports, such as "flv".
		if (!"mp4".equals(format)) {
			throw new Exception("Only the mp4 format can be written: " + format);
		}
		try {
			out = NIOUtils.writableChannel(new File(filename));
			muxer = MP4Muxer.createMP4MuxerToChannel(out);
			videoTrack = muxer.addVideoTrack(Codec.H264, VideoCodecMeta.createSimpleVideoCodecMeta(
					new Size(imageWidth, imageHeight), ColorSpace.YUV420J));
			if (audioChannels > 0) {
				audioTrack = muxer.addPCMAudioTrack(new AudioFormat(sampleRate, 16, audioChannels, true, false));
			}
		} catch (IOException e) {
			throw new Exception("Could not open " + filename, e);
		}
		encoder = H264Encoder.createH264Encoder();
		picture = Picture.create(imageWidth, imageHeight, ColorSpace.YUV420J);
		nv21 = new byte[imageWidth * imageHeight * 3 / 2];
		pending = null;
	}

	/** Records one NV21 frame (a 2-channel 8-bit image) at the current timestamp. */
	public synchronized void record(IplImage image) throws Exception {
		checkStarted();
		ByteBuffer pixels = image.getByteBuffer().duplicate();
		pixels.clear();
		pixels.get(nv21);
		// NV21: the Y plane, then V and U interleaved at half resolution; jcodec keeps samples - 128
		byte[] y = picture.getPlaneData(0), u = picture.getPlaneData(1), v = picture.getPlaneData(2);
		for (int i = 0; i < y.length; i++) {
			y[i] = (byte) ((nv21[i] & 0xff) - 128);
		}
		for (int i = 0, c = y.length; i < u.length; i++, c += 2) {
			v[i] = (byte) ((nv21[c] & 0xff) - 128);
			u[i] = (byte) ((nv21[c + 1] & 0xff) - 128);
		}
		EncodedFrame frame = encoder.encodeFrame(picture, ByteBuffer.allocate(encoder.estimateBufferSize(picture)));
		try {
			writePending(frameNumber);
		} catch (IOException e) {
			throw new Exception("Could not write a frame to " + filename, e);
		}
		pending = Packet.createPacket(frame.getData(), frameNumber, (int) Math.round(frameRate), 1, frameNumber,
				frame.isKeyFrame() ? Packet.FrameType.KEY : Packet.FrameType.INTER, null);
		frameNumber++;
	}

	/** Records a block of 16-bit samples on the audio track. */
	public synchronized void record(ShortBuffer samples) throws Exception {
		checkStarted();
		if (audioTrack == null) {
			return;
		}
		ByteBuffer bytes = ByteBuffer.allocate(samples.remaining() * 2).order(ByteOrder.LITTLE_ENDIAN);
		bytes.asShortBuffer().put(samples.duplicate());
		try {
			audioTrack.addSamples(bytes);
		} catch (IOException e) {
			throw new Exception("Could not write samples to " + filename, e);
		}
	}

	/** Writes the file's header and closes it; does nothing once it is closed. */
	public synchronized void stop() throws Exception {
		if (muxer == null) {
			return;
		}
		try {
			writePending(pending == null ? 0 : pending.getPts() + 1);
			muxer.finish();
		} catch (IOException e) {
			throw new Exception("Could not finish " + filename, e);
		} finally {
			muxer = null;
			NIOUtils.closeQuietly(out);
		}
	}

	public synchronized void release() throws Exception {
		stop();
	}

	private void checkStarted() throws Exception {
		if (muxer == null) {
			throw new Exception("The recorder is not started");
		}
	}

	private void writePending(long nextPts) throws IOException {
		if (pending != null) {
			pending.setDuration(Math.max(1, nextPts - pending.getPts()));
			videoTrack.addFrame(pending);
			pending = null;
		}
	}
}
