/*
 * Stand-in for the Google Maps SDK's SupportMapFragment (Google Play services is absent here): a
 * fragment showing a MapView.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.maps.camera.MapReadyCallback;
import app.maps.lifecycle.CreateTask;

public class SupportMapFragment extends Fragment {
    public MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(requireContext());
        mapView.lifecycleHelper.runWhenReady(savedInstanceState, new CreateTask(mapView.lifecycleHelper, savedInstanceState));
        return mapView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.lifecycleHelper.delegate.onResume();
    }

    @Override
    public void onPause() {
        mapView.lifecycleHelper.delegate.onPause();
        super.onPause();
    }

    public void getMapAsync(MapReadyCallback callback) {
        // A fragment of a layout has its view once the activity's content is set.
        mapView.getMapAsync(callback);
    }
}
