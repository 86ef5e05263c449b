package de.alratia.osmlocator.base.activities;

// The details screen as a watch opens it: the same screen, which bindPoiItem fits to the watch
public class WearDetailsActivity extends AppDetailsActivity {
}
