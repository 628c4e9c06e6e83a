/*
 * Exercises the collections tab's schedule button end to end. A council is chosen, MainActivity
 * opens on the resulting intent, and the calendar tab is selected. The tests answer the storage
 * permission request by hand and then let the download reach the test server, or fail it by
 * pointing the proxy at an unusable port. They check the PDF view intent, the saved file, the
 * toast, and which of the button and progress views is visible.
 */
package com.weltevel.binovation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.weltevel.binovation.activities.MainActivity;
import com.weltevel.binovation.activities.extras.InternalWebview;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CollectionsTest extends AppTest {

    /**
     * Returns MainActivity with the collections tab showing. The final looper idle runs the tab's
     * fragment transaction before the caller looks up the tab's views.
     */
    private MainActivity collectionsTab(Intent launch) throws Exception {
        // As on a device, the public Downloads folder lies in the external storage the FileProvider serves.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        waitForRequests(main); // the More grid's menu update lands before the user leaves it
        main.bottomNavigationView.setSelectedItemId(R.id.calendar);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void scheduleIsDownloadedAndOpenedThroughTheFileProviderAndCollectionDayInTheWebView() throws Exception {
        MainActivity main = collectionsTab(chooseCouncil(2));
        main.findViewById(R.id.view_bin_collection_cta_inner).performClick();
        // The storage permission is asked for; once the user grants it the download starts.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric delivers no permission answer on its own, so the grant is recorded on the
        // application and the result callback is called directly.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(11001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A one-element array lets the lambda hand the matched intent back out of waitUntil.
        Intent[] view = new Intent[1];
        // Skips the system's permission request.
        waitUntil(() -> (view[0] = shadowOf(main).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(view[0].getAction()));

        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals("application/pdf", view[0].getType());
        // The content URI is built from the file provider's authority, its downloads root, and a
        // file name made of the council id 2 followed by bin_collections.pdf.
        assertEquals("content://com.weltevel.binovation.fileprovider/downloads/2bin_collections.pdf", view[0].getDataString());
        // Masking with the flag checks that read access is granted, whatever other flags the
        // intent carries.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "2bin_collections.pdf");
        // The saved file must match the server's schedule byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/schedules/collection-schedule.pdf")), Files.readAllBytes(pdf.toPath()));

        // The collection day button opens the in-app web view with the page address in the
        // UrlToLoad extra, not an outside browser.
        main.findViewById(R.id.view_bin_collection_cta_collection_day).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(InternalWebview.class.getName(), web.getComponent().getClassName());
        assertEquals("https://admin.wastecollect.example/images/pages/collection-day.html", web.getStringExtra("UrlToLoad"));
    }

    @Test
    public void aRefusedStoragePermissionPutsTheButtonBackWithoutAskingAgain() throws Exception {
        MainActivity main = collectionsTab(chooseCouncil(2));
        main.findViewById(R.id.view_bin_collection_cta_inner).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(11001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The same request object still being the last one shows that the denial did not trigger a
        // second permission request.
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_bin_collection_cta_inner).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.view_bin_collection_downloading).getVisibility());
    }

    @Test
    public void aFailedDownloadShowsTheErrorAndPutsTheButtonBack() throws Exception {
        MainActivity main = collectionsTab(chooseCouncil(2));
        // Permission is granted up front, so the click goes straight to the download without
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The current port is saved so the finally block can restore it. AppTest sets the proxy
        // only when it first starts the server, so later tests in the run depend on this port.
        String port = System.getProperty("https.proxyPort");
        System.setProperty("https.proxyPort", "1"); // offline
        try {
            main.findViewById(R.id.view_bin_collection_cta_inner).performClick();
            // Right after the click, before the failure arrives, the progress view is showing.
            assertEquals(View.VISIBLE, main.findViewById(R.id.view_bin_collection_downloading).getVisibility());
            waitUntil(() -> main.findViewById(R.id.view_bin_collection_cta_inner).getVisibility() == View.VISIBLE);
        } finally {
            System.setProperty("https.proxyPort", port);
        }
        // Once the failure is handled, the progress view is hidden again and the
        // cannot_download_pdf toast is shown.
        assertEquals(View.GONE, main.findViewById(R.id.view_bin_collection_downloading).getVisibility());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.cannot_download_pdf)));
    }
}
