/*
 * Supplies a view pager with two pages for one of two screens, selected by type. Type 0 is a
 * place-details screen whose host must be AppDetailsActivity, and it gets a map page and a detail
 * page. Any other type gets a list page and a map page. Titles, page widths and fragments all
 * branch on type the same way.
 */
package app.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.ui.map.MainListFragment;
import app.ui.map.MainMapFragment;
import app.ui.map.PoiDetailFragment;
import app.ui.map.PoiMapFragment;

import app.ui.BaseActivity;

import de.alratia.osmlocator.base.activities.AppDetailsActivity;

import app.model.Place;

public final class AppPagerAdapter extends FragmentPagerAdapter {
   public final BaseActivity host;
   /**
    * 0 selects the place-details pages and any other value selects the list and map pages. Only 1
    * changes the page widths.
    */
   public final int type;

   public AppPagerAdapter(BaseActivity host, FragmentManager fragmentManager, int type) {
      super(fragmentManager);
      this.type = type;
      this.host = host;
   }

   @Override
   public final int getCount() {
      int type = this.type;
      if (type != 0) {
         return 2;
      } else {
         return 2;
      }
   }

   @Override
   public final CharSequence getPageTitle(int position) {
      int type = this.type;
      if (type != 0) {
         int titleRes;
         if (position == 0) {
            titleRes = 2132017426;
         } else {
            titleRes = 2132017446;
         }

         return this.host.getString(titleRes);
      } else {
         Context activity = this.host;
         if (position != 0) {
            CharSequence title;
            if (position != 1) {
               title = "";
            } else {
               title = activity.getString(2132017191);
            }

            return title;
         } else {
            return activity.getString(2132017446);
         }
      }
   }

   /**
    * Only type 1 in landscape splits the width. Example: a 600 px dimension on a
    * 1920 px wide screen gives page 0 0.3125 and page 1 0.6875. The 0.5 cap keeps page 0 from
    * taking more than half.
    */
   @Override
   public float getPageWidth(int position) {
      int type = this.type;
      if (type != 1) {
         return super.getPageWidth(position);
      } else {
         BaseActivity activity = this.host;
         int orientation = activity.getResources().getConfiguration().orientation;
         float width = 1.0F;
         if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = Math.min(activity.getResources().getDimension(2131165380) / (float)activity.getResources().getDisplayMetrics().widthPixels, 0.5F);
            if (position != 0) {
               width = 1.0F - width;
            }
         }

         return width;
      }
   }

   /**
    * Main-screen fragments get no arguments. For type 0, each page gets a fresh bundle holding the
    * place under "poi". An out-of-range position returns null on the main screen and a plain Fragment
    * on the details screen.
    */
   @Override
   public final Fragment getItem(int position) {
      int type = this.type;
      if (type != 0) {
         if (position != 0) {
            return position != 1 ? null : new MainMapFragment();
         } else {
            return new MainListFragment();
         }
      } else {
         Bundle arguments = new Bundle();
         // For type 0 the host is cast to AppDetailsActivity, so any other host throws a
         // ClassCastException here.
         arguments.putBundle("poi", Place.toBundle(((AppDetailsActivity)this.host).poi));
         Fragment fragment;
         if (position != 0) {
            if (position != 1) {
               fragment = new Fragment();
            } else {
               fragment = new PoiDetailFragment();
            }
         } else {
            fragment = new PoiMapFragment();
         }

         fragment.setArguments(arguments);
         return fragment;
      }
   }
}
