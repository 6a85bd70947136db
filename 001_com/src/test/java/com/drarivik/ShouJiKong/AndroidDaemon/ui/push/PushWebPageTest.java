package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.AboutActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.feedback.FeedbackActivity;
import com.drarivik.stat.PathTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * A question of the feedback page (page 9) opens the web template page (page 20), which loads the
 * question's page with its "jsInterface" bridge and binds WebViewService for the bridge's calls.
 */
@RunWith(RobolectricTestRunner.class)
public class PushWebPageTest {
	@Test
	public void feedbackQuestionOpensItsPageWithTheBridgeBoundToWebViewService() {
		Application app = RuntimeEnvironment.getApplication();
		IBinder binder = Robolectric.buildService(WebViewService.class).create().get()
				.onBind(new Intent(app, WebViewService.class));
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebViewService.class), binder);

		AboutActivity host = Robolectric.buildActivity(AboutActivity.class).setup().get();
		UiInstance.getInstance().startActivity(9, 1, null, new PathTracker(), host);
		FeedbackActivity feedback = Robolectric
				.buildActivity(FeedbackActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		feedback.findViewById(IdRes.question_item_1).performClick();
		Intent intent = shadowOf(feedback).getNextStartedActivity();
		assertEquals(PushWebViewTemplateAct.class.getName(), intent.getComponent().getClassName());
		String pageUrl = (String) ((HashMap<?, ?>) intent.getSerializableExtra("SerializableParam")).get("pageUrl");

		PushWebViewTemplateAct page = Robolectric.buildActivity(PushWebViewTemplateAct.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(pageUrl, shadowOf(page.mWebView).getLastLoadedUrl());
		assertNotNull(shadowOf(page.mWebView).getJavascriptInterface("jsInterface"));
		assertNotNull(page.mIWebViewFun);
	}
}
