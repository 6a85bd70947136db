package com.drarivik.ShouJiKong.AndroidDaemon.logic.download;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Turns queued image tasks (bytes or a file path) into bitmaps on one worker thread, scaled to the
 * task's width/height and rounded when asked, and hands the finished tasks to ImageConvertHandler
 * on the UI thread, which caches them and calls the callbacks.
 */
class ImageConvertManager {
    private static ImageConvertManager instance;
    private final ArrayList<ImageTask2> pending = new ArrayList<ImageTask2>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final ImageConvertHandler handler = new ImageConvertHandler(this);

    static synchronized ImageConvertManager getInstance() {
        if (instance == null) {
            instance = new ImageConvertManager();
        }
        return instance;
    }

    void enqueue(ImageTask2 task) {
        synchronized (pending) {
            pending.add(task);
        }
        worker.execute(new CallbackRunnable(this));
    }

    /** Drops the waiting tasks of one load type (a page's view id); their callbacks are not called. */
    void cancel(int type) {
        synchronized (pending) {
            for (int i = pending.size() - 1; i >= 0; i--) {
                if (pending.get(i).type == type) {
                    pending.remove(i);
                }
            }
        }
    }

    /** Converts every waiting task and posts them as one what == 0 message. */
    void processPending() {
        ArrayList<ImageTask2> tasks;
        synchronized (pending) {
            if (pending.isEmpty()) {
                return;
            }
            tasks = new ArrayList<ImageTask2>(pending);
            pending.clear();
        }
        ArrayList<ImageTask> done = new ArrayList<ImageTask>(tasks.size());
        for (ImageTask2 t : tasks) {
            ImageTask task = new ImageTask(this);
            task.imageType = t.type;
            task.imageKey = t.id;
            task.callback = t.callback;
            task.index = t.style;
            task.bitmap = convert(t);
            done.add(task);
        }
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = done;
        UiInstance.getInstance().sendMessage(msg, handler);
    }

    private Bitmap convert(ImageTask2 t) {
        Bitmap bmp;
        boolean sized = t.width > 0 || t.height > 0;
        if (t.source == ImageTask2.FROM_BYTES) {
            bmp = sized ? BitmapUtils.decodeScaledBytes(t.data, t.width, t.height)
                    : BitmapUtils.decodeBytesSampled(t.data, false, 1200, 1200);
        } else {
            bmp = sized ? BitmapUtils.decodeScaledFile(t.filePath, t.width, t.height)
                    : BitmapUtils.decodeFileSampled(t.filePath, false, 1200, 1200);
        }
        if (bmp == null || !t.rounded) {
            return bmp;
        }
        Bitmap out = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = Math.min(bmp.getWidth(), bmp.getHeight()) / 8f;
        new Canvas(out).drawRoundRect(new RectF(0, 0, bmp.getWidth(), bmp.getHeight()), radius, radius, paint);
        BitmapUtils.recycleBitmap(bmp);
        return out;
    }
}
