/*
 * Computes MD5 digests as 32 lowercase hex characters. md5 hashes a string's UTF-8 bytes and
 * formats them with md5Hex's lookup table. fileMd5Bytes streams a file, and fileMd5Hex formats its
 * bytes. fileMd5 memory-maps the file instead and returns null on failure.
 */
package com.quarorix.in.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    /**
     * <P>MD5离线加密</P>
     * @param string 需要加密的字符串
     * @return 返回加密结果
     */
    public static String md5(String string) {
        // Null or whitespace-only input returns null. Any other string is hashed including its
        // surrounding whitespace.
        if ( string != null && string.trim().length() >= 1 ) {
            try {
            	return Md5Utils.md5Hex(string.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
        		throw new RuntimeException(e.getMessage(), e);
            }
        }
        return null;
    }

    public static byte[] fileMd5Bytes( File file ) throws IOException, NoSuchAlgorithmException {
		InputStream is = new FileInputStream(file);
		byte[] buffer = new byte[1024];
		MessageDigest digest = MessageDigest.getInstance("MD5");
		int numRead = 0;
		// Reads until -1; reads of zero bytes add nothing to the digest.
		while (true) {
			numRead = is.read(buffer);
			if(numRead > 0){
				digest.update(buffer, 0, numRead);
			}
			if (numRead == -1){
				break;
			}
		}
		is.close();
		return digest.digest();
    }
    public static String fileMd5Hex( File file ) throws IOException, NoSuchAlgorithmException {
    	byte[] bytes = fileMd5Bytes( file );
		String result = "";
		for (int i = 0; i < bytes.length; i ++){
			// Adding 0x100 forces three hex digits, and substring(1) drops the leading "1" to keep
			// the zero: byte 0x0a becomes 0x10a, then "10a", then "0a".
			result += Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1);
		}
		return result;
    }
    
    /**
     * <p>MD5方式加密</p>
     * @return 加密结果
     */
    private static String md5Hex(byte[] b) {
        String str = null;
        char hexDigits[] =
            { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.update(b);
            byte[] tmp = messagedigest.digest();
            // 16 digest bytes become 32 characters, high nibble first. The & 0xF mask makes sign
            // extension irrelevant, so byte 0xff gives 'f','f'.
            char[] c = new char[32];
            for (int i = 0, k = 0; i < 16; i++) {
                byte byte0 = tmp[i];
                c[(k++)] = hexDigits[(byte0 >>> 4 & 0xF)];
                c[(k++)] = hexDigits[(byte0 & 0xF)];
            }
            str = new String(c);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public static String fileMd5(File file) {
		String md5 = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			// Maps the whole file read-only and digests the mapped buffer.
			MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
			MessageDigest md5Digest = MessageDigest.getInstance("MD5");
			md5Digest.update(byteBuffer);
			// Signum 1 keeps the value non-negative, and %032x restores leading zeros, so a digest
			// that starts with 0x00 still gives 32 characters.
			BigInteger bi =  new BigInteger(1, md5Digest.digest());
			md5 = String.format("%032x", bi);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return md5;
    }
}
