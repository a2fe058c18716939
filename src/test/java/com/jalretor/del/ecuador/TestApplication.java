package com.jalretor.del.ecuador;

import android.app.Application;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app's Application for each test, which starts as a new process would. The support library's
 * LocalBroadcastManager is a static singleton, and Robolectric keeps statics from test to test: the
 * receivers of earlier tests' screens and services, never destroyed, would hear this test's
 * broadcasts.
 */
public class TestApplication extends Application {

	@Override
	public void onCreate() {
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		super.onCreate();
	}
}
