/*
 * Stand-in for the Facebook Android SDK (com.facebook.android), a sign-in service that can't be had
 * here: an error answered by Facebook.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
