/*
 * Shows a Google Map with the user's position and the logged-in user's current region, drawn as a
 * boundary polygon or as a circle depending on the region, and follows the user as location events
 * arrive. onCreate leaves early when no user is logged in or no region is found; otherwise it
 * reads the last known coordinates and builds the user marker before requesting the map.
 * onMapReady draws the region and positions the camera, and EventBus location events received
 * between onStart and onStop move the marker once the map exists.
 */
package com.nortatra.uwanjani.maps;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.LoginActivity;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.busevents.LocationChangedEvent;
import com.nortatra.uwanjani.helpers.NortatraHelper;
import com.nortatra.uwanjani.helpers.NortatraLocationHelper;
import com.nortatra.uwanjani.structures.SabianRegion;
import com.nortatra.uwanjani.structures.SabianUser;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegionMapActivity extends FragmentActivity implements OnMapReadyCallback {


    public static final String INTENT_CURRENT_REGION="intentRegion";
    private GoogleMap mMap;
    private MarkerOptions markerOptions;
    private Marker mapMarker;
    private SabianUser currentUser;
    private SabianRegion currentRegion;
    private Map<String, Double> defaultCordinates;
    private double latitude,longitude;
    /**
     * Zoom level used by every zoomed camera animation on this screen.
     */
    private float zoomer=16.0f;
    private boolean disableAutoMove=false;
    private LatLng currentLatLng;
    //Region
    private Circle mCircle;
    private Polygon polygon;
    private CircleOptions circleOptions;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When no user is logged in, a message shows, the task is cleared into LoginActivity and
        // the return stops onCreate before any user lookup.
        if(!NortatraHelper.isUserLoggedIn()){
            //Frwd user to login
            SabianUtilities.DisplayMessage(this,"Please login to continue");

            Intent intent=new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return;
        }
        currentUser=NortatraHelper.getCurrentUser();
        // The region is the user's route from getRoute(false); without one the screen closes at
        // once, because both drawing methods and goRegion read it.
        currentRegion=currentUser.getRoute(false);

        if(currentRegion==null){

            SabianUtilities.DisplayMessage(this,"You do not have a current region");
            finish();
            return;
        }


        defaultCordinates= NortatraLocationHelper.getCurrentCoordinates(getApplicationContext());

        // Missing coordinates leave latitude and longitude at 0.0 until the first location event.
        if(defaultCordinates==null){

            SabianUtilities.DisplayMessage(this,"Unable to get current location coordinates");

        }else{

            longitude=defaultCordinates.get("longitude");
            latitude=defaultCordinates.get("latitude");

        }

        setContentView(R.layout.activity_region_map);

        // Runs after the coordinates are read, because it fixes currentLatLng and the marker
        // position from them, and before getMapAsync, whose callback adds the marker.
        initMarkerOptions();

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mp_RegionMap);
        mapFragment.getMapAsync(this);
    }

    private void initMarkerOptions(){

        currentLatLng=new LatLng(latitude,longitude);
        markerOptions=new MarkerOptions().position(currentLatLng).draggable(false);
        markerOptions.title("You are here");

    }

    private void drawRegionCircle(){

        // Centre and radius both come from the region; the radius goes to CircleOptions, which
        // takes metres.
        circleOptions=new CircleOptions()
                .center(new LatLng(currentRegion.getLatitude(),currentRegion.getLongitude()))
                .radius(currentRegion.getRadiusCover(false))
                .fillColor(getResources().getColor(R.color.uwanjani_theme_color_trans))
                .strokeColor(getResources().getColor(R.color.uwanjani_theme_color))
                .strokeWidth(2);
        mCircle=mMap.addCircle(circleOptions);
        SabianUtilities.WriteLog("Region Circle Data "+currentRegion.toString());

    }

    private void drawRegionBoundaries(){

        // Boundary points are added in array order and the polygon joins them in that order, so
        // the array order sets the outline.
        final SabianRegion.GeoFenceBoundaries[] boundaries=currentRegion.getBoundaryCoordinates();
        ArrayList<LatLng> points=new ArrayList<>();
        for(SabianRegion.GeoFenceBoundaries p:boundaries){
            points.add(new LatLng(p.latitude,p.longitude));
        }

        polygon=mMap.addPolygon(new PolygonOptions()
                .clickable(true)
                .addAll(points));
        // The polygon is clickable and tagged with a fixed string; fill and stroke use the same
        // theme colours as the circle drawn in the other mode.
        polygon.setTag("SabianRegionBounds");
        polygon.setFillColor(getResources().getColor(R.color.uwanjani_theme_color_trans));
        polygon.setStrokeColor(getResources().getColor(R.color.uwanjani_theme_color));
        polygon.setStrokeWidth(2);


        SabianUtilities.WriteLog("Region Polygon Data "+currentRegion.toString());

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap=googleMap;
        mapMarker=mMap.addMarker(markerOptions);

        // isLoadFromBoundary picks exactly one shape: true draws the polygon from boundary points,
        // false the circle from centre and radius.
        if(currentRegion.isLoadFromBoundary()){

            drawRegionBoundaries();

        }else{

            drawRegionCircle();

        }


        // Same two-step camera as the outlet map: a jump, then after 800 ms an animation to zoomer
        // using currentLatLng as it is at that moment.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(currentLatLng));
        new Handler().postDelayed(() -> {

            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng,zoomer));

        },800);

    }

    public void goBack(View v){

        finish();

    }

    /**
     * Centres on the region's centre point without changing zoom; there is no region marker, so no
     * info window opens.
     */
    public void goRegion(View v){

        if(mMap==null){
            return;
        }
        disableAutoMove=true;
        LatLng regionLatLng=new LatLng(currentRegion.getLatitude(),currentRegion.getLongitude());
        mMap.moveCamera(CameraUpdateFactory.newLatLng(regionLatLng));
        disableAutoMove=false;

    }

    @Override
    public void onStart(){

        super.onStart();
        // Registration in onStart pairs with removal in onStop, so events arrive only while the
        // activity is visible and each registration is removed.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onStop(){

        super.onStop();
        EventBus.getDefault().unregister(this);

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationServiceChanged(LocationChangedEvent event){
        // runOnUiThread runs the block at once here, since MAIN mode already delivers on the main
        // thread.
        runOnUiThread(()->{

            latitude=event.getLatitude();
            longitude=event.getLongitude();
            refreshMapCoordinates();
            SabianUtilities.WriteLog("The location has been received from the service");

        });
    }

    private void refreshMapCoordinates(){

        // Before onMapReady an event only updates latitude and longitude; currentLatLng and the
        // marker wait for the next event after the map exists.
        if(mMap==null){

            SabianUtilities.WriteLog("The map is not yet ready for the service");
            return;

        }

        currentLatLng=new LatLng(latitude,longitude);

        if(!disableAutoMove) {
            mapMarker.setPosition(currentLatLng);
            // The zoomed animation starts immediately and takes over from the first, ending
            // centred on the new point at zoomer.
            mMap.animateCamera(CameraUpdateFactory.newLatLng(currentLatLng));
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, zoomer));
        }

    }


}
