package runnables;

import android.content.Intent;

import app.analytics.Analytics;
import app.billing.BillingManager;
import app.maps.overlay.AppUtils;

/**
 * Work posted for later. Kind 1 connects a BillingManager's client again (its retry); kind 5
 * opens a link that a watch hands on, from the context of the given Analytics.
 */
public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public DeferredTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = null;
    }

    public DeferredTask(int kind, Object argument, Object target) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        if (kind == 1) {
            BillingManager manager = (BillingManager) target;
            manager.billingClient.startConnection(manager);
        } else {
            Analytics analytics = (Analytics) target;
            AppUtils.startActivitySafely(analytics.context, ((Intent) argument).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
