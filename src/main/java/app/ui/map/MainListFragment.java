/*
 * Fills a list from the location tracker's last query and shows a status line when it has no
 * places. The fragment listens to the tracker only between onStart and onStop and refreshes once
 * on registering. The tracker's progress calls swap the status text while a load runs.
 */
package app.ui.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.maps.overlay.AppUtils;
import app.model.Place;
import app.model.ProgressState;
import app.model.ResultSet;
import app.places.LocationTracker;
import app.places.ResultListener;
import de.alratia.osmlocator.base.R;

/**
 * The main screen's list of the shown result set's places; a tap opens a place's details.
 */
public class MainListFragment extends Fragment implements ResultListener {
    public ArrayAdapter<Place> adapter;
    public TextView statusText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_list, container, false);
        statusText = root.findViewById(R.id.list_status);
        // Rows reuse the recycled view when one is given and are filled by bindPoiItem with POI
        // type 1 and the place's source.
        adapter = new ArrayAdapter<Place>(requireContext(), R.layout.poi_item) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                View item = view != null ? view : LayoutInflater.from(getContext()).inflate(R.layout.poi_item, parent, false);
                Place place = getItem(position);
                AppUtils.bindPoiItem(getContext(), 1, place.metadata.source, item, place);
                return item;
            }
        };
        ListView list = root.findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, item, position, id) -> AppUtils.openDetails(requireContext(), adapter.getItem(position)));
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        LocationTracker.getInstance().listeners.add(this);
        // Refreshes at once so results that arrived while stopped are shown; it needs the adapter
        // and status view made in onCreateView.
        onResultsChanged(LocationTracker.getInstance().settings.activeId);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocationTracker.getInstance().listeners.remove(this);
    }

    @Override
    public void onResultsChanged(int resultId) {
        ResultSet results = LocationTracker.getInstance().getLastQuery();
        adapter.clear();
        adapter.addAll(results.places);
        // States 3 and 4 get their own texts; otherwise a missing search location means waiting,
        // and anything else means an empty result.
        statusText.setText(results.state == 3 ? R.string.list_no_places : results.state == 4 ? R.string.list_load_failed
                : results.location == null ? R.string.list_waiting_for_location : R.string.list_empty);
        // The status shows only over an empty list; when places are listed it is hidden whatever
        // the state.
        statusText.setVisibility(results.places.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onProgress(ProgressState state) {
        statusText.setText(state == ProgressState.eSwitchedServer ? R.string.list_switched_server : R.string.list_loading);
        // Checks the adapter rather than a fresh query, so the loading text stays hidden while
        // older places are still listed.
        statusText.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
