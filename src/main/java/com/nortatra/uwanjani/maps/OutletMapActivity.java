/*
 * Shows a Google Map with the user's position and one outlet, drawn as a green marker inside a
 * circle of its cover radius, and follows the user as location events arrive. onCreate checks
 * login, copies the static outlet field, reads the last known coordinates and builds both marker
 * options before asking for the map; onMapReady then adds the markers and the circle.
 * LocationChangedEvent messages from EventBus, received between onStart and onStop, move the user
 * marker once the map exists, and two button handlers jump the camera to either point.
 */
package com.nortatra.uwanjani.maps;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.LoginActivity;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.busevents.LocationChangedEvent;
import com.nortatra.uwanjani.helpers.NortatraHelper;
import com.nortatra.uwanjani.helpers.NortatraLocationHelper;
import com.nortatra.uwanjani.structures.SabianOutlet;
import com.nortatra.uwanjani.structures.SabianUser;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OutletMapActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap map;
    private MarkerOptions markerOptions,markerCustomerOptions;
    private Marker mapMarker,regionMarker;
    private SabianUser currentUser;
    private Map<String, Double> defaultCoordinates;
    private double latitude,longitude;
    private BootstrapButton btnCustomer,btnMe;
    /**
     * Zoom level used by every zoomed camera animation on this screen.
     */
    private float zoomValue=16.0f;
    private boolean disableAutoMove=false;
    private LatLng currentLatLng;
    //Outlet
    private SabianOutlet currentCustomer;
    private Circle circle;
    private CircleOptions circleOptions;
    /**
     * Must be set before this activity starts: onCreate copies it into currentCustomer,
     * initMarkerOptions reads its coordinates, and goRegion reads this static field directly.
     */
    public static SabianOutlet outlet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init is called with the application context before any other NortatraHelper call here.
        NortatraHelper.init(getApplicationContext());
        if(!NortatraHelper.isUserLoggedIn()){
            Toast.makeText(this,"Please login to continue",Toast.LENGTH_LONG).show();

            Intent intent=new Intent(this,LoginActivity.class);
            // With NEW_TASK, CLEAR_TASK drops the existing task so Back cannot return here, and
            // the early return skips the rest of onCreate after finish.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return;
        }
        currentUser=NortatraHelper.getCurrentUser();
        //Pick the current customer to plot
        currentCustomer=outlet;


        defaultCoordinates= NortatraLocationHelper.getCurrentCoordinates(getApplicationContext());

        // Without coordinates, latitude and longitude keep their 0.0 defaults, so the user marker
        // starts at that point until the first location event.
        if(defaultCoordinates==null){

            Toast.makeText(this,"Unable to get current location",Toast.LENGTH_LONG).show();

        }else{

            // The map is keyed by the strings "longitude" and "latitude", and each value is
            // unboxed into a double field.
            longitude=defaultCoordinates.get("longitude");
            latitude=defaultCoordinates.get("latitude");

        }

        setContentView(R.layout.activity_outlet_location_map);

        btnCustomer=(BootstrapButton)findViewById(R.id.btn_CustomerMapArea);
        btnMe=(BootstrapButton)findViewById(R.id.btn_MeArea);

        // Marker options must exist before getMapAsync, because onMapReady adds them to the map.
        initMarkerOptions();

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mp_CustomerMap);
        mapFragment.getMapAsync(this);

    }

    private void initMarkerOptions(){

        currentLatLng=new LatLng(latitude,longitude);
        markerOptions=new MarkerOptions().position(currentLatLng).draggable(false);
        markerOptions.title("You are here");

        // The outlet marker uses the outlet's own coordinates, a green default icon and a title
        // formatted from its name, for example "Central is here".
        LatLng currentCustomerLatLng=new LatLng(currentCustomer.latitude,currentCustomer.longitude);
        markerCustomerOptions=new MarkerOptions().position(currentCustomerLatLng)
                .draggable(false)
                .title(String.format("%s is here",currentCustomer.getName()))
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));

    }

    /**
     * Radius comes from the outlet's getRadiusCover with this context and false, passed to
     * CircleOptions, which takes metres; the added circle is kept in a field.
     */
    private void drawCustomerCircle(){

        circleOptions=new CircleOptions()
                .center(new LatLng(currentCustomer.latitude,currentCustomer.longitude))
                .radius(currentCustomer.getRadiusCover(this,false))
                .fillColor(getResources().getColor(R.color.uwanjani_theme_color_trans))
                .strokeColor(getResources().getColor(R.color.uwanjani_theme_color))
                .strokeWidth(2);
        circle=map.addCircle(circleOptions);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // The map is stored first, because refreshMapCoordinates and both button handlers return
        // early while it is null.
        map=googleMap;
        mapMarker=map.addMarker(markerOptions);
        drawCustomerCircle();
        // The camera first jumps without zooming, then after 800 ms animates to zoomValue; the
        // delayed lambda reads currentLatLng when it runs, so a location event in between changes
        // the target.
        map.moveCamera(CameraUpdateFactory.newLatLng(currentLatLng));
        new Handler().postDelayed(() -> {

            map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng,zoomValue));

        },800);

        //Customer Marker Drawing
        regionMarker=map.addMarker(markerCustomerOptions);
        // Only the outlet marker opens its info window here; the user's marker opens its window
        // only from goToMe.
        regionMarker.showInfoWindow();

    }

    public void goBack(View v){

        finish();

    }

    public void goRegion(View v){

        // Returns until onMapReady has stored the map, then centres on the static outlet without
        // changing zoom and opens the outlet marker's window.
        if(map==null){
            return;
        }
        disableAutoMove=true;
        LatLng regionLatLng=new LatLng(outlet.latitude,outlet.longitude);
        map.moveCamera(CameraUpdateFactory.newLatLng(regionLatLng));
        regionMarker.showInfoWindow();
        disableAutoMove=false;

    }

    public void goToMe(View v){

        if(map==null){
            return;
        }
        disableAutoMove=true;
        // Uses the latest fields, which location events keep updating even before the map is
        // ready.
        LatLng myLatLng=new LatLng(latitude,longitude);
        map.moveCamera(CameraUpdateFactory.newLatLng(myLatLng));
        mapMarker.showInfoWindow();
        disableAutoMove=false;

    }

    @Override
    public void onStart(){

        super.onStart();
        // Registration in onStart pairs with removal in onStop, so events arrive only while the
        // activity is visible and each register has a matching unregister.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onStop(){

        super.onStop();
        EventBus.getDefault().unregister(this);

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationServiceChanged(LocationChangedEvent event){
        // ThreadMode.MAIN already delivers on the main thread, where runOnUiThread runs the block
        // at once.
        runOnUiThread(()->{

            latitude=event.getLatitude();
            longitude=event.getLongitude();
            refreshMapCoordinates();
            SabianUtilities.WriteLog("The customer location has been received from the service");

        });
    }

    private void refreshMapCoordinates(){

        // Events that arrive before onMapReady update only latitude and longitude; currentLatLng
        // and the marker catch up on the next event after the map exists.
        if(map==null){

            SabianUtilities.WriteLog("The map is not yet ready for the service");
            return;

        }

        currentLatLng=new LatLng(latitude,longitude);

        if(!disableAutoMove) {
            mapMarker.setPosition(currentLatLng);
            map.animateCamera(CameraUpdateFactory.newLatLng(currentLatLng));
            // The second animation starts at once and replaces the first, so the net effect is a
            // move to the new point at zoomValue.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, zoomValue));
        }

    }

}
