/*
 * Holds state shared across screens. Static fields hold the login mode, third-party user info and
 * counters. Instance fields are filled by screens with the signed-in account, the user and the
 * lists they show, and are reached through getApplication(), as BasicActivity does. onCreate loads
 * the service URLs and records the screen height before any activity starts.
 */
package com.prinodor;

import android.app.Application;

import com.prinodor.cao.CaoGao;
import com.prinodor.model.AccountInfo;
import com.prinodor.model.ChatRecord;
import com.prinodor.model.ChatResult;
import com.prinodor.model.FensBean;
import com.prinodor.model.MessageBean;
import com.prinodor.model.PlatformInfo;
import com.prinodor.model.UserInfo;
import com.prinodor.model.UserVideo;
import com.prinodor.model.VideoComment;
import com.prinodor.model.VideoQuere;
import com.prinodor.service.ServiceUrl;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用全局数据: 登录的账号和用户, 各页面共用的列表.
 */
public class YaYaApplication extends Application {
	/** null: 已登录; "visitor": 游客 */
	public static String vist = null;
	public static String mOpenId;
	public static String mSinaId;
	public static UserInfo sinaUserInfo;
	public static UserInfo qqUserInfo;
	/**
	 * Set in onCreate, so it is 0 until the application has been created.
	 */
	public static int myScreenHeight;
	public static boolean isCao;
	public static boolean caoUp;
	public static int mYaYaPriveNumTemp;
	public static List<VideoQuere> updateQuere;
	public static int tempCommentNum;

	/**
	 * Assigned by LoginActivityCommon after a login reply with code 200.
	 */
	public AccountInfo mYaYaAccountToResult;
	/**
	 * Read as the signed-in user by the comment and feedback screens; FeedBackActivity treats null
	 * as not signed in.
	 */
	public UserInfo mYaYaUserInfoToResult;
	public UserInfo mYaYaVistInfoToResult;
	/**
	 * Only this, mYaYaChatToResults and mChatResults start as objects; every other list field
	 * stays null until a screen assigns it.
	 */
	public PlatformInfo mYaYaPlatformToResult = new PlatformInfo();
	public List<MessageBean> mYaYaMessageToResult;
	public List<ChatRecord> mYaYaChatToResults = new ArrayList<ChatRecord>();
	public List<ChatResult> mChatResults = new ArrayList<ChatResult>();
	public String aiteIdTemp;
	public List<FensBean> mYaYaAttentionToResult;
	public List<FensBean> mYaYaFansToResult;
	public List<CaoGao> mYaYaCaoGaoToResult;
	public List<UserInfo> mYaYaFriendNewToResult;
	public List<UserInfo> mYaYaFriendRecommendToResult;
	public List<UserInfo> mYaYaFriendInfoToResult;
	public List<VideoComment> mYaYaVideosSumCommentToResult;
	public List<VideoComment> mYaYaVideosCommentToResult;
	public List<UserVideo> mYaYaHomeVideosToResult;
	public List<UserVideo> mYaYaHomeVideosLoveToResult;
	public List<UserVideo> mYaYaVisitVideosToResult;
	public List<UserVideo> mYaYaVisitLoveVideosToResult;
	public List<FensBean> mVistNewFens;
	public List<FensBean> mVistAttentions;

	@Override
	public void onCreate() {
		super.onCreate();
		// 所有地址在第一个页面使用前读取
		ServiceUrl.getServiceURL(this);
		myScreenHeight = getResources().getDisplayMetrics().heightPixels;
	}
}
