/*
 * Stand-in for the realtime messaging SDK: called when the client fails.
 */
package ibt.ortc.extensibility;

public interface OnException {

	public void run(OrtcClient sender, Exception ex);
}
