package backend.gppmon.handler;

import com.fasterxml.jackson.databind.ObjectMapper;

import ibt.ortc.api.Ortc;
import ibt.ortc.extensibility.OnConnected;
import ibt.ortc.extensibility.OnDisconnected;
import ibt.ortc.extensibility.OnException;
import ibt.ortc.extensibility.OnMessage;
import ibt.ortc.extensibility.OnMessageWithFilter;
import ibt.ortc.extensibility.OnMessageWithOptions;
import ibt.ortc.extensibility.OnReconnected;
import ibt.ortc.extensibility.OnReconnecting;
import ibt.ortc.extensibility.OnSubscribed;
import ibt.ortc.extensibility.OrtcClient;
import ibt.ortc.extensibility.OrtcFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * 
 *
 *  This program is used to send and receive message from RTM server
 *
 */

public class RTMProviderImpl implements RTMProvider{

	private static Logger logger = Logger.getLogger(RTMProviderImpl.class.getName());
	 
	private Ortc api;
	
	private OrtcClient client;
	
	private String endpoint;

	private String rtmLevel;
	
	/**
	 * Maps level names to ranks where a higher rank is more verbose; a message is sent when the
	 * configured rank is at least its own.
	 */
	private HashMap<String, Integer> levels;
	
    private ConnectHandler connectHandler = new ConnectHandler();
    private DisconnectHandler disconnectHandler = new DisconnectHandler();
    private ExceptionHandler exceptionHandler = new ExceptionHandler();
    private SubscriptionHandler subscriptionHandler = new SubscriptionHandler();
    private MessageHandler messageHandler = new MessageHandler();
    
    private FilteredMessageHandler filteredMessageHandler = new FilteredMessageHandler();
    private OptionMessageHandler optionMessageHandler = new OptionMessageHandler();

    private ReconnectedHandler reconnectedHandler = new ReconnectedHandler();
    private ReconnectingHandler reconnectingHandler = new ReconnectingHandler();

    private AuthResponse authResponse;
    
    /**
     * Shared by getInstance only; createInstance never stores into it.
     */
    private static RTMProviderImpl instance;
    
    private RTMMessageHandler rtmMessageHandler;
    
    private String appName;
    
	/**
	 * Default constructor
	 * @throws Exception
	 */
	private RTMProviderImpl() throws Exception{
		api = new Ortc();
		// Callbacks are wired in this constructor, but message handlers are passed only at
		// subscribe time.
		OrtcFactory factory = api.loadOrtcFactory("IbtRealtimeSJ");
		client = factory.createClient();
		// Keeps the connection probed so a dropped link is noticed and the reconnect handlers
		// fire.
		client.setHeartbeatActive(true);
		client.setConnectionMetadata("JavaApp");
		
		// Defaults to the most verbose level, so all four logging calls send until setLogLevel
		// lowers it.
		rtmLevel = LOG_DEBUG;
		levels = new HashMap<String, Integer>();
		levels.put(LOG_DEBUG, 4);
		levels.put(LOG_INFO, 3);
		levels.put(LOG_WARN, 2);
		levels.put(LOG_ERROR, 1);
		
		client.onConnected = connectHandler;
		client.onSubscribed = subscriptionHandler;
		client.onDisconnected = disconnectHandler;
		client.onReconnecting = reconnectingHandler;
		client.onReconnected = reconnectedHandler;
		client.onException = exceptionHandler;
		
	}

	
	private RTMProviderImpl(String appName) throws Exception{
		this();
		this.appName = appName;
	}

	/**
	 * Called to perform login operation to RTM server
	 * @param userName The name of the user
	 * @param password The password of the user
	 * @throws Exception Thrown if there were issues logging in
	 */
	public void login(String userName, String password) throws Exception {
		
		// Without a URL there is no place to post the credentials, so fail before any network
		// work.
		if(endpoint == null) {
			throw new Exception("Login URL is not set");
		}
		HttpURLConnection con = null;
		try {
			// The body is a JSON object of userName and password, in that order.
			Map<String, String> credentials = new LinkedHashMap<String, String>();
			credentials.put("userName", userName);
			credentials.put("password", password);
			String data = new ObjectMapper().writeValueAsString(credentials);
			byte[] postData       = data.getBytes();
			
			URL url = new URL( endpoint );
			con = (HttpURLConnection) url.openConnection();

			con.setDoOutput( true );
			con.setRequestMethod( "POST" );
			con.setRequestProperty( "Content-Type", "application/json");

			con.setDoOutput( true );
			con.setRequestProperty( "Content-Length", Integer.toString( postData.length ));
			
			OutputStream os = con.getOutputStream();
			os.write(postData);
			os.flush();
			os.close();
			
			logger.info("Login request sent");
			
			int responseCode = con.getResponseCode();
			logger.info("Login response code "+responseCode);
			
			// Any status other than 200, redirects included, counts as a failed login.
			if(responseCode != HttpURLConnection.HTTP_OK) {
				throw new Exception("User login failed");
			}
		
			StringBuilder sb = new StringBuilder();
			BufferedReader br = new BufferedReader(
					new InputStreamReader(con.getInputStream(), "utf-8"));
			String line = null;
			while ((line = br.readLine()) != null) {
				// Lines are joined with newlines; the JSON parser accepts the added whitespace.
				sb.append(line + "\n");
			}
			br.close();
			
			String  resp = sb.toString();
			logger.info("Login response received");
			
	        ObjectMapper objectMapper = new ObjectMapper();
	        
	        // Connection setup is shared with the pre-authenticated path; channel subscription
	        // follows later in ConnectHandler.
	        login(objectMapper.readValue(resp, AuthResponse.class));
	        return;
		}catch(Exception ex){
			logger.severe("Failed to connect to Monitoring server"+ex);
			throw ex;
		}finally{
			// Closes the socket behind the request and response streams on every path.
			if(con != null) con.disconnect();
		}
	}

	/**
	 * Called to perform login using pre authenticated values
	 * @param resp Instance of {@link AuthResponse} to perform login
	 * @throws Exception Thrown if there were issues logging in 
	 */
	@Override
	public void login(AuthResponse resp) throws Exception {
		try {
			logger.info("Connecting to messaging server... ");
			// Stored before connect so that ConnectHandler and the message handlers can read the
			// channel names when callbacks arrive.
			this.authResponse = resp;
			client.setClusterUrl( authResponse.getEndPoint() );
		    client.connect( authResponse.getAppKey(), authResponse.getToken() );
		}catch(Exception ex){
			logger.severe("Failed to connect to Monitoring server"+ex);
			throw ex;
		}
	}
	
    class ConnectHandler implements OnConnected {
		/**
		 * Runs on each connect; a handler set after connecting misses this callback.
		 */
		public void run( OrtcClient sender ) {
			logger.info("Connected to messaging server... ");
			if(rtmMessageHandler != null) {
				rtmMessageHandler.connected();
			}else{
				logger.severe("Message handler is not set");
			}
			
			// Blank channel names are skipped, so missing entitlements simply leave that channel
			// unsubscribed.
			if(authResponse.getChAct() != null && !(authResponse.getChAct().trim().equals(""))) subscribe(authResponse.getChAct());
			
			if(authResponse.getChBrd() != null && !(authResponse.getChBrd().trim().equals(""))) subscribe(authResponse.getChBrd());

			if(authResponse.getChReq() != null && !(authResponse.getChReq().trim().equals(""))) subscribe(authResponse.getChReq());

			if(authResponse.getChRes() != null && !(authResponse.getChRes().trim().equals(""))) {
				
				// Consumers subscribe to responses with their token as subscriber id; producers
				// use a plain subscription.
				if(authResponse.isConsumer()){
					subscribeWithOption(authResponse.getChRes());
				}else{
					subscribe(authResponse.getChRes());
				}
				
			}

			logger.info("Subscription request sent");
			
		}
	}
	
    
    protected void subscribe(String channel) {
    	// Skips a repeat subscription, and also skips quietly while disconnected, which is logged
    	// at the same fine level.
    	if ( client.getIsConnected() && !client.isSubscribed( channel ) ) {
    		client.subscribe( channel, true, messageHandler );
    		logger.info("Subscribing to "+channel);
    	}else{
    		logger.fine("Monitoring client already subscribed to "+channel);
    	}
    }
    
	protected void subscribeWithFilter(String channel) {
    	if ( client.getIsConnected() && !client.isSubscribed( channel ) ) {
    		// The token is inserted into the filter text as is, inside single quotes.
    		String filter = "message.sessionID = '"+authResponse.getToken()+"'";
    		client.subscribeWithFilter( channel, true, filter, filteredMessageHandler );
    		logger.info("Filtered Subscribing to "+channel);
    	}else{
    		logger.fine("Monitoring client already subscribed to "+channel);
    	}
    }

    /**
     * Called to subscribe to a RTM channel using option functionality
     * @param channel The channel name
     */
    protected void subscribeWithOption(String channel) {
    	if ( client.getIsConnected() && !client.isSubscribed( channel ) ) {
    		HashMap<String, Object> options = new HashMap<String, Object>();
    		options.put("channel", channel);
    		// Asks the client to resubscribe this channel by itself after a reconnect.
    		options.put("subscribeOnReconnected",true);
    		options.put("subscriberId", authResponse.getToken());
    		client.subscribeWithOptions(options, optionMessageHandler);
    		logger.info("Option Subscribing to "+channel);
    	}else{
    		logger.fine("Monitoring client already subscribed to "+channel);
    	}
    }
    
    /**
     * Called to perform send operation via RTM
     * @param channel Name of the channel
     * @param object The message content to be sent via channel send operation
     */
    protected void send(String channel, String object) {
    	// Messages sent while disconnected are dropped without error or queueing.
    	if(client.getIsConnected()) {
    		client.send(channel, object);
    		logger.fine("Message:"+object+" sent to "+channel);
    	}
    }

    /**
     * Called to send debug message
     * @param msgCode The message code
     * @param msgCat The message category
     * @param msgSubCat The message sub category
     * @param message The message content
     * @param userName The requester user name
     * @param server The server where message is generated
     * @throws Exception The exception 
     */
	public void debug(int msgCode, String msgCat, String msgSubCat, String message, long timeStamp, String userName, String server) throws Exception {
		if(canLog(LOG_DEBUG)) {
			// The severity number matches the rank in the levels table: debug 4, info 3, warn 2,
			// error 1.
			sendBroadcast(msgCode,4,msgCat, msgSubCat, message, timeStamp, userName, server);
		}
	}

    /**
     * Called to send information message
     * @param msgCode The message code
     * @param msgCat The message category
     * @param msgSubCat The message sub category
     * @param message The message content
     * @param userName The requester user name
     * @param server The server where message is generated
     * @throws Exception The exception 
     */
	public void info(int msgCode, String msgCat, String msgSubCat, String message, long timeStamp, String userName, String server) throws Exception {
		if(canLog(LOG_INFO)) {
			sendBroadcast(msgCode,3,msgCat, msgSubCat, message, timeStamp, userName, server);
		}
	}

	 /**
     * Called to send warning message
     * @param msgCode The message code
     * @param msgCat The message category
     * @param msgSubCat The message sub category
     * @param message The message content
     * @param userName The requester user name
     * @param server The server where message is generated
     * @throws Exception The exception 
     */
	public void warn(int msgCode, String msgCat, String msgSubCat, String message, long timeStamp, String userName, String server) throws Exception {
		if(canLog(LOG_WARN)) {
			sendBroadcast(msgCode,2,msgCat, msgSubCat, message, timeStamp, userName, server);
		}
	}

	 /**
     * Called to send error message
     * @param msgCode The message code
     * @param msgCat The message category
     * @param msgSubCat The message sub category
     * @param message The message content
     * @param userName The requester user name
     * @param server The server where message is generated
     * @throws Exception The exception 
     */
	public void error(int msgCode, String msgCat, String msgSubCat, String message, long timeStamp, String userName, String server) throws Exception {
		if(canLog(LOG_ERROR)) {
			sendBroadcast(msgCode,1,msgCat, msgSubCat, message, timeStamp, userName, server);
		}
	}

	
	/**
	 * Called to create instance of {@link BroadcastMessage} and send via RTM server
	 * @param msgCode The message code
	 * @param sev The message severity
	 * @param msgCat The message category
	 * @param msgSubCat The message sub category
	 * @param message The message content
	 * @param userName The requester user name
	 * @param server The server where message is generated
	 * @throws Exception Thrown if {@link #login(String, String)} operation is not performed
	 */
	private void sendBroadcast(int msgCode, int sev, String msgCat, String msgSubCat, String message, long timeStamp, String userName, String server) throws Exception{
		// Only the missing login is reported to the caller; serialization and send failures below
		// are logged and swallowed.
		if(authResponse == null){
			throw new Exception("Not logged in yet");
		}
			
			try{
				BroadcastMessage msg = new BroadcastMessage();
				msg.setSeverity(sev);
				msg.setMsgCode(msgCode);
				msg.setJvmName(server);
				msg.setMessage(message);
				msg.setMsgCat(msgCat);
				msg.setMsgSubCat(msgSubCat);
				// Broadcasts carry an empty session id, unlike data requests, which carry the
				// token.
				msg.setSessionID("");
				msg.setUserName(userName);
				msg.setTimeStamp(timeStamp);
		        ObjectMapper objectMapper = new ObjectMapper();
		        String json = objectMapper.writeValueAsString(msg);
		        // If the broadcast channel is null or blank, nothing was subscribed to it, yet the
		        // send is still tried.
		        send(authResponse.getChBrd(), json);
			}catch(Exception ex){
				logger.severe("Failed to send broadcast"+ex);
			}
	}

    /**
     * Called to set the RTM server access URL
     * @param url End point to access
     */
	@Override
	public void setLoginURL(String url) {
		endpoint = url;
	}

    /**
     * Called to check if logged in status
     * @return true if connected and authenticated
     */
	@Override
	public boolean isConnected() {
		// Shows only the transport state; it does not show whether a login response was ever
		// received.
		return client.getIsConnected();
	}
    
	/**
	 * Called to perform action handling via {@link #rtmMessageHandler}
	 * @param msg Raw JSON message
	 * @throws Exception Thrown if message received cannot be parsed
	 */
	protected void handleAction(String msg)  throws Exception {
		if(rtmMessageHandler != null){
	        ObjectMapper objectMapper = new ObjectMapper();
	        ActionMessage am = objectMapper.readValue(msg, ActionMessage.class);
			rtmMessageHandler.handleAction(am);
		}else{
			logger.severe("Message handler is not set");
		}
	}

	/**
	 * Called to perform broadcast handling via {@link #rtmMessageHandler}
	 * @param msg Raw JSON message
	 * @throws Exception Thrown if message received cannot be parsed to {@link BroadcastMessage}
	 */
	protected void handleBroadcast(String msg)  throws Exception {
		if(rtmMessageHandler != null){
	        ObjectMapper objectMapper = new ObjectMapper();
	        BroadcastMessage bm = objectMapper.readValue(msg, BroadcastMessage.class);
			// appName is null for the instance from getInstance, because only createInstance sets
			// it.
			rtmMessageHandler.handleEvent(bm, appName);
		}else{
			logger.severe("Message handler is not set");
		}
	}

	/**
	 * Called to perform response handling via {@link #rtmMessageHandler}
	 * @param msg Raw JSON message
	 * @throws Exception Thrown if message received cannot be parsed to {@link RTMResponseMessage}
	 */
	protected void handleResponse(String msg) throws Exception  {
		if(rtmMessageHandler != null){
	        ObjectMapper objectMapper = new ObjectMapper();
	        RTMResponseMessage rm = objectMapper.readValue(msg, RTMResponseMessage.class);
			rtmMessageHandler.handleResponse(rm, appName);
		}else{
			logger.severe("Message handler is not set");
		}
	}

	/**
	 * Called to perform request handling via {@link #rtmMessageHandler}
	 * @param msg Raw JSON message
	 * @throws Exception Thrown if message received cannot be parsed to {@link RTMRequestMessage}
	 */
	protected void handleRequest(String msg)  throws Exception{
		if(rtmMessageHandler != null){
	        ObjectMapper objectMapper = new ObjectMapper();
	        RTMRequestMessage rq = objectMapper.readValue(msg, RTMRequestMessage.class);
	        RTMResponseMessage rm = rtmMessageHandler.handleRequest(rq);
	        // A null reply means no answer is sent, so the requester gets nothing back.
	        if(rm !=  null){
	        	String str = objectMapper.writeValueAsString(rm); 
	        	// Replies always go on the response channel from this instance's own login.
	        	send(authResponse.getChRes(), str);
	        }
		}else{
			logger.severe("Message handler is not set");
		}
	}
	
    class DisconnectHandler implements OnDisconnected {
		public void run( OrtcClient sender ) {
			logger.severe("Monitoring client is disconnected");
		}
	}

    class MessageHandler implements OnMessage {
		public void run( OrtcClient sender, String channel, String message ) {
			try{
				// Checks run in order request, action, broadcast, response; if two channel names
				// are equal, the first match wins. Messages on other channels are ignored.
				if(channel.equals(authResponse.getChReq()))  handleRequest(message);
					else if(channel.equals(authResponse.getChAct())) handleAction(message);
						else if(channel.equals(authResponse.getChBrd())) handleBroadcast(message);
							else if(channel.equals(authResponse.getChRes())) handleResponse(message);
			}catch(Exception ex){
				logger.severe("Failed to process incoming message from  "+channel+ex);
			}
		}
    }
    
    class FilteredMessageHandler implements OnMessageWithFilter {
		public void run( OrtcClient sender, String channel, boolean filtered, String message ) {
			try{
				if(channel.equals(authResponse.getChRes()))  handleResponse(message);
			}catch(Exception ex){
				logger.severe("Failed to process incoming message from  "+channel+ex);
			}
		}
    }
    
    class OptionMessageHandler implements OnMessageWithOptions {
		public void run( OrtcClient sender, Map msgOptions ) {
			logger.fine("Message received on response channel");
			try{
				if(msgOptions.containsKey("channel") && msgOptions.containsKey("message")) {
					String channel = (String) msgOptions.get("channel");
					String message = (String) msgOptions.get("message");
					logger.fine("Resp Channel:" + channel);
					// A response is kept only if its raw text contains this client's token; other
					// consumers' replies on the shared channel are skipped.
					if(message.contains(authResponse.getToken())) {
						handleResponse(message);
					}else{
						logger.fine("Skip resp");
					}
				}
			}catch(Exception ex){
				logger.severe("Failed to process incoming message from  "+ex);
			}
		}
    }

    class SubscriptionHandler implements OnSubscribed {
		public void run( OrtcClient sender, String channel ) {
			if(rtmMessageHandler != null){
				rtmMessageHandler.subscribed(channel);
			}else{
				logger.severe("Message handler is not set");
			}
			logger.info("Monitoring client subscribed to "+channel);
		}
    }

    class ReconnectedHandler implements OnReconnected {
		public void run( OrtcClient sender ) {
			logger.info("Monitoring client reconnected... ");
		}
    }

    class ReconnectingHandler implements OnReconnecting {
		public void run( OrtcClient sender ) {
			// Fires when a reconnect starts, yet it logs the same text as the reconnected handler.
			logger.info("Monitoring client reconnected... ");
		}
    }

    class ExceptionHandler implements OnException {
		public void run( OrtcClient sender, Exception ex ) {
			logger.severe("Monitoring client received error."+ex);
		}
    }

    /**
     * Called to set the log level
     * @param logLevel One of the values of {@link #LOG_DEBUG}, {@link #LOG_INFO}, {@link #LOG_WARN}, 
     * 						{@link #LOG_ERROR}
     */
    public void setLogLevel(String logLevel){
    	rtmLevel = logLevel;
    }
    
    /**
     * Called to set handler to handle incoming messages
     * @param handler Instance of the class implementing {@link RTMMessageHandler}
     */
    public void setMessageHandler(RTMMessageHandler handler) {
		rtmMessageHandler = handler;
	}

    /**
     * Called to send request for any specific data via channel send method 
     * @param request The request message
     * @throws Exception Thrown if not logged in or not entitled to use request feature
     */
    public void requestAction(ActionMessage request) throws Exception {
    	if(authResponse == null) {
    		throw new Exception("Not logged in yet");
    	}
    	if(authResponse.getChAct() == null || authResponse.getChAct().equals("")) {
    		throw new Exception("Not entitled for request");
    	}
    	// While disconnected or not subscribed to the action channel, the request is dropped
    	// without an error.
    	if(client.getIsConnected() && client.isSubscribed( authResponse.getChAct() )) {
            ObjectMapper objectMapper = new ObjectMapper();
            String req = objectMapper.writeValueAsString(request);
            logger.fine("Request Action: "+req);
    		client.send(authResponse.getChAct(), req);
    	}
    }

    /**
     * Called to send request for any specific data via channel send method 
     * @param request The request message
     * @throws Exception Thrown if not logged in or not entitled to use request feature
     */
    public void requestData(RTMRequestMessage request) throws Exception {
    	if(authResponse == null) {
    		throw new Exception("Not logged in yet");
    	}
    	if(authResponse.getChReq() == null || authResponse.getChReq().equals("")) {
    		throw new Exception("Not entitled for request");
    	}
    	if(client.getIsConnected() && client.isSubscribed( authResponse.getChReq() )) {
    		logger.fine("Request data for subscriber");
    		// The token goes in as session id so responders and response filtering can match the
    		// reply to this client.
    		request.setSessionID(authResponse.getToken());
            ObjectMapper objectMapper = new ObjectMapper();
            String req = objectMapper.writeValueAsString(request);
    		client.send(authResponse.getChReq(), req);
    	}
    }
    
    
    /**
     * Called to disconnect the client
     */
    public void logout() {
    	client.disconnect();
    }

    /**
     * Called to check if logging is active for 
     * @param cat Category as one of the values of {@link #LOG_DEBUG}, {@link #LOG_INFO}, {@link #LOG_WARN},
     * 									{@link #LOG_ERROR} 
     * @return true if logging is supposed to be done for the category
     */
    private boolean canLog(String cat) {    	
		// An unknown level name gives null from the map, and unboxing it throws
		// NullPointerException.
		int confLevel = levels.get(rtmLevel);
		int currLevel = levels.get(cat);
		// Example: with level INFO (3), warn (2) passes and debug (4) is dropped.
		if(confLevel >= currLevel) {
			return true;
		}
    	return false;
    }

    /**
     * Called to create single instance.
     * @return Instance of this class
     * @throws Exception Thrown if instance create operation fails
     */
    public static synchronized RTMProvider getInstance()  throws Exception{
    	if(instance == null){
    		instance = new RTMProviderImpl();
    	}
    	return instance;
    }
    
    /**
     * Called to create new instance of {@link RTMProvider} with specific name
     * @param appName Name of the application
     * @return Instance of this class
     * @throws Exception Thrown if creation fails
     */
    public static synchronized RTMProvider createInstance(String appName)  throws Exception{
		return new RTMProviderImpl(appName);
    }
}
