package com.prinodor.api;

/**
 * Values used by the SDK authorization flow; APP_KEY here is a placeholder that must be replaced
 * before login works.
 */
public interface Constants {

	/** 应用的 APP_KEY */
	public static final String APP_KEY = "YOUR_APP_KEY";
	
	/** 应用的授权回调页。
	 * 
	 * 注：授权回调页对移动客户端应用的用户是不可见的，
     * 但是没有定义将无法使用 SDK 认证登录。
	 * */
	public static final String REDIRECT_URL = "http://www.sina.com";

	/** 
	 Scope 是 OAuth2.0 授权机制中 authorize 接口的一个参数，
	 * 用于申请应用所需的授权功能。*/
	public static final String SCOPE = 
			"email,direct_messages_read,direct_messages_write,"
		+	"friendships_groups_read,friendships_groups_write,"
		+	"statuses_to_me_read,follow_app_official_microblog,"
		+	"invitation_write";
}
