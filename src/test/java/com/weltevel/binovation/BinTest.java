/*
 * Checks two rules of the Bin model in isolation: how a colour and a type become a drawable name,
 * and which residency types a bin is offered for. Under Robolectric, the first test also looks
 * each name up in the app's resources, so a name with no packaged image fails the test.
 */
package com.weltevel.binovation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.weltevel.binovation.data.Bin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BinTest {

    /**
     * Sets only the three fields these rules read, and leaves every other Bin field at its
     * default.
     */
    private static Bin bin(String colour, String type, String residencyType) {
        Bin bin = new Bin();
        bin.Colour = colour;
        bin.Type = type;
        bin.ResidencyType = residencyType;
        return bin;
    }

    @Test
    public void drawableNameFollowsColourAndTypeAndNamesABundledImage() {
        Context app = RuntimeEnvironment.getApplication();
        // Each row holds a colour, a type and the expected name. For example, "Dark Green" and
        // "Large Food Caddy" become dark_green_large_food_caddy: lower case, with spaces turned to
        // underscores.
        String[][] cases = {
                {"Green", "Wheelie Bin", "green_wheelie_bin"},
                {"Blue", "Wheelie Bin", "blue_wheelie_bin"},
                {"Black", "Euro Bin", "black_euro_bin"},
                {"Brown", "Food Caddy", "food_caddy"},
                {"Dark Green", "Large Food Caddy", "dark_green_large_food_caddy"},
                {"Brown Grey", "Wheelie Bin", "brown_grey_wheelie_bin"},
        };
        for (String[] c : cases) {
            assertEquals(c[2], bin(c[0], c[1], null).getBinDrawableName());
            // getIdentifier returns 0 for an unknown resource, so a positive id proves that a
            // drawable with this name is packaged. The name doubles as the failure message.
            assertTrue(c[2], app.getResources().getIdentifier(c[2], "drawable", app.getPackageName()) > 0);
        }
        // These names are compared as strings only. Brown caddies drop the colour, and the box and
        // special items types map to their own names.
        assertEquals("large_food_caddy", bin("Brown", "Large Food Caddy", null).getBinDrawableName());
        assertEquals("blue_kirby_box", bin("Blue", "Box", null).getBinDrawableName());
        assertEquals("special_items_box", bin("Red", "Special Items", null).getBinDrawableName());
        assertEquals("grey_garden_sack", bin("Grey", "Garden Sack", null).getBinDrawableName());
    }

    @Test
    public void binsForBothOrNoResidencyShowEverywhereOthersOnlyForTheirOwn() {
        // "Both", null and an empty residency type all count as unrestricted, so each is offered
        // for House and for Apartment alike.
        for (String residency : new String[]{"House", "Apartment"}) {
            assertTrue(bin("Blue", "Wheelie Bin", "Both").isAvailableForSelectedResidencyType(residency));
            assertTrue(bin("Blue", "Wheelie Bin", null).isAvailableForSelectedResidencyType(residency));
            assertTrue(bin("Blue", "Wheelie Bin", "").isAvailableForSelectedResidencyType(residency));
        }
        assertTrue(bin("Green", "Wheelie Bin", "House").isAvailableForSelectedResidencyType("House"));
        assertFalse(bin("Green", "Wheelie Bin", "House").isAvailableForSelectedResidencyType("Apartment"));
        assertFalse(bin("Black", "Euro Bin", "Apartment").isAvailableForSelectedResidencyType("House"));
    }
}
