package com.weltevel.binovation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.weltevel.binovation.activities.ChooseCouncil;
import com.weltevel.binovation.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChooseCouncilTest extends AppTest {

    @Test
    public void firstRunListsCountriesThenDownloadsTheChosenCouncil() {
        ChooseCouncil activity = Robolectric.buildActivity(ChooseCouncil.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        waitUntil(() -> list.getCount() == 2);

        shadowOf(list).performItemClick(0);
        waitUntil(() -> list.getCount() == 2 && count("SELECT COUNT(*) FROM Council") == 3);
        int eastbrook = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemIdAtPosition(i) == 2) eastbrook = i;
        }
        shadowOf(list).performItemClick(eastbrook);

        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(2, prefs().getLong("CouncilID", 0));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(count("SELECT COUNT(*) FROM Bin WHERE CouncilID = 2") > 0);
        assertTrue(count("SELECT COUNT(*) FROM Product") > 0);
        assertTrue(count("SELECT COUNT(*) FROM News") > 0);
        assertTrue(count("SELECT COUNT(*) FROM Tip") > 0);
    }
}
