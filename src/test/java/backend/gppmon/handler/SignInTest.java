/*
 * Runs sign-in by user name and password against the local AuthServer, first the failure cases and
 * then a full login and logout. It also runs the sample MessageClient against a producer signed in
 * the same way, capturing what the client prints to System.out.
 */
package backend.gppmon.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import backend.gppmon.test.MessageClient;
import centralm.AuthServer;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Sign-in with user name and password at the sign-in stand-in, and the sample client.
 */
class SignInTest {

	@Test
	void signsInWithUserNameAndPassword() throws Exception {
		// Port 0 lets the system pick a free port, which is read back to build the login URL.
		HttpServer server = AuthServer.start(0);
		try {
			final RTMProvider provider = RTMProviderImpl.createInstance("GPPTEST");
			Recorder handler = new Recorder(false);
			provider.setMessageHandler(handler);
			assertEquals("Login URL is not set", assertThrows(Exception.class, () -> provider.login("user@GPPTEST", "secret")).getMessage());
			provider.setLoginURL("http://localhost:" + server.getAddress().getPort() + "/centralm/rtm/auth");
			// An empty password gets 401 from AuthServer, which the provider reports as a failed
			// login.
			assertEquals("User login failed", assertThrows(Exception.class, () -> provider.login("user@GPPTEST", "")).getMessage());

			provider.login("user@GPPTEST", "secret");
			handler.awaitSubscriptions("ACTION", "BROADCAST", "REQUEST", "RESPONSE");
			assertTrue(provider.isConnected());
			provider.logout();
			assertFalse(provider.isConnected());
		} finally {
			server.stop(0);
		}
	}

	@Test
	void sampleClientRequestsAndIsAnswered() throws Exception {
		HttpServer server = AuthServer.start(8090);
		PrintStream out = System.out;
		RTMProvider producer = RTMProviderImpl.createInstance("GPPTEST");
		try {
			Recorder handler = new Recorder(true);
			producer.setMessageHandler(handler);
			producer.setLoginURL("http://localhost:8090/centralm/rtm/auth");
			producer.login("service@GPPTEST", "secret");
			handler.awaitSubscriptions("ACTION", "BROADCAST", "REQUEST", "RESPONSE");

			final StringBuffer printed = new StringBuffer();
			final CountDownLatch answered = new CountDownLatch(1);
			// Every byte written is appended as a char, and the latch opens once the buffer
			// contains "response received".
			System.setOut(new PrintStream(new OutputStream() {
				@Override
				public void write(int b) {
					printed.append((char) b);
					if (printed.indexOf("response received") >= 0) answered.countDown();
				}
			}, true));
			MessageClient.main(new String[0]);
			assertTrue(answered.await(10, TimeUnit.SECONDS), printed.toString());
			assertTrue(printed.toString().startsWith("request sent"), printed.toString());
		} finally {
			// System.out is restored before the logouts so that later output reaches the console
			// again.
			System.setOut(out);
			RTMProviderImpl.getInstance().logout();
			producer.logout();
			server.stop(0);
		}
	}
}
