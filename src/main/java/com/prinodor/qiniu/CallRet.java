/*
 * Callback that receives a response body on success, or an exception on failure.
 */
package com.prinodor.qiniu;

public abstract class CallRet {
	
	public void onSuccess() {
	};

	public abstract void onFailure(Exception ex);

	public abstract void onSuccess(byte[] body);
}
