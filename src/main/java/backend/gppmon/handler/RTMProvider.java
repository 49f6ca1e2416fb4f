/*
 * Declares the client contract: set a login URL, log in, register a handler, then send requests,
 * actions and graded log broadcasts. Calls that send throw until a login has stored its result.
 */
package backend.gppmon.handler;

/**
 * @see RTMProviderImpl
 */
public interface RTMProvider {
	
	public void setLoginURL(String url) throws Exception;

	public void login(String userName, String password ) throws Exception;

	/**
	 * Connects directly with the given values. The credential overload posts to the login URL and
	 * finishes here with the parsed reply.
	 */
	public void login(AuthResponse val) throws Exception;
	
	/**
	 * Performs cleanup
	 */
	public void logout();
	
	public boolean isConnected();
	
	/**
	 * The implementation ranks DEBUG 4 down to ERROR 1 and sends only messages ranked at or below
	 * the set level, so WARN passes warn and error.
	 */
	public final String LOG_DEBUG = "DEBUG";
	
	public final String LOG_INFO = "INFO";
	
	public final String LOG_WARN = "WARN";
	
	public final String LOG_ERROR = "ERROR";
	
	/**
	 * @param val One of the values of {@link #LOG_DEBUG}, {@link #LOG_INFO}, {@link #LOG_WARN},
	 * 										 {@link #LOG_ERROR} to set the log level
	 */
	public void setLogLevel(String val);
	
	public void setMessageHandler(RTMMessageHandler handler);
	
	public void requestData(RTMRequestMessage request) throws Exception;
	
	public void requestAction(ActionMessage request) throws Exception;
	
	public void debug(int msgCode, String msgCat, String msgSubCat, String message, long timeStamp, String userName, String server) throws Exception;

	public void info(int msgCode, String msgCat, String msgSubCat, String message, long timeStamp, String userName, String server) throws Exception;

	public void warn(int msgCode, String msgCat, String msgSubCat, String message, long timeStamp, String userName, String server) throws Exception;

	public void error(int msgCode, String msgCat, String msgSubCat, String message, long timeStamp, String userName, String server) throws Exception;

}
