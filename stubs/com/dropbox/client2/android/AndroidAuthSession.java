// Stand-in for the Dropbox client2 SDK: sign-in completes on this machine with a locally made token pair; its page (AuthActivity) closes at once.
package com.dropbox.client2.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.util.UUID;

public class AndroidAuthSession implements Session {
	private AccessTokenPair mAccessTokenPair;
	private AccessTokenPair mPendingTokenPair;

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType) {
		this(appKeyPair, accessType, null);
	}

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType, AccessTokenPair accessTokenPair) {
		mAccessTokenPair = accessTokenPair;
	}

	public void startAuthentication(Context context) {
		mPendingTokenPair = new AccessTokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString());
		Intent intent = new Intent(context, AuthActivity.class);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public boolean authenticationSuccessful() {
		return mPendingTokenPair != null;
	}

	public void finishAuthentication() throws IllegalStateException {
		if (mPendingTokenPair == null)
			throw new IllegalStateException("Authentication was not started");
		mAccessTokenPair = mPendingTokenPair;
		mPendingTokenPair = null;
	}

	public AccessTokenPair getAccessTokenPair() {
		return mAccessTokenPair;
	}

	public boolean isLinked() {
		return mAccessTokenPair != null;
	}

	public void unlink() {
		mAccessTokenPair = null;
	}
}
