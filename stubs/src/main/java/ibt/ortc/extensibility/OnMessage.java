/*
 * Stand-in for the realtime messaging SDK: called for each message on a subscribed channel.
 */
package ibt.ortc.extensibility;

public interface OnMessage {

	public void run(OrtcClient sender, String channel, String message);
}
