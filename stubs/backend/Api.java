package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's own HTTP server (ServiceUrl.SERVER_HEAD): its data, held in memory, and one
 * handler per path that the app posts to (the paths of res/values/service.xml, under /yaya).
 * Each answer is computed from what was stored, in the JSON shape that the client's parser reads:
 * every scalar is a JSON string, and each answer carries "code" (200 on success) and "message".
 * Callers hold the lock of this object.
 */
class Api {

	/** path under /yaya → handler */
	final Map<String, Function<Backend.Req, JSONObject>> routes = new HashMap<>();
	/** stored files by path under /yaya: head pictures, chat uploads, the upload host's objects */
	final Map<String, byte[]> files = new HashMap<>();
	/** upload tokens handed out */
	final Set<String> tokens = new HashSet<>();

	static class Account { int id, type; String account, password, opAccount; }
	static class User { int id, age; String userName = "", gender = "", signature = "", constellation = "", address = "", headPic = "", bgPic = ""; }
	static class Video { int id, owner, isPublic, playNum; String video, videoImage, explanation, uploadToken, createTime; }
	static class Comment { int id, video, sender, receiver; String comment, createTime; }
	/** a notification: type 1 followed you, 2 commented, 3 got a badge, 4 mentioned you in a video; pointId: the video (the client opens it), else 0 */
	static class Note { int id, sender, receiver, type, pointId, status; String message, createTime; }
	/** a chat record: charType 1 text, 2 image, 3 voice */
	static class Chat { int id, sender, receiver, charType, isread; String message, createTime; }
	static class Badge { int user, badge, count; String createTime; }

	private final List<Account> accounts = new ArrayList<>();
	/** open-platform accounts bound to an account: {account id, type, open account} */
	private final List<String[]> binds = new ArrayList<>();
	private final Map<Integer, User> users = new LinkedHashMap<>();
	/** {followed user, fan}, oldest first */
	private final List<int[]> follows = new ArrayList<>();
	private final List<Video> videos = new ArrayList<>();
	/** {user, video}, oldest first */
	private final List<int[]> loves = new ArrayList<>();
	private final List<Comment> comments = new ArrayList<>();
	private final List<Note> notes = new ArrayList<>();
	private final List<Chat> chats = new ArrayList<>();
	private final Set<String> reports = new HashSet<>();
	private final Map<String, Integer> shares = new HashMap<>();
	private final List<Badge> badges = new ArrayList<>();
	/** {user, text} */
	private final List<String[]> suggestions = new ArrayList<>();
	private int nextId = 1;
	private final SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/** exp needed for each level, and its title */
	private static final int[] LEVEL_EXP = { 0, 20, 60, 150, 400, 1000 };
	private static final String[] LEVEL_TITLE = { "新人", "小有名气", "达人", "红人", "明星", "巨星" };
	/** badge catalogue: id is the index + 1 (name, what earns it) */
	private static final String[][] BADGE = { { "丫丫", "注册丫丫" }, { "视频", "上传视频" },
			{ "微博", "绑定新浪微博" }, { "评论", "发表评论" }, { "签到", "登录丫丫" } };
	private static final Pattern MENTION = Pattern.compile("@([^\\s@]+)");
	/** the latest version of the app: release notes, download address under the head, version name (system property app.version, else 1.0) */
	private static final String[] APP = { "丫丫 ", "/app/yaya.apk", "1.0" };

	Api() {
		routes.put("/account/login", this::login);
		routes.put("/account/openLogin", this::openLogin);
		routes.put("/account/openRegist", this::openRegist);
		routes.put("/account/saveBind", this::saveBind);
		routes.put("/account/delBind", this::delBind);
		// a user's id is his account's
		routes.put("/userInfo/info", r -> userAnswer(users.get(r.i("account_id")), 0));
		routes.put("/userInfo/info2", r -> userAnswer(users.get(r.i("userInfo_id")), 0));
		for (String p : new String[] { "Name", "Age", "Address", "Signature" })
			routes.put("/userInfo/update" + p, this::updateUser);
		routes.put("/userInfo/updateHead", this::updateHead);
		routes.put("/userInfo/search", this::search);
		routes.put("/userInfo/recommend", this::recommend);
		routes.put("/fans/add", this::follow);
		routes.put("/fans/delete", r -> {
			follows.removeIf(f -> f[0] == r.i("userInfo_id") && f[1] == r.i("fansInfo_id"));
			return ok("取消关注");
		});
		routes.put("/fans/isFans", r -> ok(follows(r.i("fansInfo_id"), r.i("userInfo_id")) ? "1" : "0"));
		routes.put("/fans/attentions", r -> userList(attentions(r.i("userInfo_id")), r.i("userInfo_id"), ""));
		routes.put("/fans/attentionSearch", r -> userList(attentions(r.i("userInfo_id")), r.i("userInfo_id"), r.s("userInfo_userName")));
		routes.put("/fans/fans", r -> userList(fans(r.i("userInfo_id")), r.i("userInfo_id"), ""));
		routes.put("/fans/fansSearch", r -> userList(fans(r.i("userInfo_id")), r.i("userInfo_id"), r.s("userInfo_userName")));
		// the fans that this user doesn't follow back
		routes.put("/fans/newFans", r -> {
			List<User> list = fans(r.i("userInfo_id"));
			list.removeIf(u -> follows(r.i("userInfo_id"), u.id));
			return userList(list, r.i("userInfo_id"), "");
		});
		routes.put("/fans/friends", r -> userList(attentions(r.i("userInfo_id")), r.i("userInfo_id"), ""));
		routes.put("/video/list", r -> feed(r, false));
		routes.put("/video/attList", r -> feed(r, true));
		routes.put("/video/find", this::find);
		routes.put("/video/one", this::videoOne);
		routes.put("/video/userList", r -> videoList(r, false, r.i("userInfo_id")));
		routes.put("/video/userLove", r -> videoList(r, true, r.i("userInfo_id")));
		routes.put("/video/myVideo", r -> videoList(r, false, r.i("loginUserInfo_id")));
		routes.put("/video/myLove", r -> videoList(r, true, r.i("loginUserInfo_id")));
		routes.put("/video/isLove", r -> ok(loved(r.i("userInfo_id"), r.i("video_id")) ? "1" : "0"));
		routes.put("/video/addLove", this::addLove);
		routes.put("/video/upload", this::upload);
		routes.put("/video/public", this::changePublic);
		routes.put("/video/share", r -> {
			shares.merge(r.i("video_id") + ":" + r.s("open_platform"), 1, Integer::sum);
			return ok("分享成功");
		});
		routes.put("/video/upToken", r -> token());
		routes.put("/video/qiniuUpToken", r -> token());
		routes.put("/comment/add", this::addComment);
		routes.put("/comment/list", this::commentList);
		routes.put("/comment/userList", this::userComments);
		routes.put("/comment/delete", r -> comments.removeIf(c -> c.id == r.i("comment_id"))
				? ok("删除成功") : error(10006, "删除失败"));
		routes.put("/message/loadMessage", this::messages);
		routes.put("/message/updateStatus", this::readMessage);
		routes.put("/message/deleteArray", r -> {
			Set<String> ids = new HashSet<>(List.of(r.s("messageArry").split(",")));
			notes.removeIf(n -> ids.contains(String.valueOf(n.id)));
			return ok("删除成功");
		});
		routes.put("/message/deleteAll", r -> {
			notes.removeIf(n -> n.receiver == r.i("receiver_id"));
			return ok("删除成功");
		});
		routes.put("/chat/records", this::chatRecords);
		routes.put("/chat/uploadVoice", r -> chatUpload(r, "charVoice"));
		routes.put("/chat/uploadImage", r -> chatUpload(r, "charImage"));
		routes.put("/badge/lv", this::level);
		routes.put("/badge/list", this::badgeList);
		routes.put("/report/add", r -> reports.add(r.i("report_userInfo") + ":" + r.i("report_video"))
				? ok("举报成功") : error(10013, "您已经举报"));
		routes.put("/suggestion/add", r -> {
			suggestions.add(new String[] { r.s("userInfo_id"), r.s("suggestion_content") });
			return ok("反馈成功");
		});
		routes.put("/app/last", r -> {
			String version = System.getProperty("app.version", APP[2]);
			return o("code", 200, "message", "", "app", o("explains", APP[0] + version, "url", r.head + APP[1], "yayaVersion", version));
		});
	}

	// ---- JSON ----

	/** an object from key/value pairs; values other than objects and arrays become strings */
	static JSONObject o(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				Object v = kv[i + 1];
				o.put((String) kv[i], v instanceof JSONObject || v instanceof JSONArray ? v : String.valueOf(v));
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	static JSONObject ok(String message) {
		return o("code", 200, "message", message);
	}

	static JSONObject error(int code, String message) {
		return o("code", code, "message", message);
	}

	static JSONObject with(JSONObject o, String key, Object value) {
		try {
			return o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private String now() {
		return time.format(new Date());
	}

	// ---- accounts ----

	private JSONObject accountAnswer(int code, String message, Account a, Backend.Req r) {
		JSONObject account = a != null ? o("id", a.id, "account", a.account, "accountType", a.type)
				: o("id", 0, "account", r.s("account_account"), "accountType", r.i("account_accountType"));
		return with(error(code, message), "account", account);
	}

	private JSONObject login(Backend.Req r) {
		for (Account a : accounts)
			if (a.account.equals(r.s("account_account")) && a.password.equals(r.s("account_password"))) {
				award(a.id, 5);
				return accountAnswer(200, "登录成功", a, r);
			}
		return accountAnswer(10002, "账号或密码错误", null, r);
	}

	/** the account that signs in with this open-platform account, itself or through a bind */
	private Account openAccount(int type, String openAccount) {
		for (Account a : accounts)
			if (a.type == type && a.opAccount.equals(openAccount))
				return a;
		for (String[] b : binds)
			if (b[1].equals(String.valueOf(type)) && b[2].equals(openAccount))
				return account(Integer.parseInt(b[0]));
		return null;
	}

	private Account account(int id) {
		for (Account a : accounts)
			if (a.id == id)
				return a;
		return null;
	}

	private JSONObject openLogin(Backend.Req r) {
		Account a = openAccount(r.i("account_accountType"), r.s("account_opAccount"));
		if (a == null)
			return accountAnswer(10001, "账号未注册", null, r);
		award(a.id, 5);
		return accountAnswer(200, "登录成功", a, r);
	}

	private JSONObject openRegist(Backend.Req r) {
		int type = r.i("account_accountType");
		if ((type != 2 && type != 3) || r.s("account_opAccount").isEmpty())
			return accountAnswer(10001, "未授权", null, r);
		for (Account a : accounts)
			if (a.account.equals(r.s("account_account")))
				return accountAnswer(10004, "账号已存在", null, r);
		if (openAccount(type, r.s("account_opAccount")) != null)
			return accountAnswer(10004, "账号已存在", null, r);
		Account a = new Account();
		a.id = nextId++;
		a.type = type;
		a.account = r.s("account_account");
		a.password = r.s("account_password");
		a.opAccount = r.s("account_opAccount");
		accounts.add(a);
		User u = new User();
		u.id = a.id;
		u.userName = r.s("userInfo_userName");
		u.headPic = r.s("userInfo_headPic");
		u.gender = r.s("userInfo_gender");
		users.put(u.id, u);
		award(a.id, 1);
		if (type == 2)
			award(a.id, 3);
		return accountAnswer(200, "注册成功", a, r);
	}

	private JSONObject saveBind(Backend.Req r) {
		Account a = account(r.i("openBind_account"));
		if (a == null)
			return error(10001, "账号不存在");
		if (openAccount(r.i("openBind_type"), r.s("openBind_openAccount")) != null)
			return error(10004, "该账号已绑定");
		binds.add(new String[] { String.valueOf(a.id), String.valueOf(r.i("openBind_type")), r.s("openBind_openAccount") });
		if (r.i("openBind_type") == 2)
			award(a.id, 3);
		return ok("绑定成功");
	}

	private JSONObject delBind(Backend.Req r) {
		Account a = account(r.i("openBind_account"));
		if (a != null && a.type == r.i("openBind_type") && a.opAccount.equals(r.s("openBind_openAccount")))
			return error(10001, "主绑定账号 无法解除");
		String[] bind = { String.valueOf(r.i("openBind_account")), String.valueOf(r.i("openBind_type")), r.s("openBind_openAccount") };
		return binds.removeIf(b -> Arrays.equals(b, bind)) ? ok("解除成功") : error(10001, "未绑定该账号");
	}

	// ---- users ----

	private boolean follows(int fan, int user) {
		for (int[] f : follows)
			if (f[0] == user && f[1] == fan)
				return true;
		return false;
	}

	/** users that this one follows, newest first */
	private List<User> attentions(int id) {
		List<User> list = new ArrayList<>();
		for (int i = follows.size() - 1; i >= 0; i--)
			if (follows.get(i)[1] == id)
				list.add(users.get(follows.get(i)[0]));
		return list;
	}

	/** users following this one, newest first */
	private List<User> fans(int id) {
		List<User> list = new ArrayList<>();
		for (int i = follows.size() - 1; i >= 0; i--)
			if (follows.get(i)[0] == id)
				list.add(users.get(follows.get(i)[1]));
		return list;
	}

	private int exp(int id) {
		int exp = 3 * fans(id).size();
		for (Video v : videos)
			if (v.owner == id)
				exp += 10 + 2 * loveCount(v.id);
		for (Comment c : comments)
			if (c.sender == id)
				exp += 1;
		return exp;
	}

	private int level(int exp) {
		int lv = 0;
		while (lv + 1 < LEVEL_EXP.length && exp >= LEVEL_EXP[lv + 1])
			lv++;
		return lv;
	}

	/** everything a screen reads of a user; isFans: whether the viewer follows this user */
	private JSONObject user(User u, int viewer) {
		int videoNum = 0, charm = 0, loveVideoNum = 0, badgeNum = 0;
		for (Video v : videos)
			if (v.owner == u.id) {
				videoNum++;
				charm += loveCount(v.id);
			}
		for (int[] l : loves)
			if (l[0] == u.id)
				loveVideoNum++;
		for (Badge b : badges)
			if (b.user == u.id)
				badgeNum++;
		return o("id", u.id, "userName", u.userName, "gender", u.gender, "signature", u.signature,
				"constellation", u.constellation, "age", u.age, "address", u.address, "headPic", u.headPic,
				"bgPic", u.bgPic, "fansNum", fans(u.id).size(), "attentionNum", attentions(u.id).size(),
				"videoNum", videoNum, "loveVideoNum", loveVideoNum, "lv", level(exp(u.id)) + 1,
				"assetNum", badgeNum, "charmNum", charm, "isFans", follows(viewer, u.id) ? 1 : 0,
				"charCount", unread(u.id, viewer));
	}

	/** chat messages from this user that the viewer has not read yet */
	private int unread(int from, int viewer) {
		int n = 0;
		for (Chat c : chats)
			if (c.sender == from && c.receiver == viewer && c.isread == 0)
				n++;
		return n;
	}

	private JSONObject userAnswer(User u, int viewer) {
		return u == null ? error(10001, "用户不存在") : with(ok(""), "userInfo", user(u, viewer));
	}

	/** the users whose name holds the text, as seen by the viewer */
	private JSONObject userList(List<User> list, int viewer, String name) {
		JSONArray a = new JSONArray();
		for (User u : list)
			if (u.userName.contains(name))
				a.put(user(u, viewer));
		return with(ok(""), "list", a);
	}

	private JSONObject updateUser(Backend.Req r) {
		User u = users.get(r.i("userInfo_id"));
		if (u == null)
			return error(10001, "用户不存在");
		if (r.has("userInfo_userName"))
			u.userName = r.s("userInfo_userName");
		if (r.has("userInfo_age"))
			u.age = r.i("userInfo_age");
		if (r.has("userInfo_constellation"))
			u.constellation = r.s("userInfo_constellation");
		if (r.has("userInfo_address"))
			u.address = r.s("userInfo_address");
		if (r.has("userInfo_signature"))
			u.signature = r.s("userInfo_signature");
		return ok("修改成功");
	}

	private JSONObject updateHead(Backend.Req r) {
		User u = users.get(r.i("userInfo_id"));
		byte[] pic = r.files.get("headPic");
		if (u == null || pic == null)
			return error(10001, "上传失败");
		u.headPic = "/upload/head/" + u.id + "_" + nextId++ + ".jpg";
		files.put(u.headPic, pic);
		return with(ok("上传成功"), "headPic", u.headPic);
	}

	/** the users other than the searcher whose name holds the text, paged */
	private JSONObject search(Backend.Req r) {
		List<User> list = new ArrayList<>();
		for (User u : users.values())
			if (u.id != r.i("userInfo_id") && u.userName.contains(r.s("userInfo_userName")))
				list.add(u);
		return userList(page(list, r), r.i("userInfo_id"), "");
	}

	/** users I don't follow yet, most followed first */
	private JSONObject recommend(Backend.Req r) {
		int me = r.i("userInfo_id");
		List<User> list = new ArrayList<>();
		for (User u : users.values())
			if (u.id != me && !follows(me, u.id))
				list.add(u);
		list.sort((a, b) -> fans(b.id).size() - fans(a.id).size());
		return userList(page(list, r), me, "");
	}

	private JSONObject follow(Backend.Req r) {
		int user = r.i("userInfo_id"), fan = r.i("fansInfo_id");
		if (!users.containsKey(user) || !users.containsKey(fan) || user == fan)
			return error(10001, "关注失败");
		if (!follows(fan, user)) {
			follows.add(new int[] { user, fan });
			note(fan, user, 1, "关注了你", 0);
		}
		return ok("保存数据成功");
	}

	// ---- videos ----

	private int loveCount(int video) {
		int n = 0;
		for (int[] l : loves)
			if (l[1] == video)
				n++;
		return n;
	}

	private boolean loved(int user, int video) {
		for (int[] l : loves)
			if (l[0] == user && l[1] == video)
				return true;
		return false;
	}

	private Video video(int id) {
		for (Video v : videos)
			if (v.id == id)
				return v;
		return null;
	}

	/** isPublic 1: only its owner sees it; 3: everyone */
	private static boolean visible(Video v, int viewer) {
		return v.isPublic != 1 || v.owner == viewer;
	}

	/** a video with its counts, its owner, and isLove for the viewer */
	private JSONObject video(Video v, int viewer) {
		int comments = 0;
		for (Comment c : this.comments)
			if (c.video == v.id)
				comments++;
		return o("id", v.id, "video", v.video, "videoImage", v.videoImage, "explanation", v.explanation,
				"createTime", v.createTime, "isPublic", v.isPublic, "playNum", v.playNum, "love", loveCount(v.id),
				"commentsNum", comments, "isLove", loved(viewer, v.id) ? 1 : 0, "userInfo", user(users.get(v.owner), viewer));
	}

	private static <T> List<T> page(List<T> all, Backend.Req r) {
		int size = r.i("pageSize"), from = (Math.max(1, r.i("pageNumber")) - 1) * size;
		return size <= 0 ? all : all.subList(Math.min(all.size(), from), Math.min(all.size(), from + size));
	}

	private JSONArray videoArray(List<Video> list, int viewer) {
		JSONArray a = new JSONArray();
		for (Video v : list)
			a.put(video(v, viewer));
		return a;
	}

	/** the home feed, newest first: every visible video, or those of the users the viewer follows */
	private JSONObject feed(Backend.Req r, boolean followed) {
		int viewer = r.i("userInfo_id");
		List<Video> list = new ArrayList<>();
		for (int i = videos.size() - 1; i >= 0; i--) {
			Video v = videos.get(i);
			if (visible(v, viewer) && (!followed || follows(viewer, v.owner)))
				list.add(v);
		}
		return with(ok(""), "video", videoArray(page(list, r), viewer));
	}

	/** the most loved public videos */
	private JSONObject find(Backend.Req r) {
		List<Video> list = new ArrayList<>();
		for (int i = videos.size() - 1; i >= 0; i--)
			if (visible(videos.get(i), 0))
				list.add(videos.get(i));
		list.sort((a, b) -> loveCount(b.id) - loveCount(a.id));
		return with(ok(""), "list", videoArray(list.subList(0, Math.min(30, list.size())), 0));
	}

	private JSONObject videoOne(Backend.Req r) {
		Video v = video(r.i("video_id"));
		if (v == null)
			return error(10001, "视频不存在");
		v.playNum++;
		return with(ok(""), "video", video(v, r.i("userInfo_id")));
	}

	/** a user's own videos or the videos he loved, newest first, as the viewer may see them */
	private JSONObject videoList(Backend.Req r, boolean loved, int viewer) {
		int owner = r.i("userInfo_id");
		List<Video> list = new ArrayList<>();
		if (loved) {
			for (int i = loves.size() - 1; i >= 0; i--)
				if (loves.get(i)[0] == owner && visible(video(loves.get(i)[1]), viewer))
					list.add(video(loves.get(i)[1]));
		} else {
			for (int i = videos.size() - 1; i >= 0; i--)
				if (videos.get(i).owner == owner && visible(videos.get(i), viewer))
					list.add(videos.get(i));
		}
		return with(ok(""), "list", videoArray(page(list, r), viewer));
	}

	private JSONObject addLove(Backend.Req r) {
		int user = r.i("userInfo_id"), video = r.i("video_id");
		if (video(video) == null)
			return error(10001, "视频不存在");
		if (loved(user, video))
			return error(10005, "已经喜欢过了");
		loves.add(new int[] { user, video });
		return ok("喜欢成功");
	}

	/** a video published after its file went to the upload host; each "@name" in the text is told */
	private JSONObject upload(Backend.Req r) {
		User u = users.get(r.i("userInfo_id"));
		if (u == null || r.s("video_video").isEmpty())
			return error(10001, "上传失败");
		Video v = new Video();
		v.id = nextId++;
		v.owner = u.id;
		v.video = r.s("video_video");
		v.videoImage = r.s("video_videoImage");
		v.explanation = r.s("video_explanation");
		v.isPublic = r.has("video_isPublic") ? r.i("video_isPublic") : 3;
		v.uploadToken = r.s("uploadToken");
		v.createTime = now();
		videos.add(v);
		award(u.id, 2);
		Set<Integer> told = new HashSet<>();
		Matcher m = MENTION.matcher(v.explanation);
		while (m.find())
			for (User to : users.values())
				if (to.userName.equals(m.group(1)) && to.id != u.id && told.add(to.id))
					note(u.id, to.id, 4, v.explanation, v.id);
		return ok("上传成功");
	}

	private JSONObject changePublic(Backend.Req r) {
		Video v = video(r.i("video_id"));
		int isPublic = r.i("video_isPublic");
		if (v == null || (isPublic != 1 && isPublic != 3))
			return error(10013, "修改失败");
		v.isPublic = isPublic;
		return ok("修改成功");
	}

	private JSONObject token() {
		String token = UUID.randomUUID().toString();
		tokens.add(token);
		return o("code", 200, "message", token, "uploadToken", token);
	}

	// ---- comments ----

	private JSONObject addComment(Backend.Req r) {
		Video v = video(r.has("video_id") ? r.i("video_id") : r.i("photo_id"));
		if (v == null || !users.containsKey(r.i("sender_id")))
			return error(10001, "评论失败");
		Comment c = new Comment();
		c.id = nextId++;
		c.video = v.id;
		c.sender = r.i("sender_id");
		c.receiver = r.has("receiver_id") ? r.i("receiver_id") : v.owner;
		c.comment = r.s("comment_comment");
		c.createTime = now();
		comments.add(c);
		if (c.sender != c.receiver && users.containsKey(c.receiver))
			note(c.sender, c.receiver, 2, c.comment, v.id);
		award(c.sender, 4);
		return ok("评论成功");
	}

	/** a video's comments, newest first */
	private JSONObject commentList(Backend.Req r) {
		JSONArray a = new JSONArray();
		for (int i = comments.size() - 1; i >= 0; i--) {
			Comment c = comments.get(i);
			if (c.video == r.i("video_id"))
				a.put(o("id", c.id, "createTime", c.createTime, "comment", c.comment,
						"userInfoByCSender", user(users.get(c.sender), 0)));
		}
		return with(ok(""), "list", a);
	}

	/** the comments a user wrote, newest first, each with its video */
	private JSONObject userComments(Backend.Req r) {
		JSONArray a = new JSONArray();
		for (int i = comments.size() - 1; i >= 0; i--) {
			Comment c = comments.get(i);
			Video v = video(c.video);
			if (c.sender == r.i("sender_id") && v != null)
				a.put(o("commentId", c.id, "comment", c.comment, "createTime", c.createTime, "videoId", v.id,
						"videoImage", v.videoImage, "userName", users.get(c.sender).userName));
		}
		return with(ok(""), "list", a);
	}

	// ---- notifications ----

	private void note(int sender, int receiver, int type, String message, int pointId) {
		Note n = new Note();
		n.id = nextId++;
		n.sender = sender;
		n.receiver = receiver;
		n.type = type;
		n.message = message;
		n.pointId = pointId;
		n.createTime = now();
		notes.add(n);
	}

	/** a user's notifications, newest first */
	private JSONObject messages(Backend.Req r) {
		JSONArray a = new JSONArray();
		for (int i = notes.size() - 1; i >= 0; i--) {
			Note n = notes.get(i);
			if (n.receiver == r.i("receiver_id"))
				a.put(o("id", n.id, "createTime", n.createTime, "message", n.message, "messageType", n.type,
						"status", n.status, "pointId", n.pointId, "userInfoByMSender", user(users.get(n.sender), n.receiver),
						"userInfoByMReceiver", user(users.get(n.receiver), n.receiver)));
		}
		return with(ok(""), "list", a);
	}

	private JSONObject readMessage(Backend.Req r) {
		for (Note n : notes)
			if (n.id == r.i("message_id")) {
				n.status = 1;
				return ok("");
			}
		return error(10001, "消息不存在");
	}

	// ---- badges and levels ----

	/** gives the user the badge, telling him the first time */
	private void award(int user, int badge) {
		for (Badge b : badges)
			if (b.user == user && b.badge == badge) {
				b.count++;
				return;
			}
		Badge b = new Badge();
		b.user = user;
		b.badge = badge;
		b.count = 1;
		b.createTime = now();
		badges.add(b);
		note(user, user, 3, BADGE[badge - 1][0], 0);
	}

	private JSONObject badgeList(Backend.Req r) {
		JSONArray a = new JSONArray();
		for (Badge b : badges)
			if (b.user == r.i("userInfo_id"))
				a.put(o("lv", 1 + b.count / 10, "exp", b.count, "createTime", b.createTime, "badge",
						o("id", b.badge, "badgeUrl", "", "badge", BADGE[b.badge - 1][0], "explain", BADGE[b.badge - 1][1])));
		return with(ok(""), "list", a);
	}

	/** exp: 10 a video, 2 a love it got, 1 a comment written, 3 a fan */
	private JSONObject level(Backend.Req r) {
		int id = r.i("userInfo_id"), exp = exp(id), lv = level(exp);
		int next = LEVEL_EXP[Math.min(lv + 1, LEVEL_EXP.length - 1)];
		return with(ok(""), "UserLv", o("id", id, "exp", exp, "baseExp", LEVEL_EXP[lv],
				"lv", o("exp", next, "lv", lv + 1, "title", LEVEL_TITLE[lv])));
	}

	// ---- chat ----

	/** stores a chat message from the relay and gives what is sent on to the receiver */
	JSONObject chat(String sender, String receiver, String message, String type) {
		Chat c = new Chat();
		c.id = nextId++;
		c.sender = Backend.Req.toInt(sender);
		c.receiver = Backend.Req.toInt(receiver);
		c.message = message;
		c.charType = "voice".equals(type) ? 3 : "image".equals(type) ? 2 : 1;
		c.createTime = now();
		chats.add(c);
		return o("message", o("message", message, "createTime", c.createTime, "sender", sender,
				"receiver", receiver, "type", type));
	}

	/**
	 * The conversation of two users, oldest first, as the first (sender_id) sees it: charType 1 the
	 * other's message, 11 his own text, 33 his own voice. Each record carries its own sender, the one
	 * entry of its array userInfoByCharSender. Marks the other's as read.
	 */
	private JSONObject chatRecords(Backend.Req r) {
		int me = r.i("sender_id"), other = r.i("receiver_id");
		JSONArray a = new JSONArray();
		for (Chat c : chats)
			if ((c.sender == me && c.receiver == other) || (c.sender == other && c.receiver == me)) {
				User u = users.get(c.sender);
				JSONArray sender = new JSONArray().put(o("id", c.sender, "headPic", u == null ? "" : u.headPic,
						"userName", u == null ? "" : u.userName));
				int type = c.sender != me ? 1 : c.charType == 3 ? 33 : 11;
				a.put(o("id", c.id, "createTime", c.createTime, "charMessage", c.message, "charType", type,
						"isdelete", 0, "isread", c.isread, "userInfoByCharSender", sender));
				if (c.sender != me)
					c.isread = 1;
			}
		return with(ok(""), "list", a);
	}

	/** a chat voice or picture; answers its address */
	private JSONObject chatUpload(Backend.Req r, String field) {
		byte[] data = r.files.get(field);
		if (data == null)
			return error(10001, "上传失败");
		String name = r.fileNames.get(field);
		String path = "/upload/chat/" + nextId++ + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
		files.put(path, data);
		return with(ok(""), "url", r.head + path);
	}
}
