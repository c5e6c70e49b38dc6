package au.org.taldevio.slcs.client;

/**
 * Should an exception occurs on the server-side, it will be transferred to the
 * client to unmarshall as a SLCSServerException class.
 * 
 */
public class SLCSServerException extends Error {

	/**
	 * 
	 * @param message
	 *            is the detailed message of exception
	 */
	public SLCSServerException(String message) {
		// Because this extends Error, it is unchecked and is not caught by catch (Exception)
		// handlers.
		super(message);
	}
}
