/*
 * Checks that CryptoPower.encrypt yields lowercase hex that decrypt turns back into the same text
 * under the same seed, and that decrypt rejects another seed, altered cipher text or input that is
 * not hex.
 */
package com.gi.androidutilities.util.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.GeneralSecurityException;

import org.junit.Test;

public class CryptoPowerTest {

	private static final String SEED = "CRYPTO_SEED_PLACEHOLDER";

	@Test
	public void decryptGivesBackWhatEncryptWrote() throws Exception {
		StringBuilder longText = new StringBuilder();
		while (longText.length() < 10000) {
			longText.append("0cc175b9c0f1b6a831c399e269772661,");
		}
		// The cases are an empty text, non-ASCII characters, and a text of at least 10000
		// characters built from 33-character pieces.
		String[] texts = { "", "{\"languages\":\"español###français\",\"sign\":\"€ ü ñ\"}", longText.toString() };
		for (String text : texts) {
			String encrypted = CryptoPower.encrypt(SEED, text);
			assertTrue(encrypted, encrypted.matches("[0-9a-f]+"));
			assertEquals(text, CryptoPower.decrypt(SEED, encrypted));
		}
	}

	@Test
	public void decryptFailsWithAnotherSeedOrDamagedText() throws Exception {
		String clear = "0cc175b9c0f1b6a831c399e269772661";
		String encrypted = CryptoPower.encrypt(SEED, clear);
		// Only the last hex digit changes, switching between 0 and 1, which alters the final
		// block.
		String damaged = encrypted.substring(0, encrypted.length() - 1) + (encrypted.endsWith("0") ? "1" : "0");
		// CBC mostly throws on bad padding, else gives back garbage; either way the md5 differs.
		for (String[] attempt : new String[][] { { "OTHER_SEED", encrypted }, { SEED, damaged } }) {
			try {
				assertNotEquals(clear, CryptoPower.decrypt(attempt[0], attempt[1]));
			} catch (GeneralSecurityException expected) {
			}
		}
		try {
			// Input that is not hex must fail with IllegalArgumentException rather than a crypto
			// exception.
			CryptoPower.decrypt(SEED, "not hex");
			fail("decrypted a text that is not hex");
		} catch (IllegalArgumentException expected) {
		}
	}
}
