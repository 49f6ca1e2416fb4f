package backend.gppmon.handler;

import java.io.Serializable;

/**
 * 
 *
 * Common fields of the messages exchanged via RTM
 */
public class RTMMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Broadcasts sent by error, warn and info carry severity 1, 2 and 3, so a lower number is more
	 * severe.
	 */
	private int severity;

	private int msgCode;

	/**
	 * The login token of the requester, so that a response can be matched to it; empty for
	 * broadcasts.
	 */
	private String sessionID;

	private String userName;

	private long timeStamp;

	public int getSeverity() {
		return severity;
	}
	public void setSeverity(int severity) {
		this.severity = severity;
	}
	public int getMsgCode() {
		return msgCode;
	}
	public void setMsgCode(int msgCode) {
		this.msgCode = msgCode;
	}
	public String getSessionID() {
		return sessionID;
	}
	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public long getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

}
