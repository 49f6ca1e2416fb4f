/*
 * Records each callback of the message handler into queues that the tests read from the test
 * thread, and optionally answers requests. connected and subscribed feed the latch and the channel
 * queue that awaitSubscriptions waits on. The other callbacks queue the message, and for responses
 * and events they also queue the app name.
 */
package backend.gppmon.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test handler that records every callback. One that answers replies to each request with the
 * requester's token, but to a request whose parameter is "other" with another token.
 */
class Recorder extends MessageHandlerImpl {

	final CountDownLatch connected = new CountDownLatch(1);
	final BlockingQueue<String> channels = new LinkedBlockingQueue<String>();
	final BlockingQueue<ActionMessage> actions = new LinkedBlockingQueue<ActionMessage>();
	final BlockingQueue<RTMRequestMessage> requests = new LinkedBlockingQueue<RTMRequestMessage>();
	final BlockingQueue<RTMResponseMessage> responses = new LinkedBlockingQueue<RTMResponseMessage>();
	final BlockingQueue<BroadcastMessage> events = new LinkedBlockingQueue<BroadcastMessage>();
	/** The app names passed to handleResponse and handleEvent. */
	final BlockingQueue<String> apps = new LinkedBlockingQueue<String>();
	private final boolean answers;

	Recorder(boolean answers) {
		this.answers = answers;
	}

	/**
	 * Waits at most ten seconds, then fails the test instead of hanging when a message never
	 * comes.
	 */
	static <T> T next(BlockingQueue<T> queue) throws InterruptedException {
		T value = queue.poll(10, TimeUnit.SECONDS);
		assertNotNull(value, "nothing arrived in time");
		return value;
	}

	/** Waits for connected() and then for subscribed(...) of exactly these channels. */
	void awaitSubscriptions(String... names) throws InterruptedException {
		assertTrue(connected.await(10, TimeUnit.SECONDS), "not connected in time");
		Set<String> subscribed = new HashSet<String>();
		// Takes exactly as many confirmations as there are names and compares them as sets, so
		// order doesn't matter; a missing one times out in next.
		for (int i = 0; i < names.length; i++) {
			subscribed.add(next(channels));
		}
		assertEquals(new HashSet<String>(Arrays.asList(names)), subscribed);
	}

	@Override
	public void handleAction(ActionMessage msg) {
		actions.add(msg);
	}

	@Override
	public RTMResponseMessage handleRequest(RTMRequestMessage msg) {
		requests.add(msg);
		if (!answers) {
			return null;
		}
		RTMResponseMessage answer = new RTMResponseMessage();
		// A parameter of "other" gets the token "another-token", which lets a test check that only
		// answers carrying the requester's token are delivered.
		answer.setSessionID("other".equals(msg.getRequestParam()) ? "another-token" : msg.getSessionID());
		return answer;
	}

	@Override
	public void handleResponse(RTMResponseMessage msg, String app) {
		responses.add(msg);
		// String.valueOf turns a null app into "null", since LinkedBlockingQueue rejects null
		// elements.
		apps.add(String.valueOf(app));
	}

	@Override
	public void handleEvent(BroadcastMessage msg, String app) {
		events.add(msg);
		apps.add(String.valueOf(app));
	}

	@Override
	public void connected() {
		connected.countDown();
	}

	@Override
	public void subscribed(String channel) {
		channels.add(channel);
	}
}
