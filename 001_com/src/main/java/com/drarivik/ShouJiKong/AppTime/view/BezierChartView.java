/*
 * Draws a line chart of up to six counts, one per four-hour slot of the day, as white points
 * joined by straight segments over a purple gradient fill, with axes, arrows, tick marks and
 * labels. setValues must run before the first draw, because onDraw reads the values and the scale
 * derived from them; it also invalidates the view. onMeasure takes the chart area from screen
 * metrics rather than from the layout, and the constructor fixes the origin. onDraw calls the
 * drawing steps in a set order because they share axisPaint: the axis and arrow steps rely on the
 * color and width that drawXAxis sets, while drawGrid and drawCurve reset it.
 */
package com.drarivik.ShouJiKong.AppTime.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class BezierChartView extends View {
    // 数值、unit、标签数据项
    private int[] values;
    private String unit;
    private String[] labels;

    /**
     * 时段显示的最大值
     */
    private float maxValue;
    /**
     * Index of the first largest value; the fill gradient starts at that point's height.
     */
    private int maxIndex;
    /**
     * Number of ten-unit rows on the y axis, derived from maxValue in setValues.
     */
    private int gridRows;
    private float chartWidth;
    private float chartHeight;

    /**x、y轴远点位置*/
    private int originY;
    private int originX;

    /**
     * ChartPoint draws the grid ticks and labelPaint the value texts, while axisPaint is reused
     * and reset by several draw steps.
     */
    private Paint axisPaint, curvePaint, ChartPoint, labelPaint;

    private float smoothX = .25f;
    private float smoothY = .25f;

    private final String logTag = "BezierChartView";

    public BezierChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        axisPaint = new Paint();
        curvePaint = new Paint();
        ChartPoint = new Paint();
        labelPaint = new Paint();
        // The x axis sits at 40% of the screen height, and with chartHeight at 35% the top of the
        // y axis lands at 5%. Example: a 2000 px screen gives an origin at 800, a top at 100 and
        // the arrow tip at 70.
        originY = (int) (getResources().getDisplayMetrics().heightPixels * 0.4);
        originX = 80;

        loadLabels();
    }

    public void loadLabels() {
        // Six fixed slot labels; drawPoints indexes them by point, so values may hold at most six
        // entries.
        labels = new String[6];
        labels[0] = "0-4点";
        labels[1] = "4-8点";
        labels[2] = "8-12点";
        labels[3] = "12-16点";
        labels[4] = "16-20点";
        labels[5] = "20-24点";
        unit = "次";
    }

    /**
     * A null array is ignored and the previous values stay. All-zero or empty input leaves
     * maxValue at 0, so the scale becomes 20 with two rows.
     */
    public void setValues(int[] values) {
        if (values == null) {
            return;
        }
        this.values = values;

        maxValue = 0;
        maxIndex = 0;
        for (int i = 0; i < this.values.length; i++) {
            if (this.values[i] > maxValue) {
                maxValue = this.values[i];
                maxIndex = i;
            }
        }
        // Adding 20 and rounding down to a multiple of ten keeps the peak below the top and makes
        // gridRows at least 2. Example: max 37 gives 57, so 5 rows and a scale of 50.
        maxValue += 20;

        gridRows = ((int)maxValue) / 10;
        maxValue = gridRows * 10;
        invalidate();
    }

    /**
     * Adds the rounded-up width of each character, giving a whole-pixel upper bound on the string
     * width; null or empty gives 0.
     */
    private static int measureText(Paint paint, String str) {
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }


    @Override
    public void onMeasure(int widthMeasuredSpec, int heightMeasuredSpec) {
        super.onMeasure(widthMeasuredSpec, heightMeasuredSpec);

        chartWidth = MeasureSpec.getSize(widthMeasuredSpec);
        chartHeight = MeasureSpec.getSize(heightMeasuredSpec);

        // The chart area is 80% of the screen width and 35% of its height, which overwrites the
        // spec sizes read above; the view's own measured size still comes from super.onMeasure.
        DisplayMetrics dmMetrics = getResources().getDisplayMetrics();
        chartHeight = (float) (dmMetrics.heightPixels * 0.35);
        chartWidth = (float) (dmMetrics.widthPixels * 0.8);
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawXAxis(canvas, axisPaint);
        drawYAxis(canvas, axisPaint);
        drawXArrow(canvas, axisPaint);
        drawYArrow(canvas, axisPaint);
        // drawGrid leaves axisPaint set for 30 px bold white text, and drawCurve resets it again.
        drawGrid(canvas, axisPaint);
        drawCurve(canvas, axisPaint);
    }

    /**
     * 描绘X轴
     * @param canvas
     * @param paint
     */
    private void drawXAxis(Canvas canvas, Paint paint) {
        paint.setColor(Color.rgb(109, 66, 160));
        paint.setStrokeWidth(3);
        paint.setAntiAlias(true);

        canvas.drawLine(originX, originY, originX+chartWidth, originY, paint);
    }

    /**
     * 描绘Y轴
     * @param canvas
     * @param paint
     */
    private void drawYAxis(Canvas canvas, Paint paint) {
        canvas.drawLine(originX, originY, originX, originY-chartHeight, paint);
    }

    /**
     * 描绘方格
     * @param canvas
     * @param paint
     */
    private void drawGrid(Canvas canvas, Paint paint) {
        ChartPoint.setColor(Color.rgb(109, 66, 160));
        ChartPoint.setAntiAlias(true);

        paint.reset();
        paint.setColor(Color.WHITE);
        paint.setTextSize(30);
        paint.setFakeBoldText(true);

        // Example: chartHeight 700 and maxValue 50 give 5 rows of 140 px, unitVal 10, and ticks
        // 14 px apart. unitVal is always 10. Every tenth tick is long and labeled
        // (i+1)*10. The top row gets no ticks.
        float heightPerRow = chartHeight / gridRows;
        int unitVal = (int) (maxValue / gridRows);
        float heightPerTen = heightPerRow / unitVal;
        String zeroString = String.valueOf(0);
        // The 0 label is right-aligned to the y axis with an 8 px gap, and its baseline sits on
        // the x axis.
        int textlen = measureText(paint, zeroString) + 8;
        canvas.drawText(zeroString, originX-textlen, originY, paint);

        for (int i = 0; i < gridRows; i++) {
            float startX = originX;
            float startY = originY;
            startY -= i * heightPerRow;
            // Rows below the top one get a tick at each unit: most are short (10 px, width 2), and
            // every tenth is long (20 px, width 5).
            if (i < (gridRows - 1)) {
                for (int nextLine = 1; nextLine <= unitVal; nextLine++) {
                    float heightOffset = nextLine * heightPerTen;
                    float lineY = startY - heightOffset;
                    if ((nextLine > 0) && (nextLine % 10 == 0)) {
                        ChartPoint.setStrokeWidth(5);
                        canvas.drawLine(startX, lineY, originX + 20, lineY, ChartPoint);
                        String dense = String.valueOf((i+1) * nextLine);
                        int width = measureText(paint, dense)+8;

                        // Right-aligned 8 px left of the axis and lowered 10 px so the label sits
                        // at its tick.
                        canvas.drawText(dense, startX - width, lineY+10, paint);
                    } else {
                        ChartPoint.setStrokeWidth(2);
                        canvas.drawLine(startX, lineY, startX + 10, lineY, ChartPoint);
                    }
                }
            }
        }
    }

    /**
     * 描绘X轴箭头。
     * @param canvas
     * @param paint
     */
    private void drawXArrow(Canvas canvas, Paint paint) {
        Path path = new Path();
        // Triangle whose tip is 30 px past the end of the x axis, with a 20 px tall base at that
        // end.
        path.moveTo(originX+chartWidth+30, originY);
        path.lineTo(originX+chartWidth, originY-10);
        path.lineTo(originX+chartWidth, originY+10);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * 描绘Y轴箭头。
     * @param canvas
     * @param paint
     */
    private void drawYArrow(Canvas canvas, Paint paint) {
        Path path = new Path();
        path.moveTo(originX, originY-chartHeight-30);
        path.lineTo(originX - 10, originY-chartHeight);
        path.lineTo(originX + 10, originY-chartHeight);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * 描绘折线图
     * @param canvas
     * @param paint
     */
    private void drawCurve(Canvas canvas, Paint paint){
        paint.reset();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(10);
        paint.setAntiAlias(true);
        // Points step by chartWidth/(n+2), plus an extra chartWidth/(4n) per index, shifted 30 px
        // left. Example: n = 6 and a width of 800 give x = 150 for the first point, 283.3 for the
        // second and 816.7 for the last.
        float widthOffsetPerTime = chartWidth / (values.length+2);
        float lastPadding = chartWidth / (values.length * 4);
        FloatPoint[] points = new FloatPoint[values.length];
        for (int i = 0; i < values.length; i++) {
            float paddingAdd;
            if (i == 0) {
                paddingAdd = 0;
            } else {
                paddingAdd = lastPadding;
            }

            // Height above the axis is the value's share of maxValue times chartHeight; with
            // maxValue 50 and chartHeight 700, a value of 25 sits 350 px up.
            float y = originY - chartHeight * values[i] / maxValue;
            float x = paddingAdd * i + (originX + widthOffsetPerTime * (i + 1))- 30;
            points[i] = new FloatPoint(x, y);
        }

        // The filled area is drawn before the points, so the circles and value texts sit on top of
        // it.
        drawCurvePath(canvas, points);

        drawPoints(canvas, paint, points);
    }

    /**
     * 描绘数据点
     * @param canvas
     * @param paint
     * @param points
     */
    private void drawPoints(Canvas canvas, Paint paint, FloatPoint[] points) {
        labelPaint.reset();
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(30);

        for (int i = 0; i < points.length; i++) {
            float y = points[i].y;
            float x = points[i].x;
            canvas.drawCircle(x, y, 10, paint);

            drawLabel(canvas, paint, labels[i], x);
            // The value text with unit 次 goes 20 px to the right of each point and 20 px above it.
            canvas.drawText(String.valueOf(values[i])+unit, x + 20, y - 20, labelPaint);
        }
    }

    /**
     * 描绘折线路径及填充区域
     * @param canvas
     * @param points
     */
    private void drawCurvePath(Canvas canvas, FloatPoint[] points) {
        curvePaint.reset();
        curvePaint.setColor(Color.WHITE);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeWidth(5);
        curvePaint.setAntiAlias(true);
        Path path = new Path();

        // path is the open polyline through the points, stroked 5 px white.
        path.moveTo(points[0].x, points[0].y );
        // bezierPath joins the polyline to the x axis below the last and first points, enclosing
        // the area that gets filled.
        Path bezierPath = new Path();
        bezierPath.moveTo(points[0].x, originY);

        for (int i = 0; i < points.length ; i++) {
            path.lineTo(points[i].x, points[i].y);
        }

        /** draw the curve */
        canvas.drawPath(path, curvePaint);
        bezierPath.addPath(path);
        bezierPath.lineTo(points[points.length - 1].x, originY);
        bezierPath.lineTo(points[0].x, originY);
        bezierPath.close();
        curvePaint.reset();
        curvePaint.setColor(Color.rgb(123, 56, 202));
        curvePaint.setStyle(Paint.Style.FILL);
        curvePaint.setStrokeWidth(5);
        curvePaint.setAntiAlias(true);

        // Vertical gradient from the highest point's y down to the x axis, going from opaque
        // purple to almost transparent; CLAMP keeps the end colors beyond that span.
        LinearGradient shader = new LinearGradient(points[0].x, points[maxIndex].y, points[0].x, originY, 0xFF6D42A0, 0x116D42A0, Shader.TileMode.CLAMP);

        curvePaint.setShader(shader);

        /** draw the background */
        canvas.drawPath(bezierPath, curvePaint);
    }

    /**
     * Centres the label under x, 60 px below the axis, in 22 px white text; textLen / 2 uses
     * integer division.
     */
    private void drawLabel(Canvas canvas, Paint paint, String label, float x) {
        paint.reset();
        paint.setColor(Color.WHITE);
        paint.setTextSize(22);
        int textLen = measureText(paint, label);

        canvas.drawText(
                label,
                x - textLen / 2,
                originY + 60,
                paint
        );
    }
}
