package com.gi.androidutilities.util.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CryptoPowerTest {

	private static final String SEED = "CRYPTO_SEED_PLACEHOLDER";

	@Test
	public void decryptGivesBackWhatEncryptWrote() throws Exception {
		StringBuilder longText = new StringBuilder();
		while (longText.length() < 10000) {
			longText.append("0cc175b9c0f1b6a831c399e269772661,");
		}
		String[] texts = { "", "{\"languages\":\"español###français\",\"sign\":\"€ ü ñ\"}", longText.toString() };
		for (String text : texts) {
			String encrypted = CryptoPower.encrypt(SEED, text);
			assertTrue(encrypted, encrypted.matches("[0-9a-f]+"));
			assertEquals(text, CryptoPower.decrypt(SEED, encrypted));
		}
	}

	@Test
	public void decryptFailsWithAnotherSeedOrDamagedText() throws Exception {
		String encrypted = CryptoPower.encrypt(SEED, "0cc175b9c0f1b6a831c399e269772661");
		String damaged = encrypted.substring(0, encrypted.length() - 1) + (encrypted.endsWith("0") ? "1" : "0");
		for (String[] attempt : new String[][] { { "OTHER_SEED", encrypted }, { SEED, damaged }, { SEED, "not hex" } }) {
			try {
				CryptoPower.decrypt(attempt[0], attempt[1]);
				fail("decrypted " + attempt[1] + " with " + attempt[0]);
			} catch (Exception expected) {
			}
		}
	}
}
