package com.drarivik.ShouJiKongService.server.v2.stub.image;

import com.drarivik.ShouJiKongService.core.media.MediaDeleteListener;
import com.drarivik.ShouJiKongService.server.v2.PushHub;
import com.drarivik.common.utils.log.Logger;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reports every deleted path back as one push message; the constructor argument is ignored and
 * bucketType stays -1.
 */
final class DeleteReporter implements MediaDeleteListener
{
	DeleteReporter(ImageManager imageManager)
	{
		this.bucketType = -1;
	}

	@Override
	public final void onFinished(Vector<String> paths, boolean tooLarge)
	{
		try
		{
			JSONObject msgObject = new JSONObject();
			JSONArray listArray = new JSONArray();
			for (int i = 0; i < paths.size(); i++)
			{
				String id = paths.get(i); 
				JSONObject jsonObj = new JSONObject();
	    		jsonObj.put("id", id);
	    		// Every path is reported with result 0; no per-file outcome is checked here.
	    		jsonObj.put("result", 0);
	    		listArray.put(jsonObj);
    		}
			// Empties the caller's vector once its paths are copied, so the caller sees it empty
			// afterwards.
			paths.clear();
			msgObject.put("delete_result_list", listArray);
			msgObject.put("bucket_type", this.bucketType);
			msgObject.put("plugged", 0);
			PushHub.getInstance().pushMessage((short) 2056, msgObject);
		}
		catch (Exception e)
		{
			// Failures are only logged and nothing is pushed.
			Logger.error("CImageManager", e.toString());
		}
	}
	
	private int bucketType;
}
