/*
 * Checked exception carrying only a message, used to signal a timeout.
 */
package com.renrador.trans;

/**超时时, 抛出该异常.
 */
public class TimedoutException extends Exception {

	public TimedoutException(String message){
		super(message);
	}
}
