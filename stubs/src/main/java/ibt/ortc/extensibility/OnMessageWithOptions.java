/*
 * Stand-in for the realtime messaging SDK: called for each message on a channel subscribed with options;
 * the map holds its "channel" and "message".
 */
package ibt.ortc.extensibility;

import java.util.Map;

public interface OnMessageWithOptions {

	public void run(OrtcClient sender, Map msgOptions);
}
