/*
 * Carries an action code and value on top of the shared message fields. Jackson turns it into and
 * out of JSON on the action channel.
 */
package backend.gppmon.handler;

/**
 * 
 *
 *  Message to perform actions
 */
public class ActionMessage extends RTMMessage {

	private static final long serialVersionUID = -1158263073976937119L;
	
	private String actionCode;
	private String actionVal;
	
	public String getActionCode() {
		return actionCode;
	}
	public void setActionCode(String actionCode) {
		this.actionCode = actionCode;
	}
	public String getActionVal() {
		return actionVal;
	}
	public void setActionVal(String actionVal) {
		this.actionVal = actionVal;
	}

}
