package backend.gppmon.handler;

/**
 * 
 *
 * Request message is sent by consumer to the producer client to get a response
 */
public class RTMRequestMessage extends RTMMessage {
	
	/**
	 * Sent on the request channel by requestData, which sets the session id to the login token
	 * before sending.
	 */
	private String requestParam;
	
	private String requestFilter;

	public String getRequestParam() {
		return requestParam;
	}

	public void setRequestParam(String requestParam) {
		this.requestParam = requestParam;
	}

	public String getRequestFilter() {
		return requestFilter;
	}

	public void setRequestFilter(String requestFilter) {
		this.requestFilter = requestFilter;
	}

}
