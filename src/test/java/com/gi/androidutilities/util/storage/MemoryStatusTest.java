/*
 * Checks that MemoryStatus reports free external space in bytes and returns 0 when storage is not
 * mounted. It also checks that getSizeIn turns bytes into whole megabytes for unit 1 and leaves
 * them as bytes for unit 3.
 */
package com.gi.androidutilities.util.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import android.os.Environment;

@RunWith(RobolectricTestRunner.class)
public class MemoryStatusTest {

	@Test
	public void freeSpaceIsInBytesAndUnitOneIsMegabytes() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 150 MB free, in blocks of ShadowStatFs.BLOCK_SIZE bytes
		int freeBlocks = (int) (150L * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), freeBlocks * 2, freeBlocks, freeBlocks);

		long available = MemoryStatus.getAvailableExternalMemorySize();
		assertEquals(150L * 1024 * 1024, available);
		// DownloadManager and Download: at least 100 MB free; TouchyBooksShelf: bytes against a file length
		assertEquals(150, MemoryStatus.getSizeIn(available, 1));
		assertTrue(MemoryStatus.getSizeIn(available, 1) > 100L);
		assertEquals(available, MemoryStatus.getSizeIn(available, 3));
		// One byte short of 150 MB gives 149, so the conversion rounds down.
		assertEquals(149, MemoryStatus.getSizeIn(available - 1, 1));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With the card removed the size is 0, even though stats are still registered for the
		// directory.
		assertEquals(0, MemoryStatus.getAvailableExternalMemorySize());
	}
}
