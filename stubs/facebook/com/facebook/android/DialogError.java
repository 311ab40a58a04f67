package com.facebook.android;

/**
 * Stand-in for the legacy Facebook SDK's DialogError, a sign-in dialog's failure; the stand-in's
 * sign-in has no dialog and never raises it.
 */
public class DialogError extends Throwable {
}
