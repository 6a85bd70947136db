/*
 * Moves IDBModel objects to and from their backing stream, chosen by the model's input type,
 * through a stateless singleton. readModel records the input type on the model and calls prepare
 * before any reading. writeModel later reads that recorded type back, so a model is expected to
 * pass through readModel first. DBModelStreams opens the streams and looks up the paths.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.model.IDBModel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DbModelStore
{
    private static DbModelStore instance;
    
    static {
        DbModelStore.instance = null;
    }
    
    private DbModelStore() {
    }
    
    public static synchronized DbModelStore getInstance() {
        if (DbModelStore.instance == null) {
            DbModelStore.instance = new DbModelStore();
        }
        return DbModelStore.instance;
    }
    
    public boolean readModel(final IDBModel model, final IDBModel.InputType inputType) throws IOException {
        if (IDBModel.InputType.Input_Unknown == inputType) {
            return false;
        }
        model.setInputType(inputType);
        model.prepare();
        // For the database type nothing is read here, and false is returned after prepare. For
        // other known types, false means no stream could be opened.
        if (IDBModel.InputType.Input_From_Database != inputType) {
            final InputStream is = DBModelStreams.openInputStream(model);
            if (is != null) {
                final DataInputStream in = new DataInputStream(is);
                try {
                    model.readFrom(in);
                } finally {
                    // Both streams are closed even when readFrom throws; the exception still
                    // propagates to the caller.
                    is.close();
                    in.close();
                }
                return true;
            }
        }

        return false;
    }
    
    public boolean writeModel(final IDBModel model) throws IOException {
        final IDBModel.InputType inputType = model.getInputType();
        // Resource-backed models are never written. Only the file type writes; any other type,
        // such as the database one, returns true without writing.
        if (IDBModel.InputType.Input_Unknown == inputType || IDBModel.InputType.Input_From_Resource == inputType) {
            return false;
        }
        if (IDBModel.InputType.Input_From_File == inputType) {
            final OutputStream os = DBModelStreams.openOutputStream(model);
            if (os == null) {
                return false;
            }
            final DataOutputStream out = new DataOutputStream(os);
            try {
                model.writeTo(out);
                out.flush();
            } finally {
                out.close();
                os.close();
            }
        }
        return true;
    }
    
    public boolean deleteModelFile(final IDBModel model, final IDBModel.InputType inputType) {
        if (IDBModel.InputType.Input_Unknown == inputType) {
            return false;
        }
        // Also returns true when the file was absent or its delete failed, since File.delete's
        // result is ignored. Database-backed models return true without any file work.
        if (IDBModel.InputType.Input_From_Database != inputType) {
            final String path = DBModelStreams.getModelPath(model);
            if (path == null || path.length() <= 0) {
                return false;
            }
            final File file = new File(path);
            if (file != null && file.exists()) {
                Logger.debug("model", "model del file :" + file.getName() + " path:" + file.getPath());
                file.delete();
            }
        }
        return true;
    }
}
