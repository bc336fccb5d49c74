// Part of the Google Maps stand-in (com.google.android.gms:play-services-maps): the view a GoogleMap
// draws on, a plain grid with its polygons, circles and markers; a draggable marker follows the finger
// and the rest of the map pans.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

final class MapSurface extends View {
    final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private Marker dragged;
    private float lastX, lastY;

    MapSurface(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(14 * density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE8, 0xEC, 0xE4));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.rgb(0xD0, 0xD6, 0xCC));
        float step = 64 * density;
        for (float x = 0; x < getWidth(); x += step) canvas.drawLine(x, 0, x, getHeight(), paint);
        for (float y = 0; y < getHeight(); y += step) canvas.drawLine(0, y, getWidth(), y, paint);
        Projection projection = map.getProjection();
        for (Polygon polygon : map.polygons) {
            Path path = new Path();
            for (LatLng point : polygon.getPoints()) {
                Point p = projection.toScreenLocation(point);
                if (path.isEmpty()) path.moveTo(p.x, p.y);
                else path.lineTo(p.x, p.y);
            }
            path.close();
            shape(canvas, polygon.getFillColor(), polygon.getStrokeColor(), polygon.getStrokeWidth(), path);
        }
        for (Circle circle : map.circles) {
            Point c = projection.toScreenLocation(circle.getCenter());
            Path path = new Path();
            path.addCircle(c.x, c.y, (float) (circle.getRadius() * projection.pixelsPerMetre(circle.getCenter().latitude)), Path.Direction.CW);
            shape(canvas, circle.getFillColor(), circle.getStrokeColor(), circle.getStrokeWidth(), path);
        }
        for (Marker marker : map.markers) {
            if (!marker.isVisible() || marker.getPosition() == null) continue;
            Point p = projection.toScreenLocation(marker.getPosition());
            Bitmap icon = marker.getIcon().getResourceId() != 0 ? BitmapFactory.decodeResource(getResources(), marker.getIcon().getResourceId()) : null;
            paint.setStyle(Paint.Style.FILL);
            if (icon != null) {
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), paint);
            } else {
                paint.setColor(Color.HSVToColor(new float[]{marker.getIcon().getHue(), 0.85f, 0.9f}));
                canvas.drawCircle(p.x, p.y - 12 * density, 8 * density, paint);
                canvas.drawLine(p.x, p.y - 12 * density, p.x, p.y, paint);
            }
            if (marker.isInfoWindowShown() && marker.getTitle() != null) {
                paint.setColor(Color.BLACK);
                canvas.drawText(marker.getTitle(), p.x - paint.measureText(marker.getTitle()) / 2f, p.y - 24 * density, paint);
            }
        }
    }

    private void shape(Canvas canvas, int fill, int stroke, float width, Path path) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fill);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(stroke);
        paint.setStrokeWidth(width);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Projection projection = map.getProjection();
        switch (event.getActionMasked()) {
            // A drag starts as soon as a finger lands within 24 dp of a draggable marker's head.
            // Google Maps starts a marker drag only after a long press.
            case MotionEvent.ACTION_DOWN:
                dragged = null;
                for (Marker marker : map.markers) {
                    if (!marker.isDraggable() || !marker.isVisible()) continue;
                    Point p = projection.toScreenLocation(marker.getPosition());
                    if (Math.hypot(p.x - event.getX(), p.y - 12 * density - event.getY()) < 24 * density) dragged = marker;
                }
                if (dragged != null && map.dragListener != null) map.dragListener.onMarkerDragStart(dragged);
                break;
            // Only one-finger panning is handled. Pinch and double-tap zoom, which Google Maps
            // offers, do nothing on this view.
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    dragged.setPosition(projection.fromScreenLocation(new Point((int) event.getX(), (int) event.getY())));
                    if (map.dragListener != null) map.dragListener.onMarkerDrag(dragged);
                } else {
                    Point centre = new Point((int) (getWidth() / 2f - (event.getX() - lastX)), (int) (getHeight() / 2f - (event.getY() - lastY)));
                    map.moveCamera(CameraUpdateFactory.newLatLng(projection.fromScreenLocation(centre)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged != null && map.dragListener != null) map.dragListener.onMarkerDragEnd(dragged);
                dragged = null;
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
