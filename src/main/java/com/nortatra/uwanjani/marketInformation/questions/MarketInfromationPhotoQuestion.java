/*
 * A photo question for a market-information questionnaire that collects camera photos as two
 * lists, one of URI strings and one of integer IDs. The IDs are seeded from the saved response
 * when the question is constructed. The view holder's capture button checks permissions and then
 * launches the camera for a result, writing to a timestamped file whose content URI is kept in
 * currentPhotoUri. Photos are recorded with addPhoto and removed with deletePhoto.
 * buildSurveyMedia then turns the URI list into response media entries and writes the ID list back
 * onto the question's response.
 */
package com.nortatra.uwanjani.marketInformation.questions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.helpers.NortatraSystem;
import com.nortatra.uwanjani.marketInformation.models.MarketInformationQuestion;
import com.nortatra.uwanjani.marketInformation.models.MarketInformationResponse;
import com.nortatra.uwanjani.marketInformation.models.MarketInformationResponseMedia;
import com.nortatra.uwanjani.operations.NortatraPermissions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class MarketInfromationPhotoQuestion extends MarketInformationBaseQuestion {

    public static final String MEDIA_TYPE = "image";
    /**
     * Request code passed to startActivityForResult, so the hosting activity has to match results
     * against 100 to recognise a finished capture.
     */
    public static final int PHOTO_CAPTURE_INTENT = 100;
    public static final int PHOTO_ID = 188;
    /**
     * Set on every capture tap before the camera starts, so only the most recent pending capture
     * target is remembered.
     */
    public Uri currentPhotoUri;
    /**
     * Seeded from the saved response, while photoUris starts empty, so after reconstruction the
     * two lists can differ in length.
     */
    private ArrayList<Integer> photoIDS = new ArrayList<>();
    private ArrayList<String> photoUris = new ArrayList<>();
    private transient ArrayList<String> photoData = new ArrayList<>();
    private Holder holder;

    public static final int PHOTO_DECODE_QUALITY = 10;


    public MarketInfromationPhotoQuestion() {

    }

    public MarketInfromationPhotoQuestion(MarketInformationQuestion question) {
        super(question);
        setMedia(true);

        // The copy goes into a new ArrayList because Arrays.asList is fixed-size, and the add and
        // remove calls below would throw on it.
        if (this.question.response != null && this.question.response.mediaIDS != null) {
            photoIDS = new ArrayList<>(Arrays.asList(this.question.response.mediaIDS));
        }

        Log.e("Dev2018_Questions", "Photos Questionnaire ID is " + getQuestion().QuestionnaireID);
    }

    /**
     * getInstance uses the one-argument constructor, so instances made that way get no activity
     * assigned here, and the Toast, permission and camera calls all depend on it.
     */
    public MarketInfromationPhotoQuestion(Activity activity, MarketInformationQuestion marketInformationQuestion) {
        this(marketInformationQuestion);
        this.activity = activity;
    }

    @Override
    public int getID() {
        return PHOTO_ID;
    }


    @Override
    public MarketInfromationPhotoQuestion getInstance(MarketInformationQuestion question) {
        return new MarketInfromationPhotoQuestion(question);
    }

    @Override
    public RecyclerView.ViewHolder render(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_product_photo_question, parent, false);
        // The holder is remembered so refresh() can reach it; calling refresh() before render or
        // bind has no holder to use.
        return this.holder = new Holder(view, parent.getContext());
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, Object item, int position) {
        holder.getItemViewType();
        // Replaces the remembered holder with whichever one RecyclerView is binding now, so
        // refresh() acts on the view currently on screen.
        this.holder = (Holder) holder;
        this.holder.loadDetails(position, true);


    }


    public void refresh() {
        holder.refresh();
    }

    @Deprecated
    public MarketInfromationPhotoQuestion addPhoto(String name) {
        try {
            photoUris.add(name);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Dev2018_IO", e.getMessage());
            Toast.makeText(activity, "Could not add photo. Please try again", Toast.LENGTH_SHORT).show();
        }
        return this;
    }


    @Deprecated
    public MarketInfromationPhotoQuestion addPhoto(int id) {
        if (!photoIDS.contains(id))
            photoIDS.add(id);

        return this;
    }

    /**
     * Updates both lists in one call so a photo's URI and ID are recorded together.
     */
    public MarketInfromationPhotoQuestion addPhoto(String name, int id) {
        addPhoto(name);
        addPhoto(id);
        Uri.parse(name);
        return this;
    }

    /**
     * Integer.valueOf makes remove match by value rather than by index; with IDs [7, 3], remove(3)
     * as an int would try index 3 and throw. The URI is matched by exact string equality, so it
     * must have been added in the same form that uri.toString() produces.
     */
    public MarketInfromationPhotoQuestion deletePhoto(Uri uri, int id) {
        photoUris.remove(uri.toString());
        photoIDS.remove(Integer.valueOf(id));
        return this;
    }



    @Override
    public void buildSurveyMedia() {

        ArrayList<MarketInformationResponseMedia> array = new ArrayList<>();

        if (photoIDS.size() <= 0)
            Log.e("Dev2018_Photos", "No photos exist in the pq");

        // Clearing first keeps repeated calls from appending the same photos again.
        mediaData.clear();
        mediaData.addAll(photoUris);
        Log.e("Dev2018_Questions", "Photo data being sent are " + mediaData.size());
        for (String photoData : mediaData) {
            MarketInformationResponseMedia mrm = new MarketInformationResponseMedia();
            mrm.setImageData(photoData);
            mrm.setQuestionnaireID(question.QuestionnaireID + "");
            array.add(mrm);
        }

        question.responseMedia = array.toArray(new MarketInformationResponseMedia[array.size()]);

        if (question.response == null)
            question.response = new MarketInformationResponse();
        question.response.mediaIDS = photoIDS.toArray(new Integer[photoIDS.size()]);
    }

    private String encodeImage(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object
        byte[] b = baos.toByteArray();

        String encImage = Base64.encodeToString(b, Base64.DEFAULT);

        return encImage;
    }

    /**
     * Non-static so its click handler can reach the outer activity and set currentPhotoUri.
     */
    private class Holder extends RecyclerView.ViewHolder {

        private View view;
        private Context context;
        private ImageView imgCaptureButton, imgHolder;
        private ViewGroup photoContainer;
        private TextView txtImage;

        public Holder(View itemView, Context context) {
            super(itemView);
            this.view = itemView;
            this.context = context;

            init_elements();
        }

        /**
         * Finds the views and attaches the listener again, then reloads details with position -1
         * because no adapter position applies here.
         */
        public void refresh() {
            init_elements();
            loadDetails(-1, true);
        }

        private void init_elements() {

            final NortatraPermissions per = new NortatraPermissions(activity);

            photoContainer = view.findViewById(R.id.ll_HolderProductPhotoContainer);
            imgCaptureButton = view.findViewById(R.id.img_HolderProductPhotoImageButton);
            imgHolder = view.findViewById(R.id.img_HolderProductPhotoImage);


            imgCaptureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // start camera intent, with intent to store the output in the uwanjani photo folder

                    if (!per.checkPermissionForCamera()) {
                        per.requestPermissionForCamera();
                        return;
                    }

                    if (!per.checkPermissionForExternalStorage()) {
                        per.requestPermissionForExternalStorage();
                        return;
                    }

                    String photoDir = NortatraSystem.getPhotosDirectory(context.getApplicationContext());
                    // The name is year-month-day_hourminutesecond with a 1–24 hour, so two taps
                    // within the same second target the same file.
                    String photoName = DateFormat.format("yyyy-MM-dd_kkmmss", new Date()).toString() + ".jpg";
                    // The path is built by plain concatenation, so the directory string has to end
                    // with a separator.
                    File photoFile = new File(photoDir + photoName);

                    Intent intentPhotoCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The authority must match a FileProvider declared in the manifest; the
                    // resulting content URI is what lets the camera app write the file through
                    // EXTRA_OUTPUT.
                    currentPhotoUri = FileProvider.getUriForFile(context, "com.nortatra.uwanjani.provider", photoFile);

                    intentPhotoCapture.putExtra(MediaStore.EXTRA_OUTPUT, currentPhotoUri);
                    activity.startActivityForResult(intentPhotoCapture, PHOTO_CAPTURE_INTENT);
                }
            });

            VectorDrawableCompat imgCaptureVC = VectorDrawableCompat.create(context.getResources(), R.drawable.vc_add_a_photo_24dp, null);
            imgCaptureButton.setImageDrawable(imgCaptureVC);
            imgCaptureButton.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color));

        }

        @Deprecated
        private void loadDetails(int bindPoint) {

            if (photoUris.size() > 0)
                txtImage.setText(photoUris.size() + " photos. Add New");


            Collections.sort(photoUris, new Comparator<String>() {
                public int compare(String o1, String o2) {
                    return o2.compareTo(o1);
                }
            });
        }

        private void loadDetails(int adapterPosition, boolean isBind) {
        }


    }
}
