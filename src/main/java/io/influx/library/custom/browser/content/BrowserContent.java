/*
 * Declares lifecycle hooks, one per activity stage, for content shown inside a BrowserActivity;
 * only onCreate receives the saved state and the BrowserParams carrying the page to show.
 */
package io.influx.library.custom.browser.content;

import android.os.Bundle;

import io.influx.library.custom.browser.BrowserActivity;
import io.influx.library.custom.browser.BrowserParams;

public interface BrowserContent {

	public void onCreate(Bundle savedInstanceState, BrowserActivity ba, BrowserParams bowserParams);

	public void onStart(BrowserActivity ba);

	public void onRestart(BrowserActivity ba);

	public void onResume(BrowserActivity ba);

	public void onPause(BrowserActivity ba);

	public void onStop(BrowserActivity ba);

	public void onDestroy(BrowserActivity ba);

}
