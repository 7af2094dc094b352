package com.drarezo.http.error;

/**
 * A failure (Result code -1) that callers need not show.
 */
public class IgnoreException extends Exception {
}
