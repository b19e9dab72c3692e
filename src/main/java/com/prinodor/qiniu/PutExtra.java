/*
 * Put options: extra string parameters, a MIME type, and a CRC32 value whose use checkCrc selects;
 * checkCrc starts as UNUSE_CRC32.
 */
package com.prinodor.qiniu;

import java.util.HashMap;

public class PutExtra {
  
	public HashMap<String, String> params;
	public long crc32;
	public String mimeType;
	public int checkCrc;
	public PutExtra() {
		params = new HashMap<String, String>();
		checkCrc = UNUSE_CRC32;
	}
	public static final int UNUSE_CRC32 = 0;
	public static final int AUTO_CRC32 = 1;
	public static final int SPECIFY_CRC32 = 2;
}
