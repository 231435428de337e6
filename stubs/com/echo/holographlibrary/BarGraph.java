/*
 * Stand-in for the chart library's BarGraph, which no registry here serves: one column a bar,
 * as tall as its value beside the largest, and wider with each bar. Written from the app's calls.
 */
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class BarGraph extends View {
    private final Paint paint = new Paint();
    private final float slot;
    private ArrayList<Bar> bars = new ArrayList<>();

    public BarGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        slot = 88 * density; // the width of a row of the app's item_data
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setBars(ArrayList<Bar> bars) {
        this.bars = bars;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension((int) (slot * bars.size()), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float max = 0;
        for (Bar bar : bars)
            max = Math.max(max, bar.value);
        float bottom = getHeight(), room = bottom - 2 * paint.getTextSize();
        for (int i = 0; i < bars.size(); i++) {
            Bar bar = bars.get(i);
            float left = i * slot, top = bottom - (max > 0 ? room * bar.value / max : 0);
            paint.setColor(bar.color);
            canvas.drawRect(left + slot / 8, top, left + slot * 7 / 8, bottom, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(bar.valueString, left + slot / 2, top - paint.getTextSize() / 2, paint);
        }
    }
}
