package com.drarivik.ShouJiKongService.server.v2.stub;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.drarivik.ShouJiKongService.server.v2.CommandHandler;
import com.drarivik.ShouJiKongService.server.v2.MsgHandler;
import com.drarivik.ShouJiKongService.server.v2.Packet;
import com.drarivik.common.utils.JsonResults;
import com.drarivik.common.utils.log.Logger;

import org.apache.mina.core.session.IoSession;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsHandler implements CommandHandler
{

	private static final String TAG = ContactsHandler.class.getSimpleName();
	
	private static ContactsHandler INSTANCE = null;
	
	private final short[] commandCodes = {1028};
	
	private Context context = null;
	
	public static final ContactsHandler getInstance()
	{
		if (null == INSTANCE)
		{
			synchronized (ContactsHandler.class) 
			{
				if (null == INSTANCE)
				{
					INSTANCE = new ContactsHandler();
				}
			}
		}
		return INSTANCE;
	}
	
	private ContactsHandler()
	{
		
	}
	
	@Override
	public final Packet handle(short cmd, IoSession session, Packet request)
	{
		Packet result = null;
        Logger.debug(TAG, "getReply() cmd = " + cmd);
        if (null == request)
        {
            Logger.debug(TAG, "getReply() recvMsg == null");
            return result;
        }
        switch(cmd)
        {
			case 1028:
            	Logger.debug(TAG, "[getReply] cmd => CMD_GETALL_CONTACTS");
 				if (null != context && null != request) 
				{
	        		JSONObject jo = buildContactsJson();
					if (null != jo) 
					{
						result = new Packet();
						result.setCmd(request.getCmd());
						result.setSubCmd(request.getSubCmd());
						result.setTimeStamp(request.getTimeStamp());
						result.setJson(JsonResults.buildResultWithData(true, jo));
					}
				}
        	break;
        }
        return result;

	}
	
	public final void register(Context cx, MsgHandler msgHandler) 
	{
		if (null == cx || null == msgHandler) 
		{
			return;
		}
		context = cx;
		for (short c : commandCodes) 
		{
			msgHandler.registerHandler(c, this);
		}
	}
	
    private JSONObject buildContactsJson() 
    {
        int totalNum = 0, totalPiece = 1, curPushPiece = 1;
        Cursor cursor = null;
        JSONObject jsonResult = new JSONObject();
        JSONArray contactlist = null;
        try 
        {
            if (null != context) 
            {
                String[] projection = new String[]{"_id",
                    "display_name", "has_phone_number"};
                String order = "display_name COLLATE LOCALIZED ASC";
                cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    projection, null, null, order);
                if (cursor.moveToFirst()) 
                {
                    totalNum = cursor.getCount();
                    contactlist = new JSONArray();
                    int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                    int nameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    int phoneColumn = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
                    do
                    {
                        JSONObject contactobj = new JSONObject();
                        long contactID = cursor.getLong(idColumn);
                        String username = cursor.getString(nameColumn);
                        int hasPhone = cursor.getInt(phoneColumn);
                        contactobj.put("id", contactID);
                        contactobj.put("name", username);
                        if (hasPhone > 0) 
                        {
                            Cursor phone = null;
                            try 
                            {
                                // 获得联系人的电话号码列表
                                phone = context.getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    new String[]{"contact_id", "data1"},
                                    "contact_id = " + contactID, null, null);
                                int phoneNumberColumn = phone.getColumnIndex("data1");
                                JSONArray phoneList = new JSONArray();
                                if (phone.moveToFirst()) 
                                {
                                    do
                                    {
                                        String phoneNumber = phone.getString(phoneNumberColumn);
                                        String phoneLocal = "";
                                        JSONObject phoneItem = new JSONObject();
                                        phoneItem.put("phoneNum", phoneNumber);
                                        phoneItem.put("phoneLocal", phoneLocal);
                                        phoneList.put(phoneItem);
                                    } 
                                    while (phone.moveToNext());
                                }
                                contactobj.put("phoneNums", phoneList);
                            } 
						    catch(Exception e) 
						    {
                                // 号码读取失败时仍保留该联系人
                            } 
						    finally 
						    {
                                if (null != phone) 
							    {
                                    try 
							        {
                                        phone.close();
                                    } 
							        catch(Exception e) 
							        {
                                    }
                                }
                            }
                        }
                        contactlist.put(contactobj);
                    } 
					while (cursor.moveToNext());
                }
            }
        } 
		catch(Exception e) 
		{
            Logger.error("ContactsUtil", "getAllContactJson() e = " + e.getMessage());
        } 
		finally 
		{
            try 
			{
                if (null != cursor) 
				{
                    cursor.close();
                }
            } 
			catch(Exception e) 
			{

            }
        }
        try 
		{
            jsonResult.put("totalNum", totalNum);
            jsonResult.put("totalPiece", totalPiece);
            jsonResult.put("curPiece", curPushPiece);
            Logger.debug(TAG, "getAllContactJson() totalNum = " + totalNum + " totalPiece = " + totalPiece + " curPushPiece = " + curPushPiece);
            if (null != contactlist) 
			{
                jsonResult.put("contactList", contactlist);
            }
        } catch(JSONException e) { 
        }
        return jsonResult;
    }
}
