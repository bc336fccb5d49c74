/*
 * Implements an audio-recording survey question. It records microphone audio to a file, stores it
 * base64-encoded as a draft through MediaQuestionDataHelper on a background task, and lets the
 * user play it back or delete it. The constructor restores a matching saved draft into currentUri,
 * audioUris and audioIDS. Those three fields and the inherited mediaData list are the state shared
 * by the Holder's click handlers, hasValidAnswer and buildSurveyMedia. render must run before the
 * UI-forwarding methods reach any view. In view mode the Holder instead plays the stored answer
 * value. buildSurveyMedia turns the recorded IDs or URIs into the question's response.
 */
package com.nortatra.uwanjani.surveys.models.questions.media;

import android.content.Context;
import android.database.SQLException;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.common.collect.Collections2;
import com.dorbevan.utilities.SabianToast;
import com.dorbevan.utilities.SabianUtilities;
import com.dorbevan.utilities.threads.Callback;
import com.dorbevan.utilities.threads.SabianAsyncTask;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.SabianActivity;
import com.nortatra.uwanjani.helpers.NortatraHelper;
import com.nortatra.uwanjani.helpers.NortatraLocationHelper;
import com.nortatra.uwanjani.helpers.NortatraSystem;
import com.nortatra.uwanjani.structures.SabianUser;
import com.nortatra.uwanjani.surveys.models.Survey;
import com.nortatra.uwanjani.surveys.models.SurveyQuestion;
import com.nortatra.uwanjani.surveys.models.SurveyResponseMedia;
import com.nortatra.uwanjani.surveys.models.questions.utilities.BaseQuestionHolder;
import com.nortatra.uwanjani.surveys.models.questions.utilities.media.MediaQuestion;
import com.nortatra.uwanjani.surveys.models.questions.utilities.media.MediaQuestionData;
import com.nortatra.uwanjani.surveys.models.questions.utilities.media.MediaQuestionDataHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;

public class AudioQuestion extends MediaQuestion {

    /**
     * Returned by getID as the identifier for this kind of question.
     */
    public static final int AUDIO_CODE = 130;
    public static final String CONTROL_TYPE = "Audio";
    public static final int AUDIO_QUESTION_ID = -40;
    /**
     * Passed to setMediaType in the constructor.
     */
    private static final String MEDIA_TYPE = "audio";

    /**
     * The most recently rendered or bound holder. It is null until render or bind runs, so reset,
     * showErrorMessage and hideErrorMessage check it first.
     */
    private Holder holder;
    /**
     * A non-null value means a recording is available. bind uses it to enable play, delete refuses
     * to run while it is null, and play prefers it over currentAudioFilePath.
     */
    private Uri currentUri;
    /**
     * Set on every record tap, before the permission check, so it is assigned even when recording
     * then does not start.
     */
    private String currentAudioFilePath;
    /**
     * Kept parallel with audioUris. initSavedAudio and saveAudio each leave at most one entry. Its
     * size decides validity, and it becomes response.mediaIDS.
     */
    private ArrayList<Integer> audioIDS = new ArrayList<>();
    private ArrayList<String> audioUris = new ArrayList<>();

    /**
     * Bare instance with no activity or question. Its create method builds configured instances
     * that reuse this instance's survey and outletID.
     */
    public AudioQuestion() {

        super();
    }

    /**
     * super must run first so getActivity works in initSavedAudio. The default media question is
     * made non-skippable before any saved draft is loaded.
     */
    protected AudioQuestion(SabianActivity activity, SurveyQuestion question, Survey survey, long outletID) {

        super(activity, question, survey, outletID);

        setMediaType(MEDIA_TYPE);
        if (isDefaultMediaQuestion())
            setSkippable(false);
        initSavedAudio();
    }

    /**
     * Reads every draft, keeps those passing isMediaDataMatchesDefaultCriteria and adopts only the
     * first. Both lists are cleared up front, so any exception, which is printed and swallowed,
     * leaves them empty and currentUri unchanged.
     */
    private void initSavedAudio() {

        audioUris.clear();
        audioIDS.clear();

        try {
            Context context = getActivity().getApplicationContext();
            Collection<MediaQuestionData> datas = MediaQuestionDataHelper.getDrafts(context);

            // Guava's Collections2.filter returns a live filtered view, so size() and iterator()
            // evaluate the predicate over the drafts on demand.
            Collection<MediaQuestionData> selection = Collections2.filter(datas, this::isMediaDataMatchesDefaultCriteria);

            if (selection.size() == 0) {
                SabianUtilities.WriteLog("Dev2018_Photo", "No data matches this question's criteria");
                return;
            }

            // With two matching drafts, only the first in iteration order is restored.
            MediaQuestionData matchedMediaData = selection.iterator().next();

            // The stored ID is narrowed to int to fit audioIDS.
            int mediaID = (int) matchedMediaData.getID();
            Uri mediaUri = matchedMediaData.getUri();

            audioUris.add(matchedMediaData.getUriString());
            audioIDS.add(mediaID);

            currentUri = mediaUri;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getID() {

        return AudioQuestion.AUDIO_CODE;
    }

    @Override
    public AudioQuestion create(SabianActivity activity, SurveyQuestion question) {

        // Builds a new question for the given activity and question, sharing this instance's
        // survey and outletID.
        return new AudioQuestion(activity, question, survey, outletID);
    }

    @Override
    public BaseQuestionHolder render(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        // The holder is kept in the field so that later reset and error calls reach this view.
        View view = LayoutInflater.from(context).inflate(R.layout.holder_question_audio, parent, false);
        holder = new Holder(view, context);
        return holder;
    }

    @Override
    public void bind(BaseQuestionHolder holder, Object payloads, int position) {
        // Every view type goes to the default branch, which casts to Holder, so the holder passed
        // in must be one produced by render. this.holder follows whichever holder was bound last.
        int viewType = holder.getItemViewType();

        switch (viewType) {

            default:
                this.holder = (Holder) holder;
                this.holder.bind(question, position);
            break;
        }
    }

    @Override
    public void reset() {

        // clear runs first, so the Holder rebinds with currentUri null and therefore shows play
        // and stop disabled and delete hidden.
        clear();
        if(null != holder)
            holder.reset();
    }

    @Override
    public void showErrorMessage() {

        if(null != holder)
            holder.showErrorMessage();
    }

    @Override
    public void hideErrorMessage() {

        if(null != holder)
            holder.hideErrorMessage();
    }

    /**
     * Runs off the UI thread through the async task in the stop handler. It reads the whole
     * recording, base64-encodes it and stores it. It returns the stored record, whose ID
     * onComplete saves. It also sets the outer currentUri from the worker thread.
     */
    private class AudioSaveTask implements Callable<MediaQuestionData> {

        private final File file;

        public AudioSaveTask(File file) {

            this.file = file;
        }

        @Override
        public MediaQuestionData call() throws Exception {

            // The SQLException and other exceptions are captured separately but both are rethrown
            // wrapped in a plain Exception, which reaches the callback's onError.
            SQLException sqlException = null;
            Exception genericException = null;
            MediaQuestionData newMediaData = null;

            try {
                String encoded;

                synchronized (this) {

                    byte[] bytes = getBytes();
                    // Base64.DEFAULT inserts line breaks in the output, and this encoded string is
                    // what buildSurveyMedia later loads by ID.
                    encoded = Base64.encodeToString(bytes, Base64.DEFAULT);
                }

                // currentUri is set before storeMedia runs, so it still points at the file if
                // storing then throws.
                currentUri = Uri.fromFile(file);
                newMediaData = new MediaQuestionData();
                // Shared parameters are filled first, then the encoded payload and the file URI
                // are added.
                prepareMediaDataParams(newMediaData);
                newMediaData.setEncodedMedia(encoded)
                        .setUri(currentUri);

                // storeMedia returns the saved record; onComplete reads its ID from this returned
                // object.
                newMediaData = MediaQuestionDataHelper.storeMedia(getActivity().getApplicationContext(), newMediaData);

            } catch (SQLException ex) {

                sqlException = ex;
            } catch (Exception ex) {

                genericException = ex;
            }

            if (null != sqlException) {

                throw new Exception(sqlException);
            }

            if (null != genericException) {

                throw new Exception(genericException);
            }

            return newMediaData;
        }

        /**
         * Reads exactly file.length() bytes. The loop is needed because a single read may return
         * fewer bytes than requested. For example, a 10000-byte file might arrive as 4096, 4096
         * and 1808 bytes. An empty file skips the loop and yields an empty array, and the finally
         * block always closes the stream.
         */
        private byte[] getBytes() throws IOException {

            InputStream inputStream = new FileInputStream(file);
            try {
            int size = (int) file.length();
            byte[] bytes = new byte[size];
            int offset = 0, read;

            while (offset < size) {

                read = inputStream.read(bytes, offset, size - offset);

                if (read < 0)
                    break;

                offset += read;
            }

            // Reaching end of stream before offset equals size means the file was shorter than its
            // reported length.
            if (offset < size) {

                // could not completely read file
                throw new IOException("Could not completely read file " + file.getName());
            }

            return bytes;
            } finally {
                inputStream.close();
            }
        }
    }

    /**
     * Owns the question's views, the recorder and the player. In edit mode it drives record, stop,
     * play and delete. In view mode it reuses the record button to play the stored answer.
     */
    private class Holder extends BaseQuestionHolder {

        private View root;

        private TextView txtTitle;
        private ViewGroup llImgDelete;
        private TextView txtRecord;
        private ImageView imgPlay;
        private ImageView imgStop;
        private ImageView imgRecord;
        private TextView txtErrorMessage;
        private ViewGroup vgControllerContainer;
        private ImageView imgDelete;
        /**
         * Non-null only between a successful start and the stop handler, and the stop handler uses
         * null to mean nothing is being recorded.
         */
        private MediaRecorder recorder;
        /**
         * Released and replaced on each play tap.
         */
        private MediaPlayer player;
        private VectorDrawableCompat vcStop;
        private VectorDrawableCompat vcPlay;
        private VectorDrawableCompat vcRecord;
        private VectorDrawableCompat vcDelete;

        private Context context;

        public Holder(View itemView, Context context) {

            super(itemView);

            root = itemView;
            this.context = context;
            initElements();
        }

        /**
         * Re-runs initElements, which looks up the views again, recreates the drawables and
         * reinstalls every listener, replacing any view-mode listeners. It then binds with
         * position -1.
         */
        public void reset() {

            initElements();
            bind(question, -1);
        }

        private void initElements() {

            txtTitle = root.findViewById(R.id.txt_HolderQuestionTitle);
            txtTitle.setTypeface(NortatraSystem.getRobotoTypeface(context.getApplicationContext(), "Bold"));
            txtErrorMessage = root.findViewById(R.id.txt_HolderQuestionErrorMessage);
            vgControllerContainer = root.findViewById(R.id.ll_HolderQuestionAudioControllerContainer);
            imgPlay = root.findViewById(R.id.img_HolderQuestionAudioPlay);
            imgStop = root.findViewById(R.id.img_HolderQuestionAudioPause);
            imgRecord = root.findViewById(R.id.img_HolderQuestionAudioRecord);
            imgDelete = root.findViewById(R.id.img_HolderQuestionAudioDelete);
            llImgDelete = root.findViewById(R.id.ll_HolderQuestionAudioDelete);
            txtRecord = root.findViewById(R.id.txt_HolderQuestionAudioRecordTitle);

            vcRecord = VectorDrawableCompat.create(getActivity().getResources(), R.drawable.vc_mic_black_24dp, null);
            imgRecord.setImageDrawable(vcRecord);
            imgRecord.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color));

            vcStop = VectorDrawableCompat.create(getActivity().getResources(), R.drawable.vc_stop_24dp, null);
            imgStop.setImageDrawable(vcStop);
            imgStop.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color));

            vcPlay = VectorDrawableCompat.create(getActivity().getResources(), R.drawable.vc_play_arrow_24dp, null);
            imgPlay.setImageDrawable(vcPlay);
            imgPlay.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color));

            vcDelete = VectorDrawableCompat.create(getActivity().getResources(), R.drawable.vc_cancel_24dp, null);
            imgDelete.setImageDrawable(vcDelete);
            imgDelete.setColorFilter(ContextCompat.getColor(context, R.color.color_error));

            // The file name comes from the current epoch milliseconds with an RD_ prefix, placed
            // in the media directory.
            imgRecord.setOnClickListener((view) -> {

                String filename = "" + DateTime.now().getMillis();

                // The system helper is initialised with the context before the media directory is
                // requested.
                NortatraSystem.init(context);
                String fullPath = NortatraSystem.getMediaDirectory(
                        context.getApplicationContext()) + "RD_" +
                        filename + ".mp3";
                currentAudioFilePath = fullPath;

                try {
                    // When checkPermissionForRecord reports false, a request is made and the tap
                    // ends without recording. The user must tap record again once the request is
                    // answered.
                    if (!per.checkPermissionForRecord()) {
                        per.requestPermissionForRecord();
                        SabianUtilities.WriteLog("No permission set");
                        setInProgress(false);
                        return;
                    }

                    // Called before the recorder exists, so record and play are already disabled
                    // while it starts.
                    setInProgress(true);

                    recorder = new MediaRecorder();
                    // MediaRecorder requires this order: source, output format, encoder, output
                    // file, prepare, then start. Calling these out of order throws
                    // IllegalStateException.
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    recorder.setOutputFile(currentAudioFilePath);

                    recorder.prepare();
                    recorder.start();

                    disableControl(imgPlay);
                    enableControl(imgStop, -1/* means default theme color*/);
                    // Delete is hidden while recording so the current answer cannot be removed
                    // mid-capture.
                    llImgDelete.setVisibility(View.GONE);

                    Toast.makeText(context, "Recording started", Toast.LENGTH_LONG).show();

                } catch (IOException ex) {

                    // An IOException from prepare frees the recorder and restores the idle
                    // controls.
                    if (null != recorder) {
                        recorder.release();
                        recorder = null;
                    }
                    setInProgress(false);
                    Toast.makeText(context, "Recording failed " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                    ex.printStackTrace();
                }
            });

            // Stops and releases the recorder, then saves the file in the background. The two
            // guards cover taps before any recording path exists or when no recorder is running.
            imgStop.setOnClickListener((view) -> {

                if (currentAudioFilePath == null) {
                    setInProgress(false);
                    Toast.makeText(context, "No audio file recorded", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (null == recorder) {
                    setInProgress(false);
                    return;
                }

                try {
                    // MediaRecorder.stop throws a RuntimeException when no valid audio was
                    // captured, for example when stop is tapped right after start. In that case
                    // the partial recording is abandoned.
                    recorder.stop();
                } catch (RuntimeException ex) {
                    recorder.release();
                    recorder = null;
                    setInProgress(false);
                    Toast.makeText(context, "Recording failed " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                recorder.release();
                recorder = null;

                File file = new File(currentAudioFilePath);
                SabianAsyncTask<MediaQuestionData> asyncTask = new SabianAsyncTask<>();

                // onComplete stores the single ID and URI through saveAudio and restores the
                // controls, with play shown green and delete visible. onError only restores the
                // controls.
                asyncTask.executeAsync(new AudioSaveTask(file), new Callback<MediaQuestionData>() {
                    @Override
                    public void onComplete(MediaQuestionData data) {

                        // The stored ID is narrowed to int to match audioIDS.
                        int id = (int) data.getID();

                        saveAudio(id, data.getUriString());

                        setInProgress(false);
                        imgRecord.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color));
                        imgPlay.setColorFilter(ContextCompat.getColor(context, R.color.color_success));
                        llImgDelete.setVisibility(View.VISIBLE);
                        SabianUtilities.DisplayMessage(getActivity(), "Audio recorded successfully", SabianToast.MessageType.SUCCESS);
                    }

                    @Override
                    public void onError(Throwable throwable) {

                        SabianUtilities.DisplayMessage(getActivity(), "Failed to record audio " + throwable.getMessage());
                        throwable.printStackTrace();

                        setInProgress(false);
                        imgPlay.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color));
                    }

                    @Override
                    public void onBefore() {

                    }
                });

            });

            // Play is disabled first and any previous player is released before a new one is
            // created. The source is currentUri if set, otherwise the recorded file path,
            // otherwise a toast is shown.
            imgPlay.setOnClickListener((view) -> {

                try {

                    disableControl(imgPlay);

                    if (null != player)
                        player.release();
                    player = new MediaPlayer();

                    if (currentUri != null) {

                        player.setDataSource(context, currentUri);
                        SabianUtilities.WriteLog("Dev2018_Audio", "Loading audio file from " + currentUri.toString());

                    } else if (currentAudioFilePath != null)
                        player.setDataSource(currentAudioFilePath);
                    else {

                        Toast.makeText(context, "No audio file recorded", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Completion turns play green and enabled again.
                    player.setOnCompletionListener((player) -> {

                        enableControl(imgPlay, R.color.color_success);
                    });
                    // prepare is synchronous, so it runs on the UI thread before playback starts.
                    player.prepare();
                    player.start();

                    Toast.makeText(context, "Playing audio", Toast.LENGTH_LONG).show();

                } catch (Exception ex) {

                    // Any failure while setting up or starting playback re-enables play.
                    Toast.makeText(context, "Could not play audio " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                    ex.printStackTrace();
                    enableControl(imgPlay, R.color.color_success);
                }
            });

            imgDelete.setOnClickListener((view) -> {

                // reset runs only when delete returned true, that is, when a recording existed.
                if (delete()) {
                    reset();
                }
            });
        }

        /**
         * True disables record (red) and play (grey) and enables stop. False re-enables record and
         * play in the theme color and leaves stop as it was.
         */
        private void setInProgress(boolean inProgress) {

            if (inProgress) {
                disableControl(imgRecord, R.color.color_error);
                disableControl(imgPlay);
                enableControl(imgStop, R.color.uwanjani_theme_color);
            } else {
                enableControl(imgRecord, R.color.uwanjani_theme_color);
                enableControl(imgPlay, -1/* mean default color*/);
            }
        }

        private void disableControl(ImageView control) {

            control.setEnabled(false);
            control.setColorFilter(ContextCompat.getColor(context, R.color.color_disabled));
        }

        /**
         * -1 is a sentinel meaning the standard grey disabled tint. Android resource IDs are
         * positive, so it cannot clash with a real color.
         */
        private void disableControl(ImageView control, int color) {

            if (color == -1) {
                disableControl(control);
                return;
            }

            control.setEnabled(false);
            control.setColorFilter(ContextCompat.getColor(context, color));
        }

        /**
         * Here -1 means the theme color instead.
         */
        private void enableControl(ImageView control, int color) {

            control.setEnabled(true);

            if (color == -1)
                color = R.color.uwanjani_theme_color;

            control.setColorFilter(ContextCompat.getColor(context, color));
        }

        /**
         * The passed question is ignored; the outer question supplies the title. For example, a
         * required "Voice note" at position 3 becomes "3. Voice note*". When currentUri is set,
         * the title is replaced by the bare title plus the count, such as "Voice note (1
         * recordings found)".
         */
        @Override
        public void bind(SurveyQuestion question, int position) {

            String title = AudioQuestion.this.question.title;

            if (AudioQuestion.this.question.isRequired())
                title += "*";

            txtTitle.setText(title);

            if (isView) {
                initView();
            } else {

                if (!isDefaultMediaQuestion()) {
                    number = getCurrentPosition();
                    title = String.format("%d. %s", number, title);
                    txtTitle.setText(title);
                }

                if (currentUri != null) {

                    enableControl(imgPlay, R.color.color_success);

                    String newTitle = AudioQuestion.this.question.title;
                    newTitle += " (" + audioUris.size() + " recordings found)";
                    txtTitle.setText(newTitle);
                    llImgDelete.setVisibility(View.VISIBLE);
                } else {

                    disableControl(imgStop);
                    disableControl(imgPlay);
                    llImgDelete.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Hides the play control's parent and relabels record as "Play". With a non-empty
         * AnswerValue, the record button streams that value. Otherwise record, stop and the
         * controller area are hidden and the title reports 0 recordings.
         */
        private void initView() {

            ((ViewGroup) imgPlay.getParent()).setVisibility(View.GONE);
            txtRecord.setText("Play");

            String title;

            if (!SabianUtilities.IsStringEmpty(question.AnswerValue)) {

                // The current text already carries any asterisk, giving for example "Voice note*
                // (1 recording found)".
                title = txtTitle.getText() + "";
                title = String.format("%s (%s)", title, "1 recording found");
                imgRecord.setImageDrawable(vcPlay);

                imgRecord.setOnClickListener((view) -> {

                    try {

                        SabianUtilities.showLoadingDialog(getActivity(), "Preparing audio");
                        if (null != player)
                            player.release();
                        player = new MediaPlayer();
                        player.setDataSource(question.AnswerValue);
                        // prepareAsync returns immediately. The loading dialog stays up until the
                        // prepared listener starts playback.
                        player.prepareAsync();
                        player.setOnPreparedListener((player) -> {

                            SabianUtilities.hideLoadingDialog();
                            // this.player is the Holder's field, because the lambda parameter
                            // shadows the name.
                            this.player.start();
                            disableControl(imgRecord);
                        });

                        player.setOnCompletionListener((player) -> {

                            enableControl(imgRecord, -1/* means default color*/);
                        });

                    } catch (IOException ex) {
                        ex.printStackTrace();
                        SabianUtilities.DisplayMessage(getActivity(), "Could not play media");
                        SabianUtilities.hideLoadingDialog();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        SabianUtilities.hideLoadingDialog();
                    }
                });

                imgStop.setOnClickListener((view) -> {

                    if (null != player) {

                        // Stop acts only while audio is actually playing, and it then re-enables
                        // the play button.
                        if (player.isPlaying()) {

                            player.stop();
                            enableControl(imgRecord, -1/* means default color*/);
                        }
                    }
                });
            } else {
                title = txtTitle.getText() + "";
                title = String.format("%s (%s)", title, "0 recordings found");
                ((ViewGroup) imgRecord.getParent()).setVisibility(View.GONE);
                ((ViewGroup) imgStop.getParent()).setVisibility(View.GONE);
                vgControllerContainer.setVisibility(View.GONE);
            }

            txtTitle.setText(title);
        }

        @Override
        public void showErrorMessage() {

            // Shows the message set by hasValidAnswer.
            txtErrorMessage.setText(AudioQuestion.this.errorMessage);
            txtErrorMessage.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideErrorMessage() {

            txtErrorMessage.setText("");

            if (txtErrorMessage.getVisibility() == View.VISIBLE) {
                txtErrorMessage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true for the default media question and for a skipped question. A required question
     * needs at least one stored ID; otherwise the error message is set as a side effect. A
     * question that is not required is always valid.
     */
    @Override
    public boolean hasValidAnswer() {

        if (isDefaultMediaQuestion())
            return true;

        if(isSkipped())
            return true;

        boolean isValid = true;

        if (question.isRequired()) {

            isValid = audioIDS.size() > 0;

            if (!isValid)
                setErrorMessage("Please record at least one audio");
        }

        return isValid;
    }

    /**
     * Replaces all state with this single recording, so recording again overwrites the previous
     * answer rather than appending.
     */
    private void saveAudio(int audioID, String audioURIString) {

        mediaData.clear();
        mediaData.add(audioURIString);
        audioUris.clear();
        audioUris.add(audioURIString);
        audioIDS.clear();
        audioIDS.add(audioID);
    }

    /**
     * Clears the in-memory answer only; QID is used just for the log line.
     */
    private boolean delete() {

        if (null == currentUri) {

            Toast.makeText(getActivity(), "No audio recorded", Toast.LENGTH_SHORT).show();
            return false;
        }

        currentUri = null;
        audioIDS.clear();
        audioUris.clear();
        int QID = questions.indexOf(this);
        Toast.makeText(getActivity(), "Audio deleted", Toast.LENGTH_SHORT).show();
        SabianUtilities.WriteLog("Dev2018_Audio", "Deleded audion for QID " + QID);
        return true;
    }

    /**
     * Builds the response from the recorded audio. When not local, it loads base64 data by ID from
     * storage; when local, it uses the URIs. Only the first item is attached. With no data and a
     * non-draft response, a placeholder entry with null audio and the coordinator flag is added
     * instead.
     */
    @Override
    public void buildSurveyMedia() {

        // A null map or a missing "longitude" or "latitude" key leaves that coordinate at 0.
        Map<String, Double> coords = NortatraLocationHelper.getCurrentCoordinates(getActivity().getApplicationContext());

        double longitude = 0, latitude = 0;

        if (null != coords) {

            if (coords.get("longitude") != null)
                longitude = coords.get("longitude");

            if (coords.get("latitude") != null)
                latitude = coords.get("latitude");
        }

        ArrayList<SurveyResponseMedia> surveyMedia = new ArrayList<>();
        if (isLocal)
            mediaData.size();
        // mediaData is rebuilt from scratch on every call.
        mediaData.clear();
        boolean isEncoded = !isLocal;

        if (isEncoded) {

            if (audioIDS.size() > 0) {

                ArrayList<Long> longIDs = new ArrayList<>();

                // IDs are widened to long for the storage lookup.
                for (int id : audioIDS) {
                    longIDs.add((long) id);
                }

                SabianUtilities.WriteLog("Dev2018_Questions", "Loading " + longIDs.size() + " audio from storage");

                try {

                    List<String> encodedMedia = MediaQuestionDataHelper.getEncodedMedia(
                            getActivity().getApplicationContext(), longIDs);
                    mediaData.addAll(encodedMedia);
                } catch (Exception ex) {
                    // On failure mediaData stays empty, so the placeholder branch below decides
                    // the outcome.
                    SabianUtilities.WriteLog("Dev2018_Questions", "Could not get media data " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        } else {
            mediaData.addAll(audioUris);
        }

        // user is dereferenced without a check, so a current user must exist here.
        SabianUser user = NortatraHelper.getCurrentUser();

        if (mediaData.size() > 0) {

            SurveyResponseMedia audioData = new SurveyResponseMedia();
            audioData.setAudioData(mediaData.get(0))
                    .setQuestion(question)
                    .setUserID(user.UserID + "")
                    .setLatitude(latitude + "")
                    .setLongitude(longitude + "")
                    .setCompanyID(user.companyID + "")
                    .setIsAudio(true)
                    .setEncoded(isEncoded);
            surveyMedia.add(audioData);
        } else {

            SabianUtilities.WriteLog("Dev2018_Audio", "No media data found for audio. Adding cordinator. Status is " + !isDraft);

            if (!isDraft) {

                SurveyResponseMedia audioData = new SurveyResponseMedia();
                audioData.setIsAudio(true)
                        .setAudioData(null)
                        .setQuestion(question)
                        .setUserID(user.UserID + "")
                        .setLatitude(latitude + "")
                        .setLongitude(longitude + "")
                        .setCompanyID(user.companyID + "")
                        .setEncoded(isEncoded)
                        .setCoordinator(true);
                surveyMedia.add(audioData);
            }
        }

        // The response is created on demand before its media fields are written.
        if (question.response == null) {
            question.createNewResponse();
        }

        question.response.mediaIDS = audioIDS.toArray(new Integer[audioIDS.size()]);
        question.response.media = surveyMedia.toArray(new SurveyResponseMedia[surveyMedia.size()]);
    }

    /**
     * Empties both lists, mediaData and currentUri; reset relies on this before rebinding.
     */
    private void clear() {

        mediaData.clear();
        audioUris.clear();
        audioIDS.clear();
        currentUri = null;
    }
}
