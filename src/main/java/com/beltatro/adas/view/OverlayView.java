package com.beltatro.adas.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A transparent view over the camera page; each registered callback draws on it in onDraw, e.g.
 * the tracked detection boxes.
 */
public class OverlayView extends View {
    private final List<DrawCallback> callbacks = new ArrayList<>();

    public OverlayView(Context context) {
        super(context);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addCallback(DrawCallback callback) {
        callbacks.add(callback);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (DrawCallback callback : callbacks) {
            callback.drawCallback(canvas);
        }
    }

    /**
     * Draws on the overlay's canvas.
     */
    public interface DrawCallback {
        void drawCallback(Canvas canvas);
    }
}
