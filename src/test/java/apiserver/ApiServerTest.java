/*
 * Drives ApiServer through plain URL requests to several .example hosts. Those hosts must reach
 * the server started once before the tests. Each test checks the status and data fields of the
 * JSON replies for sign-up, sign-in, token lookup and logout.
 */
package apiserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

/** The stand-in's own rules that sign-in and the token check rest on, over the hosts-file setting. */
public class ApiServerTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// Started once for the class, so accounts and tokens persist across tests. Each test
		// therefore registers its own email address.
		ApiServer.start();
	}

	private static JsonObject get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			// Reads the whole body with ApiServer.readAll and decodes it as UTF-8. The stream is
			// closed even if parsing fails.
			return JsonParser.parseString(new String(ApiServer.readAll(in), StandardCharsets.UTF_8)).getAsJsonObject();
		} finally {
			in.close();
		}
	}

	@Test
	public void loginRefusesAWrongPasswordAndIssuesATokenForTheRightOne() throws Exception {
		get("http://api.signin.example/email/registerSimple.do?email=rules@mail.example&password=secret1&name=rules&location=0.0,0.0&userType=2");

		JsonObject refused = get("http://api.signin.example/user/login.do?account=rules@mail.example&password=secret2");
		// A wrong password gives status 300 and a data field that is not an object, so no token
		// comes back.
		assertEquals(300, refused.get("status").getAsInt());
		assertFalse(refused.get("data").isJsonObject());

		JsonObject done = get("http://api.signin.example/user/login.do?account=rules@mail.example&password=secret1");
		JsonObject account = done.getAsJsonObject("data");
		// The token issued for the right password maps back to the same userId on the server.
		assertEquals(account.get("userId").getAsString(), ApiServer.userIdOfToken(account.get("tokenId").getAsString()));
	}

	@Test
	public void anUnknownOrLoggedOutTokenIsAnswered555OverHttps() throws Exception {
		// 555 answers a token the server does not know. A live token gives 200, and once logout on
		// another host has run, the token answers 555 again and maps to no userId.
		assertEquals(555, get("https://api.backend.example/userContact/list.do?tokenId=unknown").get("status").getAsInt());

		JsonObject account = get("http://api.signin.example/email/registerSimple.do?email=out@mail.example&password=secret1&name=out&location=0.0,0.0&userType=2")
				.getAsJsonObject("data");
		String token = account.get("tokenId").getAsString();
		assertEquals(200, get("https://api.backend.example/userContact/list.do?tokenId=" + token).get("status").getAsInt());
		get("http://like.example/user/logout.do?tokenId=" + token + "&userId=" + account.get("userId").getAsString());
		assertEquals(555, get("https://api.backend.example/userContact/list.do?tokenId=" + token).get("status").getAsInt());
		assertNull(ApiServer.userIdOfToken(token));
	}
}
