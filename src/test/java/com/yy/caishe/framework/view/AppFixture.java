package com.yy.caishe.framework.view;

import com.yy.caishe.logic.AccountHelper;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

/** Accounts and content on the API stand-in, for the screens under test, and waiting for replies. */
public final class AppFixture {
	private static int sNext;

	private AppFixture() {
	}

	public static JSONObject get(String url) throws Exception {
		ApiServer.start();
		InputStream in = new URL(url).openStream();
		try {
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} finally {
			in.close();
		}
	}

	/** Registers a new account and returns its sign-in data (tokenId, userId, ...). */
	public static JSONObject register(String name) throws Exception {
		String email = name + System.nanoTime() + "@mail.example";
		return get("http://api.signin.example/email/registerSimple.do?email=" + email
				+ "&password=secret1&name=" + name + "&location=0.0,0.0&userType=2").getJSONObject("data");
	}

	/** Signs the app in with the account, as a sign-in answer does. */
	public static void signIn(JSONObject account) {
		AccountHelper.saveAccountInfo(account.toString(), true);
	}

	/** A new topic's id. */
	public static String topic(JSONObject account) throws Exception {
		String title = "topic" + System.nanoTime() + (sNext++);
		get("http://api.service.example/topic/add.do?tokenId=" + account.getString("tokenId") + "&title=" + title
				+ "&description=d");
		return get("http://api.service.example/search/topic.do?key=" + title + "&pageNo=1&pageSize=1")
				.getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("topicId");
	}

	/** A new text article's id. */
	public static String article(JSONObject account, String topicId, String content) throws Exception {
		return get("http://api.service.example/article/add.do?tokenId=" + account.getString("tokenId")
				+ "&content=" + URLEncoder.encode(content, "UTF-8") + "&topicId=" + topicId + "&templateName=0")
				.getJSONObject("data").getString("articleId");
	}

	public static void comment(JSONObject account, String articleId, String content) throws Exception {
		get("http://api.service.example/comment/add.do?tokenId=" + account.getString("tokenId") + "&articleId="
				+ articleId + "&content=" + URLEncoder.encode(content, "UTF-8"));
	}

	/** Runs the main looper until the condition holds, for the replies of the stand-in. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		ShadowLooper.idleMainLooper();
	}
}
