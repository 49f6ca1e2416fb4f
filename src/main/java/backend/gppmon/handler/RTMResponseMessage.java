package backend.gppmon.handler;

/**
 * 
 *
 * Response message is sent by the producer on the response channel as the answer to a request
 */
public class RTMResponseMessage extends RTMMessage {

	/**
	 * Adds no fields; a consumer tells its own answers apart by the session ID.
	 */
	private static final long serialVersionUID = 1L;

}
