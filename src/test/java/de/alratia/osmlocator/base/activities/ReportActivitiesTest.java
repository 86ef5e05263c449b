/*
 * Tests the two report forms that send mail. Each mail test starts a local GreenMail SMTP server,
 * fills the form, picks a report type through the dropdown's popup and submits. It then waits
 * until the activity finishes and reads the received message. Other tests check what the form
 * needs to be valid, that the chosen type survives recreation, and that a failed send keeps the
 * form open. The missing-place report is started from the launcher's toolbar menu, and its result
 * is fed back to show the confirmation there.
 */
package de.alratia.osmlocator.base.activities;

import static de.alratia.osmlocator.base.AppTestBase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import javax.mail.internet.MimeMessage;

import app.maps.camera.CameraUpdates;
import app.model.Place;
import com.google.android.gms.maps.model.LatLng;
import de.alratia.osmlocator.base.AppTestBase;
import de.alratia.osmlocator.base.R;

public class ReportActivitiesTest extends AppTestBase {

    /**
     * Builds the wrong-information report for the sample place and returns the controller rather
     * than the activity, so a test can recreate it.
     */
    private static ActivityController<ReportErroneousActivity> erroneous() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportErroneousActivity.class);
        intent.putExtra("poi", Place.toBundle(AppDetailsActivityTest.place("")));
        return Robolectric.buildActivity(ReportErroneousActivity.class, intent).setup();
    }

    /**
     * The email goes into f_report_title and the comment into f_report_description.
     */
    private static void fill(Activity activity, String email, String comment) {
        ((TextView) activity.findViewById(R.id.f_report_title)).setText(email);
        ((TextView) activity.findViewById(R.id.f_report_description)).setText(comment);
    }

    // A tap on the field opens the list of types, and a click on one of them chooses it
    private static void choose(Activity activity, int type) {
        // The down and up touch events at 10, 10 stand for a tap on the field; idling the looper
        // afterwards lets the popup show.
        AutoCompleteTextView dropdown = activity.findViewById(R.id.dropdown_menu);
        long now = SystemClock.uptimeMillis();
        dropdown.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10.0f, 10.0f, 0));
        dropdown.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10.0f, 10.0f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dropdown.isPopupShowing());
        // The popup's list view sits in the framework field mPopup, which is read by reflection,
        // so a row can be clicked by its position.
        ListPopupWindow popup = ReflectionHelpers.getField(dropdown, "mPopup");
        shadowOf(popup.getListView()).performItemClick(type);
        // The field's text must then equal the adapter's item at that position.
        assertEquals(dropdown.getAdapter().getItem(type), dropdown.getText().toString());
    }

    @Test
    public void erroneousPlaceReportArrivesByMail() throws Exception {
        GreenMail mail = new GreenMail(new ServerSetup(18025, "127.0.0.1", "smtp"));
        mail.start();
        try {
            ReportErroneousActivity activity = erroneous().get();
            fill(activity, "user@example.org", "Closed on Mondays");
            // Type 0 is the one whose text becomes the subject "Wrong information" checked below.
            choose(activity, 0);
            assertTrue(activity.findViewById(R.id.f_submit_button).isEnabled());
            activity.findViewById(R.id.f_submit_button).performClick();
            // Sending takes place away from the test, so the looper is idled until the activity
            // finishes.
            waitFor(activity::isFinishing);

            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            // The first received message must carry the place's name, its coordinates, the reason,
            // the sender's email and the comment in its body.
            MimeMessage message = mail.getReceivedMessages()[0];
            assertEquals("Wrong information", message.getSubject());
            assertEquals("reports@osmlocator.example", message.getAllRecipients()[0].toString());
            String body = (String) message.getContent();
            assertTrue(body, body.contains("POI: Zur Linde"));
            assertTrue(body, body.contains("52.5205,13.4055"));
            assertTrue(body, body.contains("Reason: Wrong information"));
            assertTrue(body, body.contains("Email: user@example.org"));
            assertTrue(body, body.contains("Closed on Mondays"));
        } finally {
            mail.stop();
        }
    }

    @Test
    public void refusedSendKeepsTheFormWithItsMessage() {
        // This test starts no mail server, so the send can't get through.
        ReportErroneousActivity activity = erroneous().get();
        fill(activity, "user@example.org", "");
        choose(activity, 1);
        activity.submitReport();
        // The not-sent message appears as a snackbar, and the activity stays open with the form
        // still filled.
        waitFor(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals(activity.getString(R.string.error_report_not_sent),
                ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        assertFalse(activity.isFinishing());
        // The message times out, so a later test's message doesn't queue behind it
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
    }

    @Test
    public void formNeedsAValidEmailAndAType() {
        ReportErroneousActivity activity = erroneous().get();
        // With the bad address the button stays disabled even though a type was chosen; a valid
        // email alone then makes the form valid.
        fill(activity, "not an address", "");
        choose(activity, 3);
        assertFalse(activity.findViewById(R.id.f_submit_button).isEnabled());
        fill(activity, "user@example.org", "");
        assertTrue(activity.isFormValid());

        // A second form with a valid email but no type chosen is invalid and its button is
        // disabled.
        ReportErroneousActivity untyped = erroneous().get();
        fill(untyped, "user@example.org", "");
        assertFalse(untyped.isFormValid());
        assertFalse(untyped.findViewById(R.id.f_submit_button).isEnabled());
    }

    @Test
    public void chosenTypeSurvivesRecreation() {
        ActivityController<ReportErroneousActivity> controller = erroneous();
        choose(controller.get(), 2);
        // recreate rebuilds the activity from its saved state, after which the index and the text
        // for type 2, "Wrong position", must both be restored.
        controller.recreate();
        assertEquals(2, controller.get().selectedIndex);
        assertEquals("Wrong position", ((TextView) controller.get().findViewById(R.id.dropdown_menu)).getText().toString());
    }

    @Test
    public void missingPlaceReportStartsFromTheLauncherAndNeedsTheMapMoved() throws Exception {
        GreenMail mail = new GreenMail(new ServerSetup(18025, "127.0.0.1", "smtp"));
        mail.start();
        try {
            AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class).setup().get();
            // The launcher's toolbar menu is reached through the same helper as the details
            // screen, because both activities have a toolbar with the same ID.
            AppDetailsActivityTest.menu(main).performIdentifierAction(R.id.mnuReportMissing, 0);
            Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
            ReportMissingActivity activity = Robolectric.buildActivity(ReportMissingActivity.class, started).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            fill(activity, "user@example.org", "A bakery");
            // The form with its text filled in is still invalid until the map's camera has been
            // moved.
            assertFalse(activity.isFormValid());
            // Moving the camera to 52.53, 13.41 at zoom 17 enables submitting; the mail body must
            // then hold the position as "@52.53,13.41,21z".
            activity.locationData.moveCamera(CameraUpdates.newLatLngZoom(new LatLng(52.53, 13.41), 17.0f));
            assertTrue(activity.findViewById(R.id.f_submit_button).isEnabled());
            activity.findViewById(R.id.f_submit_button).performClick();
            waitFor(activity::isFinishing);

            String body = (String) mail.getReceivedMessages()[0].getContent();
            assertTrue(body, body.contains("Reason: MISSING"));
            assertTrue(body, body.contains("@52.53,13.41,21z"));
            // Handing the report's result code back to the launcher makes it show the
            // report-submitted snackbar once the looper has run.
            shadowOf(main).receiveResult(started, shadowOf(activity).getResultCode(), new Intent());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(main.getString(R.string.toastReportSubmitted),
                    ((TextView) main.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        } finally {
            mail.stop();
        }
    }
}
