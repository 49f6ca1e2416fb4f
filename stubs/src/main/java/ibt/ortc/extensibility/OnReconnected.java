/*
 * Stand-in for the realtime messaging SDK: called once the client is reconnected; never fired here.
 */
package ibt.ortc.extensibility;

public interface OnReconnected {

	public void run(OrtcClient sender);
}
