/*
 * Checks RSA signatures over text. VerifySignature turns a hex signature into bytes with
 * HexStringToByteArray. It then passes the message bytes, the signature bytes and a Base64 public
 * key to RsaVerify. RsaVerify builds the key, verifies with SHA-512 and RSA, and turns each
 * checked exception it catches into a false result instead of throwing.
 */
package com.taltabex.common.utils;

import android.util.Base64;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class CryptoUtils {
	/**
	 * Reads two hex digits per byte, high digit first: "0aff" gives {0x0a, (byte) 0xff}. An odd
	 * length makes the final charAt(i + 1) run past the end of the string.
	 */
	public static byte[] HexStringToByteArray(String str) {
		int len = str.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4)
					+ Character.digit(str.charAt(i + 1), 16));
		}
		return data;
	}

	public static boolean RsaVerify(byte[] data, byte[] signatureBytes, String base64EncodedPublicKey) {

		// The decoded bytes must be a DER X.509 SubjectPublicKeyInfo, the format
		// X509EncodedKeySpec parses.
		byte[] kb = Base64.decode(base64EncodedPublicKey, Base64.DEFAULT);
		X509EncodedKeySpec spec = new X509EncodedKeySpec(kb);

		KeyFactory rsa = null;
		try {
			rsa = KeyFactory.getInstance("RSA");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return false;
		}

		PublicKey pk = null;
		try {
			pk = rsa.generatePublic(spec);
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
			return false;
		}

		Signature signature = null;
		try {
			signature = Signature.getInstance("SHA512withRSA");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return false;
		}
		try {
			signature.initVerify(pk);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			return false;
		}

		// verify returns false for a signature that is well formed but does not match. It may
		// throw SignatureException for a malformed one, which is also mapped to false below.
		boolean res = false;
		try {
			signature.update(data);

			res = signature.verify(signatureBytes);
		} catch (SignatureException e) {
			e.printStackTrace();
			Log.d("TAG", "SIGN - sign exception");
			return false;
		}
		Log.d("TAG", "SIGN - success: " + res);

		return res;
	}

	public static boolean VerifySignature(String message, String signatureHex,
										  String signaturePubKey) {
		byte[] bArray = HexStringToByteArray(signatureHex);
		// getBytes() uses the platform default charset, so the signer must have signed the same
		// byte encoding of the message.
		return RsaVerify(message.getBytes(), bArray, signaturePubKey);
	}
}
