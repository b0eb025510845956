package com.yy.caishe.framework.view;

import com.yy.caishe.jobs.Ui;
import com.yy.caishe.logic.AccountHelper;
import com.yy.caishe.start.Host;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Accounts and content on the API stand-in, for the screens under test. */
public final class AppFixture {
	/**
	 * Appended to topic titles, so two topics made within the same nanosecond still differ.
	 */
	private static int sNext;
	private static boolean sHost;

	private AppFixture() {
	}

	/** The host's part (stand-in servers, device, network), once per run of the app. */
	public static void host() throws Exception {
		// The static flag makes Host.prepare run once per class loader, however many fixtures call
		// host.
		if (!sHost) {
			sHost = true;
			Host.prepare(RuntimeEnvironment.getApplication());
		}
	}

	public static JSONObject get(String url) throws Exception {
		host();
		return new JSONObject(Ui.call(url));
	}

	/** Registers a new account and returns its sign-in data (tokenId, userId, ...). */
	public static JSONObject register(String name) throws Exception {
		// nanoTime gives every call its own address, so tests sharing one server never register
		// the same email twice.
		String email = name + System.nanoTime() + "@mail.example";
		return get("http://api.signin.example/email/registerSimple.do?email=" + email
				+ "&password=secret1&name=" + name + "&location=0.0,0.0&userType=2").getJSONObject("data");
	}

	/** Signs the app in with the account, as a sign-in answer does. */
	public static void signIn(JSONObject account) {
		// Stores the account as if a sign-in answer had arrived; no request is made.
		AccountHelper.saveAccountInfo(account.toString(), true);
	}

	/** A new topic's id. */
	public static String topic(JSONObject account) throws Exception {
		String title = "topic" + System.nanoTime() + (sNext++);
		host();
		Ui.addTopic(account.getString("tokenId"), title);
		// The id is looked up by the title, which is unique thanks to nanoTime and sNext.
		return Ui.topicId(title);
	}

	/** A new text article's id. */
	public static String article(JSONObject account, String topicId, String content) throws Exception {
		host();
		return Ui.publish(account.getString("tokenId"), topicId, content, "&templateName=0", false);
	}

	public static void comment(JSONObject account, String articleId, String content) throws Exception {
		host();
		Ui.addComment(account.getString("tokenId"), articleId, content);
	}
}
