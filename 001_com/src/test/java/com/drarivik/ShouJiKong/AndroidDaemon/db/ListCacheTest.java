package com.drarivik.ShouJiKong.AndroidDaemon.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.db.model.CacheEntry;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.compress.CompressMgr;
import com.drarivik.common.db.model.IDBModel;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A list reply is kept the way the HTTP layer stores it (a file per URL in the app's files, with
 * its ETag) and read back for the next, conditional request; a reply stored still gzipped comes
 * back decoded.
 */
@RunWith(RobolectricTestRunner.class)
public class ListCacheTest {
	private static final String URL = "http://127.0.0.1:1/app/api/cdn/rankMonthTop.json?ver=1&catalog=2&page=1&rows=20";

	@Test
	public void storedReplyIsReadBackWithItsEtag() throws Exception {
		byte[] body = "{\"total\":1,\"data\":[{\"id\":201}]}".getBytes("UTF-8");
		CacheEntry out = new CacheEntry();
		out.setInputType(IDBModel.InputType.Input_From_File);
		out.setUrl(URL);
		out.setData(CompressMgr.compress(body, 0, body.length));
		out.setCompressed(true);
		out.setEtag("\"e1\"");
		out.setLastModified("Tue, 15 Dec 2026 10:00:00 GMT");
		assertTrue(DbModelStore.getInstance().writeModel(out));

		File file = new File(out.getFilePath());
		assertTrue(file.exists());
		assertTrue(file.getPath().startsWith(DaemonApplication.mContext.getFilesDir().getPath()));
		assertTrue(file.getPath().contains("/rankMonthTop/"));

		CacheEntry in = new CacheEntry();
		in.setUrl(URL);
		assertTrue(DbModelStore.getInstance().readModel(in, IDBModel.InputType.Input_From_File));
		assertArrayEquals(body, in.getData());
		assertEquals("\"e1\"", in.getEtag());

		assertTrue(DbModelStore.getInstance().deleteModelFile(in, IDBModel.InputType.Input_From_File));
		assertFalse(file.exists());
		CacheEntry gone = new CacheEntry();
		gone.setUrl(URL);
		assertFalse(DbModelStore.getInstance().readModel(gone, IDBModel.InputType.Input_From_File));
	}
}
