// Stands in for the analytics library's hit builder, which its callers name com.google.a.a.a.au
// (shaped like Google Analytics v3's MapBuilder). It is an analytics service, not rebuilt: the hit it
// builds is empty and nothing is sent.
package com.google.a.a.a;

import java.util.HashMap;
import java.util.Map;

public class au {

	public static au b() {
		return new au();
	}

	public Map<String, String> a() {
		return new HashMap<String, String>();
	}
}
