/*
 * Click handler for the search action. If the field has text, it starts a search and collapses the
 * search menu item. If the field is empty and voice search is enabled, it starts speech
 * recognition with request code 7771. An empty field without voice search does nothing.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import de.alratia.osmlocator.base.activities.AppMainActivity;

public final class SearchClickListener implements View.OnClickListener {
   public final AppMainActivity activity;
   public final AutoCompleteTextView searchField;
   public final boolean voiceSearchEnabled;

   public SearchClickListener(AppMainActivity activity, AutoCompleteTextView searchField, boolean voiceSearchEnabled) {
      this.activity = activity;
      this.searchField = searchField;
      this.voiceSearchEnabled = voiceSearchEnabled;
   }

   @Override
   public final void onClick(View view) {
      // The text is not trimmed, so a query made only of spaces still counts as non-empty.
      String query = this.searchField.getText().toString();
      boolean empty = query.isEmpty();
      AppMainActivity activity = this.activity;
      if (!empty) {
         activity.startSearch(query);
         activity.searchMenuItem.collapseActionView();
      } else {
         if (this.voiceSearchEnabled) {
            Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
            String callingPackage;
            // The calling package comes from the activity class's package name, or is empty if
            // there is no package.
            if (activity.getClass().getPackage() != null) {
               callingPackage = activity.getClass().getPackage().getName();
            } else {
               callingPackage = "";
            }

            intent.putExtra("calling_package", callingPackage);
            intent.putExtra("android.speech.extra.PROMPT", activity.getString(2132017713));
            intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "web_search");
            // Asks for at most five recognition results using the web-search language model.
            intent.putExtra("android.speech.extra.MAX_RESULTS", 5);
            activity.startActivityForResult(intent, 7771);
         }

      }
   }
}
