/*
 * Launches FakerActivity through create, start and resume, and checks that the activity stores
 * itself in the static mMainActivity field.
 */
package com.fakerandroid.boot;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FakerActivityTest {
    @Test
    public void launchBecomesMainActivity() {
        FakerActivity activity = Robolectric.buildActivity(FakerActivity.class).setup().get();
        assertSame(activity, FakerActivity.mMainActivity);
    }
}
