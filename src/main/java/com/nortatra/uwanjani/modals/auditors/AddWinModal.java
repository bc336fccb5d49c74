/*
 * A full-screen dialog for recording a win, with an add control, a close icon, a proceed button
 * and a payment-mode spinner offering Cash or Cheque. Each user action is forwarded to an optional
 * OnModalListener, which receives the dialog itself; with no listener set, only close still
 * dismisses. Views are found in onCreate, which runs on the first show(), so the chained setters
 * for icon, text and button label rely on show() having been called first.
 */
package com.nortatra.uwanjani.modals.auditors;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.nortatra.uwanjani.R;
import com.nortatra.uwanjani.adapters.spinner.SpinnerItem;
import com.nortatra.uwanjani.adapters.spinner.SpinnerItemsAdapter;

import java.util.ArrayList;
import java.util.List;

public class AddWinModal extends Dialog {


    private Context context;
    private ViewGroup vgAddCompetitorContainer;
    private ImageView imgAddCompetitor, imgClose;
    private BootstrapButton btnProceed;

    private String selectedPaymentMode;
    private OnModalListener onModalListener;
    private int btnAddIcon = -1;
    private TextView txtAddCompetitorText;
    private String text;
    private Spinner spinner;
    /**
     * The array order fixes spinner positions: position 0 is Cash, the initial selection, and
     * position 1 is Cheque.
     */
    private String[] paymentModes = {"Cash","Cheque"};
    private SpinnerItemsAdapter spinnerAdapter;

    private String buttonText;


    public AddWinModal(Context context) {
        super(context, R.style.UwanjaniAddCompetitorStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView; requesting a window feature after content is added
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_modal_audit_add_win);
        init_elements();
    }

    private void init_elements() {

        vgAddCompetitorContainer = (ViewGroup) findViewById(R.id.vg_ModalOrderAddWin);
        imgAddCompetitor = (ImageView) findViewById(R.id.img_ModalOrderAddWinButton);
        imgClose = (ImageView) findViewById(R.id.img_ModalOrderAddWinButtonClose);
        btnProceed = (BootstrapButton) findViewById(R.id.btn_ModalOrderAddWinProceed);
        txtAddCompetitorText = (TextView) findViewById(R.id.txt_ModalOrderAddWinText);
        spinner = (Spinner) findViewById(R.id.spn_ModalOrderAddWinPaymentOptions);

        VectorDrawableCompat imgAddCompetitorVC = VectorDrawableCompat.create(context.getResources(), R.drawable.vc_add_24dp, null);
        imgAddCompetitor.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_white_color));
        imgAddCompetitor.setImageDrawable(imgAddCompetitorVC);

        VectorDrawableCompat imgCloseAddCompetitorVC = VectorDrawableCompat.create(context.getResources(), R.drawable.vc_close_black_dp, null);
        imgClose.setColorFilter(ContextCompat.getColor(context, R.color.uwanjani_theme_color));
        imgClose.setImageDrawable(imgCloseAddCompetitorVC);

        vgAddCompetitorContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addWin();
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });


        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                proceed();
            }
        });


        // Kept final so the selection listener can map the spinner position straight back to its
        // item in the same order as paymentModes.
        final List<SpinnerItem> spinnerItems = new ArrayList<>();

        for (String paymentOption : paymentModes)
            spinnerItems.add(new SpinnerItem(paymentOption));


        spinnerAdapter = new SpinnerItemsAdapter(context, -1, spinnerItems);
        spinner.setAdapter(spinnerAdapter);

        // A Spinner reports its initial selection once laid out, so the listener typically
        // receives Cash once without any user action.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SpinnerItem spinnerItem = spinnerItems.get(i);
                if (onModalListener != null)
                    onModalListener.onPaymentModeSelected(spinnerItem.getText(), AddWinModal.this);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    public AddWinModal setOnModalListener(OnModalListener onModalListener) {
        this.onModalListener = onModalListener;
        return this;
    }

    /**
     * Dismisses before notifying, so the dialog closes even when no listener is set.
     */
    private void close() {
        dismiss();
        if (onModalListener == null)
            return;
        onModalListener.onClose(this);
    }

    /**
     * Without a listener the tap does nothing.
     */
    private void addWin() {
        if (onModalListener == null)
            return;
        onModalListener.onAddClick(this);
    }

    private void proceed() {
        if (onModalListener == null)
            return;
        onModalListener.onProceedClick(this);
    }

    @Override
    public void show() {
        // The current window attributes are copied and then overridden for full width, full height
        // and the custom animation; they are applied only after super.show(), once the window is
        // set up.
        WindowManager.LayoutParams wlmp = new WindowManager.LayoutParams();
        wlmp.copyFrom(getWindow().getAttributes());
        wlmp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlmp.height = WindowManager.LayoutParams.MATCH_PARENT;
        wlmp.windowAnimations = R.style.UwanjaniAddCompetitorAnim;

        // On the first call this triggers onCreate, so the views exist from here on.
        super.show();
        // Clearing these flags lets the dialog take focus and show the soft keyboard, which the
        // next line asks to make visible.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        getWindow().setAttributes(wlmp);
        // The transparent background lets the layout's own background define what is seen around
        // the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (onModalListener != null)
            onModalListener.onOpen(AddWinModal.this);

    }

    /**
     * This setter and the two below use views found in init_elements, so they have to be called
     * after show() has created the dialog.
     */
    public AddWinModal setBtnAddIcon(int btnAddIcon) {
        this.btnAddIcon = btnAddIcon;
        VectorDrawableCompat imgAddCompetitorVC = VectorDrawableCompat.create(context.getResources(), btnAddIcon, null);
        imgAddCompetitor.setImageDrawable(imgAddCompetitorVC);
        return this;
    }

    public AddWinModal setText(String text) {
        this.text = text;
        txtAddCompetitorText.setText(text);
        return this;
    }

    public AddWinModal setButtonText(String buttonText) {
        this.buttonText = buttonText;
        btnProceed.setText(buttonText);
        return this;
    }


    /**
     * Every callback receives the dialog, so one listener can serve several instances and dismiss
     * or update the right one.
     */
    public interface OnModalListener {
        void onOpen(AddWinModal addWinModal);

        void onClose(AddWinModal addWinModal);

        void onAddClick(AddWinModal addWinModal);

        void onProceedClick(AddWinModal addWinModal);

        void onPaymentModeSelected(String text, AddWinModal addWinModal);

    }
}
