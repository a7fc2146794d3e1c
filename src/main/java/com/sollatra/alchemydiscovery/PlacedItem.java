/*
 * Represents one element picture placed on a drawing surface, with destination, hit and bounds
 * rectangles kept in surface coordinates. The constructor decodes the picture and sizes it so its
 * smaller side equals max_item_size times the ItemScales factor. It builds all three rectangles at
 * the origin and then moves them to the requested spot. moveTo shifts every rectangle by the same
 * delta, so their relative layout stays fixed, and draw, containsPoint and overlaps read them in
 * those coordinates.
 */
package com.sollatra.alchemydiscovery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class PlacedItem {

    private int posX;
    private int posY;
    private Element item;
    private Bitmap bitmap;
    private Rect srcRect;
    private Rect dstRect;
    private Rect hitRect;
    private Rect boundsRect;
    private float maxSize;
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public PlacedItem(Element forItem, Activity activity, int x, int y) {
        item = forItem;
        // Position starts at 0, so the moveTo call at the end offsets the origin-based rectangles
        // by exactly (x, y).
        posX = 0;
        posY = 0;
        bitmap = UiHelper.decodeNamedResource(item.getName().toLowerCase(), activity.getPackageName(), activity.getResources());
        maxSize = activity.getResources().getDimension(R.dimen.max_item_size);
        // e.g. maxSize 96 and a 128x64 picture give 96/64 = 1.5; an ItemScales factor of 0.8 makes
        // it 1.2, so the picture draws at 153x76.
        double scaleVal = getScale();
        double scaleCoeff = ItemScales.getScale(item.getName());
        scaleVal *= scaleCoeff;
        srcRect = new Rect();
        srcRect.left = 0;
        srcRect.top = 0;
        srcRect.right = bitmap.getWidth();
        srcRect.bottom = bitmap.getHeight();
        int destWidth = (int)(bitmap.getWidth()*scaleVal);
        int destHeight = (int)(bitmap.getHeight()*scaleVal);
        dstRect = new Rect();
        dstRect.left = 0;
        dstRect.top = 0;
        dstRect.right = destWidth;
        dstRect.bottom = destHeight;
        // Decrease hit area to 80%
        int deltaWidth = destWidth / 100 * 10;
        // Integer division comes first, so the inset is 10 px for each full 100 px: a width of 153
        // gives 10 and a width of 99 gives 0.
        int deltaHeight = destHeight / 100 * 10;
        hitRect = new Rect();
        hitRect.left = deltaWidth;
        hitRect.top = deltaHeight;
        hitRect.right = destWidth - deltaWidth;
        hitRect.bottom = destHeight - deltaHeight;
        // Starts equal to the destination rectangle and moves with it.
        boundsRect = new Rect();
        boundsRect.left = 0;
        boundsRect.top = 0;
        boundsRect.right = destWidth;
        boundsRect.bottom = destHeight;
        moveTo(x, y);
    }

    private boolean rectsOverlap(PlacedItem a, PlacedItem b) {
        return Rect.intersects(a.hitRect, b.hitRect);
    }

    private double getScale() {
        int size = bitmap.getHeight();
        // Scale by the image's smaller side
        if (bitmap.getHeight() > bitmap.getWidth()) {
            size = bitmap.getWidth();
        }
        // Fits the smaller side to maxSize, so the larger side can end up above maxSize.
        return maxSize / (double)size;
    }

    public Boolean containsPoint(int x, int y) {
        Rect rect = hitRect;
        // Edges count as inside; the point must be in surface coordinates, like the position given
        // to moveTo.
        return (y >= rect.top && y <= rect.bottom && x >= rect.left && x <= rect.right);
    }

    public void recycle() {
        // Once recycled, the bitmap must not be drawn again.
        if (bitmap != null) bitmap.recycle();
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
    }

    public boolean overlaps(PlacedItem item) {
        // True when the inset hit rectangles intersect, so contact between the outer margins alone
        // does not count.
        return (rectsOverlap(item, this) || rectsOverlap(this, item));
    }

    public Element getItem() {
        return this.item;
    }

    public void moveTo(int newX, int newY) {
        int dx = newX - this.posX;
        int dy = newY - this.posY;
        posX = newX;
        posY = newY;
        dstRect.offset(dx, dy);
        hitRect.offset(dx, dy);
        boundsRect.offset(dx, dy);
    }

    public int getPosX() {
        return this.posX;
    }

    public int getPosY() {
        return this.posY;
    }

    public int getWidth() {
        return dstRect.width();
    }

    public int getHeight() {
        return dstRect.height();
    }
}
