package com.drarivik.ShouJiKong.AppTime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.R;

/**
 * Draws a random number of copies of one bitmap at positions chosen whenever the size changes.
 */
public class MeteorShowerView extends View {

    MeteorHandler animHandler;
    Meteor[] meteors;
    int meteorCount = 0;
    private Paint paint;
    private Bitmap meteorBitmap;
    boolean running = true;
    private Context context;
    int viewHeight;
    private int viewWidth;

    public MeteorShowerView(Context context) {
        this(context, null);
    }

    public MeteorShowerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MeteorShowerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Bound to the main looper, so its messages run on the UI thread.
        animHandler = new MeteorHandler(this, Looper.getMainLooper());
        initResources(context);
    }

    private void initResources(Context context) {
        this.context = context;
        meteorBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.loadinganim_01);
        paint = new Paint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Count is 2 to 6: a value in [2, 7) truncated.
        createMeteors((int) (Math.random() * 5 + 2));
    }

    private void createMeteors(int count) {
        meteors = new Meteor[count];
        meteorCount = count;
        for (int i = 0; i < meteorCount; i++) {
            // x starts in [w/2, 1.5w) and y in [-h/2, h/2), so many meteors begin beyond the right
            // or top edge.
            meteors[i] = new Meteor(
                    MeteorShowerView.this,
                    (float) (Math.random() * getMeasuredWidth() + getMeasuredWidth() / 2),
                    (float) (Math.random() * getMeasuredHeight() - getMeasuredHeight() / 2)
            );
        }
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void start() {
        // Delayed 100 ms, so running is already true when the message is handled on the main
        // thread.
        animHandler.sendEmptyMessageDelayed(0, 100L);
        running = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // meteorCount stays 0 until the first size change, so nothing is drawn before then.
        for (int i = 0; i < meteorCount; i++) {
            canvas.drawBitmap(meteorBitmap, meteors[i].x, meteors[i].y, paint);
        }

    }


}
