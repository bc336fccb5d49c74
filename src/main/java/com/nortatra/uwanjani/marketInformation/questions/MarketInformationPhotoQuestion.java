/*
 * Shows a survey question where the user can take camera photos, and turns the attached photos
 * into response media. The capture button checks camera permission, then storage permission. It
 * builds a timestamped .jpg path and launches the camera with a content URI, which it keeps in
 * currentPhotoUri. addPhoto(path, id) records a photo in three parallel lists: URI strings, IDs
 * and PhotoItems. The PhotoItem list drives the on-screen slider, and deletePhoto removes from all
 * three lists before redrawing through the cached holder. buildSurveyMedia copies the URI strings
 * into mediaData and writes the media records and ID array onto the question model.
 */
package com.nortatra.uwanjani.marketInformation.questions;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.dorbevan.controls.recyclerview.HorizontalMarginDecoration;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.adapters.photos.PhotoItemAdapter;
import com.nortatra.uwanjani.adapters.photos.models.PhotoItem;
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

public class MarketInformationPhotoQuestion extends MarketInformationBaseQuestion{

    /**
     * Type identifier returned by getID for this question class.
     */
    public final static int PHOTO_ID = 128;
    /**
     * Request code passed to startActivityForResult, so the activity's result callback can tell a
     * photo capture from its other requests.
     */
    public final static int PHOTO_CAPTURE_INTENT = 100;
    /**
     * JPEG quality on the 0–100 scale used by encodeImage; 10 means heavy compression.
     */
    public final static int PHOTO_DECODE_QUALITY = 10;
    public final static String MEDIA_TYPE = "image";
    /**
     * Parallel to photoIDS, but filled only by addPhoto; the constructor restores IDs from the
     * saved response, not URIs.
     */
    private ArrayList<String> photoUris = new ArrayList<>();
    private ArrayList<Integer> photoIDS = new ArrayList<>();

    /**
     * Set just before the camera is launched and left public, so code outside the holder can read
     * where the latest capture is written.
     */
    public Uri currentPhotoUri;
    //TODO: Deprecate this, become redundant. Uris and IDs should be packaged together
    private transient ArrayList<String> photoData = new ArrayList<>();
    /**
     * Source list for the slider. addPhoto skips an item already present by PhotoItem equality.
     */
    private ArrayList<PhotoItem> pItems = new ArrayList<>();
    /**
     * Cached by render and bind. refresh and deletePhoto use it, so one of those must run first.
     */
    private Holder holder;
    /**
     * Holds the views of one photo question row, and builds the slider adapter from the enclosing
     * question's photo lists.
     */
    private class Holder extends RecyclerView.ViewHolder{
        private View view;
        private Context context;
        private ImageView imgCaptureButton, imgHolder;
        private TextView txtImage;
        private ViewGroup photoContainer;
        private RecyclerView rclPhotos;
        private ArrayList<PhotoItem> items;
        private PhotoItemAdapter adapter;

        public Holder(View view, Context context){
            super(view);
            this.view = view;
            this.context = context;
            init_elements();
        }

        public void refresh(){
            init_elements();
            loadDetails(-1,true);
        }

        /**
         * Runs from the constructor and again on every refresh, so the layout manager, click
         * listener and icon are set anew each time.
         */
        private void init_elements(){
            NortatraPermissions per = new NortatraPermissions(activity);
            photoContainer = (ViewGroup)view.findViewById(R.id.ll_HolderQuestionPhoto);
            imgCaptureButton = (ImageView)view.findViewById(R.id.img_HolderQuestionPhotoImageBtn);
            imgHolder = (ImageView)view.findViewById(R.id.img_HolderQuestionPhotoCaptureImage);
            txtImage = (TextView)view.findViewById(R.id.txt_HolderQuestionPhotoTitle);
            rclPhotos = (RecyclerView)view.findViewById(R.id.rcl_HolderQuestionPhotoSlider);

            LinearLayoutManager lm = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            rclPhotos.setLayoutManager(lm);
            // Guarded so that repeated calls do not stack extra margin decorations on the slider.
            if(rclPhotos.getItemDecorationCount() == 0)
                rclPhotos.addItemDecoration(new HorizontalMarginDecoration(context.getResources().
                        getDimensionPixelSize(R.dimen.questions_photos_margin), ViewGroup.LayoutParams.MATCH_PARENT));

            imgCaptureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap asks for at most one missing permission and then returns; after
                    // granting, the user has to tap again to open the camera.
                    if(!per.checkPermissionForCamera()){
                        per.requestPermissionForCamera();
                        return;
                    }
                    if(!per.checkPermissionForExternalStorage()){
                        per.requestPermissionForExternalStorage();
                        return;
                    }

                    // The filename has one-second precision, so two captures in the same second
                    // resolve to the same file.
                    String photoPath = NortatraSystem.getPhotosDirectory(context.getApplicationContext())
                            + DateFormat.format("yyyy-MM-dd_kkmmss", new Date()).toString() + ".jpg";
                    File photoFile = new File(photoPath);
                    String authority = "com.nortatra.uwanjani.provider";
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // A FileProvider content URI is used instead of a file path URI; the authority
                    // string must match a provider declared for the app.
                    currentPhotoUri = FileProvider.getUriForFile(context, authority, photoFile);
                    // On API 21 and lower the URI is also attached as ClipData (API 16 and up)
                    // along with read/write grant flags, so the camera app gets access to write
                    // the file.
                    if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP){

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                            intent.setClipData(ClipData.newRawUri("", currentPhotoUri));
                        }
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, currentPhotoUri);
                    // The result goes to the activity, not to this object; currentPhotoUri is what
                    // links the two.
                    activity.startActivityForResult(intent, PHOTO_CAPTURE_INTENT);
                }
            });

            VectorDrawableCompat vdc = VectorDrawableCompat.create(context.getResources(),
                    R.drawable.vc_add_a_photo_24dp, null);
            imgCaptureButton.setImageDrawable(vdc);

            imgCaptureButton.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color));
        }

        @Deprecated
        //TODO: Redundant
        private void loadDetails(int position){
            if(photoUris.size() > 0)
                txtImage.setText(photoUris.size() + " photos. Add New");
            //TODO: You might need to reverse ordering
            Collections.sort(photoUris, new Comparator<String>() {
                @Override
                public int compare(String s, String t1) {
                    return t1.compareTo(s);
                }
            });
            items = new ArrayList<>();
            for(String uri : photoUris){

                items.add(new PhotoItem(Uri.parse(uri))
                        .setOnImageActionListener(new PhotoItem.OnImageActionListener() {
                            @Override
                            public void onImageClose(PhotoItem item) {
                                deletePhoto(item.getUri(), item.getID());
                            }
                        }));
            }
            adapter = new PhotoItemAdapter(items);
            rclPhotos.setAdapter(adapter);

            Log.e("Dev2018_Photo", items.size() + " total");

        }

        /**
         * Does nothing unless refresh is true; bind and refresh both pass true.
         */
        private void loadDetails(int position, boolean refresh){
            if(!refresh)
                return;
            // With no photos, the slider is hidden and the label falls back to the optional
            // prompt.
            if(pItems.size() > 0){
                txtImage.setText(pItems.size() + " photos. Add New");
                rclPhotos.setVisibility(View.VISIBLE);
            }
            else{
                txtImage.setText("Take Photo (Optional)");
                rclPhotos.setVisibility(View.GONE);
            }
            //TODO: You might need to reverse ordering
            Collections.sort(pItems, new Comparator<PhotoItem>() {
                @Override
                public int compare(PhotoItem photoItem, PhotoItem t1) {
                    // Sorts by ID in descending order, so IDs 3, 7, 5 display as 7, 5, 3.
                    return t1.getID() - photoItem.getID();
                }
            });

            // Close listeners are attached here because items created in addPhoto carry none.
            for(PhotoItem item : pItems){
                item.setOnImageActionListener(new PhotoItem.OnImageActionListener() {
                    @Override
                    public void onImageClose(PhotoItem item) {
                        deletePhoto(item.getUri(), item.getID());
                    }
                });
            }
            // The adapter gets its own copy, so later changes to pItems show only after the next
            // load.
            items = new ArrayList<PhotoItem>();
            items.addAll(pItems);
            adapter = new PhotoItemAdapter(items);
            rclPhotos.setAdapter(adapter);

            Log.e("Dev2018_Photo", items.size() + " total");
        }

    }

    public MarketInformationPhotoQuestion(){
        super();
    }

    /**
     * Marks the question as carrying media and seeds photoIDS from any saved response's mediaIDS.
     */
    public MarketInformationPhotoQuestion(MarketInformationQuestion question){
        super(question);
        setMedia(true);
        if(this.question.response != null && this.question.response.mediaIDS != null) {
            this.photoIDS = new ArrayList<>();
            this.photoIDS.addAll(Arrays.asList(this.question.response.mediaIDS));
        }

        Log.e("Dev2018_Questions", "Photos Questionnaire ID is " + getQuestion().QuestionnaireID);
    }

    public MarketInformationPhotoQuestion(Activity activity, MarketInformationQuestion question){
        this(question);
        // Permissions, the camera launch and the Toast in addPhoto all use this activity.
        this.activity = activity;
    }


    @Override
    public int getID() {
        return PHOTO_ID;
    }

    @Override
    public MarketInformationPhotoQuestion getInstance(MarketInformationQuestion question) {
        return new MarketInformationPhotoQuestion(question);
    }

    @Override
    public RecyclerView.ViewHolder render(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_question_photo,
                parent, false);
        holder = new Holder(root, parent.getContext());
        return holder;
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, Object model, int position) {
        holder.getItemViewType();
        // Replaces the cached holder with the one being bound, so deletePhoto and refresh redraw
        // the row now on screen.
        this.holder = (Holder) holder;
        this.holder.loadDetails(position, true);
    }

    public void refresh(){
        holder.refresh();
    }

    @Deprecated
    public MarketInformationPhotoQuestion addPhoto(String photoPath) {
        try {
            photoUris.add(photoPath);
        }
        catch(Exception ex){
            ex.printStackTrace();
            Log.e("Dev2018_IO", ex.getMessage());
            Toast.makeText(activity, "Could not add photo. Please try again",
                    Toast.LENGTH_SHORT).show();
        }
        return this;
    }

    @Deprecated
    public MarketInformationPhotoQuestion addPhoto(int photoID) {
        if(!photoIDS.contains(photoID))
            photoIDS.add(photoID);
        return this;
    }

    /**
     * Updates all three lists together. The ID list skips an ID it already holds, and pItems skips
     * an item equal to one it already holds.
     */
    public MarketInformationPhotoQuestion addPhoto(String photoPath, int photoID){
        addPhoto(photoPath);
        addPhoto(photoID);
        Uri uri = Uri.parse(photoPath);
        PhotoItem item = new PhotoItem();
        item.setUri(uri).setID(photoID);
        if(!pItems.contains(item))
            pItems.add(item);
        return this;
    }


    public MarketInformationPhotoQuestion deletePhoto(Uri photoUri, int photoID){
        photoUris.remove(photoUri.toString());
        // The cast makes this remove(Object), which removes the ID value; with a plain int it
        // would call remove(index) instead.
        photoIDS.remove((Integer)(photoID));

        // Looks up the item with a probe that has only the URI set, so the match depends on
        // PhotoItem equality by URI.
        int idx = pItems.indexOf(new PhotoItem().setUri(photoUri));
        Log.e("Dev2018_Photos", "Photos del idx " + idx);
        pItems.remove(idx);
        idx = questions.indexOf(this);
        holder.refresh();
        return this;
    }

    @Override
    public void buildSurveyMedia() {
        ArrayList<MarketInformationResponseMedia> rM = new ArrayList<>();
        if(photoIDS.size() <= 0){
            Log.e("Dev2018_Photos", "No photos exist in the pq");
        }
        // Cleared first, so calling this again does not duplicate entries.
        mediaData.clear();
        mediaData.addAll(photoUris);

        Log.e("Dev2018_Questions", "Photo data being sent are " + mediaData.size());
        if(!isDraft)
            Log.e("Dev2018_PQS", "Media size is " + mediaData.size()
            + " is draft is " + isDraft);
        for(String media : mediaData){
            MarketInformationResponseMedia mm = new MarketInformationResponseMedia();
            mm.setImageData(media);
            mm.setQuestionnaireID(question.QuestionnaireID + "");
            rM.add(mm);
        }
        question.responseMedia = rM.toArray(new MarketInformationResponseMedia[rM.size()]);
        if(question.response == null)
            question.response = new MarketInformationResponse();
        question.response.mediaIDS = photoIDS.toArray(new Integer[photoIDS.size()]);
    }

    private String encodeImage(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, PHOTO_DECODE_QUALITY, baos);
        byte[] b = baos.toByteArray();
        // Base64.DEFAULT inserts line breaks into the output.
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

}
