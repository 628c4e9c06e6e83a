package com.weltevel.binovation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.weltevel.binovation.activities.ChooseCouncil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class DownloadErrorTest extends AppTest {

    /** Relaunches with the stored council; its download must fail back to the council picker. */
    private void downloadFailsBackToThePicker(long councilId) {
        prefs().edit().putLong("CouncilID", councilId).commit();
        ChooseCouncil activity = Robolectric.buildActivity(ChooseCouncil.class).setup().get();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ChooseCouncil") != null);
        assertEquals(app.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs().getLong("CouncilID", -1));
    }

    @Test
    public void aCouncilTheServerRefusesEndsInApiErrorAndIsForgotten() {
        // The server answers Status false for a council it does not know.
        downloadFailsBackToThePicker(99);
    }

    @Test
    public void withoutANetworkEveryRequestEndsInRequestErrorAndTheCouncilIsForgotten() {
        // RoboSpice then fails the requests before any reaches the server.
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : network.getAllNetworkInfo()) {
            shadowOf(network).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    info.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
        }
        downloadFailsBackToThePicker(2);
    }
}
