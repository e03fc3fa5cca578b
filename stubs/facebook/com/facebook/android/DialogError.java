/*
 * Stand-in for the Facebook Android SDK (com.facebook.android), a sign-in service that can't be had
 * here: a failure of the sign-in dialog.
 */
package com.facebook.android;

/**
 * The SDK's DialogError takes a message, an error code and a failing URL, while this stub has only
 * the default constructor.
 */
public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;
}
