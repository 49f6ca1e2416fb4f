/*
 * Stand-in for the realtime messaging SDK: the entry point that hands out a client factory.
 */
package ibt.ortc.api;

import ibt.ortc.extensibility.OrtcFactory;

public class Ortc {

	/**
	 * @param name The name of the messaging provider; there is only one here, over Redis
	 * @return A factory of clients
	 */
	public OrtcFactory loadOrtcFactory(String name) {
		return new OrtcFactory();
	}
}
