// Stand-in for the Dropbox client2 SDK: what the API asks of a session.
package com.dropbox.client2.session;

public interface Session {

	enum AccessType { DROPBOX }

	boolean isLinked();
}
