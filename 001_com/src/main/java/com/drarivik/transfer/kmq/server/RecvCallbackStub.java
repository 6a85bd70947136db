/*
 * Receives binder transactions for RecvCallback and dispatches them to the abstract methods a
 * subclass implements. asInterface turns a raw IBinder into a RecvCallback: the local object if
 * one is registered under the descriptor, otherwise a RecvCallbackProxy wrapper. onTransact checks
 * the descriptor, reads arguments in the sender's order, calls the method and writes an
 * exception-free reply, plus the filled bean for the two methods that return one.
 */
package com.drarivik.transfer.kmq.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.drarivik.transfer.kmq.bean.RequestStartTransferBean;
import com.drarivik.transfer.kmq.bean.RequestTransferFileBean;

public abstract class RecvCallbackStub extends Binder 
        implements RecvCallback
{
    /**
     * The sending side must use these same codes, and they do not follow RecvCallback's
     * declaration order (onProgress is 2, onTransferFinished 3).
     */
    static final int TRANSACTION_onStartTransfer = 1;
    static final int TRANSACTION_onProgress = 2;
    static final int TRANSACTION_onTransferFinished = 3;
    static final int TRANSACTION_onCancel = 4;
    static final int TRANSACTION_onFileRequest = 5;
    static final int TRANSACTION_onFileSent = 6;

    public static RecvCallback asInterface(IBinder obj)
    {
        RecvCallback result;
        if (obj == null)
        {
            result = null;
        }
        else
        {
            // Must match the descriptor onTransact enforces, since queryLocalInterface looks up
            // the local object by this exact string.
            final String openPath = "com.drarivik.transfer.kmq.server.IRecvCallback";
            IInterface host = obj.queryLocalInterface(openPath);
            if (host != null && host instanceof RecvCallback)
            {
                result = (RecvCallback) host;
            }
            else
            {
                result = new RecvCallbackProxy(obj);
            }
        }
        return result;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
    {
        final String openPath = "com.drarivik.transfer.kmq.server.IRecvCallback";

        boolean result;
        switch (code)
        {
        // Answers the framework's descriptor query so a caller can learn which interface this
        // binder implements.
        case INTERFACE_TRANSACTION:
        {
            reply.writeString(openPath);
            result = true;
            break; //case INTERFACE_TRANSACTION:
        }
        case TRANSACTION_onStartTransfer:
        {
            // Throws SecurityException if the caller wrote a different descriptor token first, so
            // no arguments are read from a foreign parcel.
            data.enforceInterface(openPath);

            // Nothing is read from data: the bean starts empty, the implementation fills it, and
            // it travels back in the reply.
            RequestStartTransferBean task = new RequestStartTransferBean();
            onStartTransfer(task);

            reply.writeNoException();
            if (task != null)
            {
                // The 1 tells the reader that a bean follows; 0 would mean no bean.
                reply.writeInt(1);
                task.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            }
            else
            {
                reply.writeInt(0);
            }

            result = true;
            break; //case TRANSACTION_onStartTransfer:
        }
        case TRANSACTION_onTransferFinished:
        {
            data.enforceInterface(openPath);

            // Java evaluates arguments left to right, so these reads consume the parcel in
            // parameter order: two strings, four ints, three longs, then the thumbnail path.
            onTransferFinished(
                    data.readString(), data.readString(), 
                    data.readInt(), data.readInt(), 
                    data.readInt(), data.readInt(), 
                    data.readLong(), data.readLong(), 
                    data.readLong(), data.readString());

            reply.writeNoException();

            result = true;
            break; //case TRANSACTION_onTransferFinished:
        }
        case TRANSACTION_onCancel:
        {
            data.enforceInterface(openPath);

            // For code 4 the parcel holds only the descriptor, the device name and the device
            // identifier.
            onCancel(data.readString(), data.readString());

            reply.writeNoException();

            result = true;
            break; //case TRANSACTION_onCancel:
        }
        case TRANSACTION_onProgress:
        {
            data.enforceInterface(openPath);

            // Read into locals in exactly the order the sender wrote them; swapping two reads
            // would shift every later value.
            final String category = data.readString();
            int event = data.readInt();
            final String filePath = data.readString();
            final long completed = data.readLong();
            final long total = data.readLong();
            onProgress(category, event, filePath, completed, total);

            reply.writeNoException();
            
            result = true;
            break; //case TRANSACTION_onProgress:
        }
        case TRANSACTION_onFileRequest:
        {
            data.enforceInterface(openPath);

            final String path = data.readString();
            RequestTransferFileBean requestFile = new RequestTransferFileBean();
            onFileRequest(path, requestFile);
            
            reply.writeNoException();
            if (requestFile != null)
            {
                reply.writeInt(1);
                requestFile.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            }
            else
            {
                reply.writeInt(0);
            }

            result = true;
            break; //case TRANSACTION_onFileRequest:
        }
        case TRANSACTION_onFileSent:
        {
            data.enforceInterface(openPath);

            String devName = data.readString();
            String devIdentify = data.readString();
            int count = data.readInt();
            String filePath = data.readString();
            String fileType = data.readString();
            long fileSize = data.readLong();
            onFileSent(devName, devIdentify, count, filePath, fileType, fileSize);
            
            reply.writeNoException();
            
            result = true;
            break; //case TRANSACTION_onFileSent:
        }
        // Unknown codes go to Binder, which handles other framework codes and otherwise returns
        // false, marking the call as unrecognised.
        default:
        {
            result = super.onTransact(code, data, reply, flags);
            break; //default:
        }
        }

        return result;
    }

}
