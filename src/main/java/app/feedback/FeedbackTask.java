/*
 * Sends a feedback message off the UI thread through FeedbackSender, then acts on the UI thread.
 * On success the activity gets RESULT_OK with an empty Intent and finishes; otherwise a long
 * Snackbar is shown on a view looked up by resource id.
 */
package app.feedback;

import app.ui.BaseActivity;

import com.google.android.material.snackbar.Snackbar;

import android.content.Intent;
import android.os.AsyncTask;

// Sends the given values in the background; finishes the activity on success, else shows a message
public final class FeedbackTask extends AsyncTask<Void, Void, Boolean> {

    public final BaseActivity activity;
    public final String to;
    public final String subject;
    public final String body;

    public FeedbackTask(BaseActivity activity, String to, String subject, String body) {
        this.activity = activity;
        this.to = to;
        this.subject = subject;
        this.body = body;
    }

    @Override
    public final Boolean doInBackground(Void[] voids) {
        try {
            // Any exception while sending is printed and reported as false, so the user sees the
            // message instead of the task failing.
            return new FeedbackSender(activity).send(to, subject, body);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public final void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (success) {
            activity.setResult(BaseActivity.RESULT_OK, new Intent());
            activity.finish();
        } else {
            Snackbar.make(activity.findViewById(2131427863), 2132017654, Snackbar.LENGTH_LONG).show();
        }
    }
}
