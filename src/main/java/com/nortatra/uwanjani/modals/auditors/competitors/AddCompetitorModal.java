package com.nortatra.uwanjani.modals.auditors.competitors;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.nortatra.uwanjani.R;

/**
 * Full-screen dialog for adding a competitor. Its views exist only after onCreate, so values set
 * through the setters below before then are applied when the dialog is created.
 */
public class AddCompetitorModal extends Dialog {

    // modal views

    private ImageView imgAddCompetitor;
    private BootstrapButton btnProceed;
    private ViewGroup vgMainContainer,vgAddCompetitorContainer;
    private ImageView imgClose;
    private TextView txtAddCompetitorText;
    // variables

    private Context context;
    private OnModalListener onModalListener;
    private String text;
    private String buttonText;
    private int btnAddIcon = -1;
    private boolean isGradientBackground = true;

    // constructor

    public AddCompetitorModal(Context context){
        super(context, R.style.UwanjaniAddCompetitorStyle);
        this.context = context;
    }

    // initialize

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // init dialog

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must run before any content is added to the window, or Android
        // throws, so it comes before setContentView.
        super.onCreate(savedInstanceState);

        // set content view

        setContentView(R.layout.layout_modal_audit_add_competitor); // set content view
        // This must follow setContentView, because findViewById returns null until the layout is
        // inflated.
        initElements(); // initialize elements
    }

    protected void initElements(){
        vgMainContainer = findViewById(R.id.vg_MainContainer); // find main container
        vgAddCompetitorContainer = findViewById(R.id.vg_ModalAuditAddCompetitor); // find add competitor
        imgAddCompetitor = findViewById(R.id.img_ModalAuditAddCompetitorButton); // find add competitor button
        imgClose = findViewById(R.id.img_ModalAuditAddCompetitorButtonClose); // find close button
        btnProceed = findViewById(R.id.btn_ModalAddCompetitorProceed); // find proceed button
        txtAddCompetitorText = findViewById(R.id.txt_ModalAuditAddCompetitorText); // find text view

        VectorDrawableCompat addCompetitorVector = VectorDrawableCompat.create(context.getResources(), R.drawable.vc_add_24dp,null); // set add competitor vector
        // The white tint is applied through a color filter, so it also covers any icon set later
        // through setBtnAddIcon.
        imgAddCompetitor.setColorFilter(ContextCompat.getColor(context,R.color.uwanjani_white_color));
        imgAddCompetitor.setImageDrawable(addCompetitorVector); // set image drawable

        VectorDrawableCompat closeCompetitorVector = VectorDrawableCompat.create(context.getResources(),R.drawable.vc_close_black_dp,null); // set close competitor vector
        imgClose.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color));
        imgClose.setImageDrawable(closeCompetitorVector); // set image drawable

        // set onclick listeners

        vgAddCompetitorContainer.setOnClickListener(view -> addCompetitor()); // on add competitor listener
        imgClose.setOnClickListener(view -> close()); // close on click listener
        btnProceed.setOnClickListener(view -> proceed()); // on proceed on click listener

        // apply values configured before creation

        if(text != null) setText(text);
        if(buttonText != null) setButtonText(buttonText);
        if(btnAddIcon != -1) setBtnAddIcon(btnAddIcon);
        setGradientBackground(isGradientBackground);

    }
    public AddCompetitorModal setOnModalListener(OnModalListener listener){
        this.onModalListener = listener; // set modal listener
        return this;
    }

    // modal actions

    private void close(){
        // The dialog dismisses first, so onClose runs on a closed dialog. Without a listener it
        // simply closes.
        dismiss();
        if(onModalListener == null){
            return;
        }

        // if listener is not null

        onModalListener.onClose(this);
    }
    /**
     * Unlike close, this leaves the dialog open. What happens next is up to the listener.
     */
    private void addCompetitor(){
        if(onModalListener == null){
            return;
        }

        // if add listener is not null

        onModalListener.onAddClick(this); // on add click
    }
    private void proceed(){
        if(onModalListener == null){
            return;
        }

        // if listener is not null

        onModalListener.onProceedClick(this); // on proceed click
    }
    @Override
    public void show() {

        // intialize window attributes

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the current window attributes so that only the size and animation below are
        // overridden.
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.windowAnimations = R.style.UwanjaniAddCompetitorAnim; // set animation

        // The window changes below are made after super.show, on the window that is now showing.
        super.show();

        // customise dialog

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Clearing the two flags lets the window take focus and input, so the keyboard can open on
        // show.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        getWindow().setAttributes(lp);
        // A transparent window background lets the layout's own drawable be the only visible
        // background.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // on open listener

        if(onModalListener != null){
            // This runs after every show call, not only the first.
            onModalListener.onOpen(this);
        }

    }

    // customisation

    public AddCompetitorModal setBtnAddIcon(int btnAddIcon){
        // A drawable resource id. The default of -1 means none has been set.
        this.btnAddIcon = btnAddIcon;
        if(imgAddCompetitor != null){
            VectorDrawableCompat closeCompetitorVector = VectorDrawableCompat.create(context.getResources(),this.btnAddIcon,null); // set add icon vector
            imgAddCompetitor.setImageDrawable(closeCompetitorVector); // set image drawable
        }
        return this;
    }
    public AddCompetitorModal setText(String text){
        this.text = text;
        if(txtAddCompetitorText != null){
            txtAddCompetitorText.setText(this.text);
        }
        return this;
    }
    public AddCompetitorModal setButtonText(String text){
        this.buttonText = text;
        if(btnProceed != null){
            btnProceed.setText(this.buttonText);
        }
        return this;
    }
    public AddCompetitorModal setGradientBackground(boolean isGradientBackground){
        this.isGradientBackground = isGradientBackground;
        if(vgMainContainer == null){
            return this;
        }
        // true selects the white gradient drawable, false the full white one.
        int background = this.isGradientBackground ? R.drawable.drawable_modal_white_gradient : R.drawable.drawable_modal_full_white_gradient;
        vgMainContainer.setBackground(ContextCompat.getDrawable(context,background));
        return this;
    }

    // interface

    public interface  OnModalListener{
        /**
         * Default bodies let a listener override only the callbacks it needs.
         */
        default void onOpen(AddCompetitorModal addCompetitorModal){}
        default void onAddClick(AddCompetitorModal addCompetitorModal){}
        default void onClose(AddCompetitorModal addCompetitorModal){}
        default void onProceedClick(AddCompetitorModal addCompetitorModal){}
    }
}
