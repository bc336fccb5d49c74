/*
 * Shows a full-screen dialog for writing a free-text report with optional photos. init_elements
 * wires the views, a horizontal strip of PhotoItem thumbnails backed by photoItems, and a popup
 * that starts either the camera or a multi-select gallery picker. Both pickers are started on the
 * host Activity, so their results arrive there, and the public addPhotoItem overloads put images
 * into the strip. Send copies the text into report and passes the dialog to OnModalListener, whose
 * code then reads getReport and getPhotoItems and can drive the loader overlay. A soft-keyboard
 * watcher hides the photo strip while typing. onStop unregisters it and onStart registers it
 * again.
 */
package com.nortatra.uwanjani.modals.reports;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.gc.materialdesign.views.ButtonFlat;
import com.dorbevan.controls.recyclerview.HorizontalMarginDecoration;
import com.dorbevan.utilities.SabianUtilities;
import com.dorbevan.widgets.SoftKeyboard;
import com.skydoves.powermenu.CustomPowerMenu;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.OnMenuItemClickListener;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.adapters.photos.PhotoItemAdapter;
import com.nortatra.uwanjani.adapters.photos.models.PhotoItem;
import com.nortatra.uwanjani.adapters.popup.SabianMenuPopUpAdapter;
import com.nortatra.uwanjani.adapters.popup.SabianMenuPopUpItem;
import com.nortatra.uwanjani.helpers.NortatraSystem;
import com.nortatra.uwanjani.operations.NortatraPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.joda.time.DateTime;

public class AddReportModal extends Dialog {
    /**
     * Request code for the camera capture intent. The host Activity matches it in
     * onActivityResult.
     */
    public static final int INTENT_ADD_REPORT_PHOTO = 10101;
    protected Activity activity;
    private PhotoItemAdapter adapter;
    private RecyclerView rclImages;
    private ViewGroup imagesContainer;
    private ArrayList<PhotoItem> photoItems;
    /**
     * Tracks whether imagesContainer is shown. After each add or removal it is true exactly when
     * photoItems is non-empty.
     */
    private boolean boxedPhotoSliderActive = false;
    private NortatraPermissions per;
    protected String report;
    private EditText edReport;
    protected TextView txtTitle, txtLoaderText;
    private ImageView imgAttach;
    private CustomPowerMenu photoMenu;
    /**
     * Content Uri chosen by takePhoto() before the camera starts. The no-argument addPhotoItem
     * reads it after the capture returns.
     */
    private Uri currentPhotoUri;
    /**
     * Set in onStop so that onStart knows the keyboard callback needs registering again.
     */
    private boolean softKeyboardStopped = false;

    protected ImageView imgSend;
    protected SoftKeyboard softKeyboard;
    protected ButtonFlat btnCancel;
    protected ViewGroup vgBodyContainer, vgLoader;
    private ViewGroup editContainer;
    protected OnModalListener onModalListener;

    public AddReportModal(Context context) {
        super(context, R.style.UwanjaniAddReportModalStyle);
        // The cast throws ClassCastException unless the dialog is built with an Activity context.
        this.activity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_modal_report);
        init_elements();
    }

    private void init_elements() {
        per = new NortatraPermissions(activity);
        rclImages = findViewById(R.id.rcl_ModalReportImages);
        // The RecyclerView's parent is shown and hidden as a whole when the first photo is added
        // or the last one removed.
        imagesContainer = (ViewGroup) rclImages.getParent();
        imgSend = (ImageView) findViewById(R.id.img_ModalReportSendButton);
        imgAttach = (ImageView) findViewById(R.id.img_ModalReportAttachImagesButton);
        txtTitle = (TextView) findViewById(R.id.sct_ModalReportTitle);
        edReport = findViewById(R.id.edt_ModalReport);
        vgBodyContainer = findViewById(R.id.ll_ModalReportFormContainer);
        btnCancel = (ButtonFlat) findViewById(R.id.btn_ModalReportCancel);
        vgLoader = (ViewGroup) findViewById(R.id.vg_ModalReportsLoader);
        txtLoaderText = (TextView) findViewById(R.id.sct_ModalReportLoaderText);
        editContainer = (ViewGroup) findViewById(R.id.ll_ModalReportHeaderContainer);
        edReport.setTypeface(NortatraSystem.getRobotoTypeface(getContext().getApplicationContext(), "Regular", true));

        // photoMenu must exist before imgAttach can be tapped, since the click listener shows it.
        init_photo_menu_chooser();

        photoItems = new ArrayList<>();
        // The adapter holds the same list object, so every later change to photoItems is followed
        // by a matching notify call.
        adapter = new PhotoItemAdapter( photoItems );
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        rclImages.setLayoutManager( llm );
        rclImages.addItemDecoration(new HorizontalMarginDecoration(getContext().getResources().getDimensionPixelSize(R.dimen.questions_photos_margin), -1));
        rclImages.setAdapter( adapter );

        VectorDrawableCompat vcSend = VectorDrawableCompat.create(getContext().getResources(), R.drawable.vc_send_24dp, null);
        imgSend.setColorFilter(ContextCompat.getColor(getContext(), R.color.uwanjani_theme_color));
        imgSend.setImageDrawable(vcSend);

        VectorDrawableCompat vcAttach = VectorDrawableCompat.create(getContext().getResources(), R.drawable.vc_add_a_photo_24dp, null);
        imgAttach.setColorFilter(ContextCompat.getColor(getContext(), R.color.uwanjani_theme_color));
        imgAttach.setImageDrawable(vcAttach);

        imgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // report is captured before onClickSend, so the listener reads the current text
                // through getReport.
                AddReportModal.this.report = edReport.getEditableText().toString();
                if (onModalListener != null) onModalListener.onClickSend(AddReportModal.this);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before onCancelClick runs.
                AddReportModal.this.dismiss();
                if (onModalListener != null) onModalListener.onCancelClick(AddReportModal.this);
            }
        });

        imgAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The isShowing check keeps a second tap from opening the dropdown again while it
                // is already open.
                if (!photoMenu.isShowing()) {
                    photoMenu.showAsDropDown(imgAttach);
                }
            }
        });

        init_soft_keyboard();
    }

    /**
     * Watches editContainer. While the keyboard is up, the thumbnail RecyclerView is set to GONE
     * so the text area has room. It becomes VISIBLE again when the keyboard hides.
     */
    private void init_soft_keyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        softKeyboard = new SoftKeyboard(editContainer,imm);
        softKeyboard.setSoftKeyboardCallback(new SoftKeyboard.SoftKeyboardChanged() {
            @Override
            public void onSoftKeyboardHide() {
                rclImages.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSoftKeyboardShow() {
                rclImages.setVisibility(View.GONE);
            }
        });
    }

    /**
     * "Take Picture" goes to the camera path and "Choose From Gallery" goes to takePhoto(true).
     * The shared click listener runs the tapped item's own callback, marks it selected, then
     * dismisses the menu.
     */
    protected void init_photo_menu_chooser() {
        photoMenu = new CustomPowerMenu.Builder<>(getContext(), new SabianMenuPopUpAdapter())
                .addItem(new SabianMenuPopUpItem("Take Picture", R.drawable.vc_add_a_photo_24dp, new SabianMenuPopUpItem.OnMenuItemSelected() {
                    @Override
                    public void OnSelect(SabianMenuPopUpItem item) {
                        takePhoto();
                    }
                }))
                .addItem(new SabianMenuPopUpItem("Choose From Gallery", R.drawable.vc_add_to_photos_24dp, new SabianMenuPopUpItem.OnMenuItemSelected() {
                    @Override
                    public void OnSelect(SabianMenuPopUpItem item) {
                        takePhoto(true);
                    }
                }))
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setAnimation(MenuAnimation.SHOWUP_TOP_LEFT)
                .setShowBackground(false)
                .setOnMenuItemClickListener(new OnMenuItemClickListener<SabianMenuPopUpItem>() {
                    @Override
                    public void onItemClick(int position, SabianMenuPopUpItem item) {
                        item.getOnMenuItemSelected().OnSelect(item);
                        photoMenu.setSelectedPosition(position);
                        photoMenu.dismiss();
                    }
                })
                .build();
    }

    /**
     * Adds a picked image in front of the others, so add(0) makes the index 0 and the strip
     * scrolls back to its start. The container is revealed only on the first photo.
     */
    public void addPhotoItem(Image image) {
        if (photoItems == null) photoItems = new ArrayList<>();
        SabianUtilities.WriteLog(image.getPath() + " photo selected");
        Uri uri = Uri.fromFile(new File(image.getPath()));
        PhotoItem item = new PhotoItem( uri )
                .setOnImageActionListener( clicked -> {
                    // The index is read before the removal so notifyItemRemoved gets the old
                    // position. For example, closing the middle of three photos removes index 1
                    // and leaves 2, so the container stays visible.
                    int index = photoItems.indexOf( clicked );
                    photoItems.remove( clicked );
                    adapter.notifyItemRemoved( index );
                    boxedPhotoSliderActive = photoItems.size() > 0 ? true : false;
                    if (!boxedPhotoSliderActive) imagesContainer.setVisibility(View.GONE);
                })
                .setDateTaken( DateTime.now())
                .setUseGlide(true);

        photoItems.add( 0, item );

        int index = photoItems.indexOf( item );
        adapter.notifyItemInserted( index );
        if (index != RecyclerView.NO_POSITION) rclImages.smoothScrollToPosition( index );
        if (!boxedPhotoSliderActive) {
            imagesContainer.setVisibility(View.VISIBLE);
            this.boxedPhotoSliderActive = true;
        }
    }

    /**
     * Adds the photo just captured by the camera, using currentPhotoUri. Unlike the Image overload
     * it does not call setUseGlide. It works the same way otherwise.
     */
    public void addPhotoItem() {
        PhotoItem item = new PhotoItem( currentPhotoUri )
                .setOnImageActionListener(new PhotoItem.OnImageActionListener() {
                    @Override
                    public void onImageClose(PhotoItem item) {
                        int index = photoItems.indexOf( item );
                        photoItems.remove( item );
                        adapter.notifyItemRemoved( index );
                        boxedPhotoSliderActive = photoItems.size() > 0 ? true : false;
                        if (!boxedPhotoSliderActive) imagesContainer.setVisibility(View.GONE);
                    }
                })
                .setDateTaken( DateTime.now());

        photoItems.add( 0, item );

        int index = photoItems.indexOf( item );
        adapter.notifyItemInserted( index );
        if (index != RecyclerView.NO_POSITION) rclImages.smoothScrollToPosition( index );
        if (!boxedPhotoSliderActive) {
            imagesContainer.setVisibility(View.VISIBLE);
            this.boxedPhotoSliderActive = true;
        }
    }

    /**
     * A false flag falls through to the camera path. The camera permission is checked before
     * storage, and each tap makes at most one request, so the picker starts only on a tap where
     * both are already granted. One pick accepts up to 10 images.
     */
    private void takePhoto(boolean gallery) {
        if (!gallery) {
            takePhoto();
            return;
        }
        if (!per.checkPermissionForCamera()) per.requestPermissionForCamera();
        else if (!per.checkPermissionForExternalStorage()) per.requestPermissionForExternalStorage();
        else {
            ImagePicker ip = ImagePicker.create(this.activity);

            ip.folderMode(true)
                    .toolbarFolderTitle("Select Report Photos")
                    .toolbarImageTitle("Tap to select")
                    .toolbarArrowColor(Color.WHITE)
                    .multi()
                    .limit(10)
                    .showCamera(true)
                    .imageFullDirectory(NortatraSystem.getPhotosDirectory(activity.getApplicationContext()))
                    .theme(R.style.UwanjaniImagePickerTheme)
                    .enableLog(false)
                    .start();
        }
    }

    /**
     * Camera and storage permission are checked in the same order as for the gallery. The file
     * path is made by plain concatenation, so the photos directory string needs a trailing
     * separator for the file to land inside it.
     */
    private void takePhoto() {
        if (!per.checkPermissionForCamera()) per.requestPermissionForCamera();
        else if (!per.checkPermissionForExternalStorage()) per.requestPermissionForExternalStorage();
        else {
            // The name uses a 24-hour clock, so 14:05:09 gives the time part 140509 with a .jpg
            // suffix.
            String finalDirectory = NortatraSystem.getPhotosDirectory(activity.getApplicationContext()) + DateFormat.format("yyyy-MM-dd_kkmmss", new Date()).toString() + ".jpg";
            File requestFile = new File(finalDirectory);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The authority string must match a FileProvider declared for the app, or
            // getUriForFile throws.
            currentPhotoUri = FileProvider.getUriForFile(getContext(), "com.nortatra.uwanjani.provider", requestFile);
            // On these older versions the output Uri is granted to the camera app explicitly,
            // through ClipData and the read/write flags. The inner check is needed because
            // setClipData only exists from Jelly Bean on.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    cameraIntent.setClipData(ClipData.newRawUri("", currentPhotoUri));
                }
                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, currentPhotoUri);

            activity.startActivityForResult(cameraIntent, AddReportModal.INTENT_ADD_REPORT_PHOTO);
        }
    }

    @Override
    public void show() {
        // The layout params are copied before show and applied after it, making the window fill
        // the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        super.show();
        // Clearing these flags lets the dialog take focus and bring up the soft keyboard for its
        // text fields.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Animation enter = AnimationUtils.loadAnimation(getContext(), R.anim.modal_popup_show);
        vgBodyContainer.startAnimation(enter);
        // onOpen runs last, after the window is sized and the entry animation has started.
        if (onModalListener != null) onModalListener.onOpen(this);
    }

    public String getReport() {
        return report;
    }

    public AddReportModal setOnModalListener(OnModalListener listener) {
        this.onModalListener = listener;
        return this;
    }

    /**
     * Sets the text before revealing the overlay, so the old text is never shown.
     */
    public void showLoader(String loaderText) {
        txtLoaderText.setText(loaderText);
        showLoader();
    }

    public void showLoader() {
        if (vgLoader.getVisibility() != View.VISIBLE) {
            vgLoader.setVisibility(View.VISIBLE);
        }
    }

    public void updateLoader(String loaderText) {
        txtLoaderText.setText(loaderText);
    }

    public void hideLoader() {
        vgLoader.setVisibility(View.GONE);
    }

    /**
     * Returns the live list the adapter displays, not a copy.
     */
    public ArrayList<PhotoItem> getPhotoItems() {
        return photoItems;
    }

    public CustomPowerMenu getPhotoMenu() {
        return photoMenu;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers the keyboard callback again when a stopped dialog is shown once more.
        if (softKeyboardStopped) {
            init_soft_keyboard();
            softKeyboardStopped = false;
        }
    }

    @Override
    public void onStop() {
        // softKeyboard is created in init_elements during onCreate, so onStop relies on onCreate
        // having already run.
        softKeyboard.unRegisterSoftKeyboardCallback();
        softKeyboardStopped = true;
        super.onStop();
    }
    /**
     * Only onClickSend must be implemented. The cancel and open callbacks default to doing
     * nothing.
     */
    public interface OnModalListener {
        void onClickSend(AddReportModal modal);
        default void onCancelClick(AddReportModal modal) {
        }

        default void onOpen(AddReportModal modal){
        }
    }
}
