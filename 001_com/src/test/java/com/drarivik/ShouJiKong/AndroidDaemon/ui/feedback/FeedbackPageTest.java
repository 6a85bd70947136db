package com.drarivik.ShouJiKong.AndroidDaemon.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.AboutActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.common.kinfoc.KInfocReporter;
import com.drarivik.stat.PathTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The about page shows the app's version; the feedback page (page 9 of the main menu) sends the
 * text and contact as a "mobile_m_feedback" statistics record (the statistics library's store
 * stand-in keeps it in files/kinfoc), one line per record with '&' taken out of the values, and
 * leaves the form.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackPageTest {
	@Test
	public void feedbackIsSentAsItsRecordAndThePageCloses() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("1.0", ((TextView) about.findViewById(IdRes.version_text)).getText().toString());

		UiInstance.getInstance().startActivity(9, 1, null, new PathTracker(), about);
		Intent intent = shadowOf(about).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
		FeedbackActivity page = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
		((EditText) page.findViewById(IdRes.feedback_content)).setText("Search & install\nfails");
		((EditText) page.findViewById(IdRes.feedback_contact)).setText("tester@example.org");
		page.findViewById(IdRes.submit_layout).performClick();

		// The app's reporter keeps records under its first context's files dir.
		Field path = KInfocReporter.class.getDeclaredField("filePath");
		path.setAccessible(true);
		String records = new String(Files.readAllBytes(new File((String) path.get(KInfocReporter.getInstance(app)),
				"kinfoc/mobile_m_feedback.dat").toPath()), StandardCharsets.UTF_8);
		assertTrue(records, records.contains(
				"mobile_m_feedback\tcontact=tester@example.org&content=Search   install fails\n"));
		assertTrue(page.isFinishing());
	}
}
