/*
 * Collects a user ID, phone number and country code and asks the server to reset the password. The
 * reset button posts only when all three fields are non-empty. After that, the view model's state
 * drives the screen: both buttons are disabled and the load toast is shown while loading, then
 * re-enabled on success or error. Success shows a modal with the server's text, and its button
 * closes the activity. Cancel closes it with RESULT_CANCELED.
 */
package com.nortatra.uwanjani;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.dorbevan.controls.SabianFloatLabel;
import com.dorbevan.utilities.SabianUtilities;
import com.squareup.picasso.Picasso;
import com.nortatra.uwanjani.liveData.StateData;
import com.nortatra.uwanjani.viewModels.ResetPasswordViewModel;

import java.util.HashMap;

import net.steamcrafted.loadtoast.LoadToast;

public class ResetPasswordActivity extends SabianActivity{

    private ViewGroup mainContainer;
    private SabianFloatLabel sfl_PhoneNumber;
    private SabianFloatLabel sfl_UserID;
    private SabianFloatLabel sfl_CountryCode;

    private BootstrapButton btnCancel;
    private BootstrapButton btnReset;

    private ImageView imgIcon;
    private LoadToast loaderToast;

    private ResetPasswordViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        initMenu();

        mainContainer = (ViewGroup) findViewById(R.id.ll_ResetPasswordContainer);
        imgIcon = findViewById(R.id.img_ResetPasswordImage);
        sfl_PhoneNumber = findViewById(R.id.sfl_ResetPasswordPhone);
        sfl_UserID = findViewById(R.id.sfl_ResetPasswordUserID);
        sfl_CountryCode = findViewById(R.id.sfl_ResetPasswordCountryCode);
        btnReset = findViewById(R.id.btn_ResetPasswordSubmit);
        btnCancel = findViewById(R.id.btn_ResetPasswordCancel);

        // The load toast uses the theme colour and white, and is shifted down by
        // dimen_login_loader_offset. Its text stays "Sending..." for every request.
        loaderToast = new LoadToast(this);
        loaderToast.setBackgroundColor(getResources().getColor(R.color.uwanjani_theme_color));
        loaderToast.setTextColor(getResources().getColor(R.color.uwanjani_white_color));
        loaderToast.setProgressColor(getResources().getColor(R.color.uwanjani_white_color));
        loaderToast.setTranslationY(getResources().getDimensionPixelSize(R.dimen.dimen_login_loader_offset));
        loaderToast.setText("Sending...");

        // The logo is scaled to fill the image view and cropped around its centre.
        Picasso.get().load(R.mipmap.ic_logo_2019_text_blue).centerCrop().fit().into(imgIcon);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnReset.setOnClickListener(v -> {
            // All three fields are required. If any is empty, a toast is shown and nothing is
            // sent.
            if(SabianUtilities.IsStringEmpty(sfl_UserID.getText())
            ||SabianUtilities.IsStringEmpty(sfl_PhoneNumber.getText())
            ||SabianUtilities.IsStringEmpty(sfl_CountryCode.getText())){
                SabianUtilities.DisplayMessage(this, "Please fill in all the details");
                return;
            }

            sendResetPassword();
        });

        initViewModel();
    }

    private void initViewModel(){
        viewModel = ViewModelProviders.of(this).get(ResetPasswordViewModel.class);
        viewModel.getData().observe(this, new Observer<StateData<String>>() {
            @Override
            public void onChanged(StateData<String> data) {
                // Raw Response type, so the data has to be cast to String when building the
                // success modal.
                StateData.Response response = data.getResponse();

                switch (data.getStatus()){
                    case LOADING:
                        // Disabling both buttons prevents a second post or leaving the screen
                        // while the request runs.
                        btnReset.setEnabled(false);
                        btnCancel.setEnabled(false);
                        loaderToast.show();
                        break;
                    case SUCCESS:
                        btnReset.setEnabled(true);
                        btnCancel.setEnabled(true);
                        loaderToast.success();
                        // The modal's button action finishes the activity, so the user returns
                        // only after reading the server's text.
                        SabianUtilities.DisplayModal(
                                ResetPasswordActivity.this,
                                getString(R.string.reset_password_success_title)
                                ,(String) response.getData(),
                                view -> finish(), null
                        );
                        break;
                    case ERROR:
                        btnReset.setEnabled(true);
                        btnCancel.setEnabled(true);
                        // The error toast shows the title and message joined by a colon. The
                        // leading empty string makes null parts print as "null" instead of
                        // failing.
                        loaderToast.error();
                        SabianUtilities.DisplayMessage(ResetPasswordActivity.this,
                                "" + response.getTitle() + " : " + response.getMessage());
                        break;
                }
            }
        });
    }

    /**
     * Sends the fields as typed, adds a fixed globalApiKey, and passes getDefaultResponseActions
     * to the view model's post.
     */
    private void sendResetPassword(){
        HashMap<String, String> params = new HashMap<>();
        params.put("UserID",sfl_UserID.getText());
        params.put("Phone",sfl_PhoneNumber.getText());
        params.put("Code",sfl_CountryCode.getText());
        params.put("globalApiKey", "YOUR_GLOBAL_API_KEY");
        viewModel.post(params, getDefaultResponseActions());
    }

    /**
     * Binds the inherited drawer fields to this layout's ids and returns true.
     */
    @Override
    protected boolean initDrawerLayout(){
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawerContainer = (LinearLayout) findViewById(R.id.ll_NavDrawerContainer);
        drawerOptionRecyclerList = (RecyclerView) findViewById(R.id.drawerOptionsRecyclerList);
        return true;
    }
}
