/*
 * Robolectric tests of the report-it flow. A source dialog on the wrapper screen leads to a
 * gallery pick or a camera capture, and the chosen image reaches the details screen as an
 * "ImagePath" extra. The details screen then sends a report that the test server logs as an
 * "EnviReport" line. Fake package-manager entries make the pick and capture intents resolvable,
 * and a JPEG registered on the content resolver supplies the picked photo's bytes. Further checks
 * confirm that a destroyed details screen leaves the EventBus, and that a pending camera capture
 * survives the wrapper being recreated.
 */
package com.weltevel.binovation.activities.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;

import com.weltevel.binovation.AppTest;
import com.weltevel.binovation.R;
import com.weltevel.binovation.activities.more.ReportItWrapperActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import de.greenrobot.event.EventBus;

public class ReportItTest extends AppTest {

    @Test
    public void galleryPhotoReportReachesTheServerWithItsFieldsAndImage() {
        chooseCouncil(2);
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Without a registered resolver for this exact intent, Robolectric's package manager would
        // find no activity for ACTION_PICK.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(pick, gallery);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A real 400x300 image is encoded at quality 90, so the app can decode actual JPEG bytes
        // from the picked URI.
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg.toByteArray()));

        ReportItWrapperActivity wrapper = Robolectric.buildActivity(ReportItWrapperActivity.class).setup().get();
        wrapper.findViewById(R.id.report_it_button).performClick();
        // Item 1 of the source dialog is the gallery. The camera test below uses item 0 for the
        // camera and item 2 for going on without a photo.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The for-result record keeps the request code, which receiveResult needs to route the
        // reply back to the wrapper.
        ShadowActivity.IntentForResult picker = shadowOf(wrapper).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // The reply carries the photo URI as its data, as a gallery picker returns it.
        shadowOf(wrapper).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));

        Intent next = shadowOf(wrapper).getNextStartedActivity();
        // The details screen receives the image as a path extra, not as the content URI.
        assertTrue(next.hasExtra("ImagePath"));
        ReportItDetailsActivity details = Robolectric.buildActivity(ReportItDetailsActivity.class, next).setup().get();
        ((Spinner) details.findViewById(R.id.reason)).setSelection(1);
        ((EditText) details.findViewById(R.id.report_it_location)).setText("Mill Lane");
        ((EditText) details.findViewById(R.id.report_it_note)).setText("Sofa dumped");
        // The update-me box is ticked, and the email typed next is expected in the server line
        // below.
        details.findViewById(R.id.update_me_check_box).performClick();
        ((EditText) details.findViewById(R.id.report_it_email)).setText("ann@example.org");
        details.findViewById(R.id.submit_report_button).performClick();

        // Submission is asynchronous, so the test polls until the latest alert dialog carries the
        // acknowledgement title.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Report Received".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // Only the last "EnviReport" line is kept, so earlier requests logged by the server do not
        // interfere; get() fails the test if none was sent.
        String sent = server.received().stream().filter(line -> line.startsWith("EnviReport")).reduce((a, b) -> b).get();
        // The spinner's second entry is expected to be sent as the "Missed collection"
        // classification, with the fields quoted in this order.
        assertTrue(sent, sent.startsWith("EnviReport council=2 classification=\"Missed collection\" location=\"Mill Lane\" "
                + "email=\"ann@example.org\" note=\"Sofa dumped\""));
        // The line ends with an image byte count, and zero would mean the photo was not attached.
        assertTrue(sent, !sent.endsWith(" imageBytes=0"));
    }

    @Test
    public void aClosedReportScreenLeavesTheEventBus() {
        chooseCouncil(2);
        ActivityController<ReportItDetailsActivity> details = Robolectric.buildActivity(ReportItDetailsActivity.class).setup();
        // The full teardown runs, so every lifecycle callback has finished before registration is
        // checked.
        details.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(details.get()));
    }

    @Test
    public void cancelledCameraSendsNoPhotoAndATakenOneSurvivesTheScreenBeingRecreated() {
        // No council is chosen, because this test never submits to the server.
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(capture, camera);
        ActivityController<ReportItWrapperActivity> screen = Robolectric.buildActivity(ReportItWrapperActivity.class).setup();
        screen.get().findViewById(R.id.report_it_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The camera reports a cancel with null data. getNextStartedActivity below takes the
        // oldest recorded start, so any activity this cancel launched would be the one checked
        // there.
        shadowOf(screen.get()).receiveResult(shadowOf(screen.get()).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        screen.get().findViewById(R.id.report_it_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // The no-photo option must start the details screen without an image path.
        assertFalse(shadowOf(screen.get()).getNextStartedActivity().hasExtra("ImagePath"));

        screen.get().findViewById(R.id.report_it_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult shot = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // recreate destroys the wrapper and rebuilds it from saved state, while the capture
        // request is still outstanding.
        screen.recreate();
        // The result goes to the new instance with null data, so the image path must come from
        // state the wrapper kept, not from the reply.
        shadowOf(screen.get()).callOnActivityResult(shot.requestCode, Activity.RESULT_OK, null);
        Intent details = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(ReportItDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The extra must name a file that exists on disk after the capture.
        assertTrue(new File(details.getStringExtra("ImagePath")).exists());
    }
}
