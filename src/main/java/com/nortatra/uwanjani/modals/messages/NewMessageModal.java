/*
 * A full-screen dialog for writing a message with a subject, a body, a chosen recipient and
 * attached photos. The host builds it with the Activity, optionally sets the recipients, the
 * recipient and a listener, then calls show(), which inflates the views in onCreate and reports
 * onOpen. Photos arrive two ways: the popup menu launches the camera or a gallery picker on the
 * Activity, and the Activity then calls one of the addPhotoItem overloads. The send button
 * captures the subject and body text before onClickSend, so getMessage and getPhotoItems reflect
 * the state at that tap.
 */
package com.nortatra.uwanjani.modals.messages;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.gc.materialdesign.views.ButtonFlat;
import com.dorbevan.controls.recyclerview.HorizontalMarginDecoration;
import com.dorbevan.modals.SabianListModal;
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
import com.nortatra.uwanjani.structures.SabianUser;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.joda.time.DateTime;

public class NewMessageModal extends Dialog
{
    /**
     * Request code for the camera intent; the result goes to the Activity's onActivityResult, not
     * to this dialog.
     */
    public static final int INTENT_ADD_MESSAGE_PHOTO = 10101;
    private Activity activity;
    /**
     * True while the photo strip's container is visible; it is set on the first add and recomputed
     * from the list size on each removal.
     */
    private boolean boxedPhotoSliderActive = false;
    private ArrayList<PhotoItem> photoItems;
    private RecyclerView rclImages;
    private PhotoItemAdapter adapter;
    private TextView txtTitle;
    private EditText edMessage;
    private ViewGroup vgBodyContainer;
    private ImageView imgSend;
    private ImageView imgAttach;
    private ButtonFlat btnCancel;
    private ButtonFlat btnChooseRecepient;
    private OnModalListener onModalListener;
    private CustomPowerMenu photoMenu;
    private NortatraPermissions per;
    /**
     * The FileProvider uri of the last camera capture; only takePhoto() sets it, and
     * addPhotoItem() reads it.
     */
    private Uri currentPhotoUri;
    /**
     * Copies of the body and subject text taken at the send tap; both are null until then.
     */
    private String message;
    private String subject;
    private ViewGroup vgLoader;
    private TextView txtLoaderText;
    private ViewGroup editContainer;
    private SoftKeyboard softKeyboard;
    private ViewGroup imagesContainer;
    private EditText edSubject;
    private TextView txtRecipient;
    private SabianUser recipient;
    /**
     * Choices for the recipient picker; a null list leaves only the Admin entry.
     */
    private ArrayList<SabianUser> recipients;
    public interface OnModalListener {
        void onCancelClick(NewMessageModal msgrModal);
        void onClickSend(NewMessageModal msgrModal);
        void onOpen(NewMessageModal msgrModal);
    }

    public NewMessageModal(@NonNull Context context)
    {
        // The context is cast to Activity, so any other Context throws ClassCastException; the
        // Activity is needed to start the camera and picker for a result.
        super(context, R.style.UwanjaniAddReportModalStyle);
        activity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The no-title feature must be requested before setContentView adds content, or the window
        // rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_modal_new_message);
        init_elements();
    }

    private void init_elements()
    {
        per = new NortatraPermissions(activity);
        rclImages = findViewById(R.id.rcl_ModalReportImages);
        // The recycler's parent is shown or hidden as a whole, so the empty strip takes no space.
        imagesContainer = (ViewGroup) rclImages.getParent();
        imgSend = findViewById(R.id.img_ModalReportSendButton);
        imgAttach = findViewById(R.id.img_ModalReportAttachImagesButton);
        txtTitle = findViewById(R.id.sct_ModalReportTitle);
        edMessage = findViewById(R.id.edt_ModalReport);
        edSubject = findViewById(R.id.edt_ModalMessageSubTitle);
        vgBodyContainer = findViewById(R.id.vg_ModalReportBody);
        btnCancel = findViewById(R.id.btn_ModalReportCancel);
        vgLoader = findViewById(R.id.vg_ModalReportsLoader);
        txtLoaderText = findViewById(R.id.sct_ModalReportLoaderText);
        editContainer = findViewById(R.id.ll_ModalReportHeaderContainer);
        btnChooseRecepient = findViewById(R.id.bfl_ModalMessageRecipientChange);
        txtRecipient = findViewById(R.id.edt_ModalMessageRecipient);
        init_photo_menu_chooser();
        edMessage.setTypeface(NortatraSystem
                .getRobotoTypeface(activity.getApplicationContext(),
                        "Regular", true));

        // The adapter wraps this same list, so every change below must be followed by the matching
        // notify call.
        photoItems = new ArrayList<>();
        adapter = new PhotoItemAdapter(photoItems);
        LinearLayoutManager lm = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        rclImages.setLayoutManager(lm);
        rclImages.addItemDecoration(new HorizontalMarginDecoration(
                getContext().getResources().getDimensionPixelSize(R.dimen.questions_photos_margin),
                -1));
        rclImages.setAdapter(adapter);
        Resources resources = getContext().getResources();
        VectorDrawableCompat d = VectorDrawableCompat.create(resources,
                R.drawable.vc_send_24dp, null);
        imgSend.setColorFilter(ContextCompat.getColor(getContext(),
                R.color.uwanjani_theme_color));
        imgSend.setImageDrawable(d);

        d = VectorDrawableCompat.create(resources,
                R.drawable.vc_add_a_photo_24dp, null);
        imgAttach.setColorFilter(ContextCompat.getColor(getContext(),
                R.color.uwanjani_theme_color));
        imgAttach.setImageDrawable(d);

        imgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text is read here, not in getMessage, so edits made after the tap do not change
                // what the listener sees.
                message = edMessage.getEditableText().toString();
                subject = edSubject.getEditableText().toString();
                if (onModalListener != null)
                {
                    onModalListener.onClickSend(NewMessageModal.this);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the listener runs, so onCancelClick sees an already
                // dismissed modal.
                dismiss();
                if (onModalListener != null)
                {
                    onModalListener.onCancelClick(NewMessageModal.this);
                }
            }
        });

        imgAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check stops a second tap from reopening the menu while it is showing.
                if (!photoMenu.isShowing()) {
                    photoMenu.showAsDropDown(imgAttach);
                }
            }
        });

        InputMethodManager imm = (InputMethodManager) this.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding the photo strip while the keyboard is up leaves room for the text fields; onStop
        // unregisters this callback.
        softKeyboard = new SoftKeyboard(editContainer, imm);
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

        // onCreate runs during the first show(), so a recipient set before show() is already
        // displayed here.
        if(recipient != null){
            txtRecipient.setText("To : " + recipient.getNames());
        }

        btnChooseRecepient.setOnClickListener(view -> {
            SabianListModal listModal = new SabianListModal(getContext());
            listModal.setTitle("Select Recipient");
            // The Admin entry carries ID -1, and the other entries carry each user's UserID.
            listModal.addListItem(new SabianListModal.ListItem("Admin", "Admin")
                    .setID(-1L));
            if(recipients != null)
            {
                for(SabianUser s: recipients){
                    listModal.addListItem(new SabianListModal.ListItem(s.getNames(), "")
                            .setID(s.UserID));
                }
            }

            // The choice is resolved by building a user that holds only the chosen ID and looking
            // it up with indexOf, so the match depends on how SabianUser defines equality. A miss
            // (index -1), or a null list, clears recipient, and the label falls back to Admin. For
            // example, picking a user with ID 7 finds that user's list entry, and the label reads
            // "To : " plus that user's names.
            listModal.setOnListItemSelectedListener((item, modal) -> {
                long cid = item.getID();
                SabianUser coordinator = new SabianUser()
                        .setUserID((int) cid);
                int index = recipients != null ? recipients.indexOf(coordinator) : -1;
                if(index <= -1){
                    recipient = null;
                }else{
                    recipient = recipients.get(index);
                }

                String name = "Admin";
                if(recipient != null){
                    name = recipient.getNames();
                }
                txtRecipient.setText("To : " + name);
            });
            listModal.show();
        });
    }

    private void init_photo_menu_chooser()
    {
        // Each item holds its own action, and the click listener only runs it, records the
        // position and closes the menu.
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
                        // true routes to the gallery picker, while the plain takePhoto() opens the
                        // camera.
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
                        photoMenu.setSelectedPosition(position); // change selected item
                        photoMenu.dismiss();
                    }
                })
                .build();
    }

    /**
     * Adds a photo the picker returned as a file path, newest first, and shows the strip if it was
     * hidden.
     */
    public void addPhotoItem(Image image)
    {
        SabianUtilities.WriteLog(image.getPath() + " photo selected");
        Uri uri = Uri.fromFile(new File(image.getPath()));
        PhotoItem item = new PhotoItem(uri)
                .setOnImageActionListener(pi -> {
                    // The index is taken before removal so notifyItemRemoved gets the position the
                    // item had.
                    final int index = photoItems.indexOf(pi);
                    photoItems.remove(pi);
                    adapter.notifyItemRemoved(index);
                    // Removing the last photo hides the container, and the next add shows it
                    // again.
                    boxedPhotoSliderActive = photoItems.size() > 0;
                    if(!boxedPhotoSliderActive){
                        imagesContainer.setVisibility(View.GONE);
                    }
                }).setDateTaken(DateTime.now()).setUseGlide(true);
        // Inserting at 0 makes i always 0 here, so the strip scrolls to its start, where the new
        // photo sits.
        photoItems.add(0, item);
        int i = photoItems.indexOf(item);
        adapter.notifyItemInserted(i);
        if (i != -1) {
            rclImages.smoothScrollToPosition(i);
        }
        if(!boxedPhotoSliderActive) {
            imagesContainer.setVisibility(View.VISIBLE);
            boxedPhotoSliderActive = true;
        }
    }

    /**
     * Adds the camera capture held in currentPhotoUri, so it must follow takePhoto(); before any
     * capture the uri is null. It differs from the overload above only in its source uri and in
     * not enabling Glide.
     */
    public void addPhotoItem()
    {
        PhotoItem item = new PhotoItem(currentPhotoUri)
                .setOnImageActionListener(new PhotoItem.OnImageActionListener() {
                    @Override
                    public void onImageClose(PhotoItem pi) {
                        int index = photoItems.indexOf(pi);
                        photoItems.remove(pi);
                        adapter.notifyItemRemoved(index);
                        boxedPhotoSliderActive = photoItems.size() > 0;
                        if(!boxedPhotoSliderActive){
                            imagesContainer.setVisibility(View.GONE);
                        }
                    }
                }).setDateTaken(DateTime.now());
        photoItems.add(0, item);
        int i = photoItems.indexOf(item);
        adapter.notifyItemInserted(i);
        if (i != -1) {
            rclImages.smoothScrollToPosition(i);
        }
        if(!boxedPhotoSliderActive) {
            imagesContainer.setVisibility(View.VISIBLE);
            boxedPhotoSliderActive = true;
        }
    }

    /**
     * Both permissions are checked before the picker opens; a missing one is requested and the
     * method returns without picking, so the user taps again after granting.
     */
    private void takePhoto(boolean fromGallery) {
        if (!fromGallery) {
            takePhoto();
            return;
        }
        if (!per.checkPermissionForCamera()) {
            per.requestPermissionForCamera();
        }
        else if (!per.checkPermissionForExternalStorage()) {
            per.requestPermissionForExternalStorage();
        }
        else {
            // The picker starts on the Activity and allows up to 10 images with an in-picker
            // camera; its result comes back to the Activity, which feeds each Image to
            // addPhotoItem.
            ImagePicker.create(activity)
                    .folderMode(true)
                    .toolbarFolderTitle("Attach Message Photos")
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
     * The permissions are checked in order, camera then storage, and only one is requested per
     * call.
     */
    private void takePhoto()
    {
        if (!per.checkPermissionForCamera()) {
            per.requestPermissionForCamera();
        }
        else if (!per.checkPermissionForExternalStorage()) {
            per.requestPermissionForExternalStorage();
        }
        else {
            // The file name is built from the current time. kk is the 24-hour hour, so 14:05:09
            // gives "_140509.jpg".
            String photoPath = NortatraSystem.getPhotosDirectory(activity
                    .getApplicationContext()) +
                    DateFormat.format("yyyy-MM-dd_kkmmss",
                            new Date()).toString() + ".jpg";
            File photoFile = new File(photoPath);
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // No file is written here; the camera app writes to this uri, whose authority must
            // match a provider the app declares.
            Uri photoUri = FileProvider.getUriForFile(getContext(),
                    "com.nortatra.uwanjani.provider", photoFile);
            currentPhotoUri = photoUri;
            // On API 16 through 21 the uri is also put in ClipData and the grant flags are added,
            // so the camera app receives write access to the provider uri.
            if (Build.VERSION.SDK_INT <= 21) {
                if (Build.VERSION.SDK_INT >= 16) {
                    captureIntent.setClipData(ClipData.newRawUri("", photoUri));
                }
                captureIntent
                        .addFlags(
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            activity
                    .startActivityForResult(captureIntent, INTENT_ADD_MESSAGE_PHOTO);
        }
    }

    /**
     * The layout parameters are copied before super.show() and applied after it, once the window
     * is showing; the size set to match parent is what makes the dialog full screen.
     */
    @Override
    public void show() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // super.show() triggers onCreate on the first call, so vgBodyContainer is only assigned
        // after this line; the animation below depends on that order.
        super.show();
        // Clearing these flags lets the EditTexts in the dialog take focus and bring up the soft
        // keyboard.
        getWindow()
                .clearFlags(
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setAttributes(lp);
        // A transparent window background leaves only the layout's own body visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        Animation a = AnimationUtils.loadAnimation(getContext(),
                R.anim.modal_popup_show);
        vgBodyContainer.startAnimation(a);
        if (onModalListener != null)
        {
            onModalListener.onOpen(this);
        }
    }

    /**
     * Joins the subject and body as captured at the send tap. A subject "Hi" with body "See you"
     * gives "Hi : See you"; an empty subject gives just the body.
     */
    public String getMessage()
    {
        StringBuilder sb = new StringBuilder();
        if(!SabianUtilities.IsStringEmpty(this.subject))
        {
            sb.append(subject).append(" : ");
        }
        // StringBuilder appends a null message as the text "null", so this reads that way before
        // any send tap.
        return sb.append(this.message).toString();
    }

    public NewMessageModal setOnModalListener(OnModalListener onModalListener) {
        this.onModalListener = onModalListener;
        return this;
    }

    /**
     * Sets the text first, then shows the overlay if it is hidden.
     */
    public void showLoader(String text)
    {
        txtLoaderText.setText(text);
        showLoader();
    }

    public void showLoader()
    {
        if(vgLoader.getVisibility() != View.VISIBLE)
        {
            vgLoader.setVisibility(View.VISIBLE);
        }
    }

    public void updateLoader(String text)
    {
        txtLoaderText.setText(text);
    }

    public void hideLoader()
    {
        vgLoader.setVisibility(View.GONE);
    }

    /**
     * The adapter's own list is returned, so changes made by a caller bypass the adapter's notify
     * calls.
     */
    public ArrayList<PhotoItem> getPhotoItems() {
        return photoItems;
    }

    /**
     * Read each time the recipient picker opens, so a later call changes the next picker's
     * entries.
     */
    public NewMessageModal setRecipients(ArrayList<SabianUser> recipients) {
        this.recipients = recipients;
        return this;
    }

    public SabianUser getRecipient() {
        return recipient;
    }

    /**
     * Before the first show() this sets the initial label; after it, only getRecipient changes,
     * not the label.
     */
    public NewMessageModal setRecipient(SabianUser recipient) {
        this.recipient = recipient;
        return this;
    }

    @Override
    public void onStop() {
        // The keyboard callback is dropped on stop; softKeyboard is created in onCreate, so
        // stopping requires the dialog to have been shown.
        softKeyboard.unRegisterSoftKeyboardCallback();
        super.onStop();
    }
}
