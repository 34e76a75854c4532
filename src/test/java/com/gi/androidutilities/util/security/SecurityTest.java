/*
 * Checks that Security.md5 and Security.createChecksum write lowercase hex with leading zeros
 * kept, and that a file's checksum equals the md5 of its contents.
 */
package com.gi.androidutilities.util.security;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SecurityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void md5AndChecksumAreZeroPaddedLowercaseHex() throws Exception {
		// The md5 of "a" starts with a zero digit.
		assertEquals("0cc175b9c0f1b6a831c399e269772661", Security.md5("a"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Security.md5(""));

		File zip = folder.newFile("book.zip");
		FileOutputStream out = new FileOutputStream(zip);
		out.write('a');
		out.close();
		// A one-byte file holding 'a' must give the same digest as md5("a").
		assertEquals("0cc175b9c0f1b6a831c399e269772661", Security.createChecksum(zip.getPath()));
	}
}
