package com.sellavo.seqvence;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's resources, as aapt built them, reach the code through R under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void readsAppResourceThroughR() {
        assertEquals("Seqvence", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
