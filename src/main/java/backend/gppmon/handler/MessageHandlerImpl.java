package backend.gppmon.handler;

/**
 * 
 *
 * An example implementation of {@link RTMMessageHandler}.
 * This is provided here for reference only
 */


public class MessageHandlerImpl implements RTMMessageHandler {
	
	/**
	 * Every callback is empty and handleRequest returns null, so a provider using this class never
	 * sends a response.
	 */
	@Override
	public void handleAction(ActionMessage msg) {

	}

	@Override
	public RTMResponseMessage handleRequest(RTMRequestMessage msg) {
		return null;
	}

	@Override
	public void connected() {
		
	}

	@Override
	public void subscribed(String channel) {
		
	}

	@Override
	public void handleEvent(BroadcastMessage msg, String app) {

	}

	@Override
	public void handleResponse(RTMResponseMessage msg, String app) {

	}

}
