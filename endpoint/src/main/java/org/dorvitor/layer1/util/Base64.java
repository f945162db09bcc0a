package org.dorvitor.layer1.util;

/**
 * Base64 decoding for data-scheme identifiers, handed on to java.util.Base64.
 */
public class Base64
	{
	public static byte[] decode(String aData)
		{
		return java.util.Base64.getDecoder().decode(aData);
		}
	}
