/*
 * Collects the details of a new outlet on a form and submits it through OutletViewModel, then
 * returns the saved outlet to the caller as JSON. onCreate seeds one SabianOutlet with the current
 * user, route and device coordinates, wires the views, attaches two view-model observers, requests
 * the category and position options and starts reverse geocoding. The spinners, the map picker
 * result and the camera callback all write into that same outlet field. On submit the form is
 * validated, the photo is base64-encoded on a background task if one was taken, and the outlet is
 * posted. The wasCreating and hasInitialized flags make the observers ignore states this screen
 * did not trigger.
 */
package com.nortatra.uwanjani.outlets;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.google.gson.JsonSyntaxException;
import com.dorbevan.controls.SabianFloatLabel;
import com.dorbevan.utilities.SabianToast;
import com.dorbevan.utilities.SabianUtilities;
import com.dorbevan.utilities.threads.Callback;
import com.dorbevan.utilities.threads.SabianAsyncTask;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.SabianActivity;
import com.nortatra.uwanjani.adapters.spinner.SpinnerItem;
import com.nortatra.uwanjani.adapters.spinner.SpinnerItemsAdapter;
import com.nortatra.uwanjani.helpers.NortatraConfig;
import com.nortatra.uwanjani.helpers.NortatraHelper;
import com.nortatra.uwanjani.helpers.NortatraLocationHelper;
import com.nortatra.uwanjani.helpers.NortatraSystem;
import com.nortatra.uwanjani.liveData.StateData;
import com.nortatra.uwanjani.maps.SelectMapActivity;
import com.nortatra.uwanjani.operations.NortatraPermissions;
import com.nortatra.uwanjani.structures.SabianException;
import com.nortatra.uwanjani.structures.SabianOutlet;
import com.nortatra.uwanjani.structures.SabianOutletCategory;
import com.nortatra.uwanjani.structures.SabianRegion;
import com.nortatra.uwanjani.structures.SabianRole;
import com.nortatra.uwanjani.structures.SabianUser;
import com.nortatra.uwanjani.structures.data.OnlineSyncData;
import com.nortatra.uwanjani.utilities.BitmapScaler;
import com.nortatra.uwanjani.utilities.location.GeoDescriptionTask;
import com.nortatra.uwanjani.viewModels.OutletViewModel;
import com.nortatra.uwanjani.viewModels.ProductUsageDataViewModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

public class NewOutletActivity extends SabianActivity
{
	/**
	 * Request code passed to the base-class takePicture; it is distinct from the map request code
	 * handled in onActivityResult.
	 */
	private static final int TAKE_PICTURE_RESULT_CODE = 10002;
    /**
     * Scaled camera bitmap shown in the preview; PhotoEncodeTask encodes this bitmap rather than
     * the file behind the image URI.
     */
    private Bitmap outletImageBitmap;
    public static final int ASSIGN_OUTLET_REQUEST_CODE=1002;
	/**
	 * Intent extra key under which the saved outlet's JSON is returned with RESULT_OK.
	 */
	public static final String ASSIGN_OUTLET_RESULT_CODE = "newOutletResults";

	private Spinner spnOutletType,spnPosition;
	private SabianFloatLabel sflOutletName,sflMobileNumber,sflContactPerson;
	private ImageView imgPhotoAddBtn,imgPhoto,imgLocationAdd;
	private EditText edtAllocatedTo,edtLocation;
	private ViewGroup vgMapSelector;
	private View pb_RolesLoader,pb_TypesLoader;
    private BootstrapButton btnSubmit;
    private TextView txtPickCoordinates;

	private ArrayList<SabianOutletCategory> outletCategories;
	private ArrayList<SabianRole> roles;

	private SpinnerItemsAdapter categoriesSpinnerAdapter;
	private SpinnerItemsAdapter rolesSpinnerAdapter;

	/**
	 * Written by PhotoEncodeTask's worker thread and read after the join; encodeOutletPhoto's
	 * error path also falls back to whatever it currently holds.
	 */
	private String checkInImageBase64;
	private File imgPictureFile;

	private SabianUser currentUser;
	private SabianRegion currentRoute;
	private SabianOutlet outlet;

	private OutletViewModel outletViewModel;
	private ProductUsageDataViewModel usageDataViewModel;
    private NortatraPermissions permissions;

    /**
     * True from submit (or a CREATING state) until a CREATED or ERROR state is handled, so outlet
     * states not started here are skipped.
     */
    private boolean wasCreating = false;
    /**
     * Set last in onCreate; before that the options observer ignores ERROR and SUCCESS, although
     * LOADING still shows the loaders.
     */
    private boolean hasInitialized = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assign_outet);

		currentUser = NortatraHelper.getCurrentUser();
		// A fresh outlet per activity instance; every form input, selection and picker result is
		// written into it until it is posted.
		outlet = new SabianOutlet();
		// set user
		outlet.setUser(currentUser);
		// A null image URI means no photo, and startSubmitting then posts without encoding.
		outlet.setImageUri(null);

        currentRoute = currentUser.getRoute(false);
        if (currentRoute!=null)
            outlet.setRouteID(currentRoute.RouteID);

        // May be null, in which case the outlet keeps its default coordinates until the map picker
        // supplies new ones.
        Map<String, Double> coordinates  = NortatraLocationHelper.getCurrentCoordinates(getApplicationContext());

        if (coordinates != null){

            outlet.setLatitude(coordinates.get("latitude"));
            outlet.setLongitude(coordinates.get("longitude"));
		}

		// Views must exist before the observers touch them, and the view models must exist before
		// loadOutletOptions uses usageDataViewModel, so this order matters.
		initMenu();
		initElements();
		initViewModels();

		loadOutletOptions();

		getGeoCoordinatesAsync();

		hasInitialized = true;
	}

	private void initViewModels() {

		initUsageDataViewModel();
		initOutletViewModel();
	}

	private void initUsageDataViewModel() {

		usageDataViewModel = ViewModelProviders.of(this).get(ProductUsageDataViewModel.class);
		usageDataViewModel.getData().observe(this, stateData -> {

			StateData.Response response = stateData.getResponse();

			switch (stateData.getStatus()){

				case LOADING:

					showOptionsLoader();

					hideSnackError();

					break;

				case ERROR:

					if (!hasInitialized)
						return;

					hideOptionsLoader();

					// The snackbar action retries by requesting the options again, which restarts
					// the LOADING state.
					showSnackError(response.getTitle(), response.getMessage(), v -> {

						loadOutletOptions();
					});

					break;

				case SUCCESS:

					if (!hasInitialized)
						return;

					hideOptionsLoader();

					// Both spinners are built from the same OnlineSyncData payload.
					initOutletTypeOptions((OnlineSyncData) response.getData());

					initRolesOptions((OnlineSyncData) response.getData());

					break;

				default:
					break;
			}
		});
	}

	private void initOutletViewModel() {

		outletViewModel = ViewModelProviders.of(this).get(OutletViewModel.class);
		outletViewModel.getData().observe(this, stateData -> {

			StateData.Response response = stateData.getResponse();

			switch (stateData.getStatus()){

				case CREATING:

					wasCreating = true;

					SabianUtilities.WriteLog("Creating outlet");

					break;

				case CREATED:

					// Ignores a CREATED state unless this screen submitted, for example one left
					// over from an earlier post.
					if (!wasCreating)
						return;

					SabianUtilities.hideLoadingDialog();

					btnSubmit.setEnabled(true);

					try {

						SabianOutlet savedOutlet = (SabianOutlet) response.getData();

						SabianUtilities.WriteLog("Map outlet Team leader id is "+savedOutlet.TeamLeaderID);

						// Replaces the local outlet with the saved copy, so the returned JSON
						// carries server-assigned values such as TeamLeaderID.
						this.outlet = savedOutlet;

						boolean offline = !SabianUtilities.IsNetworkOn(this);

						// With no network the text reads "Success.Outlet has been added offline";
						// online the suffix is empty.
						SabianUtilities.DisplayMessage(this, "Success.Outlet has been added " +(offline ?"offline" : ""), SabianToast.MessageType.SUCCESS);

						Intent intent = new Intent();

						intent.putExtra(ASSIGN_OUTLET_RESULT_CODE, savedOutlet.toJson());

						setResult(RESULT_OK, intent);

						finish();

					} catch (JsonSyntaxException e) {

						// A JSON failure keeps the activity open with the button re-enabled, so
						// the user can retry.
						SabianUtilities.DisplayMessage(this,"Could not add outlet. Please try again");
						SabianUtilities.WriteLog(e.getMessage());
					}

					// Cleared on every handled outcome so that a later CREATED is only honoured
					// after a new submit.
					wasCreating = false;

					break;

				case ERROR:

					if (!wasCreating)
						return;

					SabianUtilities.hideLoadingDialog();

					btnSubmit.setEnabled(true);

					SabianUtilities.DisplayMessage(this,response.getTitle() + " "+response.getMessage());

					wasCreating = false;

					break;
			}
		});
	}

	private void initElements() {

		permissions = new NortatraPermissions(this);
		pb_TypesLoader = findViewById(R.id.pb_AssignOutletTypeLoader);
        pb_RolesLoader = findViewById(R.id.pb_AssignOutletPositionLoader);

        imgPhotoAddBtn = findViewById(R.id.img_AssignOutletImageButton);
        imgPhoto = findViewById(R.id.img_AssignOutletImage);
        imgLocationAdd = findViewById(R.id.img_AssignOutletLocationMap);

        spnOutletType = findViewById(R.id.spn_AssignOutletType);
        spnPosition = findViewById(R.id.spn_AssignOutletPosition);

        sflOutletName = findViewById(R.id.sfl_OutletName);
        sflMobileNumber = findViewById(R.id.sfl_AssignOutletMobileNumber);
        sflContactPerson = findViewById(R.id.sfl_AssignOutletContactName);

        edtAllocatedTo = findViewById(R.id.edt_AssignOutletUser);
        edtLocation = findViewById(R.id.edt_AssignOutletLocation);

        vgMapSelector = findViewById(R.id.ll_AssignOutletMap);

        btnSubmit = findViewById(R.id.btn_AssignOutletButton);
        txtPickCoordinates = findViewById(R.id.sct_PickGeocordinates);

		VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(), R.drawable.vc_add_a_photo_24dp, null);

		imgPhotoAddBtn.setImageDrawable(drawable);

		imgPhotoAddBtn.setColorFilter(ContextCompat.getColor(this, R.color.outlet_photo_add_color));

		VectorDrawableCompat locationDrawable = VectorDrawableCompat.create(getResources(), R.drawable.vc_add_location_24dp, null);

		imgLocationAdd.setImageDrawable(locationDrawable);
		imgLocationAdd.setColorFilter(ContextCompat.getColor(this, R.color.uwanjani_theme_color));


		vgMapSelector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(NewOutletActivity.this, SelectMapActivity.class);

				// Sends the outlet's current coordinates to the map screen so it can open at them;
				// the location name is sent only when it is not empty.
				i.putExtra("longitude", outlet.getLongitude());
				i.putExtra("latitude", outlet.getLatitude());

				if (!SabianUtilities.IsStringEmpty(outlet.locationName))
					i.putExtra("location", outlet.locationName);
					
				// INTENT_MAP_RESULT_CODE is the request code checked in onActivityResult.
				startActivityForResult(i, SelectMapActivity.INTENT_MAP_RESULT_CODE);
			}
		});

        imgPhotoAddBtn.setOnClickListener(v ->{

			// When permission is missing, the tap only requests it; the picture is taken on a
			// later tap.
			if (!permissions.checkPermissionForCamera()) {

				permissions.requestPermissionForCamera();
				return;
			}

			takePicture();
		});

        edtAllocatedTo.setText(currentUser.getNames());

        // Shows the route name until geocoding replaces it.
        if (currentRoute !=null)
            edtLocation.setText(currentRoute.name);

        else
            edtLocation.setText("No region found");

		btnSubmit.setOnClickListener(v -> {

			startSubmitting();
		});
	}

    private void startSubmitting() {

    	// The creation date is stamped on every attempt, including attempts that then fail
    	// validation.
    	outlet.setCreatedOn(NortatraSystem.getCurrentDateString());
        outlet.setName(sflOutletName.getText());
        outlet.setContactPerson(sflContactPerson.getText());
        outlet.setContacts(sflMobileNumber.getText());

        // Only the name and the contact person are required; the mobile number may be empty.
        if (SabianUtilities.IsStringEmpty(outlet.getName())){

            SabianUtilities.DisplayMessage(this,"Please fill in outlet name");
            return;
        }

        if (SabianUtilities.IsStringEmpty(outlet.getContactPerson())){

            SabianUtilities.DisplayMessage(this,"Please fill in contact person");
            return;
        }

        // The dialog and the disabled button stay in place until the outlet observer handles
        // CREATED or ERROR.
        SabianUtilities.showLoadingDialog(this, "Sending. Please wait");

        btnSubmit.setEnabled(false);

        if (outlet.getImageUri() == null) {

            outlet.setImage(null);

            submit();

        } else encodeOutletPhoto();
	}

	/**
	 * Rebuilt on every SUCCESS. The spinner items are added in the same order as outletCategories,
	 * so the spinner position indexes that list directly; null outletTypes give an empty spinner.
	 */
	private void initOutletTypeOptions(OnlineSyncData data) {

        outletCategories = new ArrayList<>();

        if (data.outletTypes != null) {

            List<SabianOutletCategory> cats = Arrays.asList(data.outletTypes);
            outletCategories.addAll(cats);
        }

        ArrayList<SpinnerItem> items = new ArrayList<>();

        for (SabianOutletCategory cat : outletCategories){

            items.add(new SpinnerItem(cat.getID(), cat.getName()));
        }

        categoriesSpinnerAdapter = new SpinnerItemsAdapter(this, R.layout.view_holder_spinner_item, items);

        spnOutletType.setAdapter(categoriesSpinnerAdapter);

        spnOutletType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                SabianOutletCategory outletCategory = outletCategories.get(position);

                outlet.setCategory(outletCategory);
            }

            public void onNothingSelected(AdapterView<?> adapterView){

            }
        });
	}

	/**
	 * Mirrors initOutletTypeOptions: roles and the spinner items share order, so the selected
	 * position maps straight to a SabianRole stored on the outlet.
	 */
	private void initRolesOptions(OnlineSyncData data) {

        roles = new ArrayList<>();

        if (data.outletPositions != null) {

            List<SabianRole> rols = Arrays.asList(data.outletPositions);

            roles.addAll(rols);
        }

        ArrayList<SpinnerItem> items = new ArrayList<>();

        for (SabianRole role : roles){

            items.add(new SpinnerItem(role.getID(), role.getName()));
        }

        rolesSpinnerAdapter = new SpinnerItemsAdapter(this, R.layout.view_holder_spinner_item, items);

        spnPosition.setAdapter(rolesSpinnerAdapter);

        spnPosition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                SabianRole role = roles.get(position);

                outlet.setRole(role);
            }

            public void onNothingSelected(AdapterView<?> adapterView){

            }
        });
	}

	private void takePicture() {

		// Clears the old preview first, so a failed capture leaves no stale image shown.
		imgPhoto.setImageBitmap(null);

		// The callback receives the captured URI and file; a null file means capture failed.
		// Returning null satisfies the callback's return type.
		takePicture(TAKE_PICTURE_RESULT_CODE, (uri, file)->{

			try
			{
				if (file==null){

					SabianUtilities.DisplayMessage(this,"Could not obtain photo. Please try again");
					return null;
				}

				BitmapScaler scaler = new BitmapScaler(file, 240);
				outletImageBitmap = scaler.getScaled();
				imgPhoto.setImageBitmap(outletImageBitmap);

                // The URI is stored only after scaling succeeds, so a failed capture leaves the
                // previous URI (or null) on the outlet.
                outlet.setImageUri(uri);

			} 
			catch (Exception e)
			{
				e.printStackTrace();
				SabianUtilities.DisplayMessage(this,"Could not obtain photo. Please try again " + e.getMessage());
			}

			return null;
		});
	}

	/**
	 * Runs PhotoEncodeTask off the UI thread. Both completion paths call submit, so a failed
	 * encode still posts the outlet.
	 */
	private void encodeOutletPhoto() {

		SabianAsyncTask task = new SabianAsyncTask();
		task.executeAsync(new PhotoEncodeTask(), new Callback<String>() {

			public void onBefore()
			{
				SabianUtilities.WriteLog("Encoding image");
			}

			public void onComplete(String result)
			{
				SabianUtilities.WriteLog("Done with image encoding. Sending check in online");
                outlet.setEncodedPhoto(result);

                submit();
			}

			public void onError(Throwable t)
			{
				SabianUtilities.WriteLog("Done with image encoding. Sending check in online but with an error "+t.getMessage());
                // Falls back to whatever checkInImageBase64 already holds, which is null unless an
                // earlier encode finished.
                outlet.setEncodedPhoto(checkInImageBase64);
                submit();
			}
		});
	}

	private void showOptionsLoader() {

		pb_TypesLoader.setVisibility(View.VISIBLE);
		pb_RolesLoader.setVisibility(View.VISIBLE);
		spnPosition.setVisibility(View.GONE);
		spnOutletType.setVisibility(View.GONE);
	}

	private void hideOptionsLoader(){

		pb_TypesLoader.setVisibility(View.GONE);
		pb_RolesLoader.setVisibility(View.GONE);
		spnPosition.setVisibility(View.VISIBLE);
		spnOutletType.setVisibility(View.VISIBLE);
	}

	/**
	 * Reverse geocodes the helper's current coordinates, not the outlet's. The result is only
	 * shown in edtLocation and is not stored on the outlet.
	 */
	private void getGeoCoordinatesAsync() {

		new GeoDescriptionTask(getApplicationContext(), new GeoDescriptionTask.OnGeoDescriptionListener() {
			@Override
			public void onDecoding() {

				if (currentRoute != null)
					edtLocation.setText(currentRoute.name);
				else
					edtLocation.setText("Loading...");
			}

			@Override
			public void onDecoded(List<? extends Address> addresses) {

				String info = GeoDescriptionTask.getQualifiedDescription(addresses);

				edtLocation.setText(info);
			}

			@Override
			public void onDecodeFailed(Exception e) {

				// On failure only a log entry is written, and the field keeps its previous text.
				SabianUtilities.WriteLog("Something went wrong " + e.getMessage());
			}

			@Override
			public void onDecodeCancel() {

			}
		}).get(NortatraLocationHelper.getLatitude(getApplicationContext()), NortatraLocationHelper.getLongitude(getApplicationContext()));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled map pick returns here, so the outlet keeps its earlier location and
		// coordinates.
		if (resultCode != RESULT_OK)
			return;

		if (requestCode == SelectMapActivity.INTENT_MAP_RESULT_CODE)
		{
			String loc = data.getStringExtra("location");

			outlet.setLocationName(loc);
			// Missing extras default to the outlet's current values, so the coordinates are never
			// reset to zero.
			outlet.setLongitude(data.getDoubleExtra("longitude", outlet.getLongitude()));
			outlet.setLatitude(data.getDoubleExtra("latitude", outlet.getLatitude()));

			txtPickCoordinates.setText("Outlet Location : " + loc);

			SabianUtilities.WriteLog("Location details have been obtained successfully");
		}
	}

	@Override
	public void onDestroy(){

		// Hides any loading dialog still showing, so it does not outlive the activity, for example
		// when finish runs after CREATED.
		SabianUtilities.hideLoadingDialog();

		super.onDestroy();
	}

	private void submit() {

		// Must be set before posting so the observer accepts the resulting CREATED or ERROR.
		wasCreating = true;
        outletViewModel.post(outlet, new HashMap<>(), getDefaultResponseActions());
    }

    private void loadOutletOptions(){

		// Triggers the LOADING, SUCCESS or ERROR states handled in initUsageDataViewModel.
		usageDataViewModel.get(new HashMap<>());
	}

    /**
     * Produces the base64 photo for submission and is run through SabianAsyncTask. The stream at
     * imageUri is opened and closed without being read; a FileNotFoundException there turns into
     * an error before encoding starts.
     */
    private class PhotoEncodeTask implements Callable<String> {

		/**
		 * Holds the first caught failure, which is rethrown as a SabianException after the stream
		 * is closed.
		 */
		private Throwable error;
		
        @Override
        public String call() throws Exception
        {
            SabianUtilities.WriteLog("Encoding image");

            // Compression quality is chosen by connectivity: the offline setting when there is no
            // network, otherwise the upload setting.
            final boolean isOffline = !SabianUtilities.IsNetworkOn(NewOutletActivity.this);

            InputStream inputStream = null;

            try {

                inputStream = getContentResolver().openInputStream(outlet.imageUri);

                SabianUtilities.WriteLog("Starting image encode...");

                Thread thread = new Thread(() -> {

                    checkInImageBase64 = SabianUtilities.getImageToBase64(outletImageBitmap, isOffline ?
                            NortatraConfig.OFFLINE_UPLOAD_COMPRESS_QUALITY : NortatraConfig.UPLOAD_COMPRESS_QUALITY);

                });

                // The worker is joined at once, so checkInImageBase64 is written before the
                // return; an interrupt during the join becomes an error.
                thread.start();

                thread.join();

                SabianUtilities.WriteLog("Image encoded successfully");

            } catch (FileNotFoundException e) {

                error = e;

                SabianUtilities.WriteLog("Image could not be encoded FNE " + e.getMessage());

            } catch (InterruptedException e) {

                error = e;

                e.printStackTrace();

                SabianUtilities.WriteLog("Image could not be encoded IE " + e.getMessage());

            } finally {

                if (inputStream != null) {

                    try {

                        inputStream.close();

                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                }
            }

            if (error != null)
                throw new SabianException("Could not process photo " + error.getMessage());

            return checkInImageBase64;
        }
    }

	/**
	 * Reverse geocodes the current coordinates into one line, for example "FeatureName, Locality
	 * Country" from the first address. A null list throws, an empty list gives a waiting
	 * placeholder, and any failure is rethrown as SabianException.
	 */
	@Deprecated
	private class GeoCodeTask implements Callable<String> {

		/**
		 * Result of call; it stays null only if no branch assigns it.
		 */
		String locName;

		@Override
		public String call() throws Exception {

			Geocoder gcd = new Geocoder(getThisActivity(), Locale.ENGLISH);

			Map<String, Double> coordinates  = NortatraLocationHelper.getCurrentCoordinates(getApplicationContext());

			double longitude = coordinates.get("longitude");
			double latitude = coordinates.get("latitude");

			SabianUtilities.WriteLog("Getting geo coordinates from " + latitude + " : " + longitude);

			List<Address> addresses;

			try {

				addresses = gcd.getFromLocation(latitude, longitude, 1);

				// This throw is caught by the catch below and rewrapped as "Could not obtain
				// location".
				if (addresses == null)
					throw new SabianException("No address found");

				if (addresses.isEmpty()) {

					locName = "Waiting for Location...";

				} else {

					if (addresses.size() > 0) {

						locName = addresses.get(0).getFeatureName() + ", " + addresses.get(0).getLocality() + " " + addresses.get(0).getCountryName();
					}
				}
			} catch (Exception e) {

				e.printStackTrace();

				throw new SabianException("Could not obtain location : " + e.getMessage());
			}

			return locName;
		}
	}

}
