package com.lannora.ms.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES (ECB) of the phone numbers and passwords the app sends, as Base64 text.
 */
public class Java3DESUtil {

	private static final String ALGORITHM = "DESede/ECB/PKCS5Padding";

	private static final byte[] KEY = "lannora.ms.service.key24".getBytes(StandardCharsets.UTF_8);

	public static String encryptThreeDESECB(String src) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "DESede"));
			byte[] data = cipher.doFinal(src.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the plain text, or "" when src is no text this class encrypted
	 */
	public static String decryptThreeDESECB(String src) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "DESede"));
			byte[] data = cipher.doFinal(Base64.getDecoder().decode(src));
			return new String(data, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	public static String urlEncode(String src) {
		try {
			return URLEncoder.encode(src, "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
