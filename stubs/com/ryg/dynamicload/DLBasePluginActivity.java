package com.ryg.dynamicload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for dynamic-load-apk's plug-in activity base. The plug-in's activities run as the app's
 * own (declared in its manifest), so {@code that}, the activity the plug-in code drives, is the
 * activity itself.
 */
public class DLBasePluginActivity extends Activity {
	protected Activity that = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
