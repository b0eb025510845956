/*
 * Drives the SDK client under Robolectric the way the app joins it. LorlaTorService and
 * YYMediaService are created and made bindable, a fresh account is registered through the API
 * server for a user id and token, and the client logs in with them over OAuth. Every client and
 * call callback becomes a short text event in one shared list. await pumps the main looper in 20
 * ms steps and removes the first event with a given prefix, so events with different prefixes may
 * arrive in any order. SecondParty users play the other side and are logged out in tearDown before
 * the client stops.
 */
package com.yy.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorlator.mobile.mediasdk.YYMediaService;
import com.yy.sdk.call.data.CallType;
import com.yy.sdk.outlet.Call;
import com.yy.sdk.outlet.CallListener;
import com.yy.sdk.outlet.Group;
import com.yy.sdk.outlet.GroupCall;
import com.yy.sdk.service.LorlaTorService;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;
import signal.SecondParty;
import signal.SignalServer;

/**
 * The SDK's jobs as the app joins them (YYMobileSDK.getSDKClient, the bound LorlaTorService, the
 * app's login with its API token), against the signalling stand-in and a second party.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignallingTest {
	/**
	 * Upper bound in ms for any wait. After it, await returns null, so the assertEquals fails
	 * instead of hanging.
	 */
	private static final long WAIT = 20000;
	private static final long TICK = 20;
	/**
	 * Static, so each test in the process registers a different name.
	 */
	private static int sUsers;

	/**
	 * Written from SDK callbacks and read by await, always under its own lock.
	 */
	private final List<String> events = new ArrayList<String>();
	private ServiceController<LorlaTorService> service;
	private YYMobileClient client;
	/** The app's user: its user id and API token. */
	private String me;
	private String token;
	/**
	 * Every party logged in during a test, so tearDown can log each one out.
	 */
	private final List<SecondParty> parties = new ArrayList<SecondParty>();

	private final IClientListener listener = new IClientListener() {
		public void onClientStarted() {
			event("started");
		}

		public void onClientReconnecting() {
			event("reconnecting");
		}

		public void onClientKicked() {
			event("kicked");
		}

		public void onClientFailed(YYMobileSDK.ClientError error) {
			event("failed " + error);
		}

		public void onClientTransmitMessageRes(int msgId, YYMobileSDK.TrasmitMessageRes res) {
			event("transmitted " + msgId + " " + res);
		}

		public void onClientRecvTransmitMessage(String from, String msg) {
			event("transmit " + from + ": " + msg);
		}

		public void onUserQueryResult(String user, YYMobileSDK.UserState state) {
			event("user " + user + " " + state);
		}

		public void on1v1MessageRes(long chatId, String from, byte[] content, long timeMs,
				YYMobileSDK.MSG_DIRECTION direction, YYMobileSDK.MSG_FAILED_REASON reason) {
			event(direction + " " + from + ": " + new String(content) + " " + reason);
		}

		public void onIncomingCall(Call call) {
			event("incoming call " + call.getRemoteUserId());
		}

		public void onIncomingGroupCall(GroupCall call) {
		}

		public void onMissIncomingCall(String user) {
			event("missed call " + user);
		}

		public void onCreateGroupResult(Group group, boolean res) {
			event("group created " + group.getGroupName() + " " + res);
		}

		public void onFetchAllGroupInfoRes(List<Group> groups, boolean res) {
			StringBuilder names = new StringBuilder();
			for (Group g : groups) {
				names.append(' ').append(g.getGroupName());
			}
			event("groups " + res + ":" + names);
		}
	};

	private void event(String e) {
		synchronized (events) {
			events.add(e);
		}
	}

	/** Time passes: the main looper runs what falls due in the next 20 ms. */
	private static void tick() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TICK));
	}

	/** The first event starting with prefix, waiting while the main looper runs; null if none comes. */
	private String await(String prefix) {
		long end = System.currentTimeMillis() + WAIT;
		while (System.currentTimeMillis() < end) {
			tick();
			synchronized (events) {
				for (String e : events) {
					// Removing the match lets a later await with the same prefix wait for a new
					// event. Returning right after the remove keeps the for-each from hitting a
					// concurrent modification.
					if (e.startsWith(prefix)) {
						events.remove(e);
						return e;
					}
				}
			}
			try {
				Thread.sleep(TICK);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early with null.
				break;
			}
		}
		return null;
	}

	/** What the second party saw, starting with prefix, waiting while the main looper runs. */
	private static String await(SecondParty party, String prefix) {
		long end = System.currentTimeMillis() + WAIT;
		while (System.currentTimeMillis() < end) {
			tick();
			// party.await itself waits up to TICK ms, so each turn gives time to both the looper
			// and the party.
			String e = party.await(prefix, TICK);
			if (e != null) {
				return e;
			}
		}
		return null;
	}

	private static JsonObject get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} finally {
			in.close();
		}
	}

	private SecondParty party(String name) throws Exception {
		SecondParty p = SecondParty.login(name);
		parties.add(p);
		return p;
	}

	@Before
	public void setUp() throws Exception {
		// the host's part: Android has RSA/None/PKCS1Padding and starts the services that are bound
		if (Security.getProvider("BC") == null) {
			// Added only once, because every test runs in the same JVM.
			Security.addProvider(new BouncyCastleProvider());
		}
		ApiServer.start();
		SignalServer.start();
		// the device has been up a while
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		Application app = RuntimeEnvironment.getApplication();
		startService();
		// YYMediaService is created once here. stop remakes only LorlaTorService.
		bindable(YYMediaService.class, Robolectric.buildService(YYMediaService.class).create().get().onBind(new Intent()));

		// the app's user, signed up with the API stand-in
		String name = "im" + (++sUsers) + "x" + System.nanoTime() % 100000;
		JsonObject account = get("http://api.signin.example/email/registerSimple.do?email=" + name
				+ "@mail.example&password=secret1&name=" + name + "&location=0.0,0.0&userType=2").getAsJsonObject("data");
		me = account.get("userId").getAsString();
		token = account.get("tokenId").getAsString();

		// as LikeAPP joins the SDK
		client = YYMobileSDK.getSDKClient(app);
		client.setEnvironment(YYMobileSDK.EnvironmentType.TYPE_PUSHLISHED);
		client.addClientListener(listener);
	}

	/** The host's part: Android makes a bound service and hands its binder to bindService. */
	private static void bindable(Class<?> service, IBinder binder) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, service);
		// Robolectric then hands this binder back when the client binds with an intent for that
		// component.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
	}

	private void startService() {
		// Only create() is called. The binder from onBind reaches the client through bindable.
		service = Robolectric.buildService(LorlaTorService.class).create();
		bindable(LorlaTorService.class, service.get().onBind(new Intent()));
	}

	/** client.stop(), and the host's part: Android ends the unbound service and makes a new one at the next bind. */
	private void stop() {
		// Stopping first and then destroying the service makes the next login bind to a new
		// instance.
		client.stop();
		service.destroy();
		startService();
	}

	@After
	public void tearDown() {
		// A last tick runs pending main-looper work before the parties log out.
		tick();
		for (SecondParty p : parties) {
			p.logout();
		}
		client.stop();
		try {
			service.destroy();
		} catch (IllegalStateException e) {
			// a call still up when the client stops: its events, posted while stopping, reach
			// CallLet on the main looper after the unbind (the SDK's own behaviour, left alone)
		}
	}

	private void login() {
		// Logs in with this user's id and API token. If login fails, await returns null instead of
		// "started", and the assertion shows it.
		client.login("caishe", "caishe-im", YYMobileSDK.AuthType.TYPE_OAUTH, me, token);
		assertEquals("started", await("started"));
	}

	@Test
	public void clientStartsWithTheAppsToken() {
		login();
		assertTrue(client.isStarted());
	}

	@Test
	public void aWrongTokenFailsTheClient() {
		client.login("caishe", "caishe-im", YYMobileSDK.AuthType.TYPE_OAUTH, me, "not-" + token);
		// A token the API never issued is refused with E_USER_VERIFY_FAIL.
		assertEquals("failed E_USER_VERIFY_FAIL", await("failed"));
	}

	@Test
	public void oneToOneMessagesGoBothWays() throws Exception {
		SecondParty bob = party("bob");
		login();
		assertTrue(client.send1v1Message("bob", "hi bob".getBytes()) > 0);
		assertEquals("message " + me + ": hi bob", await(bob, "message"));
		// The outbound event carries me's own id, ending with MSG_DONE_PEER_RECEIVED once bob has
		// the message.
		assertEquals("MSG_DIR_OUTBOUND " + me + ": hi bob MSG_DONE_PEER_RECEIVED", await("MSG_DIR_OUTBOUND"));

		bob.send(me, "hi there");
		assertEquals("MSG_DIR_INBOUND bob: hi there MSG_DONE", await("MSG_DIR_INBOUND"));
	}

	@Test
	public void aMessageSentWhileAwayArrivesAtLogin() throws Exception {
		login();
		// After stop, me is offline, so bob's message is kept by the server, as its "acked …
		// server" event shows.
		stop();
		SecondParty bob = party("bob");
		int seq = bob.send(me, "while you were away");
		assertEquals("acked " + seq + " server", await(bob, "acked"));

		login();
		// MSG_DONE_OFFLINE marks the message as one held while offline and delivered at login.
		assertEquals("MSG_DIR_INBOUND bob: while you were away MSG_DONE_OFFLINE", await("MSG_DIR_INBOUND"));
	}

	@Test
	public void presenceIsOnlineOfflineOrUnknown() throws Exception {
		party("bob");
		// carol logs in and straight out, so she is registered but offline. "nobody" never logged
		// in.
		party("carol").logout();
		login();
		client.queryUserState("bob");
		assertEquals("user bob USER_ACCESSIBLE", await("user bob"));
		client.queryUserState("carol");
		assertEquals("user carol USER_OFFLINE", await("user carol"));
		client.queryUserState("nobody");
		assertEquals("user nobody USER_UN_REGISTERED", await("user nobody"));
	}

	@Test
	public void transmitMessagesAndTheirResults() throws Exception {
		SecondParty bob = party("bob");
		login();
		// The id transmitMsg returns is the one reported in the result event.
		int id = client.transmitMsg("bob", "ping");
		assertEquals("transmit " + me + ": ping", await(bob, "transmit"));
		assertEquals("transmitted " + id + " E_RES_SUC", await("transmitted"));

		bob.transmit(me, "pong");
		assertEquals("transmit bob: pong", await("transmit"));

		id = client.transmitMsg("nobody", "ping");
		// A target that never registered gets E_RES_SERVER_USER_NO_REGISTER under the same id
		// scheme.
		assertEquals("transmitted " + id + " E_RES_SERVER_USER_NO_REGISTER", await("transmitted"));
	}

	@Test
	public void aGroupIsCreatedAndFetched() throws Exception {
		party("bob");
		login();
		client.createGroup("friends", Arrays.asList("bob"));
		assertEquals("group created friends true", await("group created"));
		client.fetchAllGroup();
		assertEquals("groups true: friends", await("groups"));
	}

	@Test
	public void anOutgoingCallIsAlertedAndAccepted() throws Exception {
		SecondParty bob = party("bob");
		login();
		Call call = client.call(CallType.AUDIO_ONLY, "bob");
		assertNotNull(call);
		// The callbacks write into the same event list, so await reads call events just like
		// client events.
		call.addCallListener(new CallListener() {
			public void onCallReconnecting(Call c) {
			}

			public void onCallEstablished(Call c) {
			}

			public void onCallEnd(Call c) {
				event("call end");
			}

			public void onCallAlerting(Call c) {
				event("call alerting " + c.getRemoteUserId());
			}

			public void onCallAccept(Call c) {
				event("call accepted " + c.getRemoteUserId());
			}

			public void onCallReject(Call c) {
				event("call rejected");
			}

			public void onVideoFirstFrameArrived(Call c) {
			}

			public void onCallRemoteEnd(Call c) {
			}

			public void onVideoRemoteReqOpen(Call c) {
			}

			public void onVideoRemoteReqClose(Call c) {
			}

			public void onCallExchangeInfo(String action, String data) {
			}
		});
		// bob sees the call first. The client then gets alerting and then accepted.
		assertEquals("called by " + me, await(bob, "called"));
		assertEquals("call alerting bob", await("call alerting"));
		assertEquals("call accepted bob", await("call accepted"));
	}

	@Test
	public void anIncomingCallReachesTheApp() throws Exception {
		SecondParty bob = party("bob");
		login();
		// bob rings me, and the client must report the incoming call from bob.
		bob.call(me);
		assertEquals("ringing " + me, await(bob, "ringing"));
		assertEquals("incoming call bob", await("incoming call"));
	}

	@Test
	public void theSameUserLoggingInElsewhereKicksTheClient() throws Exception {
		login();
		// A party logging in with me's own id makes the client receive onClientKicked.
		party(me);
		assertEquals("kicked", await("kicked"));
	}
}
