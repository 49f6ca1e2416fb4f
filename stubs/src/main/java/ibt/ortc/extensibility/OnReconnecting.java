/*
 * Stand-in for the realtime messaging SDK: called when the client starts to reconnect; never fired here.
 */
package ibt.ortc.extensibility;

public interface OnReconnecting {

	public void run(OrtcClient sender);
}
