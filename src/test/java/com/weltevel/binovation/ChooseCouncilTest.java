/*
 * Runs the new-user path through the council picker against the test server, then checks what the
 * download wrote to preferences and to the database tables.
 */
package com.weltevel.binovation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.weltevel.binovation.activities.MainActivity;

import org.junit.Test;

public class ChooseCouncilTest extends AppTest {

    @Test
    public void pickingACouncilWithoutAddressDataStoresItAndDownloadsItsData() {
        // chooseCouncil returns the intent that the picker started after its download finished.
        Intent next = chooseCouncil(2);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, prefs().getLong("CouncilID", 0));
        assertTrue(count("SELECT COUNT(*) FROM Bin WHERE CouncilID = 2") > 0);
        for (String table : new String[]{"Category", "Product", "News", "Tip", "Notice"}) {
            assertTrue(table, count("SELECT COUNT(*) FROM " + table) > 0);
        }
    }

    @Test
    public void aCouncilSentWithoutGameStatusesIsStoredWithItsOtherLists() {
        // Kilmore's record on the server has no GameStatus list.
        assertEquals(MainActivity.class.getName(), chooseCouncil(3).getComponent().getClassName());
        // Council 3's other per-council rows must still be stored, exactly one of each, and the
        // GameStatus table stays empty rather than the download failing.
        assertEquals(1, count("SELECT COUNT(*) FROM RecyclingCentre WHERE CouncilID = 3"));
        assertEquals(1, count("SELECT COUNT(*) FROM ReportClassification WHERE CouncilID = 3"));
        assertEquals(0, count("SELECT COUNT(*) FROM GameStatus"));
    }
}
