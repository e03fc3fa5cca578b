/*
 * Checked exception whose only state is the detail message handed to Exception.
 */
package br.com.priteza.android.util;

public class NotLoggedException extends Exception {
	private static final long serialVersionUID = 1L;
	public NotLoggedException(String detailMessage){
		super(detailMessage);
	}
}
