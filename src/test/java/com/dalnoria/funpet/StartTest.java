/*
 * Checks that a first launch with no saved pet ends on the pet chooser after 6.5 s of pumping.
 */
package com.dalnoria.funpet;

import static org.junit.Assert.assertTrue;

import com.dalnoria.funpet.homepage.activity.PetChosenActivity;
import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void firstRunFromLauncherReachesPetChooser() {
        phone.launch().pump(6500);
        assertTrue(phone.top() instanceof PetChosenActivity);
    }
}
