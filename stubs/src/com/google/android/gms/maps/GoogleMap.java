// Stands in for Play services' GoogleMap (needs the Play services app and a map renderer): a plain view that
// keeps the camera, markers and lines the app sets and draws the lines and marker images on a blank ground,
// projected in Web Mercator around the camera. A tap on a marker's image reaches the marker click listener.
package com.google.android.gms.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    static final float MIN_ZOOM = 2, MAX_ZOOM = 21;

    final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(MIN_ZOOM).build();
    private OnMapLoadedCallback loadedCallback;
    private OnMarkerClickListener markerClickListener;

    GoogleMap(Context context) {
        view = new MapView(context);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        // The position is kept exactly as the update works it out, with no clamp of zoom, unlike
        // the real map, which limits the zoom to its minimum and maximum levels.
        camera = update.move.apply(view.getWidth(), view.getHeight(), view.getResources().getDisplayMetrics().density);
        view.invalidate();
    }

    public void animateCamera(CameraUpdate update) {
        // The camera jumps at once in this stub; the real map moves it smoothly over a short
        // animation.
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker[] marker = new Marker[1];
        marker[0] = new Marker(options, () -> {
            markers.remove(marker[0]);
            view.invalidate();
        });
        markers.add(marker[0]);
        view.invalidate();
        return marker[0];
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline[] line = new Polyline[1];
        line[0] = new Polyline(options, () -> {
            polylines.remove(line[0]);
            view.invalidate();
        });
        polylines.add(line[0]);
        view.invalidate();
        return line[0];
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        view.invalidate();
    }

    /** False when the style is not a JSON array, as the real map answers for a style it can't parse. */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style == null) return true;
        try {
            new JSONArray(style.getJson());
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** Called once, on the main thread, when the view has its size; a later call replaces a callback not yet run. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        Runnable loaded = () -> {
            OnMapLoadedCallback pending = loadedCallback;
            loadedCallback = null;
            if (pending != null) pending.onMapLoaded();
        };
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            view.post(loaded);
        } else {
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
                    if (r - l > 0 && b - t > 0) {
                        v.removeOnLayoutChangeListener(this);
                        v.post(loaded);
                    }
                }
            });
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** The plain view has no location layer to show. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // Web Mercator: x and y of the whole world run from 0 to 1.
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    private PointF toScreen(LatLng point) {
        double world = 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
        return new PointF((float) ((x(point.longitude) - x(camera.target.longitude)) * world + view.getWidth() / 2.0),
                (float) ((y(point.latitude) - y(camera.target.latitude)) * world + view.getHeight() / 2.0));
    }

    private RectF markerRect(Marker marker) {
        MarkerOptions options = marker.getOptions();
        Bitmap icon = options.getIcon() != null ? options.getIcon().getBitmap() : null;
        float width = icon != null ? icon.getWidth() : 24, height = icon != null ? icon.getHeight() : 24;
        PointF p = toScreen(options.getPosition());
        float left = p.x - options.getAnchorU() * width, top = p.y - options.getAnchorV() * height;
        return new RectF(left, top, left + width, top + height);
    }

    @SuppressLint("ViewConstructor")
    final class MapView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.rgb(232, 234, 237));
            paint.setStyle(Paint.Style.STROKE);
            for (Polyline line : polylines) {
                PolylineOptions options = line.getOptions();
                paint.setColor(options.getColor());
                paint.setStrokeWidth(options.getWidth());
                for (int i = 1; i < options.getPoints().size(); i++) {
                    PointF a = toScreen(options.getPoints().get(i - 1)), b = toScreen(options.getPoints().get(i));
                    canvas.drawLine(a.x, a.y, b.x, b.y, paint);
                }
            }
            paint.setStyle(Paint.Style.FILL);
            for (Marker marker : markers) {
                RectF rect = markerRect(marker);
                Bitmap icon = marker.getOptions().getIcon() != null ? marker.getOptions().getIcon().getBitmap() : null;
                if (icon != null && !icon.isRecycled()) {
                    canvas.drawBitmap(icon, rect.left, rect.top, paint);
                } else {
                    // A marker with no usable icon is drawn here as a red dot 24 pixels across,
                    // where the real map draws its default red pin.
                    paint.setColor(Color.RED);
                    canvas.drawOval(rect, paint);
                }
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP && markerClickListener != null) {
                for (int i = markers.size() - 1; i >= 0; i--) {
                    if (markerRect(markers.get(i)).contains(event.getX(), event.getY())) {
                        // The listener's answer is ignored in this stub; on the real map, an
                        // answer of false also brings the default behaviour of centring the camera
                        // on the marker and opening its info window.
                        markerClickListener.onMarkerClick(markers.get(i));
                        break;
                    }
                }
            }
            // Every touch is taken, but none moves the camera, unlike the real map, whose default
            // gestures pan and zoom it.
            return true;
        }
    }
}
