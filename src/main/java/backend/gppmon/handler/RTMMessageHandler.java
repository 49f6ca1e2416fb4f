package backend.gppmon.handler;

/**
 * 
 *
 * Interface definition of functions for message handler
 */
public interface RTMMessageHandler {
	
	/**
	 * Called on action message reception
	 * @param msg
	 */
	public void handleAction(ActionMessage msg);
	
	
	/**
	 * Called on request message reception
	 * @param msg
	 * @return Returns the response
	 */
	public RTMResponseMessage handleRequest(RTMRequestMessage msg);
	
	/**
	 * Called when response is received by consumer
	 * @param msg
	 * @param app
	 */
	public void handleResponse(RTMResponseMessage msg, String app);
	
	/**
	 * Called when a dynamic event is received
	 * @param msg
	 * @param app
	 */
	public void handleEvent(BroadcastMessage msg, String app);
	
	/**
	 * Called when the real time connection is connected
	 */
	public void connected();
	
	/**
	 * Called when a channel is subscribed
	 * @param channel 
	 */
	public void subscribed(String channel);
	

}
