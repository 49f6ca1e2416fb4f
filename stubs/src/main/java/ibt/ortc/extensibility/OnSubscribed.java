/*
 * Stand-in for the realtime messaging SDK: called once a subscription is confirmed.
 */
package ibt.ortc.extensibility;

public interface OnSubscribed {

	public void run(OrtcClient sender, String channel);
}
