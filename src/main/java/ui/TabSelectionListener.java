package ui;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

// A tapped tab shows its page
public final class TabSelectionListener implements TabLayout.OnTabSelectedListener {
    public final ViewPager viewPager;
    public final int kind;

    public TabSelectionListener(ViewPager viewPager, int kind) {
        this.viewPager = viewPager;
        this.kind = kind;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
