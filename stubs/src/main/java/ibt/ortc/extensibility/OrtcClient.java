/*
 * Stand-in for the realtime messaging SDK: a client whose channels are Redis publish/subscribe
 * channels, so a message sent on a channel reaches every client subscribed to it, in any process
 * on this machine. Heartbeats and automatic reconnecting are not simulated.
 */
package ibt.ortc.extensibility;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPooled;
import redis.clients.jedis.JedisPubSub;

public class OrtcClient {

	public OnConnected onConnected;
	public OnSubscribed onSubscribed;
	public OnDisconnected onDisconnected;
	public OnReconnecting onReconnecting;
	public OnReconnected onReconnected;
	public OnException onException;

	private boolean heartbeatActive;

	private String connectionMetadata;

	private String clusterUrl;

	private volatile boolean connected;

	/**
	 * The message handler of each channel, filled on subscribe and marked subscribed once Redis
	 * confirms it.
	 */
	private final Map<String, Object> handlers = new ConcurrentHashMap<String, Object>();

	private final Set<String> subscribed = ConcurrentHashMap.newKeySet();

	private JedisPubSub pubSub;

	/**
	 * Publishing has connections of its own, so that it may be done from any thread, a message
	 * callback included.
	 */
	private JedisPooled publisher;

	public void setHeartbeatActive(boolean active) {
		heartbeatActive = active;
	}

	public void setConnectionMetadata(String metadata) {
		connectionMetadata = metadata;
	}

	/**
	 * @param url The Redis URI, such as redis://localhost:6379
	 */
	public void setClusterUrl(String url) {
		clusterUrl = url;
	}

	/**
	 * Connects in the background: a subscription to a channel of this client's own shows that the
	 * connection is up, and {@link #onConnected} is then called on the thread that receives the
	 * messages.
	 */
	public void connect(String appKey, String token) {
		final URI uri = URI.create(clusterUrl);
		final String own = "ortc:" + appKey + ":" + UUID.randomUUID();
		publisher = new JedisPooled(uri);
		pubSub = new JedisPubSub() {
			@Override
			public void onSubscribe(String channel, int count) {
				if (channel.equals(own)) {
					connected = true;
					if (onConnected != null) onConnected.run(OrtcClient.this);
				} else {
					subscribed.add(channel);
					if (onSubscribed != null) onSubscribed.run(OrtcClient.this, channel);
				}
			}

			@Override
			public void onMessage(String channel, String message) {
				deliver(channel, message);
			}
		};
		Thread receiver = new Thread(new Runnable() {
			public void run() {
				try (Jedis jedis = new Jedis(uri)) {
					jedis.subscribe(pubSub, own);
				} catch (Exception ex) {
					if (onException != null) onException.run(OrtcClient.this, ex);
				}
				connected = false;
				subscribed.clear();
				if (onDisconnected != null) onDisconnected.run(OrtcClient.this);
			}
		}, "ortc-" + appKey);
		receiver.start();
	}

	private void deliver(String channel, String message) {
		Object handler = handlers.get(channel);
		if (handler instanceof OnMessage) {
			((OnMessage) handler).run(this, channel, message);
		} else if (handler instanceof OnMessageWithFilter) {
			((OnMessageWithFilter) handler).run(this, channel, false, message);
		} else if (handler instanceof OnMessageWithOptions) {
			Map<String, Object> options = new HashMap<String, Object>();
			options.put("channel", channel);
			options.put("message", message);
			((OnMessageWithOptions) handler).run(this, options);
		}
	}

	public boolean getIsConnected() {
		return connected;
	}

	public boolean isSubscribed(String channel) {
		return subscribed.contains(channel);
	}

	public void subscribe(String channel, boolean subscribeOnReconnect, OnMessage handler) {
		handlers.put(channel, handler);
		pubSub.subscribe(channel);
	}

	/**
	 * No filter is applied: every message is handed on, with filtered false.
	 */
	public void subscribeWithFilter(String channel, boolean subscribeOnReconnect, String filter, OnMessageWithFilter handler) {
		handlers.put(channel, handler);
		pubSub.subscribe(channel);
	}

	/**
	 * @param options "channel" names the channel; "subscribeOnReconnected" and "subscriberId" are
	 * kept by the real service only
	 */
	public void subscribeWithOptions(Map<String, Object> options, OnMessageWithOptions handler) {
		String channel = (String) options.get("channel");
		handlers.put(channel, handler);
		pubSub.subscribe(channel);
	}

	public void send(String channel, String message) {
		publisher.publish(channel, message);
	}

	/**
	 * Ends the subscriptions, which ends the connection; {@link #onDisconnected} follows on the
	 * receiving thread.
	 */
	public void disconnect() {
		connected = false;
		if (pubSub != null && pubSub.isSubscribed()) pubSub.unsubscribe();
		if (publisher != null) publisher.close();
	}
}
