/*
 * A mutable holder for one upload file: the form field name, a path whose last part becomes the
 * sent file name, and a stream that Utils.postFileFormParams reads and closes.
 */
package com.prinodor.utils;

import java.io.InputStream;

/**
 * 表单上传的一个文件: 字段名, 文件路径 (作文件名) 和内容
 */
public class FileItem {
	private String fieldName;
	private String path;
	private InputStream stream;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public InputStream getStream() {
		return stream;
	}

	public void setStream(InputStream stream) {
		this.stream = stream;
	}
}
