package com.drarivik.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drarivik.common.kinfoc.KInfocReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * A report that KInfocHelper builds from a caller's values reaches the app's KInfoc reporter,
 * which stores the encoded record; a disabled helper sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class KInfocHelperReportTest {

	/** The records stored for the table where the app's reporter keeps them (its first context's files). */
	private static String stored(Context context, String table) throws Exception {
		Field path = KInfocReporter.class.getDeclaredField("filePath");
		path.setAccessible(true);
		File file = new File((String) path.get(KInfocReporter.getInstance(context)), "kinfoc/" + table + ".dat");
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
	}

	@Test
	public void searchFilterReportReachesTheReporter() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		KInfocHelper.reportSearchFilter("weixin", 3);
		String record = stored(context, "mobile_m_search_filter");
		assertTrue(record, record.endsWith("mobile_m_search_filter\tkeyword=weixin&filter=3\n"));
	}

	@Test
	public void installStepsGoOutWithTheAppsReport() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		InstallReporter reporter = ReportManager.getInstance().createReporter("com.example.app", "Example", (byte) 1);
		reporter.record("qa", "1");
		ReportManager.getInstance().getReporter("com.example.app").report("qm", "1", "42");
		String record = stored(context, "mobile_m_install");
		assertTrue(record, record.contains("pkname=com.example.app&appname=Example&type=1"));
		assertTrue(record, record.endsWith("&step=qm&steps=qa:1|qm:1,42\n"));
	}

	@Test
	public void disabledHelperSendsNothing() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String before = stored(context, "mobile_m_share");
		KInfocHelper.setEnabled(false);
		try {
			KInfocHelper.reportShare(2);
		} finally {
			KInfocHelper.setEnabled(true);
		}
		assertEquals(before, stored(context, "mobile_m_share"));
	}
}
