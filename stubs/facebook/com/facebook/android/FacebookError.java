package com.facebook.android;

/**
 * Stand-in for the legacy Facebook SDK's FacebookError, an error answered by the service; the
 * stand-in never raises it.
 */
public class FacebookError extends RuntimeException {
}
