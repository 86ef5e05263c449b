/*
 * Checks helpers built on Android and library widgets: the accessibility delegate that scrolls a
 * ViewPager, the chip's list of virtual views, the navigation menu's inset padding, the remote
 * config update stream read by OsmDataLoader, and asset opening. Robolectric supplies the
 * activities and the main looper, which the tests idle by hand wherever a step waits on it.
 */
package app.ui.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.graphics.Insets;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.chip.Chip;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import app.config.RemoteConfig;
import app.osm.AssetCallback;
import app.osm.OsmDataLoader;
import de.alratia.osmlocator.base.AppTestBase;
import de.alratia.osmlocator.base.R;
import de.alratia.osmlocator.base.activities.AppMainActivity;
import ui.chip.ChipAccessibilityHelper;

public class LibraryPiecesTest extends AppTestBase {

    @Test
    public void pagerDelegateReportsAndPerformsScrolling() {
        Activity context = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(context);
        // A three-page adapter whose pages are plain views, each matched to its object by
        // identity.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(context);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object page) {
                container.removeView((View) page);
            }

            @Override
            public boolean isViewFromObject(View view, Object page) {
                return view == page;
            }
        });
        context.setContentView(pager);
        // Idling the main looper lets the pager lay out and create its pages before the delegate
        // reads its state.
        shadowOf(Looper.getMainLooper()).idle();
        ViewAccessibilityDelegate delegate = new ViewAccessibilityDelegate(pager, 2);
        AccessibilityNodeInfoCompat info = AccessibilityNodeInfoCompat.wrap(AccessibilityNodeInfo.obtain());
        delegate.onInitializeAccessibilityNodeInfo(pager, info);
        assertTrue(info.isScrollable());
        // Forward only, from the first page
        assertEquals(4096, info.getActions() & (4096 | 8192));
        // 4096 is the standard scroll-forward action id, and it moves the pager from page 0 to 1.
        assertTrue(delegate.performAccessibilityAction(pager, 4096, null));
        assertEquals(1, pager.getCurrentItem());
        // The smooth scroll ends, as a drawn frame would end it
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        pager.computeScroll();
        // 8192 is the standard scroll-backward action id, and it returns to page 0 once the
        // earlier smooth scroll has settled.
        assertTrue(delegate.performAccessibilityAction(pager, 8192, null));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void chipHelperListsTheCloseIconOnlyWhenShown() {
        Chip chip = new Chip(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        ChipAccessibilityHelper helper = new ChipAccessibilityHelper(chip, chip);
        chip.setCloseIconVisible(false);
        ArrayList<Integer> ids = new ArrayList<>();
        // Id 0 is listed either way; id 1 joins it only while the close icon is visible.
        helper.getVisibleVirtualViews(ids);
        assertEquals(List.of(0), ids);
        chip.setCloseIconVisible(true);
        ids.clear();
        helper.getVisibleVirtualViews(ids);
        assertEquals(List.of(0, 1), ids);
    }

    @Test
    public void insetsPadTheNavigationMenu() {
        AppMainActivity activity = Robolectric.buildActivity(AppMainActivity.class).setup().get();
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        NavigationItemListener listener = new NavigationItemListener(navigationView);
        // The system window insets are 50 at the top and 80 at the bottom, with none at the sides.
        WindowInsetsCompat insets = WindowInsetsCompat.toWindowInsetsCompat(
                new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 50, 0, 80)).build());
        listener.onApplyWindowInsets(navigationView, insets);
        // The bottom inset becomes the menu view's bottom padding, and the top inset is kept on
        // the listener.
        assertEquals(80, listener.menuHolder.menuView.getPaddingBottom());
        assertEquals(50, listener.insets.top);
    }

    @Test
    public void configStreamSchedulesAFetchForANewerTemplateAndStopsWhenDisabled() throws Exception {
        // A single-thread scheduler whose queue shows whether the loader scheduled a fetch.
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
        List<String> updates = new ArrayList<>();
        LinkedHashSet listeners = new LinkedHashSet();
        listeners.add((app.osm.UpdateListener) () -> updates.add("listener"));
        OsmDataLoader loader = new OsmDataLoader(null, RemoteConfig.getInstance(), null, listeners, () -> updates.add("error"), executor);
        // The event starts with data: and its JSON is split over two lines, so the reader must
        // join them before parsing; version 5 then schedules one fetch.
        loader.readUpdates(new ByteArrayInputStream("data: {\"latestTemplateVersionNumber\":\n 5}\n".getBytes(StandardCharsets.UTF_8)));
        // The fetch is still queued, which is why updates holds no listener entry when it is read
        // below.
        assertEquals(1, executor.getQueue().size());

        // featureDisabled runs the error callback, and the version 6 line after it schedules
        // nothing, so the queue still holds one task.
        loader.readUpdates(new ByteArrayInputStream("{\"featureDisabled\": true}\n{\"latestTemplateVersionNumber\": 6}\n".getBytes(StandardCharsets.UTF_8)));
        assertEquals(List.of("error"), updates);
        assertEquals(1, executor.getQueue().size());
        // shutdownNow drops the queued fetch so that it cannot run after the test.
        executor.shutdownNow();
    }

    @Test
    public void missingAssetGivesNoStream() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        OsmDataLoader loader = new OsmDataLoader(context.getAssets(), Runnable::run, new AssetCallback() {
            @Override
            public void onCompressed() {
            }

            @Override
            public void onResultReceived(int result, Object data) {
            }
        }, "", context.getFilesDir());
        // A path with no asset in the package gives null instead of a stream.
        assertNull(loader.openAssetStream(context.getAssets(), "dexopt/baseline.prof"));
    }
}
