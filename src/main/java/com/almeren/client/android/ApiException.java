package com.almeren.client.android;

/**
 * Raised when an ObjectProvider cannot supply the requested object.
 */
class ApiException extends Exception {
}
