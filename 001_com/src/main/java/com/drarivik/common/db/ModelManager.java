/*
 * Loads, saves and deletes the on-disk form of IDBModel objects, choosing the file from the
 * model's ModelType and the path helpers in ModelPaths. load records the requested InputType on
 * the model and resets it, and that stored type later decides which path save and delete use. The
 * model only parses or serializes itself through readFrom and writeTo, while this class opens and
 * closes the streams around those calls. The operations are static and report success as a
 * boolean; I/O exceptions from load and save pass to the caller.
 */
package com.drarivik.common.db;

import com.drarivik.common.db.model.AppCacheModel;
import com.drarivik.common.db.model.IDBModel;
import com.drarivik.common.db.model.IDBModel.InputType;
import com.drarivik.common.db.model.IDBModel.ModelType;
import com.drarivik.common.utils.log.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 模型库管理器
 */
public final class ModelManager {
    /**
     * Lazily created by getInstance; the static load, save and delete methods do not touch it.
     */
    private static ModelManager instance = null;

    private ModelManager() {

    }

    public synchronized static ModelManager getInstance() {
        if (instance == null) {
            instance = new ModelManager();
        }
        return instance;
    }

    /**
     * Returns true only when a file was opened and handed to readFrom. Input_Unknown,
     * Input_From_Database, Input_From_Resource, a missing file and a model type without a case all
     * give false. The do/while(false) block lets each check break straight to the single return.
     */
    public static boolean load(IDBModel model, InputType inputType) throws IOException {
        boolean result = false;

        do {
            if (InputType.Input_Unknown == inputType) {
                result = false;
                break;
            }
            model.setInputType(inputType);
            // These two steps run before any file check, so even a false result leaves the model
            // cleared and tagged with the new input type.
            model.reset();

            if (InputType.Input_From_Database == inputType) {
                break;
            }

            ModelType modelType = model.getModelType();
            String path = "";
            boolean validPath = false;
            InputStream is = null;

            switch (modelType) {
                case Model_AppCache: {
                    if (model.getInputType() == InputType.Input_From_File) {
                        validPath = true;
                        // The cache model's path comes from its url; a null or empty url gives a
                        // null path, which openInputStream turns into a null stream.
                        path = ModelPaths.getInstance().getModelFilePath(((AppCacheModel)model).getUrl());
                    }
                }
                break;

                case Model_PushServiceID:
                {
                    if (model.getInputType() == InputType.Input_From_File) {
                        validPath = true;
                        path = ModelPaths.getInstance().getPushServiceIdPath();
                    }
                }
                break;

                case Model_PushMessageID:
                {
                    if (model.getInputType() == InputType.Input_From_File) {
                        validPath = true;
                        path = ModelPaths.getInstance().getPushMessageIdPath();
                    }
                }
                break;

            default:
                break;
            }

            if (validPath) {
                is = ModelPaths.getInstance().openInputStream(path);
            }

            if (null == is) {
                result = false;
                break;
            }

            DataInputStream dis = new DataInputStream(is);
            try {
                // If readFrom throws, the finally block still closes the streams and the exception
                // propagates before result is set.
                model.readFrom(dis);
            } finally {
                is.close();
                dis.close();
            }
            result = true;

        } while (false);

        return result;
    }

    /**
     * Writes only for a Model_PushMessageID model whose stored type is Input_From_File.
     * Input_From_Database counts as success without writing, while Input_Unknown,
     * Input_From_Resource and every other model type return false.
     */
    public static boolean save(IDBModel model) throws IOException {
        boolean result = false;

        do {
            InputType inputType = model.getInputType();
            if (InputType.Input_Unknown == inputType || InputType.Input_From_Resource == inputType) {
                result = false;
                break;
            }

            if (InputType.Input_From_File != inputType) {
                result = true;
                break;
            }

            OutputStream os = null;
            ModelType modelType = model.getModelType();

            switch (modelType) {
                case Model_PushMessageID:
                    if (model.getInputType() == InputType.Input_From_File) {
                        // With external storage unmounted the path is null, so os stays null and
                        // the method returns false.
                        os = ModelPaths.getInstance().openOutputStream(ModelPaths.getPushMessageIdPath());
                    }
                    break;
                default:
                    break;
            }

            if (null == os) {
                result = false;
                break;
            }

            DataOutputStream dos = new DataOutputStream(os);
            try {
                model.writeTo(dos);

                dos.flush();
            } finally {
                dos.close();
                os.close();
            }
            result = true;

        } while (false);

        return result;
    }

    /**
     * The inputType argument only selects the early exits. Which file is deleted depends on the
     * model's stored input type, so the model must carry Input_From_File, and only the two push ID
     * types map to a file.
     */
    public static boolean delete(IDBModel model, InputType inputType) {
        boolean result = false;

        do {
            if (InputType.Input_Unknown == inputType) {
                result = false;
                break;
            }

            if (InputType.Input_From_Database == inputType) {
                result = true;
                break;
            }

            ModelType modelType = model.getModelType();
            String path = "";


            switch (modelType) {
                case Model_PushServiceID:
                    if (model.getInputType() == InputType.Input_From_File) {
                        path = ModelPaths.getInstance().getPushServiceIdPath();
                    }
                    break;

                case Model_PushMessageID:
                    if (model.getInputType() == InputType.Input_From_File) {
                        path = ModelPaths.getInstance().getPushMessageIdPath();
                    }
                    break;

                default:
                    break;
            }

            if (null == path || path.length() <= 0) {
                result = false;
                break;
            }

            // A file that is already absent still counts as success, and the boolean from
            // File.delete is not checked.
            File file = new File(path);
            if (file.exists()) {
                Logger.warn("model", "model del file :" + file.getName() + " path:" + file.getPath());
                file.delete();
            }
            result = true;

        } while (false);

        return result;
    }
}
