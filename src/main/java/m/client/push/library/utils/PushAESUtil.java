/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and writes the cipher
 * text as Base64 without line breaks. There is one instance per process, built on first use from
 * the package name of that call's context. Each call creates a fresh Cipher, so encrypt and
 * decrypt share no cipher state between threads.
 */
package m.client.push.library.utils;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the stored strings. Key and IV are derived from the app's package name, so the same
 * text always gives the same Base64 cipher text, which storage lookups by encrypted key rely on.
 */
public class PushAESUtil {
	private static PushAESUtil mInstance = null;
	private final SecretKeySpec mKey;
	private final IvParameterSpec mIv;

	private PushAESUtil(String packageName) throws Exception {
		// SHA-256 yields 32 bytes: the first 16 become an AES-128 key and the last 16 become the
		// IV.
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(packageName.getBytes(StandardCharsets.UTF_8));
		mKey = new SecretKeySpec(Arrays.copyOfRange(hash, 0, 16), "AES");
		mIv = new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32));
	}

	public static synchronized PushAESUtil getInstance(Context context) {
		if (mInstance == null) {
			try {
				mInstance = new PushAESUtil(context.getPackageName());
			} catch (Exception e) {
				// The checked exception is wrapped as unchecked, so callers of getInstance need no
				// try block.
				throw new IllegalStateException(e);
			}
		}
		return mInstance;
	}

	public String encrypt(String text) throws Exception {
		byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public String decrypt(String text) throws Exception {
		// Text that was not made by encrypt under the same package name usually fails, in
		// Base64.decode or as a padding error in doFinal, and is not returned as text.
		byte[] data = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP));
		return new String(data, StandardCharsets.UTF_8);
	}

	private Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, mKey, mIv);
		return cipher;
	}
}
