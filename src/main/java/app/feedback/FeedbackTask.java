package app.feedback;

import app.ui.BaseActivity;

import com.google.android.material.snackbar.Snackbar;

import android.content.Intent;
import android.os.AsyncTask;

// Sends the given values in the background; finishes the activity on success, else shows a message
public final class FeedbackTask extends AsyncTask<Void, Void, Boolean> {

    public final BaseActivity activity;
    public final String firstArg;
    public final String secondArg;
    public final String thirdArg;

    public FeedbackTask(BaseActivity activity, String firstArg, String secondArg, String thirdArg) {
        this.activity = activity;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    @Override
    public final Boolean doInBackground(Void[] voids) {
        // Any exception counts as a failure. The result is therefore never null, and the unboxing
        // in onPostExecute depends on that.
        try {
            boolean success = new FeedbackSender(activity).send(firstArg, secondArg, thirdArg);
            return success;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public final void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (success) {
            // The caller gets RESULT_OK only on success. On failure the activity stays open so the
            // values can be sent again.
            activity.setResult(BaseActivity.RESULT_OK, new Intent());
            activity.finish();
        } else {
            Snackbar.make(activity.findViewById(2131427863), 2132017654, 0).show();
        }
    }
}
