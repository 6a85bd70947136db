package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The search page's keyword history: newest first, a repeated keyword moves to the front instead
 * of being listed twice, commas (the storage separator) are dropped, and clearing empties it.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {
	@Test
	public void historyKeepsNewestFirstWithoutDuplicatesAndClears() {
		Context context = RuntimeEnvironment.getApplication();
		SearchHistory.saveKeyword("chess", context);
		SearchHistory.saveKeyword("maps", context);
		SearchHistory.saveKeyword("chess", context);
		SearchHistory.saveKeyword("a,b", context);
		assertEquals(Arrays.asList("ab", "chess", "maps"), SearchHistory.getHistory(context));

		SearchHistory.clearHistory(context);
		assertTrue(SearchHistory.getHistory(context).isEmpty());
	}
}
