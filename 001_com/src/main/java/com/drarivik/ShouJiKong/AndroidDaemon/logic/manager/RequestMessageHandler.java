/*
 * Turns messages dispatched by AppRequestManager back into callback calls: what 0 carries a
 * ResultMessage for onResult and what 1 a StateChangeMessage for onStateChange; other codes or
 * payload types are ignored.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageHandler;

class RequestMessageHandler implements MessageHandler
{
    final AppRequestManager owner;

    RequestMessageHandler(AppRequestManager owner)
    {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message message)
    {
        switch (message.what)
        {
            case 0:
            {
                if (message.obj != null
                        && message.obj instanceof ResultMessage)
                {
                    ResultMessage obj = (ResultMessage) message.obj;
                    // callback is used without a null check; AppRequestManager builds these
                    // messages only after checking that the callback is not null.
                    obj.callback.onResult(obj.viewId, obj.actionId,
                            obj.response);
                }
                break;
            }
            case 1:
            {
                if (message.obj != null
                        && message.obj instanceof StateChangeMessage)
                {
                    StateChangeMessage obj = (StateChangeMessage) message.obj;
                    // The arguments go as view id, state, action id, so state comes before action
                    // id here, unlike the field order.
                    obj.callback.onStateChange(obj.viewId, obj.state,
                            obj.actionId, obj.downloadedBytes, obj.totalBytes);
                }
                break;
            }
            default:
            {
                break;
            }
        }
    }
}
