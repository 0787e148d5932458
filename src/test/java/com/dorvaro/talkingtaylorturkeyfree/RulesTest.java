/*
 * Checks two small rules outside the activity: preference reads return the stored value or the
 * given default per key, and Utils.isVideoFileReady accepts a file only when it exists and its MD5
 * equals the expected one.
 */
package com.dorvaro.talkingtaylorturkeyfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvaro.utils.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void preferencesKeepValuesPerKeyWithDefaults() {
		// initialize must run before any getData or setData.
		DatabaseManager.initialize(RuntimeEnvironment.getApplication());
		assertEquals(7, DatabaseManager.getData("count", 7));
		assertEquals("none", DatabaseManager.getData("name", "none"));
		assertTrue(DatabaseManager.getData("flag", true));
		DatabaseManager.setData("count", 3);
		DatabaseManager.setData("name", "taylor");
		DatabaseManager.setData("flag", false);
		assertEquals(3, DatabaseManager.getData("count", 7));
		assertEquals("taylor", DatabaseManager.getData("name", "none"));
		assertFalse(DatabaseManager.getData("flag", true));
		// A key never written gives the default.
		assertEquals("none", DatabaseManager.getData("count2", "none"));
	}

	@Test
	public void videoFileIsReadyOnlyWhenItsMd5Matches() {
		String md5 = RuntimeEnvironment.getApplication().getString(R.string.video_MD5);
		assertFalse(Utils.isVideoFileReady(md5, "stubs/media/missing.mp4"));
		// An empty expected MD5 fails even for an existing file.
		assertFalse(Utils.isVideoFileReady("", Host.PLACEHOLDER.getPath()));
		// The file at Host.PLACEHOLDER's path has the MD5 in R.string.video_MD5, which is also why
		// the first-run download passes its check.
		assertTrue(Utils.isVideoFileReady(md5, Host.PLACEHOLDER.getPath()));
	}
}
