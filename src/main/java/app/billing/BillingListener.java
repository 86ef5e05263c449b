package app.billing;

// Told when the billing mode changes, with the state: 2 for a new purchase
public interface BillingListener {
    void onBillingModeChanged(int state);
}
