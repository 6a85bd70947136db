/*
 * Loads the received files recorded under one history id on a background thread and hands them to
 * the store's listener. queryFiles reads every row with that pid from the store's table, turns
 * each row into a bean chosen by its type code, and collects them in one TransferData.
 * onPostExecute then passes that result to notifyFinished. The store supplies the context, the
 * table name and the listener, and the listener is read only once the query is done.
 */
package com.drarivik.transfer.transfer.history;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.transfer.global.TransferData;
import com.drarivik.transfer.transfer.global.bean.AppBean;
import com.drarivik.transfer.transfer.global.bean.ImageBean;
import com.drarivik.transfer.transfer.global.bean.MusicBean;
import com.drarivik.transfer.transfer.global.bean.OtherBean;
import com.drarivik.transfer.transfer.global.bean.OperationStatus;
import com.drarivik.transfer.transfer.global.bean.VideoBean;
import com.drarivik.transfer.transfer.mainactivities.history.db.RecvHistoryFileTable;
import com.drarivik.transfer.transfer.mainactivities.history.db.HistoryDbHelper;

/**
 * A single-use AsyncTask: execute takes the pid as its one argument, and the same instance cannot
 * be executed a second time.
 */
class RecvHistoryFileLoader extends AsyncTask<Integer, Integer, TransferData> {
    final RecvHistoryFileStore store;

    RecvHistoryFileLoader(RecvHistoryFileStore store) {
        this.store = store;
    }

    /**
     * Runs off the main thread, so the database query never blocks the UI.
     */
    @Override
    protected TransferData doInBackground(Integer... pid) {
        return queryFiles(pid);
    }

    /**
     * Runs on the main thread after doInBackground returns, so the listener callback can touch UI
     * code.
     */
    @Override
    protected void onPostExecute(TransferData transferData) {
        notifyFinished(transferData);
    }

    protected TransferData queryFiles(Integer... pid) {
        // Only the first pid is read. This line sits outside the try, so calling with no argument
        // throws instead of yielding empty data.
        int pid_in = pid[0];
        Logger.debug("TableRecvHistoryFileProcessor", "[getFiles] Search file list with pid => " + pid_in);

        // td is returned whether the query fails or matches nothing, so in those cases the
        // callback gets an empty TransferData rather than null.
        TransferData td = new TransferData();
        Cursor cursor = null;

        try {
            HistoryDbHelper db = HistoryDbHelper.getInstance(store.context);

            cursor = db.query3(store.table,
                    RecvHistoryFileTable.COLUMNS,
                    "pid=?",
                    new String[] { Integer.toString(pid_in) });

            // A column missing from RecvHistoryFileTable.COLUMNS gives index -1. Reading it
            // throws, and the catch then returns only the rows built so far.
            int index_id = cursor.getColumnIndex("id");
            int index_name = cursor.getColumnIndex("name");
            int index_type = cursor.getColumnIndex("type");
            int index_size = cursor.getColumnIndex("size");
            int index_src = cursor.getColumnIndex("src");
            int index_thumb = cursor.getColumnIndex("thumb");
            int index_finished = cursor.getColumnIndex("is_finished");
            int index_prop1 = cursor.getColumnIndex("prop1");
            int index_prop2 = cursor.getColumnIndex("prop2");
            int index_rawdata = cursor.getColumnIndex("raw_data");

            // On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
            // runs and td stays empty.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                // The type codes match those written by RecvHistoryHelper.addHistory: 2 image, 1
                // video, 3 music, 0 other, 5 app. A row with any other code is skipped without
                // error.
                if (cursor.getInt(index_type) == 2) {
                    ImageBean b = new ImageBean();
                    b.setId(cursor.getInt(index_id));
                    b.setDisplayName(cursor.getString(index_name));
                    b.setSize(cursor.getLong(index_size));
                    b.setPath(cursor.getString(index_src));
                    // is_finished 1 maps to DONE and any other value maps to UNDO, so a row stored
                    // with 0 shows as not transferred.
                    b.setTransferFlag(cursor.getInt(index_finished) == 1 ? OperationStatus.DONE : OperationStatus.UNDO);
                    b.setThumbPath(cursor.getString(index_thumb));

                    td.addImage(b);
                } else if (cursor.getInt(index_type) == 1) {
                    VideoBean b = new VideoBean();
                    b.setId(cursor.getInt(index_id));
                    b.setDisplayName(cursor.getString(index_name));
                    b.setSize(cursor.getLong(index_size));
                    b.setPath(cursor.getString(index_src));
                    b.setTransferFlag(cursor.getInt(index_finished) == 1 ? OperationStatus.DONE : OperationStatus.UNDO);

                    td.addVideo(b);
                } else if (cursor.getInt(index_type) == 3) {
                    MusicBean b = new MusicBean();
                    b.setId(cursor.getInt(index_id));
                    b.setDisplayName(cursor.getString(index_name));
                    b.setSize(cursor.getLong(index_size));
                    b.setPath(cursor.getString(index_src));
                    b.setTransferFlag(cursor.getInt(index_finished) == 1 ? OperationStatus.DONE : OperationStatus.UNDO);
                    // For music rows, prop1 carries the album and prop2 the artist, in the same
                    // slots addHistory writes them.
                    b.setAlbum(cursor.getString(index_prop1));
                    b.setArtist(cursor.getString(index_prop2));

                    td.addMusic(b);
                } else if (cursor.getInt(index_type) == 0) {
                    // Documents are also stored with code 0, so they come back here as OtherBean.
                    OtherBean b = new OtherBean();
                    b.setId(cursor.getInt(index_id));
                    b.setDisplayName(cursor.getString(index_name));
                    b.setSize(cursor.getLong(index_size));
                    b.setPath(cursor.getString(index_src));
                    b.setTransferFlag(cursor.getInt(index_finished) == 1 ? OperationStatus.DONE : OperationStatus.UNDO);

                    td.addOther(b);
                } else if (cursor.getInt(index_type) == 5) {
                    AppBean b = new AppBean();
                    b.setId(cursor.getInt(index_id));
                    b.setDisplayName(cursor.getString(index_name));
                    b.setSize(cursor.getLong(index_size));
                    b.setPath(cursor.getString(index_src));
                    b.setTransferFlag(cursor.getInt(index_finished) == 1 ? OperationStatus.DONE : OperationStatus.UNDO);
                    // For app rows, prop1 holds the app name and raw_data holds the PNG icon
                    // bytes.
                    b.setAppName(cursor.getString(index_prop1));

                    // Icon decoding has its own catch, so an icon that fails to read leaves only
                    // this bean without an icon instead of ending the whole load.
                    try {
                        byte[] bytes = cursor.getBlob(index_rawdata);
                        Drawable iconDrawable = bytes != null ? new BitmapDrawable(BitmapFactory.decodeByteArray(bytes, 0, bytes.length))
                                                                    : null;
                        if (iconDrawable != null)
                            b.setIcon(iconDrawable);
                    } catch (Exception e) {
                    }

                    td.addApp(b);
                }
            }

        } catch (Exception e) {
            // The exception is only printed, and execution falls through to return td as it
            // stands.
            e.printStackTrace();
        } finally {
            // cursor is still null when the query call itself threw, so only an opened cursor is
            // closed.
            if (cursor != null)
                cursor.close();
        }

        return td;
    }

    /**
     * With no listener set, the result is dropped. The listener may be set at any time before the
     * task finishes.
     */
    protected void notifyFinished(TransferData transferData) {
        if (store.listener != null)
            store.listener.onQueryFinished(transferData);
    }
}
