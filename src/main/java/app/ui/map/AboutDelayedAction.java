/*
 * Runs one second after AboutPreferenceListener opens an About-screen link. It shows one of two
 * toasts, chosen by index, and then refreshes the fragment's preference summaries.
 */
package app.ui.map;

import app.maps.overlay.AppUtils;
import de.alratia.osmlocator.base.fragments.AboutFragment;

public final class AboutDelayedAction implements Runnable {
    public final int index;
    public final AboutFragment fragment;

    public AboutDelayedAction(AboutFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // The screen may have been left within that second; a detached fragment has no context.
        if (!this.fragment.isAdded()) {
            return;
        }
        // Index 0 shows the first toast and any other index shows the second; both then refresh
        // the summaries.
        switch (this.index) {
            case 0: {
                AboutFragment aboutFragment = this.fragment;
                AppUtils.showToast(aboutFragment.requireContext(), 2132017703);
                aboutFragment.refreshSummaries();
                break;
            }
            default: {
                AboutFragment aboutFragment = this.fragment;
                AppUtils.showToast(aboutFragment.requireContext(), 2132017706);
                aboutFragment.refreshSummaries();
                break;
            }
        }
    }
}
