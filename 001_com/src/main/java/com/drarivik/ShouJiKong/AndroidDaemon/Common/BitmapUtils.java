/*
 * Decodes images from files, byte arrays and app resources into bitmaps that fit a memory budget,
 * then scales, rotates or copies them, and picks image URLs to suit the screen width. The decode
 * methods first run a bounds-only pass. They then derive an inSampleSize that is a power of two or
 * a multiple of eight from a pixel budget, and retry with a doubled sample size when memory runs
 * out. The decodeScaled entry points chain a capped decode, an optional quarter turn and an
 * aspect-preserving scale, recycling each bitmap they own once it is replaced. The URL helpers
 * split ';'-separated variant lists and choose an entry by UiUtil's screen width.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.WindowManager;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.TopicBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class BitmapUtils {

    private static final String TAG = null;

    /**
     * Ignores null and already recycled bitmaps, so callers can pass whatever they hold, including
     * a bitmap freed earlier.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Decodes the file within a 1200 x 1200 pixel budget, then scales it to fit width x height
     * without enlarging past the source size; returns null for a null path, a failed decode or a
     * failed scale.
     */
    public static Bitmap decodeScaledFile(String path, int width, int height) {
        Bitmap result = null;
        if (path != null) {
            Bitmap src = BitmapUtils.decodeFileSampled(path, false, 1200, 1200);
            if (src != null) {
                result = BitmapUtils.scaleBitmapTo(src, new Size(width, height),
                        false);
                // createScaledBitmap can hand back src itself when the size is unchanged, so src
                // is recycled only when a different bitmap, or null after an OutOfMemoryError,
                // came back; recycling the returned bitmap would break the caller.
                if (result != src) {
                    BitmapUtils.recycleBitmap(src);
                }
            }
        }
        return result;
    }

    /**
     * Same as decodeScaledFile but turns the image to portrait first; force lets the scale enlarge
     * beyond the source size.
     */
    public static Bitmap decodeScaledFileRotated(String path, int width,
            int height, boolean force) {
        Bitmap result = null;
        if (path != null) {
            Bitmap src = BitmapUtils.decodeFileSampled(path, false, 1200, 1200);
            if (src != null) {
                // Landscape images are turned to portrait first
                if (src.getWidth() > src.getHeight()) {
                    Bitmap rotate = rotateBitmap(src, 90);
                    // When the rotation runs out of memory it returns null, and the landscape
                    // source is kept and scaled as is.
                    if (rotate != null) {
                        BitmapUtils.recycleBitmap(src);
                        src = rotate;
                    }
                }

                result = BitmapUtils.scaleBitmapTo(src, new Size(width, height),
                        force);
                if (result != src) {
                    BitmapUtils.recycleBitmap(src);
                }
            }
        }
        return result;
    }

    /**
     * Byte-array counterpart of decodeScaledFile, with the same 1200 x 1200 budget and the same
     * no-upscale rule.
     */
    public static Bitmap decodeScaledBytes(byte[] bytes, int width, int height) {
        Bitmap result = null;
        if (bytes != null) {
            Bitmap src = BitmapUtils.decodeBytesSampled(bytes, false, 1200, 1200);
            if (src != null) {
                result = BitmapUtils.scaleBitmapTo(src, new Size(width, height),
                        false);
                if (result != src) {
                    BitmapUtils.recycleBitmap(src);
                }
            }
        }
        return result;
    }

    /**
     * Byte-array counterpart of decodeScaledFileRotated: a landscape decode gets a quarter turn
     * before scaling with force.
     */
    public static Bitmap decodeScaledBytesRotated(byte[] bytes, int width,
            int height, boolean force) {
        Bitmap result = null;
        if (bytes != null) {
            Bitmap src = BitmapUtils.decodeBytesSampled(bytes, false, 1200, 1200);
            if (src != null) {
                if (src.getWidth() > src.getHeight()) {
                    Bitmap rotate = rotateBitmap(src, 90);
                    if (rotate != null) {
                        BitmapUtils.recycleBitmap(src);
                        src = rotate;
                    }
                }

                result = BitmapUtils.scaleBitmapTo(src, new Size(width, height),
                        force);
                if (result != src) {
                    BitmapUtils.recycleBitmap(src);
                }
            }
        }
        return result;
    }

    /**
     * Returns null for a null src; otherwise it delegates, so target must be non-null whenever src
     * is.
     */
    public static Bitmap scaleBitmapTo(Bitmap src, Size target, boolean forceSize) {
        Bitmap result = src;
        if (result != null) {
            result = scaleBitmap(src, target.width, target.height, forceSize);
        }
        return result;
    }

    /**
     * Returns src unchanged when no target size can be derived, a new filtered bitmap at the
     * target size otherwise, or null on OutOfMemoryError.
     */
    private static Bitmap scaleBitmap(Bitmap src, int targetWidth,
            int targetHeight, boolean forceSize) {
        Bitmap result = src;
        Size targetSize = computeTargetSize(src, targetWidth, targetHeight,
                forceSize);
        if (targetSize != null) {
            try {
                result = Bitmap.createScaledBitmap(src, targetSize.width,
                        targetSize.height, true);
            } catch (OutOfMemoryError e) {
                Logger.warn(TAG, e.getMessage());
                result = null;
            }
        }
        return result;
    }

    /**
     * Fits the source into the box while keeping its aspect ratio; a dimension of zero or less
     * leaves that side free. Example: 600 x 800 into 400 x 400 gives height 533 from width ratio
     * 1.5, which exceeds 400, so height becomes 400 and width 600 / 2 = 300. Returns null when
     * both sides are free or a result side rounds down to zero.
     */
    private static Size computeTargetSize(Bitmap src, int destWidth,
            int destHeight, boolean forceSize) {
        if (destWidth <= 0 && destHeight <= 0) {
            return null;
        }

        int svHeight;
        int svWidth;
        if (destWidth > 0) {
            float widthRatio = (float) src.getWidth() / destWidth;
            svHeight = (int) (src.getHeight() / widthRatio);

            if (svHeight > destHeight) {
                if (destHeight > 0) {
                    svHeight = destHeight;
                    float heightRatio = (float) src.getHeight() / destHeight;
                    svWidth = (int) (src.getWidth() / heightRatio);
                } else {
                    // With no height limit the proportional height is kept: 800 x 600 into (400,
                    // 0) gives 400 x 300.
                    svWidth = destWidth;
                }
            } else {
                svWidth = destWidth;
            }

        } else {
            // Only the height is bounded here: 600 x 800 into (0, 200) gives width 600 / 4 = 150.
            float heightRatio = (float) src.getHeight() / destHeight;
            svWidth = (int) (src.getWidth() / heightRatio);
            svHeight = destHeight;
        }

        if (svWidth <= 0 || svHeight <= 0)
            return null;

        // Without forceSize, never upscale beyond the source size
        if (!forceSize) {
            // Clamps only when both sides would grow: 100 x 50 into 400 x 400 would give 400 x
            // 200, so 100 x 50 is kept instead.
            if (svWidth > src.getWidth() && svHeight > src.getHeight()) {
                svWidth = src.getWidth();
                svHeight = src.getHeight();
            }
        }
        return new Size(svWidth, svHeight);
    }

    /**
     * When forceOriginal is false, a full-size decode runs first and its result, null included, is
     * returned at once; only an OutOfMemoryError drops to the sampled path, which forceOriginal
     * true takes directly. maxWidth * maxHeight is the pixel budget.
     */
    @SuppressLint("NewApi")
    public static Bitmap decodeBytesSampled(byte[] bytes, boolean forceOriginal,
            int maxWidth, int maxHeight) {
        Bitmap result = null;
        if (bytes != null) {
            if (!forceOriginal) {
                try {
                    result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    return result;
                } catch (OutOfMemoryError ex) {
                }
            }
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The bounds-only pass allocates no pixels and fills outWidth and outHeight, which
            // stay -1 when the data cannot be decoded.
            o.inJustDecodeBounds = true;
            try {
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
                if (o.mCancel || o.outWidth == -1 || o.outHeight == -1) {
                    return null;
                }
                // With minSideLength -1 only the pixel budget counts; calcSampleSize shows a
                // worked value.
                o.inSampleSize = calcSampleSize(o, -1, maxWidth * maxHeight);
                o.inJustDecodeBounds = false;
                // inScaled false keeps density scaling from resizing the sampled result again.
                o.inScaled = false;
                result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
            } catch (OutOfMemoryError ex) {
                // Retry with a coarser sample size
                try {
                    // Each retry doubles inSampleSize, up to two retries, then gives up with
                    // null.
                    o.inSampleSize = o.inSampleSize * 2;
                    o.inJustDecodeBounds = false;
                    result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
                } catch (OutOfMemoryError ex1) {
                    try {
                        o.inSampleSize = o.inSampleSize * 2;
                        o.inJustDecodeBounds = false;
                        result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
                    } catch (OutOfMemoryError ex2) {
                        result = null;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Mirrors decodeBytesSampled for a file path, calling System.gc() after a failed full decode
     * and after the last failed retry; a null or empty path gives null.
     */
    @SuppressLint("NewApi")
    public static Bitmap decodeFileSampled(String url, boolean forceOriginal,
            int maxWidth, int maxHeight) {
        Bitmap result = null;
        if (url != null && url.length() > 0) {
            if (!forceOriginal) {
                try {
                    result = decodeFileStream(url, null);
                    return result;
                } catch (OutOfMemoryError ex) {
                    System.gc();
                }
            }

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            try {
                o.inJustDecodeBounds = true;
                // The bounds pass reads the path directly, while pixel decodes go through
                // decodeFileStream, so a null pixel decode there also deletes the file.
                BitmapFactory.decodeFile(url, o);
                if (o.mCancel || o.outWidth == -1 || o.outHeight == -1) {
                    return null;
                }
                o.inSampleSize = calcSampleSize(o, -1, maxWidth * maxHeight);
                o.inJustDecodeBounds = false;
                o.inScaled = false;
                result = decodeFileStream(url, o);
            } catch (OutOfMemoryError ex) {
                try {
                    // Doubles the sample size, e.g. from 4 to 8, and to 16 on the second retry.
                    o.inSampleSize = o.inSampleSize * 2;
                    o.inJustDecodeBounds = false;
                    result = decodeFileStream(url, o);
                } catch (OutOfMemoryError ex1) {
                    try {
                        o.inSampleSize = o.inSampleSize * 2;
                        o.inJustDecodeBounds = false;
                        result = decodeFileStream(url, o);
                    } catch (OutOfMemoryError ex2) {
                        result = null;
                        System.gc();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Decodes through the stream's file descriptor; a null io decodes at full size. Gives null
     * when the file is missing or an IOException occurs, and closes the stream in every case.
     */
    private static Bitmap decodeFileStream(String url, BitmapFactory.Options io) {
        Bitmap result = null;
        FileInputStream is = null;
        try {
            File file = new File(url);
            is = new FileInputStream(file);
            if (io == null) {
                result = BitmapFactory.decodeFileDescriptor(is.getFD());
            } else {
                result = BitmapFactory.decodeFileDescriptor(is.getFD(), null, io);
            }
            // A file that cannot be decoded is treated as corrupt and removed
            if (result == null) {
                file.delete();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Rounds the raw factor up to a power of two while it is at most 8, and up to a multiple of 8
     * above that. Example: 4000 x 3000 with a 1200 x 1200 budget gives sqrt(12,000,000 /
     * 1,440,000) = 2.89, ceil 3, rounded to 4; a raw 11 becomes 16.
     */
    private static int calcSampleSize(BitmapFactory.Options io, int minSideLength,
            int maxNumOfPixels) {
        int initialSize = computeSampleSize(io, minSideLength, maxNumOfPixels);
        final int ROUND_UP = 8;
        int roundedSize;
        if (initialSize <= ROUND_UP) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + (ROUND_UP - 1)) / ROUND_UP * ROUND_UP;
        }
        return roundedSize;
    }

    /**
     * lowerBound is the smallest factor keeping w * h / factor^2 within the pixel budget;
     * upperBound keeps the shorter side at least minSideLength, or is 128 when that limit is
     * unused.
     */
    private static int computeSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1
                : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128
                : (int) Math.min(Math.floor(w / minSideLength),
                        Math.floor(h / minSideLength));

        int ret = lowerBound;
        // When upperBound is at least lowerBound, a set minSideLength makes upperBound the result
        // and two unset limits give 1; in every other case lowerBound is returned.
        if (upperBound >= lowerBound) {
            if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
                ret = 1;
            } else if (minSideLength != -1) {
                ret = upperBound;
            }
        }
        return ret;
    }

    /**
     * Returns a new filtered bitmap rotated by degree, where 90 degrees swaps width and height;
     * null for a null src or on OutOfMemoryError. src is left for the caller to recycle.
     */
    public static Bitmap rotateBitmap(Bitmap src, int degree) {
        Bitmap result;
        if (src == null) {
            result = null;
        } else {
            Matrix matrix = new Matrix();
            matrix.reset();
            matrix.setRotate(degree);
            result = null;
            try {
                result = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
                        src.getHeight(), matrix, true);
            } catch (OutOfMemoryError ex) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Draws src onto a fresh mutable ARGB_8888 bitmap of the same size, so the copy keeps no link
     * to src's config; returns null for null, empty or recycled input or on OutOfMemoryError.
     */
    public static Bitmap copyBitmap(Bitmap src) {
        Bitmap result = null;
        if (src == null || (src.getHeight() <= 0) || src.getWidth() <= 0) {
            return result;
        }

        try {
            result = null;
            if (src != null && !src.isRecycled()) {
                result = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                canvas.drawBitmap(src, 0, 0, new Paint());
            }
        } catch (OutOfMemoryError ex) {
            result = null;
        }
        return result;
    }

    /**
     * Uses the default display's pixel count as the budget: a 4000 x 3000 resource on a 1080 x
     * 1920 screen gets sqrt(12,000,000 / 2,073,600) = 2.41, ceil 3, rounded to 4. Returns null
     * without a context or window manager, for an undecodable resource, or after two failed
     * retries.
     */
    public static Bitmap decodeResourceSampled(Context context, int resId) {
        Bitmap result = null;
        if (context == null)
            return result;

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        if (wm == null)
            return result;

        int screenHeight = wm.getDefaultDisplay().getHeight();
        int screenWidth = wm.getDefaultDisplay().getWidth();

        BitmapFactory.Options o = new BitmapFactory.Options();
        try {
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), resId, o);
            if (o.mCancel || o.outWidth == -1 || o.outHeight == -1) {
                return null;
            }
            o.inSampleSize = calcSampleSize(o, -1, screenWidth * screenHeight);
            o.inJustDecodeBounds = false;
            o.inScaled = false;
            result = BitmapFactory.decodeResource(context.getResources(), resId, o);
        } catch (OutOfMemoryError ex) {
            try {
                o.inSampleSize = o.inSampleSize * 2;
                o.inJustDecodeBounds = false;
                result = BitmapFactory
                        .decodeResource(context.getResources(), resId, o);
            } catch (OutOfMemoryError ex2) {
                try {
                    o.inSampleSize = o.inSampleSize * 2;
                    o.inJustDecodeBounds = false;
                    result = BitmapFactory.decodeResource(context.getResources(),
                            resId, o);
                } catch (OutOfMemoryError ex3) {
                    result = null;
                }
            }
        }

        return result;
    }

    // thumbnail holds ';'-separated paths, largest first; falls back to bigUrl
    public static String pickSizedUrl(String bigUrl, String thumbnail,
            String thumbUrlPrefix) {
        // Width 720 and up takes entry 0, 480 and up entry 1 when present, 240 and up entry 2 when
        // present, each prefixed with thumbUrlPrefix; anything else keeps bigUrl. Example: "a;b;c"
        // at width 540 gives prefix + "b", while "a;b" at width 300 keeps bigUrl.
        String ret = bigUrl;
        if (bigUrl != null || thumbnail != null) {
            if (thumbnail != null && !thumbnail.equals("")) {
                // String.split drops trailing empty entries, so "a;b;" counts as two.
                String[] thumbnails = thumbnail.split(";");
                if (thumbnails != null && thumbnails.length > 0) {
                    StringBuffer bufferUrl = new StringBuffer(thumbUrlPrefix);
                    if (UiUtil.getScreenWidth() >= 720 && thumbnails.length >= 1) {
                        ret = thumbnails[0] != null ? bufferUrl.append(
                                thumbnails[0]).toString() : ret;
                    } else if (UiUtil.getScreenWidth() >= 480
                            && thumbnails.length >= 2) {
                        ret = thumbnails[1] != null ? bufferUrl.append(
                                thumbnails[1]).toString() : ret;
                    } else if (UiUtil.getScreenWidth() >= 240
                            && thumbnails.length >= 3) {
                        ret = thumbnails[2] != null ? bufferUrl.append(
                                thumbnails[2]).toString() : ret;
                    }
                }
            } else {
                ret = bigUrl;
            }
        }

        return ret;
    }

    /**
     * Feeds the fixed thumbnail host to pickSizedUrl as the prefix.
     */
    public static String buildThumbnailUrl(String bigUrl, String thumbnail) {
        String thumbUrlPrefix = "http://th.app.example";
        String ret = null;
        ret = pickSizedUrl(bigUrl, thumbnail, thumbUrlPrefix);
        return ret;
    }

    /**
     * A list of exactly three entries uses pickSizedUrl's 720/480/240 thresholds; other lengths
     * use 1080, 720, 480 and 240 for entries 0 to 3, each only when the list is long enough.
     * Example: "a;b" at width 720 gives prefix + "b", and at 1080 prefix + "a".
     */
    public static String buildThumbnailUrlByWidth(String bigUrl, String thumbnail) {
        String ret = bigUrl;
        if (bigUrl == null && thumbnail == null)
            return ret;
        if (thumbnail != null && !thumbnail.equals("")) {
            String[] thumbnails = thumbnail.split(";");
            if (thumbnails != null && thumbnails.length > 0) {
                if (thumbnails.length == 3) {
                    ret = buildThumbnailUrl(bigUrl, thumbnail);
                } else {
                    String thumbUrlPrefix = "http://th.app.example";
                    StringBuffer bufferUrl = new StringBuffer(thumbUrlPrefix);
                    if (UiUtil.getScreenWidth() >= 1080 && thumbnails.length >= 1) {
                        ret = thumbnails[0] != null ? bufferUrl.append(
                                thumbnails[0]).toString() : ret;
                    } else if (UiUtil.getScreenWidth() >= 720
                            && thumbnails.length >= 2) {
                        ret = thumbnails[1] != null ? bufferUrl.append(
                                thumbnails[1]).toString() : ret;
                    } else if (UiUtil.getScreenWidth() >= 480
                            && thumbnails.length >= 3) {
                        ret = thumbnails[2] != null ? bufferUrl.append(
                                thumbnails[2]).toString() : ret;
                    } else if (UiUtil.getScreenWidth() >= 240
                            && thumbnails.length >= 4) {
                        ret = thumbnails[3] != null ? bufferUrl.append(
                                thumbnails[3]).toString() : ret;
                    }
                }
            }
        } else {
            ret = bigUrl;
        }
        return ret;
    }

    /**
     * Same 720/480/240 choice as pickSizedUrl but returns the bare entry without a prefix, and
     * null instead of a fallback when the string is empty or no threshold matches.
     */
    public static String pickUrlForScreen(String urls) {
        String ret = null;
        String[] thumbnails = null;
        if (!TextUtils.isEmpty(urls)) {
            thumbnails = urls.split(";");
            if (thumbnails != null && thumbnails.length > 0) {
                if (UiUtil.getScreenWidth() >= 720 && thumbnails.length >= 1) {
                    ret = thumbnails[0];
                } else if (UiUtil.getScreenWidth() >= 480
                        && thumbnails.length >= 2) {
                    ret = thumbnails[1];
                } else if (UiUtil.getScreenWidth() >= 240
                        && thumbnails.length >= 3) {
                    ret = thumbnails[2];
                }
            }
        }
        return ret;
    }

    /**
     * Checks from largest down and skips empty fields, so an 800-pixel screen with no bigPic but a
     * midPic gets midPic; below 240 pixels, or when every fitting field is empty, the result is
     * null.
     */
    public static String pickTopicImageUrl(TopicBean topicBean) {
        if (UiUtil.getScreenWidth() >= 720 && !TextUtils.isEmpty(topicBean.bigPic)) {
            return topicBean.bigPic;
        } else if (UiUtil.getScreenWidth() >= 480
                && !TextUtils.isEmpty(topicBean.midPic)) {
            return topicBean.midPic;
        } else if (UiUtil.getScreenWidth() >= 240
                && !TextUtils.isEmpty(topicBean.smallPic)) {
            return topicBean.smallPic;
        } else {
            return null;
        }
    }
}
