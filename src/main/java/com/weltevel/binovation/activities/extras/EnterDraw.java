/*
 * Collects a name plus an email or phone for a draw entry and submits it through RoboSpice after
 * the user passes hCaptcha. The send button runs sendEnterDrawForm, which validates the fields and
 * passes the council id to checkCaptcha; its success listener queues EnterDrawSend, and the result
 * arrives over EventBus as EnterDrawFormSent, RequestError or ApiError. Registering in onCreate
 * and unregistering in onDestroy bound the time those handlers can run. On success the fields are
 * cleared and the screen finishes from the alert's click listener.
 */
package com.weltevel.binovation.activities.extras;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.persistence.DurationInMillis;
import com.weltevel.binovation.R;
import com.weltevel.binovation.activities.BinovationActivity;
import com.weltevel.binovation.data.Council;
import com.weltevel.binovation.events.ApiError;
import com.weltevel.binovation.events.EnterDrawFormSent;
import com.weltevel.binovation.events.RequestError;
import com.weltevel.binovation.helpers.BinovationAlert;
import com.weltevel.binovation.network.EnterDrawSend;
import com.hcaptcha.sdk.HCaptcha;
import com.hcaptcha.sdk.HCaptchaConfig;
import com.hcaptcha.sdk.HCaptchaSize;
import com.hcaptcha.sdk.HCaptchaTheme;

import de.greenrobot.event.EventBus;

public class EnterDraw extends BinovationActivity {
    private static final String TAG = "Enter Draw";
    private Button mSendButton;
    private TextView mGDPRDisclaimerTextView;
    private ImageView backButton, homeButton;
    private LinearLayout linearSearchView,customActionbar;
    private TextView title;
    /**
     * Replaced by a new client on each captcha attempt.
     */
    HCaptcha hCaptcha;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the send button exists, so no result event can arrive while the
        // activity is unsubscribed.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_extra_enter_draw);

        mSendButton = (Button) findViewById(R.id.send_button);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEnterDrawForm();
            }
        });


        mGDPRDisclaimerTextView = (TextView) findViewById(R.id.tv_gdpr_disclaimer);

        Council c = getCouncil();
        // The disclaimer is shown only when the council exists and has non-empty disclaimer text.
        if (c != null && !TextUtils.isEmpty(c.GDPRDisclaimer)) {
            mGDPRDisclaimerTextView.setText(c.GDPRDisclaimer);
            mGDPRDisclaimerTextView.setVisibility(View.VISIBLE);
        }

        // The platform action bar is hidden before customActionBar turns on the layout's own
        // header.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        customActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendAnalyticsView("Enter Draw Form");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The trimmed name is required, along with at least one of email or phone; otherwise the
     * shared contact validation toast is shown. The council id is read here and captured for the
     * later request.
     */
    private void sendEnterDrawForm() {
        String name = ((EditText)findViewById(R.id.name)).getText().toString().trim();
        String email = ((EditText)findViewById(R.id.email)).getText().toString().trim();
        String phone = ((EditText)findViewById(R.id.phone)).getText().toString().trim();

        if (name.equals(""))
            Toast.makeText(getApplicationContext(), R.string.contact_validation_failure, Toast.LENGTH_SHORT).show();
        else if (email.equals("") && phone.equals(""))
            Toast.makeText(getApplicationContext(),R.string.contact_validation_failure, Toast.LENGTH_SHORT).show();
        else {
            checkCaptcha(getCouncil()._id, name, email, phone);
        }
    }

    /**
     * The keyboard is hidden and the fields are cleared before the alert appears; finish runs only
     * from the alert's click listener.
     */
    public void onEvent(EnterDrawFormSent event) {
        hideSoftKeyboard(EnterDraw.this);
        ((EditText)findViewById(R.id.name)).setText("");
        ((EditText)findViewById(R.id.email)).setText("");
        ((EditText)findViewById(R.id.phone)).setText("");

        BinovationAlert.showAlert(
                EnterDraw.this,
                "Draw Entry Received",
                getString(R.string.enter_draw_success_message),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { finish(); }
                });
    }

    /**
     * The error alerts pass no listener and the fields are left as entered, so the user can retry
     * with the same values.
     */
    public void onEvent(RequestError<EnterDrawFormSent> e) {
        BinovationAlert.showAlert(EnterDraw.this,"Save Error", "Unable to save. Are you connected to the internet?",null);
    }

    public void onEvent(ApiError<EnterDrawFormSent> e) {
        BinovationAlert.showAlert(EnterDraw.this,"Save Error","The server returned an error - please try again.",null);
    }

    /**
     * Hides the logo and the search row, makes back and home both call onBackPressed, and sets a
     * fixed title.
     */
    public void customActionBar(){
        backButton=(ImageView)findViewById(R.id.backButton);
        homeButton=(ImageView)findViewById(R.id.homeButton);
        title=(TextView)findViewById(R.id.title);
        linearSearchView=(LinearLayout)findViewById(R.id.linearSearchView);
        customActionbar=(LinearLayout)findViewById(R.id.customActionbar);
        ImageView binOvationLogo=(ImageView)findViewById(R.id.bin_logo);
        binOvationLogo.setVisibility(View.GONE);

        backButton.setOnClickListener(view->{
            onBackPressed();
        });
        homeButton.setOnClickListener(view->{
            onBackPressed();
        });
        customActionbar.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        homeButton.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.enter_the_draw));
        linearSearchView.setVisibility(View.GONE);
    }

    /**
     * Builds the same light, normal-size config with a token expiration of 10 as the contact form,
     * then starts verification; the entry values are captured by the success lambda.
     */
    private void checkCaptcha(Long CouncilID, String Name, String Email, String Phone) {
        hCaptcha = HCaptcha.getClient(this);

        HCaptchaConfig config = HCaptchaConfig.builder()
                .siteKey(getSITEKEY())
                .size(HCaptchaSize.NORMAL)
                .theme(HCaptchaTheme.LIGHT)
                .tokenExpiration(10)
                .diagnosticLog(true)
                .build();

        hCaptcha.verifyWithHCaptcha(config);
        // On success EnterDrawSend runs with ALWAYS_EXPIRED, so RoboSpice never returns a cached
        // result and each entry is sent to the network.
        hCaptcha
                .addOnSuccessListener(response -> {
                    // Captcha passed: submit the draw entry.
                    getSpiceManager().execute(
                            new EnterDrawSend.Request(CouncilID, Name, Email, Phone),
                            "EnterDrawSend",
                            DurationInMillis.ALWAYS_EXPIRED,
                            new EnterDrawSend.Listener(getApplicationContext()));
                })
                .addOnFailureListener(e -> {
                    // A failure is only logged, with no message to the user; pressing send again
                    // starts a new captcha.
                    Log.d(TAG, "hCaptcha failed: " + e.getMessage() + "(" + e.getStatusCode() + ")");
                })
                .addOnOpenListener(() -> {
                    // The hCaptcha window is shown.
                    Log.d(TAG, "hCaptcha shown");
                });
    }

    /**
     * Base64-decodes the council's CaptchaToken into the hCaptcha site key, using the platform
     * default charset for the String.
     */
    public String getSITEKEY() {
        byte[] data = Base64.decode(mCouncil.CaptchaToken, Base64.DEFAULT);
        return new String(data);
    }

}
