package com.drarivik.ShouJiKongService.server.v2.stub.image;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import com.drarivik.ShouJiKongService.server.v1.SocketUtils;
import com.drarivik.ShouJiKongService.server.v2.PushMessages;
import com.drarivik.common.utils.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Walks every image2 directory under the folders from listWeChatDirs(0) and pushes found files in
 * batches until cancel() is called.
 */
final class ImageScanThread extends Thread
{
	@Override
	public final void run()
	{
		this.scanImages();
	}
	
	private boolean scanImages()
	{
		JSONObject msgObject = new JSONObject();
		JSONArray listArray = new JSONArray();
		try
		{
    		Collection<File> imageDirs = SocketUtils.listWeChatDirs(0);
    		
    		int count = 0;
    		Iterator<File> iter = imageDirs.iterator();
    		while (iter.hasNext())
    		{
    			// A cancelled scan returns false without the finished message, so the pending
    			// partial batch is dropped.
    			if (this.cancelled)
				{
					return false;
				}
    			File accountDir = iter.next();//帐号目录，下面包含image2等目录
    			String imageDirPath = accountDir.getAbsolutePath() + "/image2";
    			File imageDir2 = new File(imageDirPath); 
    			
				File[] files = imageDir2.listFiles();
				// A missing or unreadable image2 gives null, and that account is skipped.
				if (null == files)
				{
					continue;
				}
    			
				ArrayList<File> filesToDealWith = new ArrayList<File>(Arrays.asList(files));
				while (filesToDealWith.size() > 0)
				{
					if (this.cancelled)
					{
						return false;
					}
					// Taking from the end makes the list a stack, so the walk is depth-first.
					File file = filesToDealWith.remove(filesToDealWith.size() - 1);
					if (file.isHidden())
					{
						continue;
					}
					if (file.isDirectory())
					{
						// If this directory cannot be listed, the exception ends the whole scan at
						// the outer catch, and the finished message still goes out.
						ArrayList<File> addFiles = new ArrayList<File>(Arrays.asList(file.listFiles()));
						filesToDealWith.addAll(filesToDealWith.size(), addFiles);
					}
					else
					{
						if (!file.isHidden() && file.length() > 0)
		    			{
		    				String filePath = file.getAbsolutePath();
		    				// Any dot in the full path passes, including one in a directory name.
		    				if (-1 != filePath.indexOf("."))
		    				{
		    					JSONObject jsonObj = new JSONObject();
		    		    		jsonObj.put("path", filePath);
		    		    		jsonObj.put("size", String.valueOf(file.length()));
		    		    		jsonObj.put("lastmodifydate", String.valueOf(file.lastModified()));
		    		    		listArray.put(jsonObj);
		    		    		
		    		    		// report found images in batches of 100
		    		    		count++;
		    		    		// For example, 250 files give two pushes of 100, and the last 50
		    		    		// go with the finished message.
		    		    		if (100 <= count)
		    		    		{
		    		    			msgObject.put("ADD_WEIXIN_IMAGES", listArray);
		    		    			
		    		    			if (!this.cancelled)
		    		    			{
		    		    				PushMessages.pushNotification(msgObject);
		    		    			}
		    		    			msgObject = new JSONObject();
		    		    			listArray = new JSONArray();
		    		    			
		    		    			// The one-second pause comes after every full batch. An
		    		    			// interrupt lands in the generic catch and ends the scan.
		    		    			Thread.sleep(1000);
		    		    			count = 0;
		    		    		}
		    				}
	    				}
					}
				}
    		}
    	}
		catch (java.lang.OutOfMemoryError e)
		{
			Logger.debug("CImageManager", e.toString());
		}
		catch (Exception e)
		{
			Logger.debug("CImageManager", e.toString());
		}
		
		try
		{
			if (!this.cancelled)
			{
				msgObject.put("SCAN_WEIXIN_IMAGES_FINISHED", listArray);
				PushMessages.pushNotification(msgObject);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		// Returns true even when the scan stopped on an error.
		return true;
	}
	
	ImageScanThread(ImageManager imageManager)
	{
		this.manager = imageManager;
	}
	
	public final void cancel()
	{
		this.cancelled = true;
	}
	private final ImageManager manager;
	private boolean cancelled = false;
}
