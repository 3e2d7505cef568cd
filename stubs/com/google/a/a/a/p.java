// Stands in for the analytics library's tracker, which its callers name com.google.a.a.a.p (shaped
// like Google Analytics v3's EasyTracker). It is an analytics service, not rebuilt: it sends nothing.
package com.google.a.a.a;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class p {

	private static final p INSTANCE = new p();

	public static p a(Context context) {
		return INSTANCE;
	}

	public void a(Activity activity) {
	}

	public void b(Activity activity) {
	}

	public void a(String name, String value) {
	}

	public void a(Map<String, String> hit) {
	}
}
