package com.ps.xml;

import com.ps.object.Logger;

import java.io.UnsupportedEncodingException;

/**
 * Conversions between strings and their UTF-8 byte representation read back with the platform default charset.
 */
public class UniString {
	/**
	 * Encodes the string as UTF-8 and decodes the bytes with the platform default charset
	 * 
	 * @param s
	 * @return
	 */
	 static public String toUTF8(String s) {
		try {
			byte[] b = s.getBytes("UTF-8");
			// Decodes with the platform default charset. With ISO-8859-1 as default, "é" becomes
			// two characters, one per UTF-8 byte.
			return new String(b);
		} catch (UnsupportedEncodingException e) {
			Logger.log(e);
		}
		return null;
	}

	/**
	 * Restores an original string previously converted with toUTF8: encodes with the platform default charset and
	 * decodes the bytes as UTF-8
	 * 
	 * @param s
	 * @return
	 */
	static public String fromUTF8(String s) {
		try {
			byte[] b = s.getBytes();
			return new String(b, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logger.log(e);
		}
		return null;
	}
}
