/*
 * Shows one page of a welcome sequence by inflating a layout chosen from a screen number and a
 * new-user flag into a full-size FrameLayout. Screens 1 to 4 use the same layouts for both kinds
 * of user, only screen 0 differs, and numbers outside 0 to 4 give an empty frame.
 */
package com.jalrator.msecure.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.jalrator.msecure.R;

public class WelcomeScreenFragment extends SherlockFragment {
	private int ScreenNumber;
	private static final String ARG_POSITION = "position";
	private static final String ARG_NEW_USER = "is_welcome_new_user";
	/**
	 * The context and the flag are static, so the last newInstance call sets them for every
	 * instance.
	 */
	private static Context mContext;
	private FrameLayout fl;
	private static Boolean IsWelcomeNewUser;

	public static WelcomeScreenFragment newInstance(Context _mContext,
			int screennum, Boolean _iswelcomenewuser) {
		WelcomeScreenFragment f = new WelcomeScreenFragment();

		// Supply index input as an argument.
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, screennum);
		// The flag is also stored in the arguments so that onCreate can restore it when the static
		// copy is null.
		b.putSerializable(ARG_NEW_USER, _iswelcomenewuser);
		f.setArguments(b);
		mContext = _mContext;
		IsWelcomeNewUser = _iswelcomenewuser;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenNumber = getArguments().getInt(ARG_POSITION);
		// The arguments are read only when no newInstance call has set the static flag in this
		// process; in that case the activity also becomes the inflation context.
		if (IsWelcomeNewUser == null) {
			IsWelcomeNewUser = (Boolean) getArguments().getSerializable(ARG_NEW_USER);
			mContext = getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
      
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		fl = new FrameLayout(getActivity());
		fl.setLayoutParams(params);

		LayoutInflater factory = LayoutInflater.from(mContext);
		// Example: for a new user, screen 0 shows welcome_new_user1; for any other user, screen 0
		// shows welcome_upgrade_user1.
		if (IsWelcomeNewUser) {
			if (ScreenNumber == 0) {
				fl.addView(factory.inflate(R.layout.welcome_new_user1, null));
			} else if (ScreenNumber == 1) {
				fl.addView(factory.inflate(R.layout.welcome_new_user2, null));
			} else if (ScreenNumber == 2) {
				fl.addView(factory.inflate(R.layout.welcome_feature1, null));
			} else if (ScreenNumber == 3) {
				fl.addView(factory.inflate(R.layout.welcome_feature2, null));
			} else if (ScreenNumber == 4) {
				fl.addView(factory.inflate(R.layout.welcome_feature3, null));
			}
		} else {
			if (ScreenNumber == 0) {
				fl.addView(factory.inflate(R.layout.welcome_upgrade_user1,
						null));
			}  else if (ScreenNumber == 1) {
				fl.addView(factory.inflate(R.layout.welcome_new_user2, null));
			} else if (ScreenNumber == 2) {
				fl.addView(factory.inflate(R.layout.welcome_feature1, null));
			} else if (ScreenNumber == 3) {
				fl.addView(factory.inflate(R.layout.welcome_feature2, null));
			} else if (ScreenNumber == 4) {
				fl.addView(factory.inflate(R.layout.welcome_feature3, null));
			}
		}

		return fl;
	}

}
