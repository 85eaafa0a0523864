package com.privino;

import android.util.Base64;

/**
 * Base64 text form of the configuration's bytes (AdConfigCodec), through the platform's codec.
 */
final class StringCodec {
	private StringCodec() {
	}

	static String encode(byte[] data, int flags) {
		return Base64.encodeToString(data, flags);
	}

	static byte[] decode(String text, int flags) {
		return Base64.decode(text, flags);
	}
}
