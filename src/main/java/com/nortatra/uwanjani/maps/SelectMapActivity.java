/*
 * Lets a logged-in user choose a point on a Google map and returns it to the caller as latitude,
 * longitude and a reverse-geocoded place name. Starting coordinates come from
 * NortatraLocationHelper and are then overridden by intent extras. Dragging the marker, picking an
 * autocomplete place, the current-location button and live location updates all write the shared
 * latitude and longitude fields, then start a GeoDescriptionTask whose onDecoded callback sets
 * locationName. The useCurrentLocation flag decides whether live fixes may still move the
 * selection marker.
 */
package com.nortatra.uwanjani.maps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.LoginActivity;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.helpers.NortatraHelper;
import com.nortatra.uwanjani.helpers.NortatraLocationHelper;
import com.nortatra.uwanjani.operations.NortatraLocationGetter;
import com.nortatra.uwanjani.structures.SabianRegion;
import com.nortatra.uwanjani.utilities.location.GeoDescriptionTask;
import com.nortatra.uwanjani.utilities.location.realtime.OnLocationListener;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SelectMapActivity extends FragmentActivity implements OnMapReadyCallback, GoogleMap.OnMarkerDragListener, OnLocationListener, GeoDescriptionTask.OnGeoDescriptionListener {

    public static final String INTENT_MAP_LATITUDE = "latitude";
    public static final String INTENT_MAP_LONGITUDE = "longitude";
    public static final String INTENT_MAP_LOCATION = "location";
    public static final int INTENT_MAP_RESULT_CODE = 122;

    /**
     * Zoom level used by the delayed zoom in onMapReady and by refreshMapCordinates.
     */
    private static final float ZOOMER = 18f;
    /**
     * Country codes handed to setCountries, so autocomplete predictions are limited to these four
     * countries.
     */
    private final String[] countryBounds = {"KE", "NG", "TZ", "UG"};
    /**
     * LAT_LNG must stay in this list because onPlaceSelected reads place.getLatLng() to move the
     * selection.
     */
    private final Place.Field[] autoCompleteFields = {Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG};
    private GoogleMap mMap;
    private Marker mapMarker;
    private MarkerOptions markerOptions;
    /**
     * Position of the draggable selection marker, and the target that animateMarker and the
     * delayed zoom move towards.
     */
    private LatLng selectedLatLng;
    /**
     * Together with longitude, this is what saveAndClose returns and what each geocoding request
     * is run for.
     */
    private double latitude;
    private double longitude;
    private AutocompleteSupportFragment autocompleteFragment;
    private SabianRegion currentRegion;
    private String locationName;
    private GeoDescriptionTask geoDescriptionTask;
    private Marker mapCurrentMarker;
    private MarkerOptions markerCurrentOptions;
    private NortatraLocationGetter locationGetter;
    /**
     * While true, onLocationChanged drags the selection marker along with the device; dragging or
     * picking a place clears it.
     */
    private boolean useCurrentLocation = true;
    private LatLng currentLatLng;
    /**
     * 1000 * 60 * 4 = 240000 ms, the interval passed to the location getter.
     */
    private long timeBetweenUpdates = 1000*60*4;
    private float distanceBetweenUpdates = 5;
    /**
     * Holds the "latitude" and "longitude" keys read below; stays null when no coordinates were
     * available, which useCurrentLocation checks.
     */
    private Map<String, Double> defaultCoordinates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check if user is logged in
        if (!NortatraHelper.isUserLoggedIn()) {
            // Without a logged-in user the task is cleared, login is opened, and the early return
            // skips all map setup.
            SabianUtilities.DisplayMessage(this, "Please login to continue");

            Intent goToMainMenu = new Intent(this, LoginActivity.class);
            goToMainMenu.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(goToMainMenu);

            finish();
            return;
        }

        currentRegion = NortatraHelper.getCurrentUser().getRoute(false);

        defaultCoordinates = NortatraLocationHelper.getCurrentCoordinates(this.getApplicationContext());

        if (defaultCoordinates == null){
            SabianUtilities.DisplayMessage(this, "Unable to get current location coordinates");
        }
        else {
            // Both keys must be present here, since the Double values are unboxed into the
            // primitive fields.
            longitude = defaultCoordinates.get("longitude");
            latitude = defaultCoordinates.get("latitude");

            // Starts geocoding the default point at once, so a name is ready even if the user
            // never moves the marker.
            getGeoCoordinatesAsync();
        }

        // Runs after the defaults are read so that intent extras override them.
        initArgs();
        // If the caller already passed a name, the geocode started for the default point is
        // cancelled and the passed name is kept.
        if (locationName != null && geoDescriptionTask != null) {
            geoDescriptionTask.cancel();
            geoDescriptionTask = null;
        }
        // Must come after initArgs so the marker is built at the final coordinates, and before
        // onMapReady, which reads markerOptions.
        initMarkerOptions();
        setContentView(R.layout.activity_select_map);
        // Must follow setContentView because it looks up the search container view in that layout.
        initSearcher();
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mp_SelectMap);
        mapFragment.getMapAsync(this);

        // The getter is only configured here; updates start in onMapReady, so its callbacks that
        // use mMap arrive after the map exists.
        locationGetter = new NortatraLocationGetter(this);
        locationGetter.setIncludeLocationUpdater(true);
        locationGetter.setTimeIntervalBetweenUpdates(timeBetweenUpdates);
        locationGetter.setDistanceBetweenUpdates(distanceBetweenUpdates);
        locationGetter.setOnLocationListener(this);
    }

    private void initArgs() {

        Bundle rcvBundle = getIntent().getExtras();

        if (rcvBundle == null) {
            return;
        }

        // A longitude of exactly -1 counts as "not supplied". Latitude is read only when longitude
        // is present and falls back to 0.0 if it is missing.
        if (rcvBundle.getDouble(INTENT_MAP_LONGITUDE, -1) != -1) {
            longitude = rcvBundle.getDouble(INTENT_MAP_LONGITUDE);
            latitude = rcvBundle.getDouble(INTENT_MAP_LATITUDE);
        }

        if (rcvBundle.getString(INTENT_MAP_LOCATION, null) != null) {
            locationName = rcvBundle.getString(INTENT_MAP_LOCATION);
        }
    }

    private void initSearcher() {
        String apiKey = getString(R.string.google_maps_key);

        // Initialize the SDK
        if (!Places.isInitialized()) {
            // The guard keeps Places from being initialized a second time when the activity is
            // created again in the same process.
            Places.initialize(getApplicationContext(), apiKey);
        }


        final ViewGroup autocompleteView = findViewById(R.id.cd_MapSearchContainer);

        // Reuses an existing fragment instead of creating a new one.
        if (autocompleteFragment == null) {
            // Initialize the AutocompleteSupportFragment.
            autocompleteFragment = new AutocompleteSupportFragment();
        }

        // Specify the types of place data to return.
        autocompleteFragment.setPlaceFields(Arrays.asList(autoCompleteFields));

        // Set up a PlaceSelectionListener to handle the response.
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {

                // Disable location updates from the NortatraLocationGetter
                useCurrentLocation = false;

                // Get the new coordinates
                LatLng picked = place.getLatLng();

                // A place without coordinates leaves the selection unchanged, although
                // live-location following has already been switched off above.
                if (picked == null) {
                    return;
                }

                longitude = picked.longitude;
                latitude = picked.latitude;

                // Moves the marker and camera, or only the marker options if the map isn't ready,
                // and re-runs geocoding.
                refreshMapCordinates();
            }

            @Override
            public void onError(Status status) {

                // The message is shown before the null check, so the user sees it even when no
                // status is given.
                SabianUtilities.DisplayMessage(SelectMapActivity.this, "Could not retrieve your location. Please try again");

                if (status == null) {
                    return;
                }

                SabianUtilities.WriteLog("Google Maps Places Error " + status.toString() + " " + status.getStatusMessage() + " " + status.getStatusCode());
            }
        });

        // Filter all results by country bounds of this app
        autocompleteFragment.setCountries(countryBounds);

        // Finally embed the fragment with the map view
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Replace rather than add, so committing again puts only one autocomplete fragment in the
        // container.
        fragmentTransaction.replace(autocompleteView.getId(), autocompleteFragment);
        fragmentTransaction.commit();
    }

    private void initMarkerOptions() {

        selectedLatLng = new LatLng(latitude, longitude);

        markerOptions = new MarkerOptions()
                .position(selectedLatLng);

        // Use the region name where the user is logged in as the title
        if (currentRegion != null) {
            // With no region, the marker simply has no title.
            markerOptions.title(currentRegion.name);
        }
    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Adds the draggable selection marker, moves the camera to it and starts location updates.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // markerOptions was built in onCreate, so the marker starts at the default or intent
        // coordinates.
        mapMarker = mMap.addMarker(markerOptions);
        mapMarker.setDraggable(true);

        // Move camera to selected location
        mMap.moveCamera(CameraUpdateFactory.newLatLng(selectedLatLng));

        // Only drag end is handled; the start and drag callbacks are empty.
        mMap.setOnMarkerDragListener(this);

        locationGetter.startUpdates();

        // Provide time to the user to see where he is currently standing
        Handler zoomingHandler = new Handler();
        // After 800 ms the camera zooms to level 18. selectedLatLng is read when the runnable
        // runs, so a point chosen during that delay is the one zoomed to.
        zoomingHandler.postDelayed(() -> mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(selectedLatLng, ZOOMER)), 800);
    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        selectedLatLng = marker.getPosition();
        longitude = selectedLatLng.longitude;
        latitude = selectedLatLng.latitude;

        // Stop any ongoing location updates from the NortatraLocationGetter
        useCurrentLocation = false;

        // Clearing the flag first keeps the next live fix from pulling the marker back to the
        // device position.
        SabianUtilities.WriteLog("New location obtained " + selectedLatLng.toString());

        getGeoCoordinatesAsync();
    }

    /**
     * Cancels the previously held task before starting a new one for the current fields, so at
     * most one GeoDescriptionTask is held at a time.
     */
    private void getGeoCoordinatesAsync() {
        // Cancel any running task
        if (geoDescriptionTask != null) {
            geoDescriptionTask.cancel();
            geoDescriptionTask = null;
        }

        geoDescriptionTask = new GeoDescriptionTask(this, this);
        geoDescriptionTask.get(latitude, longitude);
    }

    /**
     * Takes a View so it can be used as a click handler. It returns the selection to the default
     * coordinates, not to the latest live fix.
     */
    public void useCurrentLocation(View view) {

        if (defaultCoordinates == null){
            SabianUtilities.DisplayMessage(this, "Could not obtain your default cordinates. Please try again");
            return;
        }

        // Move to the current coordinates
        longitude = defaultCoordinates.get("longitude");
        latitude = defaultCoordinates.get("latitude");

        // The flag is set again after the refresh, so later onLocationChanged calls move the
        // selection with the device.
        refreshMapCordinates();

        // Ensure future location changes from NortatraLocationGetter are allowed
        useCurrentLocation = true;
    }

    public void saveAndClose(View view) {
        Intent results = new Intent();
        // locationName can still be null, or describe an earlier point, if geocoding for the
        // latest point has not reported back yet.
        results.putExtra(INTENT_MAP_LOCATION, locationName);
        results.putExtra(INTENT_MAP_LONGITUDE, longitude);
        results.putExtra(INTENT_MAP_LATITUDE, latitude);

        setResult(Activity.RESULT_OK, results);
        finish();
    }

    /**
     * Before onMapReady has run, only the marker options used to create the marker are moved.
     */
    private void refreshMapCordinates() {
        selectedLatLng = new LatLng(latitude, longitude);
        // Before the map exists there is no marker to move, so only the options used by onMapReady
        // are updated.
        if (mMap == null) {
            markerOptions.position(selectedLatLng);
            getGeoCoordinatesAsync();
            return;
        }
        mapMarker.setPosition(selectedLatLng);

        mMap.animateCamera(CameraUpdateFactory.newLatLng(selectedLatLng));
        // Follows the plain pan with a pan-and-zoom to level 18 at the same point.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(selectedLatLng, ZOOMER));

        // Fetch new location name
        getGeoCoordinatesAsync();
    }

    /**
     * Moves the selection marker in a straight line from where it sits to selectedLatLng over 500
     * ms, at frames about 16 ms apart. Once t reaches 1 it shows or hides the marker according to
     * hideMarker.
     */
    public void animateMarker(boolean hideMarker) {

        final Handler handler = new Handler();
        final long startTime = SystemClock.uptimeMillis();

        final Projection projection = mMap.getProjection();
        Point startPoint = projection.toScreenLocation(mapMarker.getPosition());
        // The start point goes through a screen-pixel round trip, so it is the marker position as
        // the current projection resolves it.
        final LatLng startLatLng = projection.fromScreenLocation(startPoint);
        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - startTime;
                // With a linear interpolator t is elapsed/500. For example, at 250 ms t = 0.5 and
                // the marker sits halfway between start and target.
                float t = interpolator.getInterpolation((float) elapsed / 500);
                double lng = t * selectedLatLng.longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * selectedLatLng.latitude + (1 - t)
                        * startLatLng.latitude;
                mapMarker.setPosition(new LatLng(lat, lng));

                if (t < 1.0D) handler.postDelayed(this, 16);
                else {
                    if (hideMarker == true) mapMarker.setVisible(false);
                    else mapMarker.setVisible(true);
                }
            }

        });

    }

    /**
     * The first fix creates the "You are here" marker with its own icon; later fixes only move it.
     * The selection marker is never touched here.
     */
    @Override
    public void onLocationSuccess(double latitude, double longitude) {

        LatLng position = new LatLng(latitude, longitude);

        if (mapCurrentMarker != null) {
            mapCurrentMarker.setPosition(position);
            return;
        }

        // First fix: add a marker showing where the user currently is
        MarkerOptions currentOptions = new MarkerOptions().position(position);
        currentOptions.title("You are here");

        mapCurrentMarker = mMap.addMarker(currentOptions);
        mapCurrentMarker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_current_marker_md));
    }

    @Override
    public void onLocationFailed(Exception e) {
        SabianUtilities.WriteLog(e.getMessage());
    }

    @Override
    public void onLocationChanged(double latitude, double longitude) {

        // Changes that arrive before onLocationSuccess has created the current-position marker are
        // ignored.
        if (mapCurrentMarker == null) {
            return;
        }

        currentLatLng = new LatLng(latitude, longitude);
        mapCurrentMarker.setPosition(currentLatLng);

        // If auto updates are running use the current location for actian coordinates
        if (useCurrentLocation) {
            // Update round coordinates used
            this.latitude = currentLatLng.latitude;
            this.longitude = currentLatLng.longitude;

            // Only while following is on do the returned coordinates, the selection marker and the
            // camera track the device, with a new geocode for each fix.
            mapMarker.setPosition(currentLatLng);

            mMap.animateCamera(CameraUpdateFactory.newLatLng(currentLatLng));

            getGeoCoordinatesAsync();
        }


        SabianUtilities.WriteLog("The location has been changed on the map");
    }

    @Override
    public void onDestroy() {

        if (locationGetter != null) {
            locationGetter.stopUpdates();
        }

        // currentLatLng is set only in onLocationChanged, so only a position received from live
        // updates is stored as the new default.
        if (currentLatLng != null) {
            // Update default coordinates
            NortatraLocationHelper.storeCurrentCoordinatesAsync(this.getApplicationContext(), currentLatLng.latitude, currentLatLng.longitude);
        }
        super.onDestroy();
    }

    @Override
    public void onDecoded(List<? extends Address> addresses) {
        // This name is what saveAndClose returns under INTENT_MAP_LOCATION.
        locationName = GeoDescriptionTask.getQualifiedDescription(addresses);
    }

    @Override
    public void onDecodeCancel() {

    }

    @Override
    public void onDecodeFailed(Exception e) {

    }

    @Override
    public void onDecoding() {

    }
}
