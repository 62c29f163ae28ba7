/*
 * Shows a list of deliveries on a Google map next to a RecyclerView carousel. It adds one marker
 * per distinct drop-off and pickup location and draws a straight black line between the pickup and
 * drop-off of the selected delivery. It also fits the camera around those points. The constructor
 * posts map lookup and snap-helper setup to run after layout. getMapAsync later calls onMapReady,
 * which sets mMap and isReady. Nearly all drawing runs inside the map's loaded callback, through
 * updateMap or onPositionChanged. The shared state is currPosition, the last list size in total,
 * and cameraUpdate; a null cameraUpdate means the next moveCamera refits the view. setItems
 * supplies data, carousel flings pick the delivery, and release tears everything down.
 */
package com.velsalor.driver.pendingactivityhelpers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;
import com.velsalor.driver.R;
import com.velsalor.driver.YDelegate;
import com.velsalor.driver.data.Delivery;
import com.velsalor.driver.util.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class MapHelper implements OnMapReadyCallback {

    private GoogleMap mMap;
    private final FrameLayout mapContainer;
    private SupportMapFragment mapFragment;
    private TextView tvOrderIndex;
    private PagerSnapHelper snapHelper;
    private Context mContext;
    private RecyclerView mRecyclerView;
    private List<Delivery> mDeliveries;
    private boolean isReady = false;
    /**
     * Last applied camera fit; while non-null, moveCamera does nothing. It is cleared by a fling,
     * the refresh button, a null list, or a list whose size changed.
     */
    private CameraUpdate cameraUpdate;
    private TextView mapRefreshBtn;
    /**
     * Every marker icon generated here, kept so release can recycle them.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Index of the delivery last drawn by drawLine; used for the first list and as the base when
     * the list changes.
     */
    private int currPosition = 0;
    /**
     * Size of the previous list, -1 until setItems receives its first list.
     */
    private int total = -1;
    /**
     * Camera padding in pixels, taken as a fraction of the smaller screen side.
     */
    private int cameraPadding = 1;
    /**
     * Line for the selected delivery, kept so the next drawLine can remove it.
     */
    private Polyline addedPolyline;
    public SharedPreferences sharedpreferences;
    public final String MyPREFERENCES = "MyPrefs";

    /**
     * The context is cast to Activity here and to AppCompatActivity in initMap, so it must be an
     * AppCompatActivity holding the map container, index text, refresh button and map fragment
     * views.
     */
    public MapHelper(Context context, RecyclerView recyclerView) {
        mContext = context;
        // Needs mContext, so it must follow the assignment above.
        calculateCameraPadding(0.1f);

        mRecyclerView = recyclerView;
        Activity activity = ((Activity) mContext);
        mapContainer = activity.findViewById(R.id.fl_map_container);
        mapContainer.setVisibility(View.VISIBLE);
        tvOrderIndex = ((Activity) mContext).findViewById(R.id.tv_order_index);
        mapRefreshBtn = ((Activity) mContext).findViewById(R.id.map_refresh);
        // Deferred until the container has been laid out; the fragment lookup and snap-helper
        // attach happen together, which release relies on.
        mapContainer.post(() -> {
            initMap();
            snapHelper = getSnapHelper();
            snapHelper.attachToRecyclerView(recyclerView);
        });
        // Assigned before the posted work can run, because hideExtraMarkers reads it once the map
        // is ready.
        sharedpreferences = mContext.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * If the fragment is not found, getMapAsync is never called, the map never becomes ready, and
     * every drawing method returns early.
     */
    private void initMap() {
        mapFragment = (SupportMapFragment) ((AppCompatActivity) mContext).getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Overriding findTargetSnapPosition is how a fling reports which delivery it will settle on.
     * The result can be RecyclerView.NO_POSITION (-1), which drawLine clamps to 0.
     */
    private PagerSnapHelper getSnapHelper() {
        return new PagerSnapHelper() {
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                int position = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
                // Cleared so drawLine refits the camera to the newly selected delivery.
                cameraUpdate = null;
                onPositionChanged(position);
                return position;
            }
        };
    }

    /**
     * Replays currPosition. If no list has arrived yet, putAllMarkers returns early and drawLine
     * takes its empty-list branch.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        isReady = true;
        mMap = googleMap;
        hideExtraMarkers();
        updateMap(currPosition);
    }

    /**
     * Picks one of two raw map styles. With theme selection off, the light style is used.
     * Otherwise the saved ui_mode decides, and any other value follows the system night mode. That
     * comes from UiModeManager on API 31 and up, else from the configuration's uiMode bits. Any
     * failure leaves the map's current style.
     */
    private void hideExtraMarkers() {
        try {
            if (!YDelegate.IS_THEME_SELECTION_ENABLE) {
                mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mContext, R.raw.no_lable));
            } else if (sharedpreferences.getString("ui_mode", "").equals("light_mode")) {
                mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mContext, R.raw.no_lable));
            } else if (sharedpreferences.getString("ui_mode", "").equals("dark_mode")) {
                mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mContext, R.raw.night_no_lable));
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    UiModeManager uiModeManager = (UiModeManager) ((AppCompatActivity) mContext).getSystemService(Context.UI_MODE_SERVICE);
                    Log.d("modeType", "onMapReady: Latest: " + uiModeManager.getNightMode());
                    if (uiModeManager.getNightMode() == UiModeManager.MODE_NIGHT_YES) {
                        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mContext, R.raw.night_no_lable));
                    } else {
                        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mContext, R.raw.no_lable));
                    }
                } else {
                    boolean isNightMode = (((AppCompatActivity) mContext).getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
                    if (isNightMode) {
                        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mContext, R.raw.night_no_lable));
                    } else {
                        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mContext, R.raw.no_lable));
                    }
                }
            }
        } catch (Exception e){}

    }

    /**
     * Ignored until the map is ready, since mMap is null before then.
     */
    public void onPositionChanged(int position) {
        if (!isReady) {
            return;
        }

        mMap.setOnMapLoadedCallback(() -> drawLine(position));
    }

    /**
     * Shown 1-based: position 2 in a list of 5 reads "3 of 5".
     */
    private void updateIndexHeader(int position) {
        tvOrderIndex.setText(position + 1 + " of " + mDeliveries.size());
    }

    /**
     * Rebuilds every marker. Deliveries that share a location, compared by LatLng hashCode, share
     * one marker; for drop-offs, the first delivery at a point supplies the time label. Each
     * marker's snippet holds a delivery index for the click listener.
     */
    private void putAllMarkers() {
        if (mDeliveries == null || mDeliveries.isEmpty() || mMap == null || !isReady) {
            return;
        }

        // Also removes the previous polyline from the map.
        mMap.clear();
        mMap.setOnMarkerClickListener(getOnMarkerClickListener());
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int index = 0;
        HashMap<Integer, List<Marker>> dropOffs = new HashMap<>();
        HashMap<Integer, List<Marker>> pickups = new HashMap<>();

        for (Delivery delivery : mDeliveries) {
            LatLng dropMarkerLocation = delivery.dropOff.geoPoint;

            if (!dropOffs.containsKey(dropMarkerLocation.hashCode())) {
                MarkerOptions dropMarkerOptions = getMarkerOptions(dropMarkerLocation, "Delivery Point", index, getDropMarkerIcon(delivery));
                List<Marker> list = new ArrayList<>();
                list.add(mMap.addMarker(dropMarkerOptions));
                dropOffs.put(dropMarkerLocation.hashCode(), list);
            }

            LatLng pickupMarkerLocation = delivery.pickUp.geoPoint;
            // A repeated pickup point replaces its icon (the marker added last) with the running
            // count. The list grows each time, so a third delivery there gets size 2 + 1 = "3".
            // The snippet keeps the index of the first delivery at that point.
            if (pickups.containsKey(pickupMarkerLocation.hashCode())) {
                List<Marker> markerList = pickups.get(pickupMarkerLocation.hashCode());
                if (markerList != null && !markerList.isEmpty()) {
                    String snippet = markerList.get(0).getSnippet();
                    snippet = Objects.requireNonNull(snippet);
                    int markerIndex = Integer.parseInt(snippet);
                    markerList.get(markerList.size() - 1).remove();
                    MarkerOptions pickupMarkerOptions = getMarkerOptions(pickupMarkerLocation, "Pickup Point", markerIndex, getPickupMarkerIcon(markerList.size() + 1));
                    markerList.add(mMap.addMarker(pickupMarkerOptions));
                }
            } else {
                MarkerOptions pickupMarkerOptions = getMarkerOptions(pickupMarkerLocation, "Pickup Point", index, getPickupMarkerIcon(1));
                List<Marker> list = new ArrayList<>();
                list.add(mMap.addMarker(pickupMarkerOptions));
                pickups.put(pickupMarkerLocation.hashCode(), list);
            }
            // The bounds cover all deliveries, but they are applied only when cameraUpdate is
            // null.
            builder.include(pickupMarkerLocation);
            builder.include(dropMarkerLocation);
            index++;
        }
        moveCamera(builder);
    }

    /**
     * The icon is centred on the point. The index is stored as the snippet text, so it must be
     * parsed back with Integer.parseInt.
     */
    private MarkerOptions getMarkerOptions(LatLng latLng, String title, int snippet, Bitmap icon) {
        return new MarkerOptions()
                .position(latLng)
                .anchor(0.5f, 0.5f)
                .title(title)
                .snippet(String.valueOf(snippet))
                .icon(BitmapDescriptorFactory.fromBitmap(icon));
    }

    /**
     * Acts only when cameraUpdate is null. After updateMap, the putAllMarkers call fits all
     * deliveries first and sets cameraUpdate, so the drawLine call that follows leaves the camera
     * there. Padding steps down from 10% to 5% to 1% of the smaller screen side: on a 1080x2340
     * screen that gives 108, 54 and then 10 pixels.
     */
    private void moveCamera(LatLngBounds.Builder builder) {
        if (cameraUpdate == null) {
            calculateCameraPadding(0.1f);
            cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), cameraPadding);
            try {
                mMap.moveCamera(cameraUpdate);
            } catch (Exception e) {
                // Retry with a smaller padding when the map rejects the bounds
                if (e.toString().contains("com.google.maps.api.android.lib6.common.apiexception.c")) {
                    calculateCameraPadding(0.05f);
                    cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), cameraPadding);
                }
                // Whether or not the padding shrank, the move is retried once the map has loaded.
                mMap.setOnMapLoadedCallback(() -> {
                    try {
                        mMap.moveCamera(cameraUpdate);
                    } catch (Exception ex) {
                        if (ex.toString().contains("com.google.maps.api.android.lib6.common.apiexception.c")) {
                            calculateCameraPadding(0.01f);
                            cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), cameraPadding);
                        }
                        // Third and last attempt, with no handler of its own.
                        mMap.setOnMapLoadedCallback(() -> mMap.moveCamera(cameraUpdate));
                    }
                });
            }
        }
    }

    private void calculateCameraPadding(float paddingPercentage) {
        // The int cast truncates, so 1080 * 0.01 = 10.8 becomes 10.
        cameraPadding = (int) (Math.min(mContext.getResources().getDisplayMetrics().widthPixels, mContext.getResources().getDisplayMetrics().heightPixels) * paddingPercentage);
    }

    /**
     * Returning true consumes the click, so the map's default marker behaviour does not run.
     * cameraUpdate is not cleared here, so the camera moves only if it was already null.
     */
    private GoogleMap.OnMarkerClickListener getOnMarkerClickListener() {
        return marker -> {
            try {
                mMap.setOnMapLoadedCallback(() -> drawLine(Integer.parseInt(marker.getSnippet())));
            } catch (Exception e) {

            }

            return true;
        };
    }

    /**
     * Draws nothing without a location permission. The position is clamped into the list: -1
     * becomes 0, and 5 with three deliveries becomes 2.
     */
    private void drawLine(int position) {
        if (!setCurrentLocationMarker()) {
            return;
        }

        if (mDeliveries == null || mDeliveries.isEmpty()) {
            ((Activity) mContext).findViewById(R.id.tv_no_order).setVisibility(View.VISIBLE);

            mMap.setOnMapLoadedCallback(this::moveCameraToCurrentLocation);
        } else {
            if (position < 0) {
                position = 0;
            }
            if (position >= mDeliveries.size()) {
                position = mDeliveries.size() - 1;
            }
            // Keeps the carousel in step with a marker click or a clamped index.
            mRecyclerView.smoothScrollToPosition(position);
            ((Activity) mContext).findViewById(R.id.tv_no_order).setVisibility(View.GONE);

            LatLng dropOff = mDeliveries.get(position).dropOff.geoPoint;
            LatLng pickUp = mDeliveries.get(position).pickUp.geoPoint;

            if (addedPolyline != null) {
                addedPolyline.remove();
            }
            showCurvedPolyline(pickUp, dropOff, 0.5);
            moveCamera(new LatLngBounds.Builder().include(dropOff).include(pickUp));

            // The only place currPosition changes, so it always holds an index that was actually
            // drawn.
            currPosition = position;
            updateIndexHeader(position);
        }
    }

    /**
     * Checks the enabled providers and keeps the fix with the smallest accuracy radius. For
     * example, a GPS fix of 20 m beats a network fix of 100 m. It returns null without permission
     * or when no provider has a fix.
     */
    private Location getLastKnownLocation() {
        LocationManager locationManager = (LocationManager) mContext.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        int isLocPermGranted = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
        int isCsrdLocPermGranted = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (isLocPermGranted != PackageManager.PERMISSION_GRANTED && isCsrdLocPermGranted != PackageManager.PERMISSION_GRANTED) {
            return null;
        } else {
            for (String provider : providers) {
                Location l = locationManager.getLastKnownLocation(provider);

                if (l == null) continue;

                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = l;
                }
            }
        }
        return bestLocation;
    }

    /**
     * Both calls target the same point at zoom 10. Nothing happens when no location is known.
     */
    private void moveCameraToCurrentLocation() {
        Location location = getLastKnownLocation();
        if (location != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 10));
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(location.getLatitude(), location.getLongitude()))
                    .zoom(10)
                    .build();

            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Either fine or coarse permission is enough. The built-in location button is hidden and the
     * layout's refresh button is wired instead. Returns true even when the map is not ready yet.
     */
    private boolean setCurrentLocationMarker() {
        int isLocPermGranted = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
        int isCsrdLocPermGranted = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (isLocPermGranted != PackageManager.PERMISSION_GRANTED && isCsrdLocPermGranted != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            if (mMap != null) {
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                mapRefreshBtn.setOnClickListener(getMyLocationButtonClickListener());
            }
            return true;
        }
    }

    /**
     * Clears cameraUpdate so the redraw from the first delivery refits the camera. A known empty
     * list also asks to centre on the device location.
     */
    private View.OnClickListener getMyLocationButtonClickListener() {
        return view -> {
            if (mDeliveries != null && mDeliveries.isEmpty()) {
                mMap.setOnMapLoadedCallback(this::moveCameraToCurrentLocation);
            }
            cameraUpdate = null;
            updateMap(0);
        };
    }

    /**
     * The number drawn on the pin is how many deliveries share that pickup point. A null
     * background leaves only the inflated layout in the bitmap.
     */
    public Bitmap getPickupMarkerIcon(int index) {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View mCustomMarkerView = mInflater.inflate(R.layout.pickup_small_pin_round, null);
        TextView timeTxt = mCustomMarkerView.findViewById(R.id.time);
        timeTxt.setText(String.valueOf(index));
        IconGenerator iconGen = new IconGenerator(mContext);
        iconGen.setContentView(mCustomMarkerView);
        iconGen.setBackground(null);
        Bitmap bitmap = iconGen.makeIcon();
        bitmaps.add(bitmap);
        return bitmap;
    }

    /**
     * The pin text is the delivery's expected time from getDeliveryTime.
     */
    public Bitmap getDropMarkerIcon(Delivery delivery) {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @SuppressLint("InflateParams") View mCustomMarkerView = mInflater.inflate(R.layout.delivery_small_pin_round, null);
        TextView timeTxt = mCustomMarkerView.findViewById(R.id.time);
        timeTxt.setText(getDeliveryTime(delivery));

        IconGenerator iconGen = new IconGenerator(mContext);
        iconGen.setContentView(mCustomMarkerView);
        iconGen.setBackground(null);
        Bitmap bitmap = iconGen.makeIcon();
        bitmaps.add(bitmap);
        return bitmap;
    }

    public String getDeliveryTime(Delivery delivery) {
        // Joins date and time with a space to match the input pattern yyyy-MM-dd HH:mm. The output
        // pattern puts hour:minute and the AM/PM marker on two lines.
        String deliveryTime = delivery.expectedDeliveryDate + " " + delivery.expectedDeliveryTime;
        return Function.utcToLocalDate(deliveryTime, "hh:mm\na", "yyyy-MM-dd HH:mm");
    }

    /**
     * A null list only forces a camera refit on the next draw and keeps the current deliveries. An
     * empty list clears the map and swaps the index and refresh views for the no-order message.
     */
    public void setItems(List<Delivery> deliveries) {
        if (deliveries == null) {

            cameraUpdate = null;
            return;
        }

        if (deliveries.isEmpty()) {
            if (mMap != null) {
                mMap.clear();
            }
            ((Activity) mContext).findViewById(R.id.tv_no_order).setVisibility(View.VISIBLE);
            tvOrderIndex.setVisibility(View.INVISIBLE);
            mapRefreshBtn.setVisibility(View.INVISIBLE);
        }

        if (!deliveries.isEmpty()) {
            tvOrderIndex.setVisibility(View.VISIBLE);
            mapRefreshBtn.setVisibility(View.VISIBLE);
            ((Activity) mContext).findViewById(R.id.tv_no_order).setVisibility(View.INVISIBLE);
        }

        // The first list is drawn at currPosition, by onMapReady or, when the map is ready
        // already, at once. Later lists redraw at once.
        if (mDeliveries == null) {
            mDeliveries = deliveries;
            total = deliveries.size();
            updateMap(currPosition);
        } else {
            mDeliveries = deliveries;
            // A shrink draws one earlier: from currPosition 3, a list of 5 going to 4 draws index
            // 2. From 0 this gives -1, which drawLine clamps. A growth keeps the index but refits
            // the camera; an unchanged size keeps both.
            int position = currPosition;
            if (total > deliveries.size()) {
                position = currPosition - 1;
                cameraUpdate = null;

            } else if (total < deliveries.size()) {
                cameraUpdate = null;
            }
            updateMap(position);
            // Updated after the redraw is queued, so the next call compares against this list's
            // size.
            total = deliveries.size();
        }
    }

    /**
     * Does nothing before the map is ready; onMapReady replays currPosition once it is. Errors
     * while redrawing are printed and otherwise dropped.
     */
    private void updateMap(int position) {
        if (mMap == null) {
            return;
        }

        mMap.setOnMapLoadedCallback(() -> {
            try {
                putAllMarkers();
                drawLine(position);
            } catch (Exception e) {
                e.printStackTrace();            }
        });
    }

    /**
     * A straight two-point line, 7 pixels wide. The handle is kept so drawLine can remove it.
     */
    private void showCurvedPolyline(LatLng p1, LatLng p2, double k) {
        PolylineOptions options = new PolylineOptions();
        options.add(p1);
        options.add(p2);
        options.width(7).color(Color.BLACK);
        addedPolyline = mMap.addPolyline(options);
    }

    /**
     * Recycles every generated icon, then clears the map's markers. The container is hidden and
     * the snap helper detached only when the fragment was found, because both were set in the same
     * posted step.
     */
    public void release() {
        try {
            if (bitmaps != null && !bitmaps.isEmpty()) {
                for (Bitmap bitmap : bitmaps) {
                    try {
                        bitmap.recycle();
                    } catch (Exception ex) {

                    }
                }
            }
            if (mMap != null) {
                mMap.clear();
            }
            if (mapFragment != null) {
                mapContainer.setVisibility(View.GONE);
                snapHelper.attachToRecyclerView(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
