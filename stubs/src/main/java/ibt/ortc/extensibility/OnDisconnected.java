/*
 * Stand-in for the realtime messaging SDK: called once the client is disconnected.
 */
package ibt.ortc.extensibility;

public interface OnDisconnected {

	public void run(OrtcClient sender);
}
