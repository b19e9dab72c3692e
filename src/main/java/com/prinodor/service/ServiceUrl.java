/*
 * Builds every server endpoint URL once from string resources and offers static request methods.
 * Each request method posts form fields, and for uploads a file, through Utils.postFileFormParams.
 * It then parses the JSON reply with org.json into model objects such as UserInfo, UserVideo,
 * FensBean and MessageBean. Many methods also store their result in a field of the YaYaApplication
 * they are given, so screens can read the last loaded data from there. getServiceURL must run
 * before any request, because the URL fields stay null until it does. Every request catches all
 * exceptions and prints them, then returns an empty, partly filled or null result instead of
 * throwing.
 */
package com.prinodor.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.prinodor.R;
import com.prinodor.YaYaApplication;
import com.prinodor.model.App;
import com.prinodor.model.ChatRecord;
import com.prinodor.model.FensBean;
import com.prinodor.model.MessageBean;
import com.prinodor.model.ResultMessage;
import com.prinodor.model.UserInfo;
import com.prinodor.model.UserVideo;
import com.prinodor.model.VideoComment;
import com.prinodor.utils.FileItem;
import com.prinodor.utils.Utils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The URL strings are written only by getServiceURL and read by every request method, which ties
 * the two halves of the class together.
 */
public class ServiceUrl {

							/**
							 * Once getServiceURL has run, each endpoint field holds SERVER_HEAD
							 * followed by one string resource. For example, a head of h and a
							 * resource of p give hp. None of these fields is final, so any code
							 * may reassign them.
							 */
							public static String REGISTER_URL;
							public static String SERVER_HEAD;
							public static String HOME_PHTOT_COMMENT_LOAD_URL;
							public static String HOME_PHTOT_COMMENT_ADDLOVE;
							public static String HOME_PHTOT_COMMENT_ADD_URL;
							public static String HOME_PHTOT_COMMENT_ADD_FANS;
							public static String HOME_PHTOT_COMMENT_ISLOVE;
							public static String VIDEO_LIST_URL;
							public static String VIDEO_UPLOAD_URL;
							public static String VIDEO_USER_LIST_URL;
							public static String VIDEO_IS_LOVE_URL;
							public static String VIDEO_ADD_LOVE_URL;
							public static String VIDEO_COMMENT_LIST_URL;
							public static String VIDEO_ADD_COMMENT_URL;
							public static String USER_INFO_UPDATE_URL;
							public static String USER_INFO_UPDATE_HEAD_URL;
							public static String FRIEND_RECOMMEND_URL;
							public static String USER_INFO_URL;
							public static String MY_ATTENTION_LIST_URL;
							public static String MY_FANS_LIST_URL;
							public static String MY_ATT_SEARCH_URL;
							public static String MY_FANS_SEARCH_URL;
							public static String USER_BADGE_LIST_URL;
							public static String MY_FANS_IS_FANS;
							public static String CHAT_RECORD_LOAD_URL;
							public static String CHAT_IMAGE_UPLOADING;
							public static String CHAT_VOICE_UPLOADING;
							public static String MAIN_ATT_LOAD_URL;
							public static String QINIU_TOKEN;
							public static String CHAR_UPLOAD_IMAGE_URL;
							public static String CHAR_UPLOAD_VOICE_URL;
							public static String USER_INFO2_URL;
							public static String USER_SEARCH_URL;
							public static String MESSAGE_DELE_ARRY_URL;
							public static String MESSAGE_DELE_ALL_URL;
							public static String USER_BADGE_LV_URL;
							public static String REPORT_SEND_URL;
							public static String MESSAGE_LOAD_URL;
							public static String ACCOUNT_OPEN_LOGIN_URL;
							public static String ACCOUNT_OPEN_REGIST_URL;
							public static String USER_LOVE_VIDEO_URL;
							public static String USER_INFO_UPDATE_NAME_URL;
							public static String USER_INFO_UPDATE_AGE_URL;
							public static String USER_INFO_UPDATE_ADDRESS_URL;
							public static String USER_INFO_UPDATE_SIGN_URL;
							public static String ACCOUNT_SAVEBIND_URL;
							public static String ACCOUNT_DELBIND_URL;
							public static String COMMENT_SUM_LOAD_URL;
							public static String COMMENT_DEL_ITEM_URL;
							public static String FANS_NEW_LOAD_URL;
							public static String MESSAGE_UPDATE_STATUS_URL;
							public static String VIDEO_FIND_LIST_URL;
							public static String VIDEO_COMMENT_URL;
							public static String MESSAGE_DELE_NEWFANS_URL;
							public static String FANS_DELE_URL;
							public static String FRIEND_LOADS_URL;
							public static String APP_LOAD_LAST;
							public static String VIDEO_MY_VIDEO_URL;
							public static String VIDEO_MY_LOVE_URL;
							public static String VIDEO_MY_TOKEN_URL;
							public static String COMMENT_ARV_URL;
							public static String VIDEO_CHEAN_PUBLIC_URL;
							public static String VIDEO_SHARE_SUV_URL;
							public static String SET_SUGGESTION_URL;
/**
 * 获取相应的URL地址
 * 
 * @param context
 */
public static void getServiceURL(Context context) {

	// SERVER_HEAD is assigned first because every line below prepends it. If this line moved
	// lower, the fields built before it would start with the text null, since Java string
	// concatenation turns a null String into null.
	SERVER_HEAD = context.getString(R.string.service_head);

	// Context.getString throws Resources.NotFoundException for an unknown id, and nothing here
	// catches it. A failure part way through would leave every later field null.
	HOME_PHTOT_COMMENT_LOAD_URL = SERVER_HEAD
			+ context.getString(R.string.service_comment_info_url);
	HOME_PHTOT_COMMENT_ADD_URL = SERVER_HEAD
			+ context.getString(R.string.service_comment_add_url);
	HOME_PHTOT_COMMENT_ADD_FANS = SERVER_HEAD
			+ context.getString(R.string.service_fans_add_url);
	HOME_PHTOT_COMMENT_ISLOVE = SERVER_HEAD
			+ context.getString(R.string.service_photo_islove_url);
	HOME_PHTOT_COMMENT_ADDLOVE = SERVER_HEAD
			+ context.getString(R.string.service_photo_addlove_url);
	REGISTER_URL = SERVER_HEAD
			+ context.getString(R.string.service_register_url);
	VIDEO_LIST_URL = SERVER_HEAD
			+ context.getString(R.string.service_video_list_url);
	VIDEO_UPLOAD_URL = SERVER_HEAD
			+ context.getString(R.string.service_video_upload_url);
	VIDEO_USER_LIST_URL = SERVER_HEAD
			+ context.getString(R.string.service_video_userlist_url);
	VIDEO_IS_LOVE_URL = SERVER_HEAD
			+ context.getString(R.string.service_video_islove_url);
	VIDEO_ADD_LOVE_URL = SERVER_HEAD
			+ context.getString(R.string.service_video_addlove_url);
	VIDEO_COMMENT_LIST_URL = SERVER_HEAD
			+ context.getString(R.string.service_video_commentlist_url);
	VIDEO_ADD_COMMENT_URL = SERVER_HEAD
			+ context.getString(R.string.service_video_addcomment_url);
	USER_INFO_UPDATE_URL = SERVER_HEAD
			+ context.getString(R.string.service_user_update_url);

	USER_INFO_UPDATE_HEAD_URL = SERVER_HEAD
			+ context.getString(R.string.service_user_update_head_url);
	FRIEND_RECOMMEND_URL = SERVER_HEAD
			+ context.getString(R.string.service_friend_recommend_url);

	MY_ATTENTION_LIST_URL = SERVER_HEAD
			+ context.getString(R.string.service_my_attention_list_url);
	MY_FANS_LIST_URL = SERVER_HEAD
			+ context.getString(R.string.service_my_fans_list_url);
	MY_ATT_SEARCH_URL = SERVER_HEAD
			+ context.getString(R.string.service_my_att_search_url);
	MY_FANS_SEARCH_URL = SERVER_HEAD
			+ context.getString(R.string.service_my_fans_search_url);
	USER_BADGE_LIST_URL = SERVER_HEAD
			+ context.getString(R.string.service_user_badge_url);
	MY_FANS_IS_FANS = SERVER_HEAD
			+ context.getString(R.string.service_my_fans_isfans_url);
	CHAT_RECORD_LOAD_URL = SERVER_HEAD
			+ context.getString(R.string.service_load_chat_record_url);
	CHAT_IMAGE_UPLOADING = SERVER_HEAD
			+ context.getString(R.string.service_load_chat_image_url);
	CHAT_VOICE_UPLOADING = SERVER_HEAD
			+ context.getString(R.string.service_load_chat_voice_url);
	MAIN_ATT_LOAD_URL = SERVER_HEAD
			+ context.getString(R.string.service_load_main_att_url);
	QINIU_TOKEN = SERVER_HEAD
			+ context.getString(R.string.service_load_qiniu_token_url);
	CHAR_UPLOAD_IMAGE_URL = SERVER_HEAD
			+ context.getString(R.string.service_char_upload_image_url);
	CHAR_UPLOAD_VOICE_URL = SERVER_HEAD
			+ context.getString(R.string.service_char_upload_voice_url);
	USER_INFO_URL = SERVER_HEAD
			+ context.getString(R.string.service_user_info_url);
	USER_INFO2_URL = SERVER_HEAD
			+ context.getString(R.string.service_user_info2_url);
	USER_SEARCH_URL = SERVER_HEAD
			+ context.getString(R.string.service_user_search_url);
	MESSAGE_DELE_ARRY_URL = SERVER_HEAD
			+ context.getString(R.string.service_message_delearry_url);
	MESSAGE_DELE_ALL_URL = SERVER_HEAD
			+ context.getString(R.string.service_message_deleall_url);
	USER_BADGE_LV_URL = SERVER_HEAD
			+ context.getString(R.string.service_user_badge_load_lv_url);
	REPORT_SEND_URL = SERVER_HEAD
			+ context.getString(R.string.service_report_url);
	MESSAGE_LOAD_URL = SERVER_HEAD
			+ context.getString(R.string.service_message_laod_url);
	ACCOUNT_OPEN_LOGIN_URL = SERVER_HEAD
			+ context.getString(R.string.service_account_openlogin);
	ACCOUNT_OPEN_REGIST_URL = SERVER_HEAD
			+ context.getString(R.string.service_account_openregist);
	USER_LOVE_VIDEO_URL = SERVER_HEAD
			+ context.getString(R.string.service_video_userlove_url);
	USER_INFO_UPDATE_NAME_URL = SERVER_HEAD
			+ context.getString(R.string.service_user_update_name_url);
	USER_INFO_UPDATE_AGE_URL = SERVER_HEAD
			+ context.getString(R.string.service_user_update_age_url);
	USER_INFO_UPDATE_ADDRESS_URL = SERVER_HEAD
			+ context.getString(R.string.service_user_update_add_url);
	USER_INFO_UPDATE_SIGN_URL = SERVER_HEAD
			+ context.getString(R.string.service_user_update_sign_url);
	ACCOUNT_SAVEBIND_URL = SERVER_HEAD
			+ context.getString(R.string.service_account_savebind_url);
	ACCOUNT_DELBIND_URL = SERVER_HEAD
			+ context.getString(R.string.service_account_delbind_url);
	COMMENT_SUM_LOAD_URL = SERVER_HEAD
			+ context.getString(R.string.service_comment_sum_load_url);
	COMMENT_DEL_ITEM_URL = SERVER_HEAD
			+ context.getString(R.string.service_comment_del_item_url);

	FANS_NEW_LOAD_URL = SERVER_HEAD
			+ context.getString(R.string.service_fans_new_url);

	MESSAGE_UPDATE_STATUS_URL=SERVER_HEAD
			+ context.getString(R.string.service_message_update_status_url);
	VIDEO_FIND_LIST_URL = SERVER_HEAD
			+ context.getString(R.string.service_video_find_load_url);
	VIDEO_COMMENT_URL = SERVER_HEAD
			+ context.getString(R.string.service_video_comment_url);
	MESSAGE_DELE_NEWFANS_URL = SERVER_HEAD
			+ context.getString(R.string.service_message_dele_newfans_url);
	FANS_DELE_URL = SERVER_HEAD
			+ context.getString(R.string.service_fans_delef_url);
	FRIEND_LOADS_URL = SERVER_HEAD
			+ context.getString(R.string.service_friend_loads_url);
	APP_LOAD_LAST = SERVER_HEAD
			+ context.getString(R.string.service_app_load_last);
	VIDEO_MY_VIDEO_URL = SERVER_HEAD
			+ context.getString(R.string.service_video_myvideo);
	VIDEO_MY_LOVE_URL = SERVER_HEAD
			+ context.getString(R.string.service_video_mylove);
	VIDEO_MY_TOKEN_URL = SERVER_HEAD
			+ context.getString(R.string.service_video_uptoken);
	COMMENT_ARV_URL = SERVER_HEAD
			+ context.getString(R.string.service_comment_av);
	VIDEO_CHEAN_PUBLIC_URL = SERVER_HEAD
			+ context.getString(R.string.service_video_public);
	VIDEO_SHARE_SUV_URL = SERVER_HEAD
			+ context.getString(R.string.service_video_share_suv);
	// Repeated calls recompute every field from the resources of the given Context, so a second
	// call changes nothing unless those resources differ.
	SET_SUGGESTION_URL = SERVER_HEAD
			+ context.getString(R.string.service_suggestion_suv);
}

/**
 * 获取最新版本信息
 * 
 * @return
 */
public static App getLastApp() {
	// The App is created before the request, so callers always get an object back, never null,
	// even when the request or parsing fails.
	App app = new App();
	try {
		// The request carries no parameters and no files; only the URL selects what the server
		// returns.
		String json = Utils.postFileFormParams(APP_LOAD_LAST, null,
				null);
		// The reply must be an object whose app member holds explains, url and yayaVersion. A
		// missing key throws JSONException and skips the setters after it; for example, without
		// url only explains is set.
		JSONObject jsonObject = new JSONObject(json);
		JSONObject yayaApp = jsonObject.getJSONObject("app");
		app.setExplains(yayaApp.getString("explains"));
		app.setUrl(yayaApp.getString("url"));
		app.setYayaVersion(yayaApp.getString("yayaVersion"));
	} catch (Exception e) {
		e.printStackTrace();
	}
	// The returned App may be empty or half filled, so callers must check its fields before
	// comparing versions or opening the url.
	return app;
}

/**
 * 获取用户详细信息
 * 
 * @param id
 * @param mYaYaApplication
 */
public static void getInfo(int id, YaYaApplication mYaYaApplication) {
	// 添加参数
	Map<String, Object> params = new HashMap<String, Object>();
	// The id is sent under account_id, while most other calls here send userInfo_id.
	params.put("account_id", id);
	try {
		String json;
		json = Utils.postFileFormParams(ServiceUrl.USER_INFO_URL, params,
				null);
		// The application field is replaced before any parsing, so after a failed parse it holds
		// this new, partly filled UserInfo rather than the earlier data. For example, if age is
		// missing, only id, userName, gender, signature and constellation are set.
		mYaYaApplication.mYaYaUserInfoToResult = new UserInfo();
		String info = new String(json);
		JSONObject jsonObject = new JSONObject(info);
		// The value is cast to JSONObject, so a userInfo that is not an object throws
		// ClassCastException, which the catch below also absorbs.
		JSONObject userObject = (JSONObject) jsonObject.get("userInfo");
		mYaYaApplication.mYaYaUserInfoToResult.setId(userObject
				.getInt("id"));
		mYaYaApplication.mYaYaUserInfoToResult.setUserName(userObject
				.getString("userName"));
		mYaYaApplication.mYaYaUserInfoToResult.setGender(userObject
				.getString("gender"));
		mYaYaApplication.mYaYaUserInfoToResult.setSignature(userObject
				.getString("signature"));
		mYaYaApplication.mYaYaUserInfoToResult
				.setConstellation(userObject.getString("constellation"));
		mYaYaApplication.mYaYaUserInfoToResult.setAge(userObject
				.getInt("age"));

		mYaYaApplication.mYaYaUserInfoToResult.setFansNum(userObject
				.getInt("fansNum"));

		mYaYaApplication.mYaYaUserInfoToResult
				.setAttentionNum(userObject.getInt("attentionNum"));
		// headPic is taken as the string the server sends; no URL is built from SERVER_HEAD here.
		String headPic = userObject.getString("headPic");
		mYaYaApplication.mYaYaUserInfoToResult.setHeadPic(headPic);
		mYaYaApplication.mYaYaUserInfoToResult.setAddress(userObject
				.getString("address"));
		// The chat service is started only after every field above has parsed, so any missing key
		// or bad number skips the start. Each successful call sends another startService intent
		// for NioService.
		mYaYaApplication.mYaYaUserInfoToResult.setId(userObject
				.getInt("id"));
		// 登录完成: 连接聊天服务器, NioService 以此用户登录
		mYaYaApplication.startService(new Intent(mYaYaApplication, NioService.class));
	} catch (Exception e) {
		// Network and JSON failures end here silently. Callers can only judge success by
		// inspecting mYaYaUserInfoToResult.
		e.printStackTrace();
	}
}

/**
 * 获取好友信息
 * 
 * @return
 */
public static List<UserInfo> getFriendInfo(int id,
		YaYaApplication mYaYaApplication) {
	// The list is created before the request, so the caller always gets a non-null list. It is
	// empty on failure, or holds the items parsed before an error.
	List<UserInfo> mFriendInfos = new ArrayList<UserInfo>();
	// 添加参数
	Map<String, Object> params = new HashMap<String, Object>();
	params.put("userInfo_id", id);
	try {
		String json;
		json = Utils.postFileFormParams(ServiceUrl.FRIEND_LOADS_URL,
				params, null);
		Log.i("yy", json);
		String info = new String(json);
		JSONObject jsonObject = new JSONObject(info);
		JSONArray friendArray = jsonObject.getJSONArray("list");
		int count = friendArray.length();
		for (int i = 0; i < count; i++) {
			UserInfo mUserInfo = new UserInfo();
			// ids arrive as strings and go through Integer.parseInt. A non-numeric id throws
			// NumberFormatException and ends the loop at that item.
			mUserInfo.setId(Integer.parseInt(friendArray.getJSONObject(i)
					.getString("id")));
			mUserInfo.setHeadPic(friendArray.getJSONObject(i).getString(
					"headPic"));
			mUserInfo.setUserName(friendArray.getJSONObject(i).getString(
					"userName"));
			mFriendInfos.add(mUserInfo);
		}
		// The application field is set only after the whole array has parsed. After a failure part
		// way through, it keeps its previous list while the caller still receives the partial one.
		mYaYaApplication.mYaYaFriendInfoToResult = mFriendInfos;
	} catch (Exception e) {
		e.printStackTrace();
	}
	return mFriendInfos;
}

/**
 * 获取第三方用户信息
 * 
 * @param json
 * @param type
 * @return
 */
public static UserInfo getPlatUserInfo(String json, int type,
		YaYaApplication mYaYa) {
	// Only type 2 is handled. Any other type parses nothing and returns null, so callers must test
	// for null.
	if (type == 2) {
		UserInfo mUserInfo = new UserInfo();
		try {
			String info = new String(json);
			JSONObject jsonObject = new JSONObject(info);
			// avatar_hd, name and idstr are read from the top-level object. The same three values
			// go into the returned UserInfo, a static UserInfo on YaYaApplication and
			// mYaYaPlatformToResult.
			mUserInfo.setHeadPic(jsonObject.getString("avatar_hd"));
			mUserInfo.setUserName(jsonObject.getString("name"));
			mUserInfo.setOpenId(jsonObject.getString("idstr"));
			// The static field is assigned before the platform record is touched. If
			// mYaYaPlatformToResult is null, the NullPointerException is caught after the static
			// user is already stored.
			YaYaApplication.sinaUserInfo = mUserInfo;
			mYaYa.mYaYaPlatformToResult
					.setMainPlatHeadImage(jsonObject.getString("avatar_hd"));
			mYaYa.mYaYaPlatformToResult.setMainPlatName(jsonObject
					.getString("name"));
			mYaYa.mYaYaPlatformToResult.setMainPlatAccount(jsonObject
					.getString("idstr"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// For type 2 the result is never null; after a parse failure it holds only the fields set
		// before the missing key.
		return mUserInfo;

	}
	return null;

}

/**
 * 获取第三方用户信息
 * 
 * @param json
 * @param type
 * @return
 */
public static UserInfo getPlatUserInfo(JSONObject json, int type,
		YaYaApplication mYaYa, String openId) {
	// Only type 3 is handled; other types return null. Unlike the String overload, the open id
	// comes from the caller rather than the JSON, and no platform record on mYaYa is filled.
	if (type == 3) {
		UserInfo mUserInfo = new UserInfo();
		try {
			// A missing first key throws before any field is set. The empty UserInfo is still
			// returned but is not stored in the static field.
			mUserInfo.setHeadPic(json.getString("figureurl_qq_2"));
			mUserInfo.setUserName(json.getString("nickname"));
			mUserInfo.setOpenId(openId);
			YaYaApplication.qqUserInfo = mUserInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mUserInfo;
	}
	return null;
}

/**
 * 获取首页的视频列表
 * 
 * @param userId
 * @param pageSize
 * @param pageNum
 * @param mYaYaApplication
 * @param type
 *            0 全部视频, 1 已关注用户的视频
 * @return
 */
public static List<UserVideo> getHomeVideoList(int userId, int pageSize,
		int pageNum, YaYaApplication mYaYaApplication, int type) {
	// The list stays null unless type is 0 or 1. For other types json stays the empty string, new
	// JSONObject throws on it, and null is returned with the application field unchanged.
	List<UserVideo> mUserVideos = null;
	UserInfo mUserInfo;
	try {
		String json = "";
		// Types 0 and 1 send the same three parameters and differ only in the endpoint.
		if (type == 0) {
			// 添加参数
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userInfo_id", userId);
			params.put("pageSize", pageSize);
			// pageSize and pageNumber are passed through unchanged, so page bounds are left to the
			// server.
			params.put("pageNumber", pageNum);
			mUserVideos = new ArrayList<UserVideo>();
			json = Utils.postFileFormParams(VIDEO_LIST_URL, params,
					null);
		} else if (type == 1) {
			// 添加参数
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userInfo_id", userId);
			params.put("pageSize", pageSize);
			params.put("pageNumber", pageNum);
			mUserVideos = new ArrayList<UserVideo>();
			json = Utils.postFileFormParams(MAIN_ATT_LOAD_URL, params,
					null);

		}
		String str = new String(json);
		JSONObject jsonObject = new JSONObject(str);
		// Videos sit under the key video here, whereas getUserVieoInfo reads list.
		JSONArray videArray = jsonObject.getJSONArray("video");

		int count = videArray.length();
		for (int i = 0; i < count; i++) {
			UserVideo mUserVideo = new UserVideo();
			// Numeric fields are read as strings and parsed; for example, a love value of "12"
			// becomes 12. A value that is not a number stops the loop at that video.
			mUserVideo.setId(Integer.parseInt(videArray.getJSONObject(i)
					.getString("id")));
			mUserVideo.setLove(Integer.parseInt(videArray.getJSONObject(i)
					.getString("love")));
			mUserVideo.setComNum(Integer.parseInt(videArray.getJSONObject(i)
					.getString("commentsNum")));
			mUserVideo.setPlayNum(Integer.parseInt(videArray.getJSONObject(i)
					.getString("playNum")));
			mUserVideo
					.setIsLove(Integer.parseInt(videArray.getJSONObject(i)
							.getString("isLove")));

			mUserVideo
					.setVideo(videArray.getJSONObject(i).getString("video"));
			mUserVideo.setVideoImage(videArray.getJSONObject(i).getString(
					"videoImage"));
			mUserVideo.setCreateTime(videArray.getJSONObject(i).getString(
					"createTime"));
			mUserVideo
					.setExplanation(videArray.getJSONObject(i).getString(
							"explanation"));
			// 获取视频用户的信息
			JSONObject jsonObjectUser = videArray.getJSONObject(i)
					.getJSONObject("userInfo");
			// Each video gets its own UserInfo, with only id, userName and headPic filled from the
			// nested userInfo object.
			mUserInfo = new UserInfo();
			mUserInfo.setId(Integer.parseInt(jsonObjectUser.getString("id")));
			mUserInfo.setUserName(jsonObjectUser
					.getString("userName"));
			mUserInfo.setHeadPic(jsonObjectUser.getString("headPic"));
			mUserVideo.setUserInfo(mUserInfo);

			mUserVideos.add(mUserVideo);
		}
		// Stored in the application only when every video has parsed. A partial list still goes
		// back to the caller.
		mYaYaApplication.mYaYaHomeVideosToResult = mUserVideos;
	} catch (Exception e) {
		e.printStackTrace();
	}
	return mUserVideos;
}

/**
 * 获取推荐的好友列表
 * 
 * @param pageSize
 * @param pageNup
 * @param user_id
 * @param mYaYaApplication
 * @return
 */
public static List<UserInfo> getFriendRecommend(int pageSize, int pageNup,
		int user_id, YaYaApplication mYaYaApplication) {
	// 添加参数
	Map<String, Object> params = new HashMap<String, Object>();
	// The pageNup argument is sent under pageNumber, the same key getHomeVideoList uses.
	params.put("userInfo_id", user_id);
	params.put("pageSize", pageSize);
	params.put("pageNumber", pageNup);
	// Created before the request, so a failure yields an empty or partial list, never null.
	List<UserInfo> muserInfos = new ArrayList<UserInfo>();
	try {
		String json = Utils.postFileFormParams(FRIEND_RECOMMEND_URL,
				params, null);
		Log.i("yy", json);
		String str = new String(json);
		JSONObject jsonObject = new JSONObject(str);
		JSONArray userArray = jsonObject.getJSONArray("list");

		int count = userArray.length();
		for (int i = 0; i < count; i++) {
			UserInfo mUserInfo = new UserInfo();
			mUserInfo.setId(Integer.parseInt(userArray.getJSONObject(i)
					.getString("id")));
			mUserInfo.setHeadPic(userArray.getJSONObject(i).getString(
					"headPic"));
			mUserInfo.setUserName(userArray.getJSONObject(i).getString(
					"userName"));
			// age is parsed from its string form. A non-numeric age ends the loop at that user and
			// skips the application update below.
			mUserInfo.setAge(Integer.parseInt(userArray.getJSONObject(i)
					.getString("age")));
			mUserInfo.setGender(userArray.getJSONObject(i)
					.getString("gender"));
			muserInfos.add(mUserInfo);
		}
		mYaYaApplication.mYaYaFriendRecommendToResult = muserInfos;
	} catch (Exception e) {
		e.printStackTrace();
	}
	return muserInfos;

}

/**
 * 新的朋友获取
 * 
 * @param userId
 * @param mYaYaApplication
 */
public static List<UserInfo> getNewFriend(int userId,
		YaYaApplication mYaYaApplication) {
	// 添加参数
	Map<String, Object> params = new HashMap<String, Object>();
	params.put("userInfo_id", userId);

	// Callers receive this list even when parsing fails part way.
	List<UserInfo> muserInfos = new ArrayList<UserInfo>();
	try {
		String json = Utils.postFileFormParams(FANS_NEW_LOAD_URL,
				params, null);
		Log.i("yy", json);
		String str = new String(json);
		JSONObject jsonObject = new JSONObject(str);
		JSONArray userArray = jsonObject.getJSONArray("list");

		int count = userArray.length();
		for (int i = 0; i < count; i++) {
			UserInfo mUserInfo = new UserInfo();
			mUserInfo.setId(Integer.parseInt(userArray.getJSONObject(i)
					.getString("id")));
			// Unlike getNewFriendList, each entry here also records isFans from the same
			// FANS_NEW_LOAD_URL reply.
			mUserInfo.setIsFans(Integer.parseInt(userArray.getJSONObject(i)
					.getString("isFans")));
			mUserInfo.setHeadPic(userArray.getJSONObject(i).getString(
					"headPic"));
			mUserInfo.setUserName(userArray.getJSONObject(i).getString(
					"userName"));
			mUserInfo.setAge(Integer.parseInt(userArray.getJSONObject(i)
					.getString("age")));
			mUserInfo.setGender(userArray.getJSONObject(i)
					.getString("gender"));
			muserInfos.add(mUserInfo);
		}
		// getNewFriend and getNewFriendList both write mYaYaFriendNewToResult, so whichever
		// finishes last decides what the application holds. Only this method's entries carry
		// isFans.
		mYaYaApplication.mYaYaFriendNewToResult = muserInfos;
	} catch (Exception e) {
		e.printStackTrace();
	}
	return muserInfos;

}

/**
 * 获取新朋友的集合
 * 
 * @param userId
 * @param mYaYaApplication
 */
public static List<UserInfo> getNewFriendList(int userId,
		YaYaApplication mYaYaApplication) {
	// 添加参数
	Map<String, Object> params = new HashMap<String, Object>();
	params.put("userInfo_id", userId);

	List<UserInfo> muserInfos = new ArrayList<UserInfo>();
	try {
		// Same endpoint and parameter as getNewFriend; the reply is not logged here.
		String json = Utils.postFileFormParams(FANS_NEW_LOAD_URL,
				params, null);
		String str = new String(json);
		JSONObject jsonObject = new JSONObject(str);
		JSONArray userArray = jsonObject.getJSONArray("list");

		int count = userArray.length();
		for (int i = 0; i < count; i++) {
			UserInfo mUserInfo = new UserInfo();
			mUserInfo.setId(Integer.parseInt(userArray.getJSONObject(i)
					.getString("id")));

			mUserInfo.setHeadPic(userArray.getJSONObject(i).getString(
					"headPic"));
			mUserInfo.setUserName(userArray.getJSONObject(i).getString(
					"userName"));
			mUserInfo.setAge(Integer.parseInt(userArray.getJSONObject(i)
					.getString("age")));
			mUserInfo.setGender(userArray.getJSONObject(i)
					.getString("gender"));
			muserInfos.add(mUserInfo);
		}
		mYaYaApplication.mYaYaFriendNewToResult = muserInfos;
	} catch (Exception e) {
		e.printStackTrace();
	}
	return muserInfos;

}

/**
 * 获取所有用户的信息
 * 
 * @param userId
 * @param pageSize
 * @param pageNup
 * @param searchContent
 * @param mYaYaApplication
 * @return
 */
public static List<UserInfo> getUserList(int userId, int pageSize,
		int pageNup, String searchContent, YaYaApplication mYaYaApplication) {
	// 添加参数
	Map<String, Object> params = new HashMap<String, Object>();
	params.put("userInfo_id", userId);
	// The search text is put in the map as given, even when null or empty. getUserAttentions
	// instead leaves the name out when it is empty.
	params.put("userInfo_userName", searchContent);
	params.put("pageSize", pageSize);
	params.put("pageNumber", pageNup);
	// This method never writes to the application; the list is only returned.
	List<UserInfo> muserInfos = new ArrayList<UserInfo>();
	try {
		String json = Utils.postFileFormParams(USER_SEARCH_URL, params,
				null);
		Log.i("yy", json);
		String str = new String(json);
		JSONObject jsonObject = new JSONObject(str);
		// 获取code
		int code = Integer.parseInt(jsonObject.getString("code"));
		// Any code other than 200 skips the list. The result is then the empty list, the same as
		// after an exception, so callers cannot tell no match from failure.
		if (code == 200) {
			JSONArray userArray = jsonObject.getJSONArray("list");
			int count = userArray.length();
			for (int i = 0; i < count; i++) {
				UserInfo mUserInfo = new UserInfo();
				mUserInfo.setId(Integer.parseInt(userArray.getJSONObject(i)
						.getString("id")));
				mUserInfo.setHeadPic(userArray.getJSONObject(i).getString(
						"headPic"));
				mUserInfo.setUserName(userArray.getJSONObject(i).getString(
						"userName"));
				mUserInfo.setSignature(userArray.getJSONObject(i).getString(
						"signature"));
				mUserInfo.setIsFans(Integer.parseInt(userArray.getJSONObject(i)
						.getString("isFans")));
				muserInfos.add(mUserInfo);
			}
			// This return and the final one hand back the same list object.
			return muserInfos;
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	return muserInfos;

}

/**
 * 获取用户的关注列表
 * 
 * @param chat_user_id
 *            用户的id
 * @param content
 *            查找的内容
 * @return
 */
public static List<FensBean> getUserAttentions(int chat_user_id,
		String content, YaYaApplication mYaYaApplication) {
	// 添加参数
	Map<String, Object> params = new HashMap<String, Object>();
	params.put("userInfo_id", chat_user_id);
	// The name filter is added only for non-empty text, and the same test below picks the
	// endpoint. For example, content "a" queries MY_ATT_SEARCH_URL with userInfo_userName=a, while
	// null or "" loads MY_ATTENTION_LIST_URL with only userInfo_id.
	if (content != null && !content.equals(""))
		params.put("userInfo_userName", content);
	List<FensBean> mFensList = new ArrayList<FensBean>();
	try {
		String json;
		if (content == null || content.equals("")) {
			json = Utils.postFileFormParams(MY_ATTENTION_LIST_URL, params,
					null);
		} else {
			json = Utils.postFileFormParams(MY_ATT_SEARCH_URL, params,
					null);
		}
		Log.i("yy", json);
		String str = new String(json);
		JSONObject jsonObject = new JSONObject(str);
		// List and search replies are parsed identically, so both endpoints must return a list
		// array whose items have the same keys.
		JSONArray userArray = jsonObject.getJSONArray("list");

		int count = userArray.length();
		for (int i = 0; i < count; i++) {
			FensBean myFens = new FensBean();

			// 获取的关注对象的信息
			UserInfo userInfoByFansInfo = new UserInfo();
			userInfoByFansInfo.setId(Integer.parseInt(userArray.getJSONObject(
					i).getString("id")));
			userInfoByFansInfo.setHeadPic(userArray.getJSONObject(i).getString(
					"headPic"));
			userInfoByFansInfo.setUserName(userArray.getJSONObject(i)
					.getString("userName"));
			userInfoByFansInfo.setGender(userArray.getJSONObject(i).getString(
					"gender"));
			userInfoByFansInfo.setAge(Integer.parseInt(userArray.getJSONObject(
					i).getString("age")));
			userInfoByFansInfo.setIsFans(Integer.parseInt(userArray
					.getJSONObject(i).getString("isFans")));

			myFens.setUserInfoFan(userInfoByFansInfo);
			// 未读的聊天条数
			myFens.setCharCount(Integer.parseInt(userArray.getJSONObject(i).getString("charCount")));

			// charCount must parse as an int for each entry. If it is missing, that entry and all
			// later ones are dropped.
			mFensList.add(myFens);
		}
		// Search results also overwrite mYaYaAttentionToResult, so after a search the application
		// holds the filtered list.
		mYaYaApplication.mYaYaAttentionToResult = mFensList;
	} catch (Exception e) {
		e.printStackTrace();
	}
	return mFensList;
}

/**
 * 获取关注自己信息
 * 
 * @param chat_user_id
 *            用户的id
 * @param content
 *            查找的内容
 * @return
 */
public static List<FensBean> getUserFens(int chat_user_id, String content,
		YaYaApplication mYaYaApplication) {
	// 添加参数
	Map<String, Object> params = new HashMap<String, Object>();
	params.put("userInfo_id", chat_user_id);
	// Same endpoint choice as getUserAttentions: null or empty content loads every fan, and any
	// other text goes to the fans search as userInfo_userName.
	if (content != null && !content.equals(""))
		params.put("userInfo_userName", content);
	List<FensBean> mFensList = new ArrayList<FensBean>();
	try {
		String json;
		if (content == null || content.equals("")) {
			json = Utils.postFileFormParams(MY_FANS_LIST_URL, params, null);
		} else {
			json = Utils.postFileFormParams(MY_FANS_SEARCH_URL, params,
					null);
		}
		Log.i("yy", json);
		String str = new String(json);
		if (str != null && str.startsWith("\ufeff"))
			// 去掉UTF-8 BOM
			str = str.substring(1);
		JSONObject jsonObject = new JSONObject(str);
		JSONArray userArray = jsonObject.getJSONArray("list");

		int count = userArray.length();
		for (int i = 0; i < count; i++) {
			FensBean myFens = new FensBean();

			// 获取的关注对象的信息
			UserInfo userInfoByFansInfo = new UserInfo();
			userInfoByFansInfo.setId(Integer.parseInt(userArray.getJSONObject(
					i).getString("id")));
			userInfoByFansInfo.setHeadPic(userArray.getJSONObject(i).getString(
					"headPic"));
			userInfoByFansInfo.setUserName(userArray.getJSONObject(i)
					.getString("userName"));
			userInfoByFansInfo.setGender(userArray.getJSONObject(i).getString(
					"gender"));
			userInfoByFansInfo.setAge(Integer.parseInt(userArray.getJSONObject(
					i).getString("age")));
			userInfoByFansInfo.setIsFans(Integer.parseInt(userArray
					.getJSONObject(i).getString("isFans")));

			myFens.setUserInfoFan(userInfoByFansInfo);
			myFens.setCharCount(Integer.parseInt(userArray.getJSONObject(i).getString("charCount")));

			mFensList.add(myFens);
		}

		// Search results replace mYaYaFansToResult just as the full list does.
		mYaYaApplication.mYaYaFansToResult = mFensList;
	} catch (Exception e) {
		e.printStackTrace();
	}
	return mFensList;
}

/**
 * 获取视频的评论集合
 * 
 * @param id
 * @param mYaYaApplication
 * @return
 */
public static List<VideoComment> getVideoComments(int id,
		YaYaApplication mYaYaApplication) {
	// 添加参数
	Map<String, Object> params = new HashMap<String, Object>();
	// The video is identified by video_id, and comments keep the order of the reply array.
	params.put("video_id", id);
	List<VideoComment> videoComments = new ArrayList<VideoComment>();
	try {
		String json = Utils.postFileFormParams(VIDEO_COMMENT_LIST_URL,
				params, null);
		Log.i("yy", json);
		String str = new String(json);
		JSONObject jsonObject = new JSONObject(str);
		JSONArray commentArray = jsonObject.getJSONArray("list");

		int count = commentArray.length();
		for (int i = 0; i < count; i++) {
			VideoComment mVideoComment = new VideoComment();
			mVideoComment.setId(Integer.parseInt(commentArray.getJSONObject(i)
					.getString("id")));
			mVideoComment.setCreateTime(commentArray.getJSONObject(i).getString(
					"createTime"));
			mVideoComment.setComment(commentArray.getJSONObject(i).getString(
					"comment"));

			// 获取评论者的信息
			JSONObject jsonObjectUser = commentArray.getJSONObject(i)
					.getJSONObject("userInfoByCSender");
			// The commenter comes from the nested userInfoByCSender object. Each comment gets its
			// own UserInfo with id, userName and headPic.
			UserInfo mUserInfo = new UserInfo();
			mUserInfo.setId(Integer.parseInt(jsonObjectUser.getString("id")));
			mUserInfo.setUserName(jsonObjectUser
					.getString("userName"));
			mUserInfo.setHeadPic(jsonObjectUser.getString("headPic"));
			mVideoComment.setUserInfo(mUserInfo);

			videoComments.add(mVideoComment);
		}
		// Updated only after every comment has parsed.
		mYaYaApplication.mYaYaVideosCommentToResult = videoComments;
	} catch (Exception e) {
		e.printStackTrace();
	}
	return videoComments;

}

/**
 * 从网络上获取聊天的记录
 * 
 * @param sendId
 *            发送方
 * @param receiveId
 *            接受方
 */
public static List<ChatRecord> getChatRecord(int sendId, int receiveId) {
	// Both returns hand back this list; on failure it holds the records parsed before the error.
	// Nothing is stored in the application.
	List<ChatRecord> mChatRecords = new ArrayList<ChatRecord>();

	// 添加参数
	Map<String, Object> params = new HashMap<String, Object>();
	params.put("sender_id", sendId);
	params.put("receiver_id", receiveId);
	try {
		String json;
		json = Utils.postFileFormParams(CHAT_RECORD_LOAD_URL, params,
				null);
		Log.i("yy", json);
		String str = new String(json);
		JSONObject jsonObject = new JSONObject(str);
		JSONArray chatArray = jsonObject.getJSONArray("list");
		int count = chatArray.length();
		for (int i = 0; i < count; i++) {

			ChatRecord mChatRecord = new ChatRecord();
			UserInfo userInfoByCharSender = new UserInfo();
			mChatRecord.setId(Integer.parseInt(chatArray.getJSONObject(i)
					.getString("id")));
			// userInfoByCharSender is an array and only its first element is read. An empty array
			// throws, ending the loop at that record.
			JSONArray jaUser = chatArray.getJSONObject(i).getJSONArray(
					"userInfoByCharSender");
			userInfoByCharSender.setId(Integer.parseInt(jaUser.getJSONObject(0)
					.getString("id")));
			userInfoByCharSender.setHeadPic(jaUser.getJSONObject(0).getString(
					"headPic"));
			userInfoByCharSender.setUserName(jaUser.getJSONObject(0).getString(
					"userName"));
			mChatRecord.setCharSenderUser(userInfoByCharSender);
			mChatRecord.setCreateTime(chatArray.getJSONObject(i).getString(
					"createTime"));
			mChatRecord.setCharMessage(chatArray.getJSONObject(i).getString(
					"charMessage"));
			// charType and isdelete are parsed from their string form and stored as the server
			// sends them.
			mChatRecord.setCharType(Integer.parseInt(chatArray
					.getJSONObject(i).getString("charType")));
			mChatRecord.setIsdelete(Integer.parseInt(chatArray.getJSONObject(
					i).getString("isdelete")));
			mChatRecords.add(mChatRecord);
		}
		return mChatRecords;
	} catch (Exception e) {
		e.printStackTrace();
	}
	return mChatRecords;
}

/**
 * 上传图片
 * 
 * @param path
 * @param im
 * @return
 */
public static String uploadPhoto(String path, InputStream im) {
	// Starts empty and is replaced only by the url of a 200 reply, so an empty return means the
	// upload failed or was refused.
	String photoPath = "";
	// 传送照片
	FileItem photoItem;
	try {
		photoItem = new FileItem();

		// The file goes in the multipart field charImage, with no other form parameters.
		photoItem.setFieldName("charImage");
		photoItem.setPath(path);
		// The stream is handed to the FileItem and is not closed in this method.
		photoItem.setStream(im);
		List<FileItem> uploadItems = new ArrayList<FileItem>();
		uploadItems.add(photoItem);

		String json = Utils.postFileFormParams(
				ServiceUrl.CHAR_UPLOAD_IMAGE_URL, null, uploadItems);
		String info = new String(json);
		org.json.JSONObject jsonObject = new org.json.JSONObject(info);
		// 获取code
		int code = Integer.parseInt(jsonObject.getString("code"));
		if (code == 200)
			photoPath = jsonObject.getString("url");
		return photoPath;
	} catch (FileNotFoundException e1) {
		// FileNotFoundException is caught separately but handled like any other exception, falling
		// through to return photoPath.
		e1.printStackTrace();
	} catch (Exception e) {
		e.printStackTrace();
	}
	return photoPath;
}

/**
 * 上传语音
 * 
 * @param path
 * @param im
 * @return
 */
public static String uploadVoice(String path, InputStream im) {
	// Same flow as uploadPhoto, with the field charVoice and CHAR_UPLOAD_VOICE_URL. An empty
	// string again signals failure.
	String voicePath = "";
	// 传送语音
	FileItem voiceItem;
	try {
		voiceItem = new FileItem();
		voiceItem.setFieldName("charVoice");
		voiceItem.setPath(path);
		voiceItem.setStream(im);

		List<FileItem> uploadItems = new ArrayList<FileItem>();
		uploadItems.add(voiceItem);
		String json = Utils.postFileFormParams(ServiceUrl.CHAR_UPLOAD_VOICE_URL,
				null, uploadItems);
		String info = new String(json);
		org.json.JSONObject jsonObject = new org.json.JSONObject(info);

		// 获取code
		int code = Integer.parseInt(jsonObject.getString("code"));
		// Any code other than 200 leaves voicePath empty even when the reply parsed.
		if (code == 200)
			voicePath = jsonObject.getString("url");
		return voicePath;
	} catch (FileNotFoundException e1) {
		e1.printStackTrace();
	} catch (Exception e) {
		e.printStackTrace();
	}
	return voicePath;
}

/**
 * 获取用户的消息集合
 * 
 * @param receiveId
 * @param mYoYoApplication
 */
public static List<MessageBean> getUserMessageAll(int receiveId,
		YaYaApplication mYoYoApplication) {
	// 添加参数
	Map<String, Object> params = new HashMap<String, Object>();
	// Messages are looked up by receiver only.
	params.put("receiver_id", receiveId);
	List<MessageBean> messages = new ArrayList<MessageBean>();
	try {
		String json = Utils.postFileFormParams(MESSAGE_LOAD_URL, params,
				null);
		Log.i("yy", json);
		String str = new String(json);
		if (str != null && str.startsWith("\ufeff"))
			// 去掉UTF-8 BOM
			str = str.substring(1);
		JSONObject jsonObject = new JSONObject(str);
		JSONArray messageArray = jsonObject.getJSONArray("list");
		int count = messageArray.length();
		for (int i = 0; i < count; i++) {
			MessageBean message = new MessageBean();
			message.setId(Integer.parseInt(messageArray.getJSONObject(i)
					.getString("id")));
			message.setCreateTime(messageArray.getJSONObject(i).getString(
					"createTime"));
			message.setMessage(messageArray.getJSONObject(i).getString("message"));
			message.setMessageType(Integer.parseInt(messageArray.getJSONObject(i)
					.getString("messageType")));
			message.setStatus(Integer.parseInt(messageArray.getJSONObject(i)
					.getString("status")));
			// 发送方的用户信息
			JSONObject senderBeans = messageArray.getJSONObject(i).getJSONObject(
					"userInfoByMSender");
			// 接收方的用户信息
			JSONObject receiverBeans = messageArray.getJSONObject(i)
					.getJSONObject("userInfoByMReceiver");
			// Each message must carry both sender and receiver objects with every key read below.
			// One missing key, such as bgPic, discards that message and every one after it.
			UserInfo userInfoSender = new UserInfo();
			UserInfo userInfoReceiver = new UserInfo();
			userInfoSender.setId(Integer.parseInt(senderBeans.getString("id")));
			userInfoSender.setAssetNum(Integer.parseInt(senderBeans.getString(
					"assetNum")));
			userInfoSender.setBgPic(senderBeans.getString("bgPic"));
			userInfoSender.setCharmNum(Integer.parseInt(senderBeans.getString(
					"charmNum")));
			// Gender becomes display text: exactly M gives 男, and anything else, including m or an
			// empty string, gives 女.
			userInfoSender.setGender(senderBeans.getString("gender").equals("M")
					? "男" : "女");
			userInfoSender.setUserName(senderBeans.getString("userName"));
			userInfoSender.setFansNum(Integer.parseInt(senderBeans.getString(
					"fansNum")));
			userInfoSender.setHeadPic(senderBeans.getString("headPic"));
			userInfoSender.setAttentionNum(Integer.parseInt(senderBeans.getString(
					"attentionNum")));
			userInfoSender.setSignature(senderBeans.getString("signature"));
			// 收件人信息
			userInfoReceiver.setId(Integer.parseInt(receiverBeans.getString("id")));
			userInfoReceiver.setAssetNum(Integer.parseInt(receiverBeans
					.getString("assetNum")));
			userInfoReceiver.setBgPic(receiverBeans.getString("bgPic"));
			userInfoReceiver.setCharmNum(Integer.parseInt(receiverBeans
					.getString("charmNum")));
			userInfoReceiver.setGender(receiverBeans.getString("gender").equals("M")
					? "男" : "女");
			userInfoReceiver.setUserName(receiverBeans.getString("userName"));
			userInfoReceiver.setFansNum(Integer.parseInt(receiverBeans
					.getString("fansNum")));
			userInfoReceiver.setHeadPic(receiverBeans.getString("headPic"));
			userInfoReceiver.setAttentionNum(Integer.parseInt(receiverBeans
					.getString("attentionNum")));
			userInfoReceiver.setSignature(receiverBeans.getString("signature"));
			// 设置收发双方的信息
			message.setUserInfoReceiver(userInfoReceiver);
			message.setUserInfoSender(userInfoSender);
			messages.add(message);
		}
		// Stored in the application only after the whole list has parsed.
		mYoYoApplication.mYaYaMessageToResult = messages;
	} catch (Exception e) {
		e.printStackTrace();
	}
	return messages;
}

/**
 * 保存第三方的账号
 * 
 * @param type
 *            类型
 * @param openAccount
 *            三方的账号
 */
public static ResultMessage accountSaveBind(String userId, int type,
		String openAccount) {
	// Always returned. After a failed request none of its fields has been set by this method.
	ResultMessage result = new ResultMessage();
	// 添加参数
	Map<String, Object> params = new HashMap<String, Object>();
	// userId is a String sent under openBind_account, together with the bind type and the
	// third-party account.
	params.put("openBind_account", userId);
	params.put("openBind_type", type);
	params.put("openBind_openAccount", openAccount);
	try {
		String json = Utils.postFileFormParams(ACCOUNT_SAVEBIND_URL, params,
				null);
		Log.i("yy", json);
		String str = new String(json);
		JSONObject jsonObject = new JSONObject(str);
		// 获取信息
		result.setMessage(jsonObject.getString("message"));
		result.setCode(jsonObject.getInt("code"));
	} catch (Exception e) {
		e.printStackTrace();
	}
	return result;
}

/**
 * 删除第三方的账号
 * 
 * @param userId
 * @param type
 * @param openAccount
 */
public static ResultMessage accountDelBind(String userId, int type,
		String openAccount) {
	ResultMessage result = new ResultMessage();
	// 添加参数
	Map<String, Object> params = new HashMap<String, Object>();
	// Same three parameters as accountSaveBind; only the endpoint differs.
	params.put("openBind_account", userId);
	params.put("openBind_type", type);
	params.put("openBind_openAccount", openAccount);
	try {
		String json = Utils.postFileFormParams(ACCOUNT_DELBIND_URL, params,
				null);
		Log.i("yy", json);
		String str = new String(json);
		JSONObject jsonObject = new JSONObject(str);
		// 获取信息
		result.setMessage(jsonObject.getString("message"));
		result.setCode(jsonObject.getInt("code"));
	} catch (Exception e) {
		e.printStackTrace();
	}
	return result;
}

/**
 * 获取用户的评论的集合
 * 
 * @param sender_id
 * @param mYaYaApplication
 * @return
 */
public static List<VideoComment> getVideoSumComments(int sender_id,
		YaYaApplication mYaYaApplication) {
	// 添加参数
	Map<String, Object> params = new HashMap<String, Object>();
	// Comments are looked up by their sender through COMMENT_ARV_URL, not COMMENT_SUM_LOAD_URL.
	params.put("sender_id", sender_id);
	List<VideoComment> videoComments = new ArrayList<VideoComment>();
	try {
		String json = Utils.postFileFormParams(COMMENT_ARV_URL, params,
				null);
		Log.i("yy", json);
		String str = new String(json);
		JSONObject jsonObject = new JSONObject(str);
		JSONArray commentArray = jsonObject.getJSONArray("list");

		int count = commentArray.length();
		for (int i = 0; i < count; i++) {
			VideoComment mVideoComment = new VideoComment();
			// Items are flat. The comment id comes from commentId, and the video's id and image
			// come from videoId and videoImage in the same object.
			mVideoComment.setId(Integer.parseInt(commentArray.getJSONObject(i)
					.getString("commentId")));
			mVideoComment.setComment(commentArray.getJSONObject(i)
					.getString("comment"));
			mVideoComment.setCreateTime(commentArray.getJSONObject(i).getString(
					"createTime"));

			UserVideo mUserVideo = new UserVideo();
			mUserVideo.setVideoImage(commentArray.getJSONObject(i).getString(
					"videoImage"));
			mUserVideo.setId(Integer.parseInt(commentArray.getJSONObject(i)
					.getString("videoId")));

			UserInfo mUserInfo = new UserInfo();
			mUserInfo.setUserName(commentArray.getJSONObject(i).getString(
					"userName"));
			mVideoComment.setUserVideo(mUserVideo);
			mVideoComment.setUserInfo(mUserInfo);
			// The same UserInfo, holding only userName, is set as both user and userInfoR, so a
			// change through one shows through the other.
			mVideoComment.setUserInfoR(mUserInfo);

			videoComments.add(mVideoComment);

		}
		// Updated only when every item has parsed.
		mYaYaApplication.mYaYaVideosSumCommentToResult = videoComments;
	} catch (Exception e) {
		e.printStackTrace();
	}
	return videoComments;

}

/**
 * 更新消息的状态
 * 
 * @param message_id
 * @param mYaYaApplication
 * @return
 */
public static boolean updateMessageStatus(int message_id,
		YaYaApplication mYaYaApplication) {
	// 添加参数
	Map<String, Object> params = new HashMap<String, Object>();
	params.put("message_id", message_id);
	try {
		String json = Utils.postFileFormParams(MESSAGE_UPDATE_STATUS_URL,
				params, null);
		Log.i("yy", json);
		String str = new String(json);
		JSONObject jsonObject = new JSONObject(str);
		int code = Integer.parseInt(jsonObject.getString("code"));
		// true only for code 200. Any other code, a failed request or an unparsable reply gives
		// false.
		if (code == 200)
			return true;
	} catch (Exception e) {
		e.printStackTrace();
	}
	return false;
}

/**
 * 获取用户的视频信息和点赞信息
 * 
 * @param userInfoId
 * @param loginId
 * @param pageSize
 * @param pageNum
 * @param type
 *            1 点赞的视频, 其他 自己的视频
 * @return
 */
public static List<UserVideo> getUserVieoInfo(int userInfoId, int loginId,
		int pageSize, int pageNum, int type) {
	// 添加参数
	Map<String, Object> params = new HashMap<String, Object>();
	params.put("userInfo_id", userInfoId);
	// loginUserInfo_id is sent next to userInfo_id, and each video's isLove is stored as received.
	params.put("loginUserInfo_id", loginId);
	params.put("pageSize", pageSize);
	params.put("pageNumber", pageNum);
	// This method never writes to the application; the list is only returned.
	List<UserVideo> mUserVideos = new ArrayList<UserVideo>();
	try {
		String json;
		// type 1 loads the liked videos, and every other value, not only 0, loads the user's own
		// videos.
		if (type == 1) {
			json = Utils.postFileFormParams(VIDEO_MY_LOVE_URL, params,
					null);
		} else {
			json = Utils.postFileFormParams(VIDEO_MY_VIDEO_URL, params,
					null);

		}
		String str = new String(json);
		JSONObject jsonObject = new JSONObject(str);
		JSONArray videArray = jsonObject.getJSONArray("list");

		int count = videArray.length();
		for (int i = 0; i < count; i++) {
			UserInfo mUserInfo = new UserInfo();
			UserVideo mUserVideo = new UserVideo();
			mUserVideo.setId(Integer.parseInt(videArray.getJSONObject(i)
					.getString("id")));
			mUserVideo.setLove(Integer.parseInt(videArray.getJSONObject(i)
					.getString("love")));
			mUserVideo.setIsLove(Integer.parseInt(videArray.getJSONObject(i)
					.getString("isLove")));
			mUserVideo.setComNum(Integer.parseInt(videArray.getJSONObject(i)
					.getString("commentsNum")));
			mUserVideo.setPlayNum(Integer.parseInt(videArray.getJSONObject(i)
					.getString("playNum")));
			mUserVideo.setCreateTime(videArray.getJSONObject(i).getString(
					"createTime"));
			mUserVideo.setVideoImage(videArray.getJSONObject(i).getString(
					"videoImage"));
			mUserVideo.setVideo(videArray.getJSONObject(i).getString("video"));
			mUserVideo
					.setExplanation(videArray.getJSONObject(i).getString(
							"explanation"));

			// userInfo is cast to JSONObject. Unlike getHomeVideoList, the id is read with getInt,
			// and signature and gender are also kept.
			JSONObject u = (JSONObject) videArray.getJSONObject(i).get(
					"userInfo");
			mUserInfo.setHeadPic(u.getString("headPic"));
			mUserInfo.setId(u.getInt("id"));
			mUserInfo.setUserName(u.getString("userName"));
			mUserInfo.setSignature(u.getString("signature"));
			mUserInfo.setGender(u.getString("gender"));
			mUserVideo.setUserInfo(mUserInfo);
			mUserVideos.add(mUserVideo);
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	// Partial if an item failed, and empty if the request failed.
	return mUserVideos;
}

}
