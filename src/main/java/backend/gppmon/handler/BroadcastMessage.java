package backend.gppmon.handler;

/**
 * 
 *
 * JSON object to be exchanged via RTM
 */
public class BroadcastMessage extends RTMMessage {
	
	//Source Java service name
	private String jvmName;

	//Category of message
	private String msgCat;
	
	//Sub category of message
	private String msgSubCat;

	//Message text
	private String message;


	/**
	 * Filled from the server argument of the logging calls, so it names the originating service,
	 * not the local JVM.
	 */
	public String getJvmName() {
		return jvmName;
	}

	public void setJvmName(String jvmName) {
		this.jvmName = jvmName;
	}

	public String getMsgCat() {
		return msgCat;
	}

	public void setMsgCat(String msgCat) {
		this.msgCat = msgCat;
	}

	public String getMsgSubCat() {
		return msgSubCat;
	}

	public void setMsgSubCat(String msgSubCat) {
		this.msgSubCat = msgSubCat;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
}
