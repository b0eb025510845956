/*
 * Stand-in for the app's API (ApiServer carries it over HTTP): accounts, tokens, topics,
 * articles (text, photo, vote, guess), praise, comments, follows, blacklist, contacts, secretary
 * messages, feedback, the update check and the third-party account exchange, all in memory.
 * Paths are matched without their host, so one call reaches the same state whichever host the
 * code names. Replies are the envelopes the app parses: {status, message, data}; status 200 is
 * done, 300 is refused (the reason in message and data), 555 is an unknown or expired token
 * (no data).
 * It starts with a small seed of an operator's content (seed()): an operator account, topics of
 * each publishType the app handles (0 plain, 2 vote, 3 guess), a guide to a web page on
 * web.example (guidePage) and a guide to a topic.
 */
package apiserver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class Backend {

	static final long TOKEN_LIFETIME = TimeUnit.DAYS.toMillis(30);
	static final String IMAGE_URL = "http://api.service.example/image/";

	static final class Upload {
		final byte[] bytes;

		Upload(byte[] bytes) {
			this.bytes = bytes;
		}
	}

	static final class Image {
		final byte[] bytes;
		final String type;
		String url;
		int width, height;

		Image(byte[] bytes, String type) {
			this.bytes = bytes;
			this.type = type;
		}
	}

	static final class User {
		String userId, name, headImage = "", email = "", phone = "", password;
		long createTime, praiseSeen;
		final LinkedHashSet<String> follows = new LinkedHashSet<String>();
		final LinkedHashSet<String> black = new LinkedHashSet<String>();
		final LinkedHashSet<String> contacts = new LinkedHashSet<String>();
		final List<Map<String, Object>> secretary = new ArrayList<Map<String, Object>>();
	}

	static final class Topic {
		String topicId, title, description, creatorId;
		int bgColor, floors, publishType;
		long createTime;
	}

	static final class Article {
		String articleId, topicId, userId, content, imageUrl = "";
		int showType, templateName, floor, imgWidth, imgHeight, browseCount;
		long publishTime;
		double price;
		final List<String[]> voteItems = new ArrayList<String[]>(); // {itemId, content}
		final Map<String, String> votes = new HashMap<String, String>(); // userId -> itemId
		final LinkedHashMap<String, Double> guesses = new LinkedHashMap<String, Double>();
		final LinkedHashMap<String, Long> praises = new LinkedHashMap<String, Long>(); // userId -> time
		final List<String[]> comments = new ArrayList<String[]>(); // {userId, content, createTime}
	}

	/** Ends a call early with its reply. */
	private static final class Reply extends RuntimeException {
		final Map<String, Object> body;

		Reply(int status, String message) {
			super(message, null, false, false);
			// a refusal's reason is its data too; an ended token's answer has none, as the
			// lists that parse data with Gson take a missing data for a failure
			body = envelope(status, message, status == 555 ? null : message);
		}
	}

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> accounts = new HashMap<String, String>(); // e-mail, mobile, platform:openId -> userId
	private final Map<String, Object[]> tokens = new HashMap<String, Object[]>(); // tokenId -> {userId, expiry}
	private final Map<String, String> codes = new HashMap<String, String>(); // "reg:"/"find:" + mobile -> code
	private final Map<String, Topic> topics = new LinkedHashMap<String, Topic>();
	private final Map<String, Article> articles = new LinkedHashMap<String, Article>();
	private final Map<String, Image> images = new HashMap<String, Image>();
	private final List<String[]> accusations = new ArrayList<String[]>();
	private final List<String[]> feedback = new ArrayList<String[]>();
	private final List<Map<String, Object>> guides = new ArrayList<Map<String, Object>>();
	private final SecureRandom random = new SecureRandom();
	private int nextId = 10000;
	private long lastTime;

	Backend() {
		seed();
	}

	/**
	 * The operator's content: its account (operator@mail.example, password operator1), two topics
	 * of each publishType, and two guides: a web page (guideType 2) and the first guess topic
	 * (guideType 1).
	 */
	private void seed() {
		User op = newUser("彩社运营", null);
		op.password = "operator1";
		op.email = "operator@mail.example";
		accounts.put(op.email, op.userId);
		String[][] seed = { { "0", "晒晒你的书桌", "拍下你每天工作学习的地方" }, { "0", "今天吃什么", "说说你今天的午饭" },
				{ "2", "你最喜欢的季节", "春夏秋冬，投出你的一票" }, { "2", "周末看什么电影", "给周末的电影投票" },
				{ "3", "猜猜这件多少钱", "晒出你的宝贝，让大家猜价格" }, { "3", "猜猜这顿饭多少钱", "猜中价格最接近的人上榜" } };
		Topic guess = null;
		for (String[] s : seed) {
			Topic t = newTopic(op, s[1], s[2]);
			t.publishType = Integer.parseInt(s[0]);
			guess = guess == null && t.publishType == 3 ? t : guess;
		}
		guides.add(map("imageUrl", picture(0x3f51b5), "bgColor", 1, "title", "新手指南", "topicCache", null,
				"linkUrl", "http://web.example/guide/welcome.html", "guideType", 2));
		guides.add(map("imageUrl", picture(0xff9800), "bgColor", 4, "title", guess.title, "topicCache", guess.topicId,
				"linkUrl", "", "guideType", 1));
	}

	/** A guide's picture: a solid colour, stored as an upload. */
	private String picture(int rgb) {
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 32, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 32; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", png);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return store(new Upload(png.toByteArray())).url;
	}

	/**
	 * The guide web page: with the tokenId of a signed-in user it greets them; else it asks for a
	 * login through caishe://login, and the app answers with javascript:loginCS(token).
	 */
	synchronized String guidePage(Map<String, String> q) {
		User u = tokenUser(q.get("tokenId"));
		String body = u == null ? "<a id=\"login\" href=\"caishe://login\">登录后参加</a>"
				: "<p id=\"user\">" + u.name.replace("<", "&lt;") + "，欢迎参加！</p>";
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>新手指南</title><script>\n"
				+ "function loginCS(token) {\n"
				+ "  if (token && location.search.indexOf('tokenId=' + encodeURIComponent(token)) < 0) {\n"
				+ "    location.replace('?tokenId=' + encodeURIComponent(token));\n"
				+ "  }\n}\n</script></head><body><h1>新手指南</h1><p>发现话题，晒图、投票、竞猜。</p>" + body
				+ "</body></html>";
	}

	synchronized String smsCode(String mobile) {
		String code = codes.get("reg:" + mobile);
		return code != null ? code : codes.get("find:" + mobile);
	}

	synchronized String userIdOfToken(String tokenId) {
		User u = tokenUser(tokenId);
		return u == null ? null : u.userId;
	}

	/** Whether the user has put the other on the blacklist (for the signalling stand-in). */
	synchronized boolean blocked(String userId, String otherId) {
		User u = users.get(userId);
		return u != null && u.black.contains(otherId);
	}

	synchronized Image image(String name) {
		return images.get(name);
	}

	/** The reply to one API call, or null for a path the API does not have. */
	synchronized Object handle(String path, Map<String, String> q, Upload file) {
		try {
			return route(path, q, file);
		} catch (Reply r) {
			return r.body;
		}
	}

	private Object route(String path, Map<String, String> q, Upload file) {
		if (path.equals("user/login.do")) {
			return login(q);
		} else if (path.equals("mobile/sendRegCode.do") || path.equals("mobile/sendFindCode.do")) {
			return sendCode(q.get("mobile"), path.equals("mobile/sendRegCode.do"));
		} else if (path.equals("mobile/change.do")) {
			return changePassword(q);
		} else if (path.equals("email/register.do") || path.equals("email/registerSimple.do")
				|| path.equals("mobile/register.do") || path.equals("mobile/registerSimple.do")) {
			return register(q, file, path.startsWith("email/"));
		} else if (path.equals("user/thirdLogin.do")) {
			return thirdLogin(q);
		} else if (path.equals("user/refresh.do")) {
			me(q);
			tokens.get(q.get("tokenId"))[1] = now() + TOKEN_LIFETIME;
			return ok(true);
		} else if (path.equals("user/logout.do")) {
			me(q);
			tokens.remove(q.get("tokenId"));
			return ok(true);
		} else if (path.equals("user/getInfo.do")) {
			return ok(personalInfo(user(q.get("userId"))));
		} else if (path.equals("user/updateName.do")) {
			User u = me(q);
			u.name = required(q, "name", "昵称不能为空");
			return ok(true);
		} else if (path.equals("user/updateHeadImage.do")) {
			User u = me(q);
			if (file == null) {
				throw new Reply(300, "上传头像失败");
			}
			u.headImage = store(file).url;
			return ok(u.headImage);
		} else if (path.equals("topic/add.do")) {
			return addTopic(me(q), q);
		} else if (path.equals("relate/latestTopic.do")) {
			return ok(topicList(newest(new ArrayList<Topic>(topics.values())), q, null));
		} else if (path.equals("search/topic.do")) {
			return ok(topicList(search(q.get("key")), q, null));
		} else if (path.equals("relate/recommandList.do")) {
			return recommend(q);
		} else if (path.equals("follow/topic/list.do")) {
			User u = me(q);
			List<Topic> list = new ArrayList<Topic>();
			for (String id : u.follows) {
				list.add(0, topics.get(id));
			}
			return ok(topicList(list, q, u));
		} else if (path.equals("follow/topic/add.do")) {
			User u = me(q);
			if (!u.follows.add(topic(q.get("topicId")).topicId)) {
				throw new Reply(300, "已经关注了");
			}
			return ok(true);
		} else if (path.equals("follow/topic/remove.do")) {
			return ok(me(q).follows.remove(topic(q.get("topicId")).topicId));
		} else if (path.equals("article/add.do")) {
			return addArticle(me(q), q, file);
		} else if (path.equals("article/list.do")) {
			User viewer = viewer(q);
			Topic t = topic(q.get("topicId"));
			List<Article> list = new ArrayList<Article>();
			for (Article a : articles.values()) {
				if (a.topicId.equals(t.topicId)) {
					list.add(0, a);
				}
			}
			Map<String, Object> data = articleList(list, q, viewer);
			if (page(q) == 1) {
				data.put("topic", topicJson(t, viewer));
			}
			return ok(data);
		} else if (path.equals("relate/casualArticle.do")) {
			List<Article> list = new ArrayList<Article>(articles.values());
			Collections.reverse(list);
			return ok(articleList(list, q, viewer(q)));
		} else if (path.equals("article/pubList.do")) {
			User author = user(q.get("userId"));
			List<Article> list = new ArrayList<Article>();
			for (Article a : articles.values()) {
				if (a.userId.equals(author.userId) && shown(a, q)) {
					list.add(0, a);
				}
			}
			return ok(articleList(list, q, viewer(q)));
		} else if (path.equals("article/attitude/involvedList.do")) {
			User u = me(q);
			return ok(articleList(praisedBy(u, q), q, u));
		} else if (path.equals("article/attitude/add.do")) {
			User u = me(q);
			Article a = article(q.get("articleId"));
			if (a.praises.remove(u.userId) == null) {
				a.praises.put(u.userId, now());
			}
			return ok(true);
		} else if (path.equals("article/attitude/count.do")) {
			User u = me(q);
			int unread = 0;
			for (Object[] p : praisesOf(u)) {
				if ((Long) p[2] > u.praiseSeen) {
					unread++;
				}
			}
			return ok(map("totalCount", unread));
		} else if (path.equals("article/attitude/list.do")) {
			return praiseList(me(q), q);
		} else if (path.equals("article/delete.do")) {
			User u = me(q);
			Article a = article(q.get("articleId"));
			if (!u.userId.equals(a.userId) && !u.userId.equals(topics.get(a.topicId).creatorId)) {
				throw new Reply(300, "没有删除权限");
			}
			articles.remove(a.articleId);
			return ok(true);
		} else if (path.equals("accusation/add.do")) {
			User u = me(q);
			Article a = article(q.get("articleId"));
			accusations.add(new String[] { u.userId, a.articleId, a.topicId });
			return ok(true);
		} else if (path.equals("guide/listAll.do")) {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> g : guides) {
				list.add(guideJson(g));
			}
			return ok(list);
		} else if (path.equals("comment/list.do")) {
			return commentList(q);
		} else if (path.equals("comment/add.do")) {
			return addComment(me(q), q);
		} else if (path.equals("article/vote.do")) {
			return vote(me(q), q);
		} else if (path.equals("guess/guess.do")) {
			return guess(me(q), q);
		} else if (path.equals("guess/list.do")) {
			return guessRanking(viewer(q), article(q.get("articleId")));
		} else if (path.equals("black/add.do")) {
			User u = me(q);
			User other = user(q.get("otherId"));
			if (other == u) {
				throw new Reply(300, "不能拉黑自己");
			}
			u.black.add(other.userId);
			return ok(true);
		} else if (path.equals("black/remove.do")) {
			return ok(me(q).black.remove(q.get("otherId")));
		} else if (path.equals("black/list.do")) {
			User u = me(q);
			List<Object> list = new ArrayList<Object>();
			for (String id : paged(new ArrayList<String>(u.black), q)) {
				User other = users.get(id);
				list.add(map("otherId", id, "name", other.name, "headImage", other.headImage));
			}
			return ok(map("list", list, "totalCount", u.black.size()));
		} else if (path.equals("black/count.do")) {
			return ok(map("totalCount", me(q).black.size()));
		} else if (path.equals("userContact/list.do")) {
			User u = me(q);
			List<Object> list = new ArrayList<Object>();
			for (String id : u.contacts) {
				list.add(userVO(users.get(id)));
			}
			return ok(map("list", list));
		} else if (path.equals("userContact/add.do")) {
			User u = me(q);
			User friend = user(q.get("friendId"));
			return ok(friend != u && u.contacts.add(friend.userId));
		} else if (path.equals("userContact/delete.do")) {
			return ok(me(q).contacts.remove(q.get("friendId")));
		} else if (path.equals("message/queryMessage.do")) {
			return secretaryMessages(user(q.get("userId")), q);
		} else if (path.equals("feedback/add.do")) {
			feedback.add(new String[] { q.get("userName"), q.get("mobileType"), required(q, "feedContent", "内容不能为空") });
			return ok(true);
		} else if (path.equals("version/check.do")) {
			return versionCheck(q);
		}
		return null;
	}

	// accounts

	private Object login(Map<String, String> q) {
		String userId = accounts.get(q.get("account"));
		if (userId == null) {
			throw new Reply(300, "账号不存在");
		}
		User u = users.get(userId);
		if (!u.password.equals(q.get("password"))) {
			throw new Reply(300, "密码错误");
		}
		return ok(account(u));
	}

	private Object sendCode(String mobile, boolean register) {
		if (mobile == null || !mobile.matches("1\\d{10}")) {
			throw new Reply(300, "手机号不正确");
		}
		if (register == accounts.containsKey(mobile)) {
			throw new Reply(300, register ? "该手机号已注册" : "该手机号未注册");
		}
		String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
		codes.put((register ? "reg:" : "find:") + mobile, code);
		// The code is only printed to standard output here, where the real service texts it to the
		// phone; smsCode hands the same code back within this process, reg: first, then find:.
		System.out.println("[apiserver] SMS to " + mobile + ": code " + code);
		return ok(true);
	}

	private void checkCode(String purpose, Map<String, String> q) {
		String code = codes.get(purpose + q.get("mobile"));
		if (code == null || !code.equals(q.get("code"))) {
			throw new Reply(300, "验证码错误");
		}
		codes.remove(purpose + q.get("mobile"));
	}

	private static String password(Map<String, String> q) {
		String password = q.get("password");
		if (password == null || password.length() < 6 || password.length() > 30) {
			throw new Reply(300, "密码长度不对");
		}
		return password;
	}

	private Object changePassword(Map<String, String> q) {
		String password = password(q);
		checkCode("find:", q);
		users.get(accounts.get(q.get("mobile"))).password = password;
		return ok(true);
	}

	private Object register(Map<String, String> q, Upload file, boolean byEmail) {
		String account = byEmail ? q.get("email") : q.get("mobile");
		if (account == null || !(byEmail ? account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : account.matches("1\\d{10}"))) {
			throw new Reply(300, byEmail ? "邮箱格式不对" : "手机号不正确");
		}
		if (accounts.containsKey(account)) {
			throw new Reply(300, byEmail ? "该邮箱已注册" : "该手机号已注册");
		}
		String password = password(q);
		String name = required(q, "name", "您尚未填写昵称");
		if (!byEmail) {
			checkCode("reg:", q);
		}
		User u = newUser(name, file);
		u.password = password;
		if (byEmail) {
			u.email = account;
		} else {
			u.phone = account;
		}
		accounts.put(account, u.userId);
		return ok(account(u));
	}

	/** Signs in with a platform account (SinaWeibo, QQ, Wechat), making the user on first use. */
	private Object thirdLogin(Map<String, String> q) {
		String key = required(q, "platform", "platform") + ":" + required(q, "openId", "openId");
		String userId = accounts.get(key);
		User u;
		if (userId == null) {
			u = newUser(q.containsKey("name") && !q.get("name").isEmpty() ? q.get("name") : key, null);
			u.password = "";
			if (q.containsKey("headImage")) {
				u.headImage = q.get("headImage");
			}
			accounts.put(key, u.userId);
		} else {
			u = users.get(userId);
		}
		return ok(account(u));
	}

	private User newUser(String name, Upload avatar) {
		User u = new User();
		u.userId = String.valueOf(++nextId);
		u.name = name;
		u.createTime = now();
		if (avatar != null) {
			u.headImage = store(avatar).url;
		}
		users.put(u.userId, u);
		u.secretary.add(map("messageType", 0, "createTime", now(),
				"description", u.name + "，欢迎来到彩社！"));
		return u;
	}

	/** A new token for the user and the login data the app saves. */
	private Map<String, Object> account(User u) {
		String tokenId = new java.math.BigInteger(130, random).toString(32);
		tokens.put(tokenId, new Object[] { u.userId, now() + TOKEN_LIFETIME });
		Map<String, Object> data = personalInfo(u);
		data.put("tokenId", tokenId);
		data.put("email", u.email);
		data.put("phone", u.phone);
		data.put("hateNum", String.valueOf(u.black.size()));
		return data;
	}

	private User tokenUser(String tokenId) {
		Object[] token = tokenId == null ? null : tokens.get(tokenId);
		if (token == null) {
			return null;
		}
		if ((Long) token[1] < System.currentTimeMillis()) {
			tokens.remove(tokenId);
			return null;
		}
		return users.get(token[0]);
	}

	/** The caller, by tokenId; an unknown or expired token ends the call with 555. */
	private User me(Map<String, String> q) {
		User u = tokenUser(q.get("tokenId"));
		if (u == null) {
			throw new Reply(555, "登录已过期，请重新登录");
		}
		return u;
	}

	/** The caller when a token is given, else nobody (lists that work logged out). */
	private User viewer(Map<String, String> q) {
		String tokenId = q.get("tokenId");
		return tokenId == null || tokenId.isEmpty() ? null : me(q);
	}

	private User user(String userId) {
		User u = userId == null ? null : users.get(userId);
		if (u == null) {
			throw new Reply(300, "用户不存在");
		}
		return u;
	}

	private static String required(Map<String, String> q, String key, String refusal) {
		String value = q.get(key);
		if (value == null || value.trim().isEmpty()) {
			throw new Reply(300, refusal);
		}
		return value.trim();
	}

	// topics and articles

	private Object addTopic(User u, Map<String, String> q) {
		String title = required(q, "title", "标题不能为空");
		for (Topic t : topics.values()) {
			if (t.title.equalsIgnoreCase(title)) {
				throw new Reply(300, "话题已存在");
			}
		}
		newTopic(u, title, q.containsKey("description") ? q.get("description") : "");
		return ok(true);
	}

	private Topic newTopic(User u, String title, String description) {
		Topic t = new Topic();
		t.topicId = String.valueOf(++nextId);
		t.title = title;
		t.description = description;
		t.creatorId = u.userId;
		t.bgColor = topics.size() % 10;
		t.createTime = now();
		topics.put(t.topicId, t);
		return t;
	}

	/** Text (templateName), photo (file), vote (showType 2, voteItems[i].content) or guess (showType 4, price). */
	private Object addArticle(User u, Map<String, String> q, Upload file) {
		Topic t = topic(q.get("topicId"));
		Article a = new Article();
		a.showType = q.containsKey("showType") ? intOf(q.get("showType")) : file != null ? 1 : 0;
		a.content = q.containsKey("content") ? q.get("content") : "";
		a.templateName = q.containsKey("templateName") ? intOf(q.get("templateName")) : 0;
		if (a.content.trim().isEmpty() && file == null) {
			throw new Reply(300, "内容不能为空");
		}
		if (a.showType == 2) {
			for (int i = 0; q.containsKey("voteItems[" + i + "].content"); i++) {
				a.voteItems.add(new String[] { String.valueOf(i + 1), q.get("voteItems[" + i + "].content") });
			}
			if (a.voteItems.size() < 2) {
				throw new Reply(300, "至少需要两个选项");
			}
		} else if (a.showType == 4) {
			try {
				a.price = Double.parseDouble(required(q, "price", "请填写价格"));
			} catch (NumberFormatException e) {
				throw new Reply(300, "价格不正确");
			}
		}
		if (file != null) {
			Image image = store(file);
			a.imageUrl = image.url;
			a.imgWidth = image.width;
			a.imgHeight = image.height;
		}
		a.articleId = String.valueOf(++nextId);
		a.topicId = t.topicId;
		a.userId = u.userId;
		a.floor = ++t.floors;
		a.publishTime = now();
		articles.put(a.articleId, a);
		return ok(articleJson(a, u));
	}

	private Topic topic(String topicId) {
		Topic t = topicId == null ? null : topics.get(topicId);
		if (t == null) {
			throw new Reply(300, "话题不存在");
		}
		return t;
	}

	private Article article(String articleId) {
		Article a = articleId == null ? null : articles.get(articleId);
		if (a == null) {
			throw new Reply(300, "文章不存在");
		}
		return a;
	}

	private static List<Topic> newest(List<Topic> list) {
		Collections.reverse(list);
		return list;
	}

	private List<Topic> search(String key) {
		List<Topic> found = new ArrayList<Topic>();
		String k = key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
		if (k.isEmpty()) {
			return found;
		}
		for (Topic t : topics.values()) {
			if (t.title.toLowerCase(Locale.ROOT).contains(k) || t.description.toLowerCase(Locale.ROOT).contains(k)) {
				found.add(0, t);
			}
		}
		return found;
	}

	/**
	 * Topics by their number of articles, the busiest first, as RecommentTopic rows (type 0); the
	 * first page ends with the guides (type 1).
	 */
	private Object recommend(Map<String, String> q) {
		List<Topic> list = newest(new ArrayList<Topic>(topics.values()));
		Collections.sort(list, new Comparator<Topic>() {
			@Override
			public int compare(Topic a, Topic b) {
				return articleCount(b) - articleCount(a);
			}
		});
		List<Object> rows = new ArrayList<Object>();
		for (Topic t : paged(list, q)) {
			rows.add(map("type", 0, "topicCache", topicJson(t, null)));
		}
		for (int i = 0; page(q) == 1 && i < guides.size(); i++) {
			rows.add(map("type", 1, "guide", guideJson(guides.get(i))));
		}
		return ok(map("list", rows));
	}

	private int articleCount(Topic t) {
		int n = 0;
		for (Article a : articles.values()) {
			if (a.topicId.equals(t.topicId)) {
				n++;
			}
		}
		return n;
	}

	/** showType filter of the profile tabs: 0 all, 1 with a picture, 2 votes. */
	private static boolean shown(Article a, Map<String, String> q) {
		int filter = q.containsKey("showType") ? intOf(q.get("showType")) : 0;
		return filter == 0 || (filter == 1 && !a.imageUrl.isEmpty()) || (filter == 2 && a.showType == 2);
	}

	private List<Article> praisedBy(final User u, Map<String, String> q) {
		List<Article> list = new ArrayList<Article>();
		for (Article a : articles.values()) {
			if (a.praises.containsKey(u.userId) && shown(a, q)) {
				list.add(a);
			}
		}
		Collections.sort(list, new Comparator<Article>() {
			@Override
			public int compare(Article a, Article b) {
				return Long.compare(b.praises.get(u.userId), a.praises.get(u.userId));
			}
		});
		return list;
	}

	/** Praise others gave the user's articles, newest first: {praiser, article, time}. */
	private List<Object[]> praisesOf(User u) {
		List<Object[]> list = new ArrayList<Object[]>();
		for (Article a : articles.values()) {
			if (a.userId.equals(u.userId)) {
				for (Map.Entry<String, Long> p : a.praises.entrySet()) {
					if (!p.getKey().equals(u.userId)) {
						list.add(new Object[] { users.get(p.getKey()), a, p.getValue() });
					}
				}
			}
		}
		Collections.sort(list, new Comparator<Object[]>() {
			@Override
			public int compare(Object[] a, Object[] b) {
				return Long.compare((Long) b[2], (Long) a[2]);
			}
		});
		return list;
	}

	private Object praiseList(User u, Map<String, String> q) {
		List<Object> rows = new ArrayList<Object>();
		for (Object[] p : paged(praisesOf(u), q)) {
			Article a = (Article) p[1];
			rows.add(map("attachUserVO", userVO((User) p[0]), "topicCache", topicJson(topics.get(a.topicId), u),
					"publishTime", p[2], "imageUrl", a.imageUrl, "content", a.content, "templateName", a.templateName));
		}
		if (page(q) == 1) {
			u.praiseSeen = now();
		}
		return ok(map("list", rows));
	}

	// comments, votes, guesses

	/** Comments newest first; startTime (ms, 0 = newest) returns those written before it. */
	private Object commentList(Map<String, String> q) {
		Article a = article(q.get("articleId"));
		long before = q.containsKey("startTime") ? longOf(q.get("startTime")) : 0;
		if (before == 0) {
			a.browseCount++;
		}
		List<Object> list = new ArrayList<Object>();
		for (int i = a.comments.size() - 1; i >= 0 && list.size() < 20; i--) {
			String[] c = a.comments.get(i);
			if (before == 0 || Long.parseLong(c[2]) < before) {
				list.add(commentJson(c));
			}
		}
		return ok(list);
	}

	private Object addComment(User u, Map<String, String> q) {
		Article a = article(q.get("articleId"));
		String content = required(q, "content", "评论不能为空");
		a.comments.add(new String[] { u.userId, content, String.valueOf(now()) });
		User author = users.get(a.userId);
		if (author != u) {
			author.secretary.add(map("messageType", 2, "createTime", now(), "article", a.articleId,
					"description", u.name + "评论了你的文章：" + content));
		}
		return ok(true);
	}

	private Object vote(User u, Map<String, String> q) {
		Article a = article(q.get("articleId"));
		if (a.showType != 2) {
			throw new Reply(300, "这不是投票");
		}
		if (a.votes.containsKey(u.userId)) {
			throw new Reply(300, "你已经投过票了");
		}
		for (String[] item : a.voteItems) {
			if (item[0].equals(q.get("itemId"))) {
				a.votes.put(u.userId, item[0]);
				return ok(true);
			}
		}
		throw new Reply(300, "选项不存在");
	}

	private Object guess(User u, Map<String, String> q) {
		Article a = article(q.get("articleId"));
		if (a.showType != 4) {
			throw new Reply(300, "这不是竞猜");
		}
		if (a.userId.equals(u.userId)) {
			throw new Reply(300, "不能竞猜自己发布的");
		}
		if (a.guesses.containsKey(u.userId)) {
			throw new Reply(300, "你已经猜过了");
		}
		try {
			a.guesses.put(u.userId, Double.parseDouble(required(q, "price", "请输入")));
		} catch (NumberFormatException e) {
			throw new Reply(300, "价格不正确");
		}
		return ok(true);
	}

	/** Guesses ranked by their distance to the price (earlier first on a tie): the top ten and the caller's own. */
	private Object guessRanking(User viewer, final Article a) {
		List<String> ranked = new ArrayList<String>(a.guesses.keySet());
		Collections.sort(ranked, new Comparator<String>() {
			@Override
			public int compare(String x, String y) {
				return Double.compare(Math.abs(a.guesses.get(x) - a.price), Math.abs(a.guesses.get(y) - a.price));
			}
		});
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < ranked.size(); i++) {
			String userId = ranked.get(i);
			if (i < 10 || (viewer != null && viewer.userId.equals(userId))) {
				User u = users.get(userId);
				list.add(map("index", i + 1, "user", map("userId", u.userId, "name", u.name), "price", a.guesses.get(userId)));
			}
		}
		return ok(map("count", ranked.size(), "list", list));
	}

	// secretary, update check, images

	/** The official secretary's messages to a user, newest first; time (ms, 0 = newest) returns older ones. */
	private Object secretaryMessages(User u, Map<String, String> q) {
		long before = q.containsKey("time") ? longOf(q.get("time")) : 0;
		int size = q.containsKey("pageSize") ? intOf(q.get("pageSize")) : 10;
		List<Object> list = new ArrayList<Object>();
		for (int i = u.secretary.size() - 1; i >= 0 && list.size() < size; i--) {
			Map<String, Object> m = new LinkedHashMap<String, Object>(u.secretary.get(i));
			if (before != 0 && (Long) m.get("createTime") >= before) {
				continue;
			}
			Article a = m.containsKey("article") ? articles.get(m.get("article")) : null;
			m.put("article", a == null ? null : articleJson(a, u));
			if (a == null && m.get("messageType").equals(2)) {
				m.put("messageType", 0); // the article is gone: the note alone stays
			}
			list.add(m);
		}
		return ok(map("list", list));
	}

	/**
	 * The latest release is the app as this repository builds it (the manifest's version, the
	 * package aapt makes); versionCode is the caller's.
	 */
	private Object versionCheck(Map<String, String> q) {
		int current = q.containsKey("versionCode") ? intOf(q.get("versionCode")) : 0;
		String manifest = read(new File("src/main/AndroidManifest.xml"));
		int latest = intOf(attribute(manifest, "versionCode"));
		String name = attribute(manifest, "versionName");
		return ok(map("needUpdate", latest > current, "versionCode", latest, "versionName", name,
				"description", "彩社 " + name, "apkUrl", "http://app-server.example/version/caishe.apk"));
	}

	byte[] releaseApk() {
		try {
			return Files.readAllBytes(new File("target/caishe-resources.apk").toPath());
		} catch (Exception e) {
			return new byte[0];
		}
	}

	private static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	private static String attribute(String xml, String name) {
		Matcher m = Pattern.compile("android:" + name + "=\"([^\"]*)\"").matcher(xml);
		return m.find() ? m.group(1) : "0";
	}

	/** Keeps an uploaded picture and gives it the URL the app loads it from. */
	private Image store(Upload file) {
		byte[] b = file.bytes;
		String ext = b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' ? "png"
				: b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 ? "jpg"
				: b.length > 2 && b[0] == 'G' && b[1] == 'I' ? "gif" : "bin";
		Image image = new Image(b, ext.equals("bin") ? "application/octet-stream" : "image/" + (ext.equals("jpg") ? "jpeg" : ext));
		try {
			java.awt.image.BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(b));
			if (decoded != null) {
				image.width = decoded.getWidth();
				image.height = decoded.getHeight();
			}
		} catch (Exception e) {
			// not a picture ImageIO reads: kept without its size
		}
		String name = (++nextId) + "." + ext;
		images.put(name, image);
		image.url = IMAGE_URL + name;
		return image;
	}

	// JSON as the app's models name it

	private Map<String, Object> userVO(User u) {
		return map("userId", u.userId, "name", u.name, "headImage", u.headImage);
	}

	private Map<String, Object> personalInfo(User u) {
		int topicCount = 0, articleCount = 0;
		for (Topic t : topics.values()) {
			topicCount += t.creatorId.equals(u.userId) ? 1 : 0;
		}
		for (Article a : articles.values()) {
			articleCount += a.userId.equals(u.userId) ? 1 : 0;
		}
		Map<String, Object> info = userVO(u);
		info.put("pubTopicCount", topicCount);
		info.put("pubArticleCount", articleCount);
		info.put("createTime", String.valueOf(u.createTime));
		return info;
	}

	private Map<String, Object> topicJson(Topic t, User viewer) {
		String cover = "";
		for (Article a : articles.values()) {
			if (a.topicId.equals(t.topicId) && !a.imageUrl.isEmpty()) {
				cover = a.imageUrl;
			}
		}
		return map("topicId", t.topicId, "title", t.title, "description", t.description, "coverImage", cover,
				"articleCount", articleCount(t), "publishType", t.publishType, "bgColor", t.bgColor,
				"attachUserVO", userVO(users.get(t.creatorId)),
				"followStatus", viewer != null && viewer.follows.contains(t.topicId) ? 1 : 0);
	}

	private Map<String, Object> guideJson(Map<String, Object> g) {
		Map<String, Object> json = new LinkedHashMap<String, Object>(g);
		Topic t = g.get("topicCache") == null ? null : topics.get(g.get("topicCache"));
		json.put("topicCache", t == null ? null : topicJson(t, null));
		return json;
	}

	private Map<String, Object> topicList(List<Topic> list, Map<String, String> q, User viewer) {
		List<Object> rows = new ArrayList<Object>();
		for (Topic t : paged(list, q)) {
			rows.add(topicJson(t, viewer));
		}
		return map("list", rows);
	}

	private Map<String, Object> articleJson(Article a, User viewer) {
		String me = viewer == null ? "" : viewer.userId;
		Map<String, Object> json = map("articleId", a.articleId, "topicId", a.topicId, "content", a.content,
				"imageUrl", a.imageUrl, "imgWidth", a.imgWidth, "imgHeight", a.imgHeight, "publishTime", a.publishTime,
				"userId", a.userId, "approveCount", a.praises.size(), "browseCount", String.valueOf(a.browseCount),
				"attachUserVO", userVO(users.get(a.userId)), "attitudeType", a.praises.containsKey(me) ? 0 : 1,
				"topicCache", topicJson(topics.get(a.topicId), viewer), "showType", a.showType,
				"templateName", a.templateName, "floorNumber", String.valueOf(a.floor));
		if (a.showType == 2) {
			List<Object> items = new ArrayList<Object>();
			int position = -1;
			for (int i = 0; i < a.voteItems.size(); i++) {
				String[] item = a.voteItems.get(i);
				int count = 0;
				for (String chosen : a.votes.values()) {
					count += chosen.equals(item[0]) ? 1 : 0;
				}
				if (item[0].equals(a.votes.get(me))) {
					position = i;
				}
				items.add(map("itemId", item[0], "content", item[1], "count", count));
			}
			json.put("voteItems", items);
			json.put("voted", position >= 0);
			json.put("votedPosition", position);
		} else if (a.showType == 4) {
			json.put("price", a.price);
			json.put("guess", a.guesses.containsKey(me));
			json.put("guessStatus", a.guesses.containsKey(me) ? 2 : 0);
			json.put("guessCount", a.guesses.size());
		}
		List<Object> preview = new ArrayList<Object>();
		if (!a.comments.isEmpty()) {
			preview.add(commentJson(a.comments.get(a.comments.size() - 1)));
		}
		json.put("comments", preview);
		json.put("commentCount", a.comments.size());
		return json;
	}

	private Map<String, Object> articleList(List<Article> list, Map<String, String> q, User viewer) {
		List<Object> rows = new ArrayList<Object>();
		for (Article a : paged(list, q)) {
			rows.add(articleJson(a, viewer));
		}
		return map("list", rows);
	}

	private Map<String, Object> commentJson(String[] c) {
		User u = users.get(c[0]);
		return map("createTime", Long.parseLong(c[2]), "headImage", u.headImage, "userName", u.name, "content", c[1]);
	}

	// helpers

	private static int page(Map<String, String> q) {
		return q.containsKey("pageNo") ? Math.max(1, intOf(q.get("pageNo"))) : 1;
	}

	private static <T> List<T> paged(List<T> all, Map<String, String> q) {
		int size = q.containsKey("pageSize") ? Math.max(1, intOf(q.get("pageSize"))) : 20;
		int from = (page(q) - 1) * size;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
	}

	private static int intOf(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			throw new Reply(300, "参数不正确: " + s);
		}
	}

	private static long longOf(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			throw new Reply(300, "参数不正确: " + s);
		}
	}

	/** A strictly rising clock, so time cursors never meet two entries at once. */
	private long now() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	private static Map<String, Object> envelope(int status, String message, Object data) {
		return map("status", status, "message", message, "data", data);
	}

	private static Map<String, Object> ok(Object data) {
		return envelope(200, "", data);
	}
}
