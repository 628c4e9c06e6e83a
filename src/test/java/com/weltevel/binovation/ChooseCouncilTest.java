package com.weltevel.binovation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.weltevel.binovation.activities.MainActivity;

import org.junit.Test;

public class ChooseCouncilTest extends AppTest {

    @Test
    public void pickingACouncilWithoutAddressDataStoresItAndDownloadsItsData() {
        Intent next = chooseCouncil(2);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, prefs().getLong("CouncilID", 0));
        assertTrue(count("SELECT COUNT(*) FROM Bin WHERE CouncilID = 2") > 0);
        for (String table : new String[]{"Category", "Product", "News", "Tip", "Notice"}) {
            assertTrue(table, count("SELECT COUNT(*) FROM " + table) > 0);
        }
    }
}
