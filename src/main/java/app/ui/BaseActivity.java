package app.ui;

import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.alratia.osmlocator.base.R;

/**
 * The base of the app's activities. The report screens fill in isFormValid and submitReport: their
 * submit button is enabled while the form is valid, and sends the report.
 */
public class BaseActivity extends AppCompatActivity {

    // The user's e-mail address, in the first field of a report form, must be valid
    public boolean isFormValid() {
        TextView email = findViewById(R.id.f_report_title);
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.getText()).matches();
    }

    public void submitReport() {
    }

    // Called whenever a part of the form changes
    public void updateSubmitButton() {
        View submit = findViewById(R.id.f_submit_button);
        if (submit != null) {
            submit.setEnabled(isFormValid());
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View submit = findViewById(R.id.f_submit_button);
        if (submit != null) {
            submit.setOnClickListener(view -> submitReport());
            updateSubmitButton();
        }
    }
}
