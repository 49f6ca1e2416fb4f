/*
 * Holds a login result. The client connects using the endpoint, app key and token. After
 * connecting, it subscribes to each channel name here that is not blank.
 */
package backend.gppmon.handler;

/**
 * 
 *
 * Authentication response to be exchanged between UI and service
 * Constitutes the information to connect using specific token permissions
 */
public class AuthResponse {
	
	private String endPoint;
	
	private String appKey;
	
	private String chReq;
	
	/**
	 * When isConsumer is true, this channel is subscribed with options keyed by the token, and
	 * only incoming messages that contain the token are handled.
	 */
	private String chRes;
	
	private String chAct;
	
	private String chBrd;
	
	/**
	 * Also stamped as the session ID on outgoing data requests.
	 */
	private String token;
	
	private boolean isConsumer;
	
	public String getEndPoint() {
		return endPoint;
	}
	public void setEndPoint(String ep) {
		this.endPoint = ep;
	}
	public String getAppKey() {
		return appKey;
	}
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	public String getChReq() {
		return chReq;
	}
	public void setChReq(String chReq) {
		this.chReq = chReq;
	}
	public String getChRes() {
		return chRes;
	}
	public void setChRes(String chRes) {
		this.chRes = chRes;
	}
	public String getChAct() {
		return chAct;
	}
	public void setChAct(String chAct) {
		this.chAct = chAct;
	}
	public String getChBrd() {
		return chBrd;
	}
	public void setChBrd(String chBrd) {
		this.chBrd = chBrd;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public boolean isConsumer() {
		return isConsumer;
	}
	public void setConsumer(boolean isConsumer) {
		this.isConsumer = isConsumer;
	}

}
