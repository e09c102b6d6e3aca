/*
 * Stand-in for the maker's framework activity (com.yc.framework): an Activity that keeps
 * the running instance and its context in statics, set when it is created, and keeps the record
 * stores in its files dir.
 */
package com.yc.framework.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import javax.microedition.rms.RecordStore;

public class YiCaiGameActivity extends Activity {
	public static YiCaiGameActivity instance;
	public static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		context = getApplicationContext();
		RecordStore.directory = getFilesDir();
	}
}
