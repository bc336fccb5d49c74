/*
 * Shows a full-screen message dialog with a title, a subject, an HTML body with an optional date
 * line, an optional round icon loaded by Picasso, a horizontal strip of photos, a cancel button
 * and a loader overlay. Values are collected through chainable setters and are copied into views
 * only inside init_elements. init_elements runs when the dialog is first created during show(), so
 * the setters must be called before show(). The listener is told when the dialog opens and after
 * cancel has dismissed it, and the loader methods work on views directly, so they only work after
 * creation.
 */
package com.nortatra.uwanjani.modals.messages;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gc.materialdesign.views.ButtonFlat;
import com.dorbevan.controls.picasso.CircleImageTransform;
import com.dorbevan.controls.recyclerview.HorizontalMarginDecoration;
import com.dorbevan.utilities.SabianUtilities;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.adapters.photos.PhotoItemAdapter;
import com.nortatra.uwanjani.adapters.photos.models.PhotoItem;

import java.util.ArrayList;

public class MessageModal extends Dialog {

    /**
     * views, adapters and layout managers
     */

    private ViewGroup imagesContainer;
    private RecyclerView rclImages;
    private PhotoItemAdapter adapter;
    private ImageView imgSend, imgAttach;
    private TextView txtTitle, edMessage,edSubject;
    private ViewGroup vgBodyContainer;
    private ButtonFlat btnCancel;
    private ViewGroup vgLoader;
    private TextView txtLoaderText;
    private ViewGroup editContainer;
    private ImageView imgIcon;

    /**
     * variables
     */
    private Activity activity;
    private String title;
    private String message;
    private String subject;
    /**
     * Starts as an empty list so the adapter and the size check in init_elements work when
     * setPhotoItems is never called.
     */
    private ArrayList<PhotoItem> photoItems;
    private OnModalListener onModalListener;
    private String iconUrl;
    private String date;

    /**
     * constructor and oncreate
     */
    public MessageModal(Context context) {
        super(context, R.style.UwanjaniAddReportModalStyle);
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        activity = (Activity) context;
        photoItems = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView, since window features
        // can't be requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_modal_message);
        init_elements();
    }

    /**
     * initialize and set other view actions
     */
    private void init_elements() {
        // initialize views

        task:{

            rclImages = findViewById(R.id.rcl_ModalReportImages);
            // The strip's container is taken as the RecyclerView's parent, so the whole strip, not
            // just the list, is made visible when there are photos.
            imagesContainer = (ViewGroup) rclImages.getParent();
            imgSend = findViewById(R.id.img_ModalReportSendButton);
            imgAttach = findViewById(R.id.img_ModalReportAttachImagesButton);
            txtTitle = findViewById(R.id.sct_ModalReportTitle);
            edMessage = findViewById(R.id.edt_ModalReport);
            edSubject = findViewById(R.id.edt_ModalMessageSubTitle);
            vgBodyContainer = findViewById(R.id.vg_ModalContainer);
            btnCancel = findViewById(R.id.btn_ModalReportCancel);
            vgLoader = findViewById(R.id.vg_ModalReportsLoader);
            txtLoaderText = findViewById(R.id.sct_ModalReportLoaderText);
            editContainer = findViewById(R.id.ll_ModalReportHeaderContainer);
            edSubject = findViewById(R.id.scc_ModalMessageSubTitle);
            imgIcon = findViewById(R.id.img_ModalMessageIcon);

        }

        // The task labels only group the steps into blocks; no break statement targets them.
        task: {

            // The adapter gets the list held at creation time, so setPhotoItems must come before
            // show() for its photos to appear and for the strip to be made visible.
            adapter = new PhotoItemAdapter(this.photoItems);
            LinearLayoutManager mLayoutManagerQuestionImages = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            rclImages.setLayoutManager(mLayoutManagerQuestionImages);
            rclImages.addItemDecoration(new HorizontalMarginDecoration(getContext().getResources().getDimensionPixelSize(R.dimen.questions_photos_margin), -1));
            rclImages.setAdapter(adapter);

        }

        task: {

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    if (onModalListener != null) {
                        onModalListener.onCancelClick(MessageModal.this);
                    }
                }
            });

        }

        task: {

            txtTitle.setText(this.title);
            edSubject.setText(this.subject);

            // The message must be set before the dialog is created, because new
            // StringBuilder(null) throws NullPointerException.
            StringBuilder stringBuilder = new StringBuilder(message);

            if(!SabianUtilities.IsStringEmpty(this.date)){
                // For example, a date of "Monday" is appended as two line breaks followed by
                // "Monday" in small, bold italic text under the message.
                stringBuilder.append("<br/><br/><small><i><b>" + this.date + "</b></i></small>");
            }

            // appends the date to the message

            message = stringBuilder.toString();

            // From here on, the message field holds the appended date markup, so getMessage
            // returns it as well. API 24 and above use fromHtml with the legacy mode flag, and
            // older versions use the one-argument form.
            Spanned results = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(message);

            edMessage.setText(results);
            if(photoItems.size() > 0){
                imagesContainer.setVisibility(View.VISIBLE);
            }

            // The icon stays hidden unless Picasso loads it: onSuccess reveals it, while onError
            // and an empty iconUrl leave it hidden.
            imgIcon.setVisibility(View.GONE); // hide message icon

            if(!SabianUtilities.IsStringEmpty(this.iconUrl)){
                Picasso.get().load(this.iconUrl).centerCrop().fit().transform(new CircleImageTransform()).into(imgIcon, new Callback() {
                    @Override
                    public void onSuccess() {
                        imgIcon.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            }

        }
    }

    public MessageModal setPhotoItems(ArrayList<PhotoItem> photoItems) {
        this.photoItems = photoItems;
        return this;
    }

    @Override
    public void show() {
        // initializing attributes

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // The attributes are copied and edited before super.show(). On the first call,
        // super.show() creates the dialog and so runs onCreate and init_elements. The attributes
        // are then applied afterwards so the window fills the screen.
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        super.show();

        // setting attributes and customisation

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().setAttributes(lp);
        // With a transparent window background, only the layout's own backgrounds are drawn behind
        // the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // animating views

        Animation scaleIn = AnimationUtils.loadAnimation(getContext(), R.anim.modal_popup_show); // loading show animation
        // The popup animation plays on every call to show(), not only the first.
        vgBodyContainer.startAnimation(scaleIn); // start animation

        if (onModalListener != null) {
            onModalListener.onOpen(MessageModal.this);
        }

    }

    /**
     * Puts the subject in front when it is not empty; for example, subject "Late" and message "Hi"
     * give "Late : Hi".
     */
    public String getMessage(){
        StringBuilder str = new StringBuilder();
        if(!SabianUtilities.IsStringEmpty(this.subject)){
            str.append(this.subject + " : ");
        }
        str.append(this.message);

        return str.toString();
    }

    public String getTitle() {
        return title;
    }

    public MessageModal setTitle(String title) {
        this.title = title;
        return this;
    }

    public MessageModal setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getSubject() {
        return subject;
    }

    public MessageModal setSubject(String subject) {
        this.subject = subject;
        return this;
    }


    /**
     * modal actions
     */

    public MessageModal setOnModalListener(OnModalListener onModalListener){
        this.onModalListener = onModalListener;
        return  this;
    }

    /**
     * loader actions
     */
    public void showLoader(String loaderText){
        // The loader methods use views found in init_elements, so calling them before the dialog
        // is created throws NullPointerException.
        txtLoaderText.setText(loaderText);
        showLoader();
    }
    public void showLoader(){
        if(vgLoader.getVisibility() != View.VISIBLE){
            vgLoader.setVisibility(View.VISIBLE);
        }
    }
    public void updateLoader(String loaderText){
        txtLoaderText.setText(loaderText);
    }
    public void hideLoader(){
        vgLoader.setVisibility(View.GONE);
    }

    /**
     * getter and setters
     */
    public ArrayList<PhotoItem> getPhotoItems() {
        return photoItems;
    }

    public MessageModal setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        return this;
    }

    public MessageModal setDate(String date) {
        this.date = date;
        return this;
    }

    /**
     * interface
     */

    public  interface OnModalListener{
        /**
         * onOpen fires at the end of every show(), and onCancelClick fires after the cancel button
         * has already dismissed the dialog.
         */
        void onOpen(MessageModal messageModal);
        void onCancelClick(MessageModal customMessageModal);
    }
}
