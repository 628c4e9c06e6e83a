/*
 * Shows a contact form whose recipient comes from the intent's "contactType" extra, fills one of
 * two reason spinners from locally stored rows for the current council, and sends the form only
 * after the user passes an hCaptcha check. onCreate builds the custom header, hooks the send
 * button and runs setupContactReasons; a click runs sendContactForm, which validates the fields
 * and calls checkCaptcha, whose success listener queues a ContactSend request on the spice
 * manager. The result comes back over EventBus as ContactFormSent, RequestError or ApiError, so
 * the activity registers in onCreate and unregisters in onDestroy. The reason lists filled at
 * setup are read by spinner position when sending, so they must stay in step with their adapters.
 */
package com.weltevel.binovation.activities.extras;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.octo.android.robospice.persistence.DurationInMillis;
import com.weltevel.binovation.R;
import com.weltevel.binovation.activities.BinovationActivity;
import com.weltevel.binovation.data.ContactBinovation;
import com.weltevel.binovation.data.ContactReason;
import com.weltevel.binovation.data.ContentProvider;
import com.weltevel.binovation.data.Council;
import com.weltevel.binovation.events.ApiError;
import com.weltevel.binovation.events.ContactFormSent;
import com.weltevel.binovation.events.RequestError;
import com.weltevel.binovation.network.ContactSend;
import com.hcaptcha.sdk.HCaptcha;
import com.hcaptcha.sdk.HCaptchaConfig;
import com.hcaptcha.sdk.HCaptchaSize;
import com.hcaptcha.sdk.HCaptchaTheme;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

import nl.qbusict.cupboard.CupboardFactory;

public class Contact extends BinovationActivity   {
    private static final String TAG = "Contact";
    private Button mSendButton;
    /**
     * Recipient selector from the intent: the value "Bin-Ovation" switches the header title and
     * which reason spinner is used, any other value uses the council's waste reasons; it is also
     * passed on to ContactSend.Request.
     */
    private String mSendTo = "";
    /**
     * Parallel lists filled together from each ContactReason row: index i of the keys holds the
     * value that is sent, index i of the names holds what the spinner shows.
     */
    private final ArrayList<CharSequence> mContactReasonKeys = new ArrayList<>();
    private final ArrayList<CharSequence> mContactReasonNames = new ArrayList<>();
    /**
     * Labels for the Bin-Ovation spinner; the selected label itself is sent, since these rows have
     * no separate key.
     */
    private final ArrayList<CharSequence> mContactBinovationReasonNames = new ArrayList<>();
    private TextView mGDPRDisclaimerTextView;

    private ImageView backButton, homeButton;
    private LinearLayout linearSearchView,customActionbar;
    private TextView title;
    /**
     * Replaced by a new client on each captcha check and kept as a field so it outlives
     * checkCaptcha while the challenge runs.
     */
    HCaptcha hCaptcha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request can be sent, so the result events from ContactSend reach
        // the onEvent methods below.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        if (intent != null) {
            // Read before customActionBar and setupContactReasons, because both branch on it.
            mSendTo = intent.getStringExtra("contactType");
        }

        setContentView(R.layout.activity_extra_contact);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        customActionBar();
        mSendButton = (Button) findViewById(R.id.send_button);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendContactForm();
            }
        });

        mGDPRDisclaimerTextView = (TextView) findViewById(R.id.tv_gdpr_disclaimer);

        Council c = getCouncil();
        // The disclaimer keeps its layout-default visibility unless the council exists and has
        // non-empty disclaimer text.
        if (c != null && !TextUtils.isEmpty(c.GDPRDisclaimer)) {
            mGDPRDisclaimerTextView.setText(c.GDPRDisclaimer);
            mGDPRDisclaimerTextView.setVisibility(View.VISIBLE);
        }

        setupContactReasons();
    }

    /**
     * Configures hCaptcha with the council's site key, a light normal-size widget and a token
     * expiration of 10, then starts verification. The form values are captured by the success
     * lambda, so the request is built only after the user passes.
     */
    private void checkCaptcha(String Name, String Email, String Phone, String Message, String Reason, String Contact_binovation_reason) {
        hCaptcha = HCaptcha.getClient(this);

        HCaptchaConfig config = HCaptchaConfig.builder()
                .siteKey(getSITEKEY())
                .size(HCaptchaSize.NORMAL)
                .theme(HCaptchaTheme.LIGHT)
                .tokenExpiration(10)
                .diagnosticLog(true)
                .build();

        hCaptcha.verifyWithHCaptcha(config);
        // On success the request runs under the cache key "ContactSend" with ALWAYS_EXPIRED, so
        // RoboSpice never serves a cached result and every send goes to the network.
        hCaptcha
                .addOnSuccessListener(response -> {
                    // Captcha passed: submit the contact form.
                    getSpiceManager().execute(
                            new ContactSend.Request(getCouncil()._id, Name, Email, Phone, Message, Reason,Contact_binovation_reason, mSendTo),
                            "ContactSend",
                            DurationInMillis.ALWAYS_EXPIRED,
                            new ContactSend.Listener(getApplicationContext()));
                })
                .addOnFailureListener(e -> {
                    // A failure is only logged; the user gets no message and can press send again,
                    // which starts a fresh captcha.
                    Log.d(TAG, "hCaptcha failed: " + e.getMessage() + "(" + e.getStatusCode() + ")");
                })
                .addOnOpenListener(() -> {
                    // The hCaptcha window is shown.
                    Log.d(TAG, "hCaptcha shown");
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so a screen view is reported each time, not only
        // on first creation.
        sendAnalyticsView("Contact Form");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; without it EventBus would keep a reference to the
        // destroyed activity and still call its handlers.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reads and trims the four text fields, then maps each visible spinner's selected position
     * back into its backing list, while a hidden spinner contributes an empty string. For example,
     * with keys [A, B] and names [Bins, Other], choosing "Other" sends B.
     */
    private void sendContactForm() {
        String name = ((EditText) findViewById(R.id.name)).getText().toString().trim();
        String email = ((EditText) findViewById(R.id.email)).getText().toString().trim();
        String phone = ((EditText) findViewById(R.id.phone)).getText().toString().trim();
        String message = ((EditText) findViewById(R.id.comment)).getText().toString().trim();

        Spinner reasonSpinner = (Spinner) findViewById(R.id.reason);

        String reason = (reasonSpinner.getVisibility() == View.VISIBLE)
                ? mContactReasonKeys.get(reasonSpinner.getSelectedItemPosition()).toString()
                : "";

        Spinner binovationReasonSpinner = (Spinner) findViewById(R.id.contact_binovation_reason);

        // Only one spinner is left visible by setupContactReasons, so at most one of reason and
        // binovationReason is non-empty.
        String binovationReason=(binovationReasonSpinner.getVisibility()==View.VISIBLE)?
                mContactBinovationReasonNames.get(binovationReasonSpinner.getSelectedItemPosition()).toString():"";

        // A name plus either an email or a phone is required, and the message may be empty; both
        // failures show the same toast, and trimming makes whitespace-only input count as empty.
        if (name.equals(""))
            Toast.makeText(getApplicationContext(), R.string.contact_validation_failure, Toast.LENGTH_SHORT).show();
        else if (email.equals("") && phone.equals(""))
            Toast.makeText(getApplicationContext(),R.string.contact_validation_failure, Toast.LENGTH_SHORT).show();
        else {
            // Nothing is sent here; submission waits for the captcha result.
            checkCaptcha(name,email,phone,message,reason,binovationReason);
        }
    }



    /**
     * "Bin-Ovation" hides the waste-reason spinner and fills the app-query one, and any other
     * value does the reverse; the filled spinner can still hide itself if the council has no rows.
     */
    private void setupContactReasons() {
        Spinner reasonSpinner = (Spinner) this.findViewById(R.id.reason);
        Spinner binReasonSpinner=(Spinner) this.findViewById(R.id.contact_binovation_reason);
        if(mSendTo.equals("Bin-Ovation")){
            reasonSpinner.setVisibility(View.GONE);
            setupContactReasonsForBinovationAppQueries(binReasonSpinner);
        }else{
            binReasonSpinner.setVisibility(View.GONE);
            setupContactReasonsForWasteQueries(reasonSpinner);
        }
    }

    private void setupContactReasonsForWasteQueries(Spinner reasonSpinner) {
        // Queries the ContactReason table through the content provider for rows whose CouncilID
        // equals mCouncil's id, the id being concatenated straight into the selection.
        Iterator<ContactReason> contactReasons = CupboardFactory.cupboard().withContext(getApplicationContext())
                .query(ContentProvider.getUriForTable("ContactReason"), ContactReason.class)
                .withSelection("CouncilID = " + mCouncil._id)
                .query()
                .iterator();

        // With no rows the spinner is hidden, which makes sendContactForm send an empty reason
        // instead of indexing an empty list.
        if (contactReasons.hasNext()) {
            while (contactReasons.hasNext()) {
                ContactReason r = contactReasons.next();
                mContactReasonKeys.add(r.ReasonKey);
                mContactReasonNames.add(r.ReasonName);
            }

            // The adapter is backed by the names list filled in the same loop as the keys, so
            // spinner positions line up with mContactReasonKeys.
            ArrayAdapter<CharSequence> spinnerArrayAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, mContactReasonNames);

            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            reasonSpinner.setAdapter(spinnerArrayAdapter);
        } else {

            reasonSpinner.setVisibility(View.GONE);

        }

    }

    /**
     * Follows the same pattern as the waste reasons but reads ContactBinovation rows and keeps
     * only their Label.
     */
    private void setupContactReasonsForBinovationAppQueries(Spinner reasonsSpinner) {
        Iterator<ContactBinovation> contactBinovationReasons = CupboardFactory.cupboard().withContext(getApplicationContext())
                .query(ContentProvider.getUriForTable("ContactBinovation"), ContactBinovation.class)

                .withSelection("CouncilID = " + mCouncil._id)
                .query()
                .iterator();
        if(contactBinovationReasons.hasNext()){
            while (contactBinovationReasons.hasNext()){
                ContactBinovation  r= contactBinovationReasons.next();
                mContactBinovationReasonNames.add(r.Label);
            }
            ArrayAdapter<CharSequence> spinnerArrayAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, mContactBinovationReasonNames);

            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            reasonsSpinner.setAdapter(spinnerArrayAdapter);
        }else{
            reasonsSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Runs when ContactSend reports success: the send button is hidden so the form cannot be
     * submitted again from this screen, and the confirmation text takes its place.
     */
    public void onEvent(ContactFormSent event) {
        mSendButton.setVisibility(View.GONE);
        TextView messageSent = (TextView) Contact.this.findViewById(R.id.sent_message);
        messageSent.setVisibility(View.VISIBLE);
        messageSent.setText("Message Sent!");
    }

    /**
     * Network failure and server error get different messages through showError; the fields stay
     * filled so the user can retry.
     */
    public void onEvent(RequestError<ContactFormSent> e) {
        showError("Save Error", "Unable to save. Are you connected to the internet?");
    }

    public void onEvent(ApiError<ContactFormSent> e) {
        showError("Save Error", "The server returned an error - please try again.");
    }

    /**
     * Hides the logo and the search row, wires the back and home buttons, and picks the title from
     * mSendTo.
     */
    public void customActionBar(){
        backButton=(ImageView)findViewById(R.id.backButton);
        homeButton=(ImageView)findViewById(R.id.homeButton);
        title=(TextView)findViewById(R.id.title);
        ImageView binOvationLogo=(ImageView)findViewById(R.id.bin_logo);
        binOvationLogo.setVisibility(View.GONE);
        linearSearchView=(LinearLayout)findViewById(R.id.linearSearchView);
        customActionbar=(LinearLayout)findViewById(R.id.customActionbar);

        backButton.setOnClickListener(view->{
            onBackPressed();
        });
        // Home also calls onBackPressed here, so it returns one screen rather than jumping to the
        // main screen.
        homeButton.setOnClickListener(view->{
            onBackPressed();
        });
        customActionbar.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        homeButton.setVisibility(View.VISIBLE);
        if(mSendTo.equals("Bin-Ovation")) {
            title.setText(getString(R.string.contact_bin_ovation));
        } else {
            title.setText(getString(R.string.contact_council));
        }
        linearSearchView.setVisibility(View.GONE);
    }


    /**
     * Base64-decodes the council's CaptchaToken into the hCaptcha site key, building the String
     * with the platform default charset; it is evaluated anew on every captcha check.
     */
    public String getSITEKEY() {
        byte[] data = Base64.decode(mCouncil.CaptchaToken, Base64.DEFAULT);
        return new String(data);
    }

}
