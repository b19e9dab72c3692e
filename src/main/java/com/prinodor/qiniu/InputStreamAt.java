/*
 * Wraps the file to upload. readAll opens a new stream on each call, and crc32 reads the whole
 * file in 8 KB chunks to compute its checksum.
 */
package com.prinodor.qiniu;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * 要上传的数据, 来自一个文件: 内容流和 CRC32
 */
public class InputStreamAt {
	private final File file;

	public InputStreamAt(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	/**
	 * Each call opens a separate stream, which the caller must close.
	 */
	public InputStream readAll() throws IOException {
		return new FileInputStream(file);
	}

	public long crc32() throws IOException {
		CRC32 crc = new CRC32();
		InputStream in = readAll();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			crc.update(buffer, 0, len);
		}
		in.close();
		return crc.getValue();
	}
}
