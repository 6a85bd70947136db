/*
 * Serves three push-server calls from one HttpTask, selected by request id: 0 fetches a time id, 1
 * a server list, 2 pending messages. getUrl picks the URL and handleResponse picks the matching
 * parser by the same id. Parsers return -1 or null when ret is nonzero or the JSON is malformed.
 * Parsing messages also records the id of the last normal and last push message, read back through
 * notifyStart and notifyEnd. Any other id yields a null URL and null data.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.PushPreferences;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.HttpTask;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.push.PushMessage;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerApiRequest extends HttpTask {
	/**
	 * Stays -1 until a parsed reply contains at least one entry in msgs; lastPushMsgId does the
	 * same for pmsgs.
	 */
	private long lastMsgId = -1;
    private long lastPushMsgId = -1;

	@Override
	public String getUrl() {
		return (this.requestId == 0) ? PushPreferences.getPushServerAddress() + "/1/time/get" 
				: ((1 == this.requestId) ? buildServerUrl(this.params) : ((2 == this.requestId) ? buildMsgUrl(this.params) : null));
	}
	
	public long notifyStart() {
        return lastMsgId;
    }
    
    public long notifyEnd() {
        return lastPushMsgId;
    }

	@Override
	public String getBody() {
		return null;
	}

	@Override
	public int getConnectTimeout() {
		return 10000;
	}

	@Override
	public int getReadTimeout() {
		return 10000;
	}

	@Override
	public int getResponseType() {
		return 1;
	}

	@Override
	public int getMethod() {
		return 0;
	}

	@Override
	public boolean isCacheable() {
		return false;
	}

	@Override
	public Object handleResponse(Response response, boolean isZipped) {
		Object data = null;
		if (isZipped) {
			String src = response.getBody();
			if (src == null) {
				Logger.logDebug("HttpManager", "data is error!:", response.getBody());
			} else {
			    if (0 == this.requestId) {
			        // For id 0 the returned object is the boxed long, -1 on failure.
			        data = parseTimeId(src);
			    } else if (1 == this.requestId) {
					return parseServers(src);
				} else if (2 == this.requestId) {
					return parseMessages(src);
				}
			}
		}
		return data;
	}
	
	/**
	 * Returns data.timeid only when ret is 0; a nonzero ret or any JSON error gives -1.
	 */
	public long parseTimeId(String src) {
        long result = -1;
        try {
            JSONObject rootObj = new JSONObject(src);
            int ret = rootObj.getInt("ret");
            if (ret == 0) {
                JSONObject infoObj = rootObj.getJSONObject("data");
                return infoObj.getLong("timeid");
            }
        } catch (JSONException e) {
            Logger.logError("HttpManager", "JSON exception:" + src);
        }
        return result;
    }
	
	/**
	 * Splits data.server on colons, so "a:b" becomes ["a", "b"]; a nonzero ret or a JSON error
	 * gives null.
	 */
	private String[] parseServers(String src) {
        try {
            JSONObject rootObj = new JSONObject(src);
            int ret = rootObj.getInt("ret");
            if (ret == 0) {
                JSONObject infoObj = rootObj.getJSONObject("data");
                String serversStr = infoObj.getString("server");
                return serversStr.split(":");
            }
        } catch (JSONException e) {
            Logger.logError("HttpManager", "JSON exception:" + src);
        }
        return null;
    }
	
	/**
	 * Returns null unless ret is 0 and data is present; then the list may be empty. Entries from
	 * msgs are tagged 0 and entries from pmsgs tagged 1 are appended after them. Each array
	 * element is read as a string and parsed again as an object.
	 */
	private ArrayList<PushMessage> parseMessages(String src) {
        try {
            ArrayList<PushMessage> result = null;
            JSONObject rootObj = new JSONObject(src);
            int ret = rootObj.getInt("ret");
            if (ret == 0) {
                if (!rootObj.isNull("data")) {
                    result = new ArrayList<PushMessage>();
                    JSONObject infoObj = rootObj.getJSONObject("data");
                    int size = 0;
                    if (!infoObj.isNull("msgs")) {
                        JSONArray array = infoObj.getJSONArray("msgs");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject msgObj = new JSONObject(array.getString(i));
                            String msg = msgObj.getString("msg");
                            long mid = msgObj.getLong("mid");
                            result.add(new PushMessage(msg, mid, 0));
                        }

                        // size keeps the count after msgs, so lastPushMsgId is set only when pmsgs
                        // added entries. For example, two msgs and one pmsg set lastMsgId from the
                        // second entry and lastPushMsgId from the third.
                        size = result.size();
                        if (size > 0) {
                            lastMsgId = result.get(size - 1).getMid();
                        }
                    }

                    if (!infoObj.isNull("pmsgs")) {
                        JSONArray array = infoObj.getJSONArray("pmsgs");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject msgObj = new JSONObject(array.getString(i));
                            String msg = msgObj.getString("msg");
                            long mid = msgObj.getLong("mid");
                            result.add(new PushMessage(msg, mid, 1));
                        }

                        if (result.size() > size) {
                            lastPushMsgId = result.get(result.size() - 1).getMid();
                        }
                    }
                }
            }
            return result;
        } catch (JSONException e) {
            Logger.logError("HttpManager", "JSON exception:" + src);
            return null;
        }
    }
	
	/**
	 * Builds the server query. k is URL-encoded as UTF-8, so "x y" becomes "x+y". p and t are
	 * added only when their keys exist. A proto that is not an Integer or a t that is not a Long
	 * throws inside the try, and the URL built up to that point is returned.
	 */
	private String buildServerUrl(Map<String, Object> params) {
		if (params == null) return null;
		
		StringBuilder sb = new StringBuilder();
		sb.append(PushPreferences.getPushServerAddress() + "/1/server/get?");
		try {
			String key = (String)params.get("key");
			if (key != null) {
				String keyKey = URLEncoder.encode(key, "utf-8");
				sb.append("k=");
				sb.append(keyKey);
			}
			
			int p = 0;
			if (params.containsKey("proto")) {
				p = ((Integer)params.get("proto")).intValue();
				sb.append('&');
				sb.append("p=");
				sb.append(p);
			}

			if (params.containsKey("t")) {
				long t = ((Long)params.get("t")).longValue();
				sb.append('&');
				sb.append("t=");
				sb.append(t);
			}
		} catch (Exception e) {
			Logger.logException("HttpManager", e);
		}
		
		return sb.toString();
	}
	
	/**
	 * Builds the message query the same way, with m taken from the mid value, which must be a Long
	 * like t.
	 */
	private String buildMsgUrl(Map<String, Object> params) {
		if (params == null) return null;
		
		StringBuilder sb = new StringBuilder();
		sb.append(PushPreferences.getPushServerAddress() + "/1/msg/get?");
		try {
			String key = (String)params.get("key");
			if (key != null) {
				String keyKey = URLEncoder.encode(key, "utf-8");
				sb.append("k=");
				sb.append(keyKey);
			}
			
			if (params.containsKey("mid")) {
				long m = ((Long)params.get("mid")).longValue();
				sb.append('&');
				sb.append("m=");
				sb.append(m);
			}

			if (params.containsKey("t")) {
				long t = ((Long)params.get("t")).longValue();
				sb.append('&');
				sb.append("t=");
				sb.append(t);
			}
		} catch (Exception e) {
			Logger.logException("HttpManager", e);
		}
		
		return sb.toString();
	}
}
