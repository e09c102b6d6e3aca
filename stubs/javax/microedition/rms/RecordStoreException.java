/* Stand-in for the J2ME RMS RecordStoreException (see RecordStore). */
package javax.microedition.rms;

public class RecordStoreException extends Exception {
	/**
	 * MIDP also offers a no-argument constructor.
	 */
	public RecordStoreException(String message) {
		super(message);
	}
}
