/*
 * Runs a survey question that collects photos: it shows a card with a capture button and a
 * horizontal photo strip, lets the user take or pick images, Base64-encodes and stores them
 * through MediaQuestionDataHelper, and writes the resulting media into the question's response.
 * Three lists are kept side by side: the source strings, the stored media IDs and the PhotoItem
 * objects for display. The ID list is the one counted for validation and the photo limits.
 * Encoding and deletion run as Callables on SabianAsyncTask, and their callbacks update the lists
 * and then redraw through the single Holder kept from render or bind. The constructor restores IDs
 * from an earlier response and from matching drafts before any view exists.
 */
package com.nortatra.uwanjani.surveys.models.questions.media.photo;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.common.collect.Collections2;
import com.dorbevan.controls.recyclerview.HorizontalMarginDecoration;
import com.dorbevan.modals.SabianListModal;
import com.dorbevan.utilities.SabianUtilities;
import com.dorbevan.utilities.threads.Callback;
import com.dorbevan.utilities.threads.SabianAsyncTask;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.SabianActivity;
import com.nortatra.uwanjani.helpers.NortatraHelper;
import com.nortatra.uwanjani.helpers.NortatraLocationHelper;
import com.nortatra.uwanjani.structures.SabianUser;
import com.nortatra.uwanjani.surveys.models.Survey;
import com.nortatra.uwanjani.surveys.models.SurveyQuestion;
import com.nortatra.uwanjani.surveys.models.SurveyResponse;
import com.nortatra.uwanjani.surveys.models.SurveyResponseMedia;
import com.nortatra.uwanjani.surveys.models.questions.utilities.BaseQuestionHolder;
import com.nortatra.uwanjani.surveys.models.questions.utilities.media.MediaQuestion;
import com.nortatra.uwanjani.surveys.models.questions.utilities.media.MediaQuestionData;
import com.nortatra.uwanjani.surveys.models.questions.utilities.media.MediaQuestionDataHelper;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Listens to its own PhotoItems through OnPhotoItemListener, so a delete action on any item comes
 * back to deletePhoto.
 */
public class PhotoQuestion extends MediaQuestion implements OnPhotoItemListener {

    /**
     * Fixed ID returned by getID for every instance.
     */
    public static final int PHOTO_ID = 128;

    /**
     * Request code passed to the activity's takePicture call when capturing from the camera.
     */
    public static final int PHOTO_CAPTURE_INTENT_WITH_PHOTO_ACTIVITY = 1020;

    /**
     * IDs of the two entries in the gallery-or-camera chooser; the chooser's listener matches the
     * tapped item's ID against them.
     */
    private static final int OPTION_CHOOSE_FROM_GALLERY = 101;
    private static final int OPTION_TAKE_PICTURE = 102;
    public static final int PHOTO_DECODE_QUALITY = 10;

    public static final String CONTROL_TYPE = "Photo";
    public static final String MEDIA_TYPE = "image";

    public static final int PHOTO_QUESTION_ID = -20;
    /**
     * Source strings of the photos, sent as the media payload when the question is local.
     */
    private ArrayList<String> photoUris = new ArrayList<>();
    /**
     * Stored media IDs. Its size is the photo count used by validation, the limit checks and the
     * button label, and it is written to response.mediaIDS.
     */
    private ArrayList<Integer> photoIDS = new ArrayList<>();
    /**
     * Display items for the strip; the Holder sorts this list in place and hands a copy to its
     * adapter.
     */
    private ArrayList<PhotoItem> photoItems = new ArrayList<>();
    /**
     * Last holder created by render or passed to bind; refresh, deletion and the error methods all
     * act through it.
     */
    private Holder holder;

    public PhotoQuestion() {
    }

    /**
     * Sets the media type, makes a default media question unskippable, then restores IDs before
     * reading drafts so initSavedPhotos can skip IDs that are already present.
     */
    public PhotoQuestion(SabianActivity activity, SurveyQuestion surveyQuestion, Survey survey, long outletID) {
        super(activity, surveyQuestion, survey, outletID);

        setMediaType(MEDIA_TYPE);

        if (isDefaultMediaQuestion()) {
            setSkippable(false);
        }

        //Restore media IDs from an existing response
        SurveyResponse response = question.response;
        if (response != null && response.mediaIDS != null) {

            Integer[] mediaIDSArray = response.mediaIDS;

            photoIDS = new ArrayList<>();

            photoIDS.addAll(Arrays.asList(mediaIDSArray));
        }

        initSavedPhotos();

        SabianUtilities.WriteLog("Dev2018_Questions", "Photos Questionnaire ID is " + getQuestion().QuestionnaireID);
    }

    /**
     * Rebuilds the lists from stored drafts that match this question's criteria, keeping media IDs
     * restored from an existing response. If reading the drafts throws, only the photos added
     * before the failure remain.
     */
    private void initSavedPhotos() {
        photoUris.clear();

        try {
            // Collections2.filter returns a live view, so both size and iteration apply the
            // inherited criteria check to the drafts.
            Collection<MediaQuestionData> questionData = Collections2.filter(MediaQuestionDataHelper.getDrafts(getActivity().getApplicationContext()),
                    this::isMediaDataMatchesDefaultCriteria);

            int size = questionData.size();

            if (size == 0) {
                SabianUtilities.WriteLog("Dev2018_Photo", "No data matches this question's criteria");

            } else {

                for (MediaQuestionData data : questionData) {
                    // The stored ID is a long, narrowed to int to match photoIDS.
                    int id = (int) data.getID();

                    Uri uri = data.getUri();

                    photoUris.add(data.getUriString());
                    // Skips IDs already restored from the response, so a photo found in both
                    // sources counts once.
                    if (!photoIDS.contains(id)) {
                        photoIDS.add(id);
                    }

                    // Items allow actions only when the question is not in view mode.
                    photoItems.add(new PhotoItem(!isView, this).setID(id).setUri(uri));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getID() {
        return PHOTO_ID;
    }

    @Override
    public PhotoQuestion create(SabianActivity activity, SurveyQuestion question) {
        // The new instance reuses this one's survey and outlet ID.
        return new PhotoQuestion(activity, question, survey, outletID);
    }

    @Override
    public BaseQuestionHolder render(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_question_photo, parent, false);

        // Kept in a field so later refresh and error calls reach the card on screen.
        holder = new Holder(view, parent.getContext());

        return holder;
    }

    @Override
    public void bind(BaseQuestionHolder baseHolder, Object object, int position) {
        baseHolder.getItemViewType();

        // Replaces the stored holder with the recycled one being bound.
        holder = (Holder) baseHolder;
        holder.bind(question, position);
    }

    public void refresh() {
        if (holder != null) {
            holder.refresh();
        }
    }

    @Override
    public void reset() {
        clear();

        refresh();
    }

    @Override
    public void showErrorMessage() {
        // Requires render or bind to have set the holder first.
        holder.showErrorMessage();
    }

    @Override
    public void hideErrorMessage() {
        holder.hideErrorMessage();
    }

    private void clear() {
        photoUris.clear();
        photoIDS.clear();
        photoItems.clear();
    }

    @Deprecated
    public PhotoQuestion addPhoto(String photoUriToAdd) {

        try {
            photoUris.add(photoUriToAdd);
        } catch (Exception e) {
            e.printStackTrace();
            SabianUtilities.WriteLog("Dev2018_IO", e.getMessage());

            Toast.makeText(getActivity(), "Could not add photo. Please try again", Toast.LENGTH_SHORT).show();
        }

        return this;
    }

    @Deprecated
    public PhotoQuestion addPhoto(int mediaID) {
        if (!photoIDS.contains(mediaID)) {
            photoIDS.add(mediaID);
        }
        return this;
    }

    /**
     * Merges one item into all three lists, each checked separately for duplicates, so an item
     * whose source is already known but whose ID is new still adds its ID.
     */
    public PhotoQuestion addPhoto(PhotoItem photoItem) {

        if (!photoUris.contains(photoItem.getSource())) {
            photoUris.add(photoItem.getSource());
        }

        if (!photoIDS.contains(photoItem.getID())) {
            photoIDS.add(photoItem.getID());
        }

        // Items created from a source string alone get a Uri parsed from it, which deletePhoto
        // later turns back into a string to remove the source.
        if (photoItem.getUri() == null) {
            photoItem.setUri(Uri.parse(photoItem.getSource()));
        }

        // The item is rebound to this question so its delete action reaches onDelete, and actions
        // are allowed only outside view mode.
        photoItem.setListener(this)
                .setAllowAction(!isView)
                ;

        if (!photoItems.contains(photoItem)) {
            photoItems.add(photoItem);
        }

        return this;
    }

    /**
     * Deletes the stored media first and changes the lists only after the background task
     * succeeds, so a failed delete leaves the photo shown and counted.
     */
    public PhotoQuestion deletePhoto(PhotoItem photoItem) {

        new SabianAsyncTask().executeAsync(new PhotoDeleteTask(getActivity().getApplicationContext(), photoItem.getID()), new Callback<Void>() {
            @Override
            public void onBefore() {
                SabianUtilities.WriteLog("Deleting media");
            }

            @Override
            public void onComplete(Void aVoid) {
                photoUris.remove(photoItem.getUri().toString());
                // The cast makes remove match by value; with a plain int, List.remove would treat
                // the ID as an index.
                photoIDS.remove((Integer) photoItem.getID());

                int idx = photoItems.indexOf(photoItem);

                SabianUtilities.WriteLog("Dev2018_Photos", "Photos del idx " + idx);

                photoItems.remove(idx);

                holder.refresh();
            }

            @Override
            public void onError(Throwable throwable) {
                SabianUtilities.DisplayMessage(getActivity(), "Could not delete photo. Please try again");
                throwable.printStackTrace();
            }
        });

        return this;
    }

    @Override
    public void buildSurveyMedia() {

        SabianUser user = NortatraHelper.getCurrentUser();
        ArrayList<SurveyResponseMedia> surveyAnswerMedia = new ArrayList<>();

        // Coordinates default to zero, so without a location each media entry carries "0.0" for
        // both latitude and longitude.
        Double latitude = Double.valueOf(0);
        Double longitude = Double.valueOf(0);

        try {
            // A location failure is logged and swallowed, leaving the zero defaults in place.
            Map<String, Double> coordinates = NortatraLocationHelper.getCurrentCoordinates(getActivity().getApplicationContext());

            if (coordinates != null) {
                longitude = coordinates.get("longitude");
                latitude = coordinates.get("latitude");
            }

        } catch (Exception e) {
            SabianUtilities.WriteLog("Dev2018_Photos A null pointer has prevented us from getting cordinates");
        }

        // mediaData is rebuilt on each call, so repeated builds do not pile up entries.
        mediaData.clear();

        // Non-local questions send Base64 data loaded by ID; local ones send the source strings as
        // they are.
        boolean encoded = !isLocal;

        if (encoded) {

            if (photoIDS.size() > 0) {

                // IDs are widened to Long because the helper takes long IDs.
                ArrayList<Long> longIDs = new ArrayList<>();

                for (Integer integer : photoIDS) {
                    longIDs.add(Long.valueOf(integer));
                }

                SabianUtilities.WriteLog("Dev2018_Questions", "Loading " + longIDs.size() + " photos from storage");

                // A load failure is logged and leaves mediaData empty, which then falls into the
                // placeholder branch below when the response is not a draft.
                try {
                    List<String> encodedMedia = MediaQuestionDataHelper.getEncodedMedia(getActivity().getApplicationContext(), longIDs);

                    mediaData.addAll(encodedMedia);

                } catch (Exception e) {
                    SabianUtilities.WriteLog("Dev2018_Questions", "Could not get media data " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } else {
            mediaData.addAll(photoUris);
        }

        SabianUtilities.WriteLog("Dev2018_Questions", "Photo data being sent are " + mediaData.size());

        if (!isDraft) {
            SabianUtilities.WriteLog("Dev2018_PQS", "Media size is " + mediaData.size() + " is draft is " + isDraft);
        }

        // With no photos on a final submission, one entry with no image data and the coordinator
        // flag still carries the user and the location.
        if (mediaData.size() == 0 && !isDraft) {

            SurveyResponseMedia surveyResponseMedia = new SurveyResponseMedia()
                    .setImageData(null)
                    .setUserID(UserID)
                    .setLatitude("" + latitude)
                    .setLongitude("" + longitude)
                    .setQuestion(question)
                    .setEncoded(encoded)
                    .setCoordinator(true);

            surveyAnswerMedia.add(surveyResponseMedia);

            SabianUtilities.WriteLog("Dev2018_PQS",
                    "Media data size is 0 so added new coordinates as " + surveyAnswerMedia.get(0).latitude + " " + surveyAnswerMedia.get(0).longitude);
        }

        // One entry per payload string; for example, two stored photos on a non-local question
        // give two entries with Base64 image data and the same coordinates.
        for (String url : mediaData) {

            SurveyResponseMedia surveyResponseMedia = new SurveyResponseMedia();
            surveyResponseMedia.setImageData(url);
            surveyResponseMedia.setQuestion(question);
            surveyResponseMedia.setUserID("" + user.UserID);
            surveyResponseMedia.setLongitude("" + longitude);
            surveyResponseMedia.setLatitude("" + latitude);
            surveyResponseMedia.setEncoded(encoded);

            surveyAnswerMedia.add(surveyResponseMedia);
        }

        // The response is created on demand so the two arrays below always have a target.
        if (question.response == null) {
            question.createNewResponse();
        }

        // IDs are saved alongside the media so the constructor can restore them on the next load.
        question.response.mediaIDS = photoIDS.toArray(new Integer[photoIDS.size()]);
        question.response.media = surveyAnswerMedia.toArray(new SurveyResponseMedia[surveyAnswerMedia.size()]);
    }

    @Override
    public boolean hasValidAnswer() {
        // A skipped question passes before any photo checks.
        if (isSkipped()) {
            return true;
        }

        // Default media questions are exempt from the at-least-one rule but still subject to the
        // maximum.
        if (question.isRequired() && !isDefaultMediaQuestion()) {

            boolean hasPhoto = getTotalSelectedPhotos() > 0;

            if (!hasPhoto) {
                setErrorMessage("Please provide at least one photo");
                return false;
            }
        }

        // Fails only above the maximum: with a maximum of 3, three photos pass here, though the
        // capture button already refuses a fourth.
        if (isPhotosOverTheLimit()) {
            setErrorMessage(String.format(getActivity().getString(R.string.photo_size_over_limit_message), question.getMaximumPhotos()));
            return false;
        }

        return true;
    }

    @Override
    public void onDelete(PhotoItem photoItem) {
        // Reached through a PhotoItem's delete action, which addPhoto wires to this question.
        deletePhoto(photoItem);
    }

    private int getTotalSelectedPhotos() {
        return photoIDS.size();
    }

    private int getRemainingPhotosAllowed() {
        // Example: a maximum of 5 with 3 stored leaves 2; with 6 stored the result is clamped to 0
        // rather than going negative. The gallery picker receives this as its count.
        return Math.max(0,question.getMaximumPhotos() - getTotalSelectedPhotos());
    }

    private boolean isPhotosOverTheLimit() {
        return getTotalSelectedPhotos() > question.getMaximumPhotos();
    }

    private boolean isPhotosReachedTheLimit() {
        // The "reached" check uses >= and gates new selections, while the "over" check uses > and
        // gates validation, so exactly the maximum can still be submitted.
        return getTotalSelectedPhotos() >= question.getMaximumPhotos();
    }

    /**
     * Encodes and stores the given URIs in the background behind a loading dialog, then merges the
     * returned items and redraws. On error nothing is merged.
     */
    private void syncPhotos(List<Uri> photoUris) {
        new SabianAsyncTask()
                .executeAsync(
                        new PhotoEncodeTask(photoUris)
                        , new Callback<ArrayList<PhotoItem>>() {
                    @Override
                    public void onBefore() {
                        SabianUtilities.WriteLog("Dev2018_Async", "Starting to load photo");
                        SabianUtilities.showLoadingDialog(getActivity(), "Processing photo...");
                    }

                    @Override
                    public void onComplete(ArrayList<PhotoItem> o) {
                        SabianUtilities.hideLoadingDialog();

                        for (PhotoItem photoItem : o) {

                            addPhoto(photoItem);
                        }

                        refresh();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        SabianUtilities.hideLoadingDialog();
                        SabianUtilities.DisplayMessage(getActivity(), "Internal error occurred while trying to process the photo. Please try again");
                        throwable.printStackTrace();
                    }
                });
    }


    /**
     * Reads each URI's image bytes, Base64-encodes them and stores one non-draft record per photo
     * inside a single database transaction, returning items that carry the new IDs.
     */
    private class PhotoEncodeTask implements Callable<ArrayList<PhotoItem>> {

        private final List<Uri> uris;
        private final SQLiteDatabase sql;
        private Throwable throwable;

        public PhotoEncodeTask(List<Uri> photoUri) {
            this.uris = photoUri;

            // The writable database is obtained when the task is built, on the calling thread, and
            // then used by call on the background thread.
            sql = sdb.getWritableDatabase();
        }

        @Override
        public ArrayList<PhotoItem> call() throws Exception {

            ArrayList<PhotoItem> storedMedia = new ArrayList<>();

            // One transaction spans all URIs, so a batch is stored whole or not at all.
            sql.beginTransaction();

            int size = uris.size();
            int i = 0;

            for (Uri uri : uris) {
                i++;

                try {
                    SabianUtilities.WriteLog("Dev2018_Media : " + String.format("Encoding %d of %d photos in progress", i, size));

                    String baseString = null;

                    synchronized (this) {
                        // Bytes are read with the helper's arguments true and 50 as given; the
                        // lock is held on this task instance.
                        byte[] bytes = SabianUtilities.getImageBytesFromUri(getActivity().getApplicationContext(), uri, true, 50);
                        baseString = Base64.encodeToString(bytes, Base64.DEFAULT);
                    }

                    SabianUtilities.WriteLog("Dev2018_Media : " + String.format("Encoded %d of %d photos", i, size));

                    MediaQuestionData data = new MediaQuestionData();
                    // Inherited parameters are filled in before the encoded data, Uri and
                    // non-draft flag are set.
                    prepareMediaDataParams(data);

                    data.setEncodedMedia(baseString)
                            .setUri(uri)
                            .setDraft(false);

                    data = MediaQuestionDataHelper.storeMedia(sql, data);

                    // The ID assigned by storage is narrowed to int for the item and the ID list.
                    int id = (int) data.getID();

                    storedMedia.add(new PhotoItem(data.getUri(), true, PhotoQuestion.this)
                            .setID(id));

                    SabianUtilities.WriteLog(String.format("Dev2018_Media : Encoded and stored %d of %d photos", i, size));

                } catch (FileNotFoundException e) {
                    SabianUtilities.WriteLog("Dev2018_Media : Error encoding photo : Could not find media " + e.getMessage());
                    throwable = e;

                } catch (SQLException e) {
                    SabianUtilities.WriteLog("Dev2018_Media : Error encoding photo : Could not store media " + e.getMessage());
                    throwable = e;

                } catch (InterruptedException e) {
                    SabianUtilities.WriteLog("Dev2018_Media : Error encoding photo : Could not convert media " + e.getMessage());
                    throwable = e;
                } catch (Exception e) {
                    throwable = e;
                    SabianUtilities.WriteLog("Dev2018_Media : Error getting photo " + e.getMessage());
                    e.printStackTrace();
                }

                // On the first failure the transaction ends without being marked successful, so
                // rows from earlier photos are rolled back. For example, with three URIs and the
                // second missing, none are kept.
                if (throwable != null) {
                    sql.endTransaction();
                    break;
                }
            }

            if (throwable != null) {
                // The cause is wrapped and thrown, so the callback's onError runs and no items are
                // returned.
                throw new Exception(throwable);
            }

            // Marked successful only when every URI was stored.
            sql.setTransactionSuccessful();
            sql.endTransaction();

            return storedMedia;
        }
    }

    /**
     * Deletes stored media records by ID on a background thread; being static, it needs only a
     * Context and the IDs.
     */
    public static class PhotoDeleteTask implements Callable<Void> {

        private List<Integer> mediaIDs;
        private Context context;

        public PhotoDeleteTask(Context context) {
            this.context = context;
        }

        public PhotoDeleteTask(Context context, List<Integer> IDS) {
            this(context);
            this.mediaIDs = IDS;
        }

        public PhotoDeleteTask(Context context, int ID) {
            this(context);
            mediaIDs = new ArrayList<>();
            mediaIDs.add(ID);
        }

        @Override
        public Void call() throws Exception {

            // A null or empty ID list does nothing and returns normally.
            if (mediaIDs != null && mediaIDs.size() != 0) {
                Exception exception = null;

                try {
                    ArrayList<Long> longIDs = new ArrayList<>();

                    for (Integer integer : mediaIDs) {
                        longIDs.add(Long.valueOf(integer));
                    }

                    MediaQuestionDataHelper.deleteMedia(context.getApplicationContext(), longIDs);

                } catch (Exception e) {
                    exception = e;
                }

                if (exception != null) {
                    // Any failure from the helper is rethrown wrapped, which routes the caller to
                    // onError.
                    throw new Exception(exception);
                }
            }

            return null;
        }
    }

    /**
     * Binds the question card: the title, the capture button with its selection checks, and the
     * horizontal strip of PhotoItems.
     */
    private class Holder extends BaseQuestionHolder {
        private View view;
        private Context context;

        private PhotoItemAdapter adapter;

        private ImageView imgCaptureButton;
        private ImageView imgHolder;
        private ViewGroup photoContainer;

        private TextView txtTitle;
        private TextView txtImage;
        private TextView txtErrorMessage;

        private RecyclerView rclPhotos;

        private ArrayList<PhotoItem> items;

        public Holder(@NonNull View itemView, Context context) {
            super(itemView);

            this.view = itemView;
            this.context = context;

            initElements();
        }

        public void refresh() {
            // Looks up the views again and rebinds with position -1, which bind does not read.
            initElements();
            bind(question, -1);
        }

        private void initElements() {
            txtTitle = view.findViewById(R.id.txt_HolderQuestionTitle);
            photoContainer = view.findViewById(R.id.ll_HolderQuestionPhoto);
            imgCaptureButton = view.findViewById(R.id.img_HolderQuestionPhotoImageBtn);
            imgHolder = view.findViewById(R.id.img_HolderQuestionPhotoCaptureImage);
            txtImage = view.findViewById(R.id.txt_HolderQuestionPhotoTitle);

            rclPhotos = view.findViewById(R.id.rcl_HolderQuestionPhotoSlider);

            txtErrorMessage = view.findViewById(R.id.txt_HolderQuestionErrorMessage);

            LinearLayoutManager llmPhotos = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);

            rclPhotos.setLayoutManager(llmPhotos);
            // The margin decoration is added only once, since initElements runs on every refresh;
            // the click listener, by contrast, is simply replaced each time.
            if (rclPhotos.getItemDecorationCount() == 0) {
                rclPhotos.addItemDecoration(new HorizontalMarginDecoration(context.getResources().getDimensionPixelSize(R.dimen.questions_photos_margin), -1));
            }

            imgCaptureButton.setOnClickListener((v) -> {

                // Any failing check stops the tap, so after granting a permission the user has to
                // tap again.
                if (!canProceedWithPhotoSelection()) {
                    return;
                }

                // When the question does not allow gallery selection, the camera opens directly
                // with no chooser.
                if (question.isAllowMediaSelectionFromGallery()) {
                    SabianListModal photoModal = new SabianListModal(getActivity());
                    photoModal.setTitle("Choose Option")
                            .setEnableSearch(false)
                            .addListItem(new SabianListModal.ListItem(OPTION_CHOOSE_FROM_GALLERY, "Choose From Gallery"))
                            .addListItem(new SabianListModal.ListItem(OPTION_TAKE_PICTURE, "Take Picture"));


                    photoModal.setOnListItemSelectedListener((t, m) -> {

                        if (t.getID() == OPTION_CHOOSE_FROM_GALLERY) {
                            choosePicture();
                        }

                        if (t.getID() == OPTION_TAKE_PICTURE) {
                            takePictureWithPhotoActivity();
                        }
                    });

                    photoModal.show();
                } else {
                    takePictureWithPhotoActivity();
                }
            });

            VectorDrawableCompat vdc = VectorDrawableCompat.create(context.getResources(), R.drawable.vc_add_a_photo_24dp, null);

            imgCaptureButton.setImageDrawable(vdc);
            imgCaptureButton.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color));
        }

        private void takePictureWithPhotoActivity() {
            // The single captured Uri is wrapped in a list so camera and gallery share syncPhotos.
            getActivity().takePicture(PHOTO_CAPTURE_INTENT_WITH_PHOTO_ACTIVITY, (t, u) -> {

                List<Uri> uris = new ArrayList<>();
                uris.add(t);

                syncPhotos(uris);

                return null;
            });
        }

        private void choosePicture() {
            // The picker gets true and the remaining allowance, for example 2 when 3 of 5 photos
            // are stored.
            getActivity().choosePicture(t -> {
                syncPhotos(t);
                return null;
            }, true, getRemainingPhotosAllowed());
        }

        private boolean canProceedWithPhotoSelection() {
            // Checks run in order: limit, then camera permission, then storage permission, and
            // each permission is requested only when missing.
            if (isPhotosReachedTheLimit()) {
                SabianUtilities.DisplayMessage(getActivity(), String.format(getActivity().getString(R.string.photo_size_over_limit_message), question.getMaximumPhotos()));
                return false;
            }

            if (!per.checkPermissionForCamera()) {
                per.requestPermissionForCamera();
                return false;
            }
            if (!per.checkPermissionForExternalStorage()) {
                per.requestPermissionForExternalStorage();
                return false;
            }

            return true;
        }

        @Override
        public void bind(SurveyQuestion question, int position) {
            // The title comes from the outer question, not the parameter, with an asterisk added
            // when the question is required.
            String questionTitle = PhotoQuestion.this.question.title;

            if (PhotoQuestion.this.question.isRequired()) {
                questionTitle += "*";
            }

            txtTitle.setText(questionTitle);

            // In view mode the capture area is hidden and only the title shows, suffixed with the
            // photo count or "(No photo)".
            if (isView) {
                photoContainer.setVisibility(View.GONE);

                txtTitle.setVisibility(View.VISIBLE);

                String noPhotoTitle = String.format("%s (No photo)", txtTitle.getText());

                // A preview counts the items already in memory; otherwise the saved AnswerValue is
                // parsed.
                if (isPreview) {
                    if (photoItems == null) {
                        txtTitle.setText(noPhotoTitle);
                        SabianUtilities.WriteLog("Photo items are null");
                        return;
                    }

                    int photoItemsSize = photoItems.size();

                    if (photoItemsSize <= 0) {
                        txtTitle.setText(noPhotoTitle);
                        SabianUtilities.WriteLog("Photo items are empty");
                        return;
                    } else {
                        txtTitle.setText(String.format("%s (%d Photos)", txtTitle.getText(), photoItems.size()));
                    }
                } else {
                    String answerValue = question.AnswerValue;

                    if (SabianUtilities.IsStringEmpty(answerValue)) {
                        txtTitle.setText(noPhotoTitle);
                        return;
                    }

                    try {
                        // AnswerValue is read as a JSON array of strings, so two entries give "(2
                        // Photos)"; any parse failure falls back to the no-photo title.
                        String[] uriStringArray = SabianUtilities.GetStandardGson().fromJson(answerValue, String[].class);

                        if(uriStringArray.length <= 0) {
                            txtTitle.setText(noPhotoTitle);
                            return;
                        }

                        // Items built here have no listener and allow no action, and they replace
                        // whatever the list held.
                        photoItems.clear();
                        for (String uriString : uriStringArray) {
                            photoItems.add(new PhotoItem(uriString, false, null));
                        }

                        txtTitle.setText(String.format("%s (%d Photos)", txtTitle.getText(), photoItems.size()));

                    } catch (Exception e) {
                        txtTitle.setText(noPhotoTitle);
                        SabianUtilities.WriteLog("Could not serialize photo details " + e.getMessage());
                        return;
                    }
                }
            } else {
                if (!isDefaultMediaQuestion()) {
                    txtTitle.setVisibility(View.VISIBLE);

                    // The displayed number is stored in the inherited number field as well as used
                    // in the title.
                    number = getCurrentPosition();

                    String numbered = String.format("%d. %s", number, questionTitle);
                    txtTitle.setText(numbered);
                } else {
                    txtTitle.setVisibility(View.GONE);
                }
            }

            // The label counts stored IDs, not display items.
            if (getTotalSelectedPhotos() > 0) {
                txtImage.setText(getTotalSelectedPhotos() + " photos. Add New");
            } else {
                txtImage.setText("Take Photo (Optional)");
            }

            // Sorts in place by descending ID, so IDs 3, 7, 5 become 7, 5, 3.
            Collections.sort(photoItems, (first, second) -> second.getID() - first.getID());

            // The adapter gets a copy, so later changes to photoItems show only after the next
            // bind.
            items = new ArrayList<>();
            items.addAll(photoItems);
            adapter = new PhotoItemAdapter(items);

            rclPhotos.setAdapter(adapter);

            // Disabling applies only in edit mode, where it greys the title and turns off the
            // capture button.
            if (!question.isEnabled && !isView) {

                int color = ContextCompat.getColor(context, R.color.question_text_box_disabled);

                txtTitle.setTextColor(color);

                imgCaptureButton.setEnabled(false);
            }

            SabianUtilities.WriteLog("Dev2018_Photo", items.size() + " total");
        }

        @Override
        public void showErrorMessage() {
            txtErrorMessage.setText(errorMessage);
            txtErrorMessage.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideErrorMessage() {
            txtErrorMessage.setText("");

            // Hiding also clears the text, and only a visible message is switched to GONE.
            if (txtErrorMessage.getVisibility() == View.VISIBLE) {
                txtErrorMessage.setVisibility(View.GONE);
            }
        }
    }
}
