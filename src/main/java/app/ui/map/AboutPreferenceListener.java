/*
 * Serves as the click listener for About-screen preferences and as a fragment result listener,
 * with index choosing the action. Index 0 launches a billing flow, but only in billing mode 1.
 * Indices 1 and 2 open a link from a string resource and post an AboutDelayedAction one second
 * later on the main looper; any other index shows the consent dialog. A fragment result, whatever
 * its key or content, only refreshes the fragment's summaries.
 */
package app.ui.map;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentResultListener;
import androidx.preference.Preference;

import app.billing.BillingManager;
import app.maps.overlay.AppUtils;
import de.alratia.osmlocator.base.fragments.AboutFragment;

public final class AboutPreferenceListener implements Preference.OnPreferenceClickListener, FragmentResultListener {
    public final int index;
    public final AboutFragment fragment;

    public AboutPreferenceListener(AboutFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        switch (this.index) {
            case 0:
                // Outside billing mode 1 the click does nothing, yet it is still reported as
                // handled.
                if (BillingManager.getInstance().getBillingMode() == 1) {
                    BillingManager.getInstance().launchBillingFlow2(this.fragment.requireActivity());
                }
                break;
            case 1: {
                AboutFragment aboutFragment = this.fragment;
                Context context = aboutFragment.requireContext();
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(context.getString(2132017424)));
                AppUtils.startActivitySafely(context, intent);
                // Posted on the main looper so the toast and refresh run on the UI thread 1000 ms
                // after the intent starts; AboutDelayedAction index 0 selects its first toast.
                new Handler(Looper.getMainLooper()).postDelayed(new AboutDelayedAction(aboutFragment, 0), 1000L);
                break;
            }
            case 2: {
                AboutFragment aboutFragment = this.fragment;
                Context context = aboutFragment.requireContext();
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(context.getString(2132017421)));
                AppUtils.startActivitySafely(context, intent);
                // AboutDelayedAction index 1 selects its second toast.
                new Handler(Looper.getMainLooper()).postDelayed(new AboutDelayedAction(aboutFragment, 1), 1000L);
                break;
            }
            default:
                AppUtils.showConsentDialog(this.fragment.requireActivity());
                break;
        }
        // Every click is reported as handled, whatever the branch did.
        return true;
    }

    @Override
    public final void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        handleBundle(result);
    }

    /**
     * The bundle's content is ignored; only the summary refresh happens.
     */
    public final void handleBundle(Bundle bundle) {
        this.fragment.refreshSummaries();
    }
}
