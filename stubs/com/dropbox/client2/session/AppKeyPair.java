// Stand-in for the Dropbox client2 SDK: the app's key pair (kept, never checked).
package com.dropbox.client2.session;

public class AppKeyPair extends TokenPair {

	public AppKeyPair(String key, String secret) {
		super(key, secret);
	}
}
