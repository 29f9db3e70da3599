/*
 * Gzip-compresses a string to bytes and restores it; both directions use the platform default
 * charset, so a round trip holds only when the charset matches.
 */
package com.solrenex.techscouttouch;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Common utility methods.
 *
 */
public class Utilities {

	public static byte[] compress(String str) throws IOException {
		// The string length only sizes the initial buffer; it grows as needed.
		ByteArrayOutputStream byteArray = new ByteArrayOutputStream(str.length());
		GZIPOutputStream gzip = new GZIPOutputStream(byteArray);
		gzip.write(str.getBytes());
		// Closing first writes the gzip trailer, so the returned array is complete.
		gzip.close();
		byte[] ret = byteArray.toByteArray();
		byteArray.close();
		return ret;
	}

	public static String decompress(byte[] compressed) throws IOException{
		ByteArrayInputStream byteArray = new ByteArrayInputStream(compressed);
		// 32 sets the internal input buffer size.
		GZIPInputStream gzip = new GZIPInputStream(byteArray,32);
		// collect all bytes first so multi-byte characters are not split between chunks
		ByteArrayOutputStream bytes= new ByteArrayOutputStream();  
		byte [] buffer = new byte[32];  
		int len=-1;  
		while ((len= gzip.read(buffer)) != -1)
		{    
			bytes.write(buffer,0,len);  
		}
		gzip.close();
		byteArray.close();
		return bytes.toString(); 
	}

}
