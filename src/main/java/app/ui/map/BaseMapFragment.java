/*
 * Base fragment for screens that show a map with a set of floating action buttons. onCreateView
 * inflates the layout, creates the MapView through its MapLifecycleHelper, requests the map
 * asynchronously and wires six buttons to FabClickListener instances. onMapReady then stores the
 * MapController and calls the subclass's initMap. Lifecycle callbacks go to the helper's delegate
 * when it exists; before that, start and resume are queued through runWhenReady, while pause, stop
 * and destroy call dropPendingTasks. Subclasses supply getPoiType, which keys the stored marker
 * and layer options; the base openStreetView, resetMap and searchHere only log analytics.
 */
package app.ui.map;

import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.MapView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.analytics.Analytics;
import app.billing.BillingListener;
import app.billing.BillingManager;
import app.maps.camera.MapReadyCallback;
import app.maps.core.MapController;
import app.maps.lifecycle.CreateTask;
import app.maps.lifecycle.MapLifecycleDelegate;
import app.maps.lifecycle.MapLifecycleHelper;
import app.maps.lifecycle.StateTask;
import app.maps.overlay.AppUtils;
import app.maps.overlay.MapOverlayHelper;
import app.places.LocationTracker;
import app.ui.InsetsAction;

public abstract class BaseMapFragment extends Fragment implements MapReadyCallback, BillingListener {
    /**
     * Set in onCreateView; onLowMemory checks it for null, while the other lifecycle callbacks
     * expect it to be set.
     */
    public MapView mapView = null;
    /**
     * Stays null until onMapReady, so map work belongs in initMap or behind a null check.
     */
    public MapController mapController = null;
    public FloatingActionButton fabSearchHere = null;
    public FloatingActionButton fabChangeMarkers = null;
    public FloatingActionButton fabLayers = null;
    public FloatingActionButton fabLocation = null;
    public ExtendedFloatingActionButton fabStreetView = null;
    public ExtendedFloatingActionButton fabResetMap = null;

    public abstract int getPoiType();

    public abstract void initMap();

    @Override
    public final void onMapReady(MapController controller) {
        this.mapController = controller;
        initMap();
    }

    @Override
    public void onBillingModeChanged(int mode) {
        // Asks the framework to dispatch window insets to the root view again after the billing
        // mode changes.
        View root = requireView();
        ViewCompat.requestApplyInsets(root);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View root = layoutInflater.inflate(2131624001, viewGroup, false);
        MapView mapView = root.findViewById(2131427655);
        this.mapView = mapView;
        // The map view is created with a relaxed thread policy, restored afterwards.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.getThreadPolicy();
        // Starts from the current policy with everything permitted; the finally block restores it
        // even if creation throws.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(threadPolicy).permitAll().build());
        try {
            MapLifecycleHelper lifecycleHelper = mapView.lifecycleHelper;
            // The saved state bundle goes to the create task. If the helper still has no delegate
            // afterwards, the unavailable notice is shown in the map view.
            lifecycleHelper.runWhenReady(bundle, new CreateTask(lifecycleHelper, bundle));
            if (lifecycleHelper.delegate == null) {
                MapLifecycleHelper.showUnavailableNotice(mapView);
            }
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
        // This fragment receives the controller in onMapReady.
        this.mapView.getMapAsync(this);
        this.fabSearchHere = root.findViewById(2131427561);
        this.fabResetMap = root.findViewById(2131427562);
        this.fabChangeMarkers = root.findViewById(2131427557);
        this.fabLayers = root.findViewById(2131427556);
        this.fabLocation = root.findViewById(2131427559);
        this.fabStreetView = root.findViewById(2131427560);
        // Each button gets its own FabClickListener index, from 0 to 5.
        this.fabSearchHere.setOnClickListener(new FabClickListener(this, 0));
        this.fabResetMap.setOnClickListener(new FabClickListener(this, 1));
        // The icon reflects the stored category option for this POI type; toggleMarkers keeps the
        // icon and the option in step.
        this.fabChangeMarkers.setImageResource(AppUtils.isCategoryOptionSet(getContext(), getPoiType()) ? 2131230971 : 2131230972);
        this.fabChangeMarkers.setOnClickListener(new FabClickListener(this, 2));
        this.fabLocation.setOnClickListener(new FabClickListener(this, 3));
        // The layers icon reflects whether satellite is stored as enabled for this POI type.
        this.fabLayers.setImageResource(AppUtils.isSatelliteEnabled(getContext(), getPoiType()) ? 2131230970 : 2131230976);
        this.fabLayers.setOnClickListener(new FabClickListener(this, 4));
        this.fabStreetView.setOnClickListener(new FabClickListener(this, 5));
        View fabContainer = root.findViewById(2131427558);
        // On a watch the container sits bottom centre with an 8dp margin, and three buttons are
        // gone. Otherwise insets are applied.
        if (AppUtils.isWatch(requireContext())) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) fabContainer.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, (int) AppUtils.dpToPx(requireContext(), 8.0f));
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            this.fabSearchHere.setVisibility(View.GONE);
            this.fabChangeMarkers.setVisibility(View.GONE);
            this.fabLayers.setVisibility(View.GONE);
        } else {
            AppUtils.applyInsets(fabContainer, 2, 1, new InsetsAction(7));
            AppUtils.applyInsets(this.fabResetMap, 2, 2, new InsetsAction(8));
        }
        MapOverlayHelper.adjustMapControls(this.mapView);
        return root;
    }

    @Override
    public final void onDestroy() {
        MapLifecycleHelper lifecycleHelper = this.mapView.lifecycleHelper;
        MapLifecycleDelegate delegate = lifecycleHelper.delegate;
        if (delegate != null) {
            delegate.onDestroy();
        } else {
            // With no delegate yet, dropPendingTasks is called on the helper with 1 instead of a
            // destroy call.
            lifecycleHelper.dropPendingTasks(1);
        }
        super.onDestroy();
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        MapView mapView = this.mapView;
        if (mapView != null) {
            MapLifecycleDelegate delegate = mapView.lifecycleHelper.delegate;
            if (delegate != null) {
                delegate.onLowMemory();
            }
        }
    }

    @Override
    public void onPause() {
        MapLifecycleHelper lifecycleHelper = this.mapView.lifecycleHelper;
        MapLifecycleDelegate delegate = lifecycleHelper.delegate;
        if (delegate != null) {
            delegate.onPause();
        } else {
            lifecycleHelper.dropPendingTasks(5);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MapLifecycleHelper lifecycleHelper = this.mapView.lifecycleHelper;
        lifecycleHelper.runWhenReady(null, new StateTask(lifecycleHelper, 1));
        // The location icon is reset on each resume: one image when the tracker's mode is 1,
        // another for any other mode.
        this.fabLocation.setImageResource(LocationTracker.getInstance().settings.mode == 1 ? 2131230975 : 2131230974);
        TextView streetViewButton = this.fabStreetView;
        String string = getString(2132017663);
        // The street view label is rebuilt on each resume through appendFreeLabel.
        streetViewButton.setText(AppUtils.appendFreeLabel(requireContext(), string));
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        MapLifecycleHelper lifecycleHelper = this.mapView.lifecycleHelper;
        MapLifecycleDelegate delegate = lifecycleHelper.delegate;
        if (delegate != null) {
            delegate.onSaveInstanceState(bundle);
            return;
        }
        // Before a delegate exists, the helper's stored savedState, if any, is copied into the
        // outgoing bundle.
        Bundle savedState = lifecycleHelper.savedState;
        if (savedState != null) {
            bundle.putAll(savedState);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        MapLifecycleHelper lifecycleHelper = this.mapView.lifecycleHelper;
        lifecycleHelper.runWhenReady(null, new StateTask(lifecycleHelper, 0));
        // The listener added here is removed in onStop, so billing callbacks only arrive between
        // start and stop.
        BillingManager.getInstance().addListener(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        MapLifecycleHelper lifecycleHelper = this.mapView.lifecycleHelper;
        MapLifecycleDelegate delegate = lifecycleHelper.delegate;
        if (delegate != null) {
            delegate.onStop();
        } else {
            lifecycleHelper.dropPendingTasks(4);
        }
        BillingManager.getInstance().removeListener(this);
    }

    public void openStreetView() {
        Analytics.getInstance().logEvent("fab_streetview");
    }

    public void resetMap() {
        Analytics.getInstance().logEvent("fab_reset_map");
    }

    public void searchHere() {
        Analytics.getInstance().logEvent("fab_search_here");
    }

    public void toggleMarkers() {
        Analytics.getInstance().logEvent("fab_change_markers");
        // The option is flipped and the icon is set to match the new value: set turns into unset
        // with the second icon, and unset into set with the first.
        if (AppUtils.isCategoryOptionSet(getContext(), getPoiType())) {
            this.fabChangeMarkers.setImageResource(2131230972);
            AppUtils.saveCategoryOption(getContext(), getPoiType(), false);
        } else {
            this.fabChangeMarkers.setImageResource(2131230971);
            AppUtils.saveCategoryOption(getContext(), getPoiType(), true);
        }
    }
}
