/*
 * Signs a consumer and a producer into the same four channels on the Redis server at localhost
 * before each test, and logs both out after it. The tests then check request and answer, actions,
 * broadcasts filtered by log level, and the errors for sending without a login or without
 * entitlement. Each test sends through one provider and reads what the other provider's Recorder
 * queued, waiting up to ten seconds for each item.
 */
package backend.gppmon.handler;

import static backend.gppmon.handler.Recorder.next;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A consumer and a producer signed in pre-authenticated on channels of their own, over the Redis
 * server on localhost.
 */
class RTMProviderImplTest {

	/**
	 * A random prefix per test instance keeps these channels apart from any other run that uses
	 * the same Redis server.
	 */
	private final String prefix = UUID.randomUUID() + ":";
	/**
	 * Kept as a field so that tests can compare session IDs with the consumer's token.
	 */
	private final AuthResponse consumerAuth = authResponse(true);
	private final Recorder consumerHandler = new Recorder(false);
	private final Recorder producerHandler = new Recorder(true);
	private RTMProvider consumer;
	private RTMProvider producer;

	private AuthResponse authResponse(boolean isConsumer) {
		AuthResponse auth = new AuthResponse();
		auth.setEndPoint("redis://localhost:6379");
		auth.setAppKey("TEST");
		auth.setChReq(prefix + "REQUEST");
		auth.setChRes(prefix + "RESPONSE");
		auth.setChAct(prefix + "ACTION");
		auth.setChBrd(prefix + "BROADCAST");
		auth.setToken(UUID.randomUUID().toString());
		auth.setConsumer(isConsumer);
		return auth;
	}

	/**
	 * The handler is set before login so that the connected and subscribed callbacks reach it.
	 * Waiting for all four subscriptions means nothing sent afterwards goes to a channel nobody
	 * listens to yet, since Redis publish drops messages that have no subscriber.
	 */
	private RTMProvider signIn(String appName, AuthResponse auth, Recorder handler) throws Exception {
		RTMProvider provider = RTMProviderImpl.createInstance(appName);
		provider.setMessageHandler(handler);
		provider.login(auth);
		handler.awaitSubscriptions(prefix + "REQUEST", prefix + "RESPONSE", prefix + "ACTION", prefix + "BROADCAST");
		return provider;
	}

	@BeforeEach
	void signInBoth() throws Exception {
		consumer = signIn("CONSUMER", consumerAuth, consumerHandler);
		producer = signIn("PRODUCER", authResponse(false), producerHandler);
	}

	@AfterEach
	void signOutBoth() {
		consumer.logout();
		producer.logout();
	}

	@Test
	void requestDataIsAnsweredToTheRequesterOnly() throws Exception {
		RTMRequestMessage other = new RTMRequestMessage();
		other.setRequestParam("other");
		consumer.requestData(other);
		consumer.requestData(new RTMRequestMessage());

		// The producer sees the consumer's login token as the request's session ID, though the
		// test never set one.
		assertEquals(consumerAuth.getToken(), next(producerHandler.requests).getSessionID());
		// The answer with another token came first; only the consumer's own reaches it.
		assertEquals(consumerAuth.getToken(), next(consumerHandler.responses).getSessionID());
		// The app name handed to handleResponse is the one given to createInstance.
		assertEquals("CONSUMER", next(consumerHandler.apps));
	}

	@Test
	void requestActionReachesTheSubscribers() throws Exception {
		ActionMessage action = new ActionMessage();
		action.setActionCode("RESTART");
		action.setActionVal("now");
		consumer.requestAction(action);

		ActionMessage received = next(producerHandler.actions);
		assertEquals("RESTART", received.getActionCode());
		assertEquals("now", received.getActionVal());
	}

	@Test
	void broadcastsFollowTheLogLevel() throws Exception {
		producer.setLogLevel(RTMProvider.LOG_INFO);
		producer.debug(1, "cat", "sub", "debug", 1L, "user", "jvm-1");
		producer.info(1, "cat", "sub", "info", 1L, "user", "jvm-1");
		producer.warn(1, "cat", "sub", "warn", 1L, "user", "jvm-1");
		producer.error(1, "cat", "sub", "error", 1L, "user", "jvm-1");

		// Sent in the order info, warn, error, the events arrive with severities 3, 2 and 1. Had
		// the debug message got through, it would be read first and fail the check for 3.
		for (int severity = 3; severity >= 1; severity--) {
			BroadcastMessage event = next(consumerHandler.events);
			assertEquals(severity, event.getSeverity());
			assertEquals("jvm-1", event.getJvmName());
			assertEquals("CONSUMER", next(consumerHandler.apps));
		}
	}

	@Test
	void sendingNeedsALoginAndAnEntitledChannel() throws Exception {
		final RTMProvider provider = RTMProviderImpl.createInstance("OTHER");
		assertEquals("Not logged in yet", assertThrows(Exception.class, () -> provider.requestData(new RTMRequestMessage())).getMessage());
		assertEquals("Not logged in yet", assertThrows(Exception.class, () -> provider.requestAction(new ActionMessage())).getMessage());
		assertEquals("Not logged in yet", assertThrows(Exception.class, () -> provider.error(1, "cat", "sub", "error", 1L, "user", "jvm-1")).getMessage());

		// A null request channel and an empty action channel both count as not entitled. Only the
		// response and broadcast channels get subscribed, and both sends fail with the same
		// message.
		AuthResponse auth = authResponse(true);
		auth.setChReq(null);
		auth.setChAct("");
		Recorder handler = new Recorder(false);
		provider.setMessageHandler(handler);
		provider.login(auth);
		handler.awaitSubscriptions(prefix + "RESPONSE", prefix + "BROADCAST");
		try {
			assertEquals("Not entitled for request", assertThrows(Exception.class, () -> provider.requestData(new RTMRequestMessage())).getMessage());
			assertEquals("Not entitled for request", assertThrows(Exception.class, () -> provider.requestAction(new ActionMessage())).getMessage());
		} finally {
			// Logged out in finally so that the provider is logged out even when an assertion
			// fails.
			provider.logout();
		}
	}
}
