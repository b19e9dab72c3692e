/*
 * Stand-in for the Tencent QQ open SDK's com.tencent.tauth.IUiListener: the answer to a sign-in,
 * user-info or share call, given on the main thread.
 */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
