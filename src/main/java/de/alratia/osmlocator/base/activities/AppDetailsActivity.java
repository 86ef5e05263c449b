/*
 * Shows the details screen for one place that arrives in the launching intent as a Bundle under
 * "poi". onCreate rebuilds the place and fills the toolbar, insets, icon, title, control row and a
 * tabbed pager. The menu handlers pass that same place to helper calls. The report action starts a
 * second activity for a result, and onActivityResult answers it with a confirmation. The activity
 * hears billing mode changes only between onStart and onStop, and onResume reads and then clears a
 * stored timestamp preference.
 */
package de.alratia.osmlocator.base.activities;

import app.ui.BaseActivity;

import app.billing.BillingListener;
import app.billing.BillingManager;

import app.maps.overlay.AppUtils;

import app.iconconfig.MarkerIconFactory;

import com.google.android.material.snackbar.Snackbar;

import app.ui.AppPagerAdapter;
import app.ui.InsetsAction;

import app.model.Place;

import app.analytics.Analytics;

import app.prefs.PreferenceHelper;

import app.config.RemoteConfig;

import de.alratia.osmlocator.base.R;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class AppDetailsActivity extends BaseActivity implements BillingListener
{
	/**
	 * Links the report launch in onOptionsItemSelected to onActivityResult; any other request code
	 * is ignored there.
	 */
	private static final int REQUEST_REPORT = 7776;
	public static final int NONE = 0;
	/**
	 * Set in onCreate; onCreateOptionsMenu and every menu action dereference it without a null
	 * check.
	 */
	public Place poi;

	@Override
	public final void onBillingModeChanged(int mode)
	{
		// Only mode 2 shows the alert and re-binds the addon view; every other mode does nothing.
		if (mode == 2)
		{
			AppUtils.showAlert(this, R.string.hero_txt2, R.string.hero_txt1);
			AppUtils.bindAddonView(this);
		}
	}

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
			case REQUEST_REPORT:
				// A cancelled or other result shows nothing; the snackbar is anchored on the
				// layout's coordinator view.
				if (resultCode == Activity.RESULT_OK)
					Snackbar.make(findViewById(R.id.coordinator), R.string.toastReportSubmitted, Snackbar.LENGTH_LONG).show();
				break;
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		// Edge-to-edge setup runs before super.onCreate and before the layout is set.
		AppUtils.setupEdgeToEdge(this);
		super.onCreate(savedInstanceState);
		// The same "poi" key is used when the place is forwarded to the report activity.
		poi = Place.fromBundle(getIntent().getBundleExtra("poi"));

		// Analytics
		Analytics.getInstance().logScreen("activity_details");

		// Must come before the findViewById calls below, which would otherwise find no views.
		setContentView(R.layout.activity_bottom);
		// Toolbar
		setSupportActionBar(findViewById(R.id.toolbar));

		// Insets
		View statusBg = findViewById(R.id.toolbarView);
		AppUtils.applyInsets(statusBg, 1, 1, new InsetsAction(1));

		View bottomLayout = findViewById(R.id.root_view);
		AppUtils.applyInsets(bottomLayout, 3, 2, new InsetsAction(1));

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		AppUtils.setupViewFlipper(this);
		
		AppUtils.bindAddonView(this);
				
		ImageView image = findViewById(R.id.streetview);
		image.setImageDrawable(MarkerIconFactory.getInstance().getIcons(poi).drawable);
		TextView name = findViewById(R.id.title);
		name.setText(poi.name);

		AppUtils.bindPoiItem(this, 2, -1, findViewById(R.id.row_controls), poi);

		ViewPager viewPager = findViewById(R.id.viewpager);
		final AppPagerAdapter adapt = new AppPagerAdapter(this, getSupportFragmentManager(), 0);
		viewPager.setAdapter(adapt);

		// Tab-Host, referenziert die Seiten
		TabLayout tab = findViewById(R.id.tabs);
		tab.setupWithViewPager(viewPager);

		// Selecting a tab also moves the pager to that page, besides the wiring setupWithViewPager
		// adds.
		TabLayout.ViewPagerOnTabSelectedListener tabSelectionListener = new TabLayout.ViewPagerOnTabSelectedListener(viewPager);
		tab.addOnTabSelectedListener(tabSelectionListener);
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.activity_details, menu);

		// The street view item stays only when the remote flag is on and the place has images,
		// e.g. flag on but no images removes it.
		if (!RemoteConfig.getInstance().featureEnabled || poi.images.isEmpty())
			menu.removeItem(R.id.mnuOpenStreetView);

		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if (id == android.R.id.home)
		{
			// Routing through the dispatcher lets any registered back callbacks handle the up
			// arrow.
			getOnBackPressedDispatcher().onBackPressed();
			return true;
		}

		// nur Toolbar-Menu
		switch (id)
		{
			case R.id.mnuReport:
			{
				final Intent intent = new Intent(this, ReportErroneousActivity.class);
				// The place travels as a Bundle under the "poi" extra.
				intent.putExtra("poi", Place.toBundle(poi));
				startActivityForResult(intent, REQUEST_REPORT);
				return true;
			}

			case R.id.mnuOpenStreetView:
				AppUtils.openUrl(this, poi);
				return true;

			case R.id.mnuWebSearch:
				AppUtils.webSearch(this, poi);
				return true;

			case R.id.mnuNavigation:
				AppUtils.openNavigation(this, poi);
				return true;

			case R.id.mnuOpenStreetShare:
				AppUtils.shareText(this, poi);
				return true;
		}
		// false -> event wird weiter gereicht
		return false;
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		final SharedPreferences pref = PreferenceHelper.getPreferences(this);
		final long resumeDate = pref.getLong(getString( R.string.key_resume_time), -1l);
		// A missing key yields -1, so the difference is huge and nothing is logged; only a
		// timestamp stored under a minute ago logs.
		if (System.currentTimeMillis() - resumeDate < DateUtils.MINUTE_IN_MILLIS)
		{
			// Analytics
			Analytics.getInstance().logScreen("resume_after_streetview");
		}
		// remove key
		final SharedPreferences.Editor editor = PreferenceHelper.getPreferences(this).edit();
		// Cleared on every resume so the same stored time cannot be logged on a later resume.
		editor.remove(getString( R.string.key_resume_time));
		editor.apply();
	}

	@Override
	public final void onStart()
	{
		super.onStart();
		// Paired with removeListener in onStop, so callbacks arrive only while the activity is
		// started.
		BillingManager.getInstance().addListener(this);
	}

	@Override
	public final void onStop()
	{
		super.onStop();
		BillingManager.getInstance().removeListener(this);
	}
}
