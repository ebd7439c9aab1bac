// Stand-in for the Dropbox client2 SDK: the error every stand-in call throws.
package com.dropbox.client2.exception;

public class DropboxException extends Exception {

	public DropboxException(String message) {
		super(message);
	}

	public DropboxException(Throwable cause) {
		super(cause);
	}
}
