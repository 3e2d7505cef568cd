// Stands in for Google Analytics v3's MapBuilder, which no package registry serves. It is an
// analytics service, not rebuilt: the hit it builds is empty and nothing is sent.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

	public static MapBuilder createAppView() {
		return new MapBuilder();
	}

	public Map<String, String> build() {
		return new HashMap<String, String>();
	}
}
