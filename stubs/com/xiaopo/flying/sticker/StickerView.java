/*
 * Stand-in for the sticker view library (com.xiaopo.flying.sticker), which no registry here
 * serves: a small working replacement with only the member Dashbord calls. Each sticker is drawn
 * centred and scaled to fit the view, and a drag moves the sticker under the finger.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class StickerView extends View {

    private final ArrayList<Bitmap> stickers = new ArrayList<>();
    // How far each sticker has been dragged from the centre.
    private final ArrayList<PointF> offsets = new ArrayList<>();
    private int dragged = -1;
    private float lastX, lastY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSticker(Bitmap bitmap) {
        stickers.add(bitmap);
        offsets.add(new PointF());
        invalidate();
    }

    private RectF bounds(int i) {
        Bitmap bitmap = stickers.get(i);
        float scale = Math.min(1, Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight()));
        float cx = getWidth() / 2f + offsets.get(i).x, cy = getHeight() / 2f + offsets.get(i).y;
        float halfWidth = bitmap.getWidth() * scale / 2, halfHeight = bitmap.getHeight() * scale / 2;
        return new RectF(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < stickers.size(); i++) {
            canvas.drawBitmap(stickers.get(i), null, bounds(i), null);
        }
    }

    /**
     * Only one-finger drags are handled, and no sticker is ever zoomed or turned by touch, unlike
     * the library, which also scales and rotates stickers.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The topmost sticker under the finger, if any.
                dragged = -1;
                for (int i = stickers.size() - 1; i >= 0 && dragged < 0; i--) {
                    if (bounds(i).contains(event.getX(), event.getY())) {
                        dragged = i;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged >= 0) {
                    offsets.get(dragged).offset(event.getX() - lastX, event.getY() - lastY);
                    invalidate();
                }
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return dragged >= 0;
    }
}
