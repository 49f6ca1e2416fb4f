/*
 * Stand-in for the realtime messaging SDK: called for each message on a channel subscribed with a filter.
 */
package ibt.ortc.extensibility;

public interface OnMessageWithFilter {

	public void run(OrtcClient sender, String channel, boolean filtered, String message);
}
