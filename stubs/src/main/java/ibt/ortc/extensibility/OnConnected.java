/*
 * Stand-in for the realtime messaging SDK: called once the client is connected.
 */
package ibt.ortc.extensibility;

public interface OnConnected {

	public void run(OrtcClient sender);
}
