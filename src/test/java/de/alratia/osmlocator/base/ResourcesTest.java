/*
 * Pins the string resource error_not_available to one numeric ID: reading that literal ID must
 * give "n/a", and the generated R constant must hold the same number.
 */
package de.alratia.osmlocator.base;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void readsStringByPinnedIdAndName() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("n/a", context.getString(2132017607));
        assertEquals(2132017607, R.string.error_not_available);
    }
}
