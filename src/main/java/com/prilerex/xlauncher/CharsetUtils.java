package com.prilerex.xlauncher;

import java.io.UnsupportedEncodingException;

public class CharsetUtils {

	public static String decode(byte[] bytes, String charsetName) throws UnsupportedEncodingException {
		return new String(bytes, charsetName);
	}
}
