/*
 * Calls the activity's closejmdns() so discovery shuts down on a background thread.
 */
package com.jalrator.msecure;

class CloseJmdnsRunnable implements Runnable {
	
	final SelectConnection activity;
	
	CloseJmdnsRunnable(SelectConnection activity){
		this.activity = activity;
	}
	public void run() {
		activity.closejmdns();
	}

}
