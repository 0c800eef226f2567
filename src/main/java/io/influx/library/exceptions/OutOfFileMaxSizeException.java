/*
 * Unchecked exception whose message joins the current and maximum sizes with a comma, e.g.
 * "2048,1024".
 */
package io.influx.library.exceptions;

public class OutOfFileMaxSizeException extends RuntimeException {

	private static final long serialVersionUID = 1106949125431734455L;

	public OutOfFileMaxSizeException(long currentFileSize, long maxFileSize) {
		super(currentFileSize + "," + maxFileSize);
	}
}
