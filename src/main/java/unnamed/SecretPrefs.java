/*
 * Keeps a random salt in the given SharedPreferences and derives a symmetric key from it with
 * SecretKeyFactory, exposing the key, IV and algorithm name to callers. It also builds prefixed
 * preference keys and removes entries by prefix or by exact key. Construction reuses a stored
 * salt, or wipes the prefixed entries and writes a new salt when none can be read.
 */
package unnamed;

import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.Set;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SecretPrefs {
	
	public final SharedPreferences prefs;
	public static final String defaultTag = StringDecoder.decode("", "");
	public SecretKey key;
	public String keyPrefix = StringDecoder.decode("", "");
	public IvParameterSpec iv;
	public byte[] salt;
	
	public String algorithm;
	
	public SecretPrefs(SharedPreferences prefs) {
		this.prefs = prefs;
		this.initialize(false);
	}
	
	/**
	 * Stores 16 fresh random bytes as NO_WRAP Base64; apply() updates the in-memory preferences at
	 * once, so an immediate loadSalt reads the value back.
	 */
	public final void saveSalt() {
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putString(buildKey(StringDecoder.decode("", ""), StringDecoder.decode("", "")), Base64.encodeToString(salt, Base64.NO_WRAP));
		ed.apply();
	}
	
	/**
	 * Returns null when nothing is stored or decoding throws, since every exception is swallowed.
	 */
	public final byte[] loadSalt() {
		byte[] ret = null;
		try {
			String s = prefs.getString(buildKey(StringDecoder.decode("", ""), StringDecoder.decode("", "")), null);
			if(s != null) ret = Base64.decode(s, Base64.DEFAULT);
		} catch(Exception e) {
		}
		return ret;
	}
	
	/**
	 * A null name selects the prefix-only format, which clearPrefixed(null) uses as its match
	 * prefix.
	 */
	public final String buildKeyPrefix(String name) {
		if(name != null)
			return String.format(StringDecoder.decode("", ""), keyPrefix, name);

		return String.format(StringDecoder.decode("", ""), keyPrefix);
	}

	public final String buildKey(String tag, String name) {
		return String.format(StringDecoder.decode("", ""), keyPrefix, tag, name);
	}
	
	public void initialize(boolean reset) {
		algorithm = StringDecoder.decode("", "");
		byte[] ivBytes = new byte[] {};
		String password = StringDecoder.decode("", "");
		salt = null;
		if(!reset)
			salt = loadSalt();
		// Clears the prefixed entries before writing a new salt, so no older entries remain next
		// to the newly derived key.
		if(reset || salt == null) {
			clearPrefixed(null);
			saveSalt();
			salt = loadSalt();
		}
		if(salt != null) {
			try {
				// derive the key from the fixed password and the stored salt
				SecretKeyFactory factory = SecretKeyFactory.getInstance(StringDecoder.decode("", ""));
				// With a 128-bit key length, keyBytes holds 16 bytes.
				byte[] keyBytes = factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 16, 128)).getEncoded();
				this.key = new SecretKeySpec(keyBytes, algorithm);
				iv = new IvParameterSpec(ivBytes);
				return;
			} catch(Exception e) {
				StringDecoder.decode("", "");
			}
		}
		// Reached when no salt could be loaded or key derivation threw.
		this.key = null;
		keyPrefix = null;
	}
	
	public void clearPrefixed(String tag) {
		SharedPreferences.Editor ed = prefs.edit();
		// Matching keys are queued on one editor and removed together by the single apply() at the
		// end.
		Set<String> keys = prefs.getAll().keySet();
		String p = buildKeyPrefix(tag);
		for(String key : keys) {
			if(key.startsWith(p))
				ed.remove(key);
		}
		ed.apply();
	}
	
	/**
	 * Removes only the exact built key; other entries under the same tag stay.
	 */
	public void removeEntry(String tag, String name) {
		SharedPreferences.Editor ed = prefs.edit();
		String key = buildKey(tag, name);
		ed.remove(key);
		ed.apply();
	}
}
