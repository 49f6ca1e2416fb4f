/*
 * Stand-in for the realtime messaging SDK: creates the clients.
 */
package ibt.ortc.extensibility;

public class OrtcFactory {

	public OrtcClient createClient() {
		return new OrtcClient();
	}
}
