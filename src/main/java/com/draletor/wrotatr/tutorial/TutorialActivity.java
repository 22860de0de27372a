/*
 * Hosts the tutorial pages in a ViewPager whose underline indicator also relays page changes. Each
 * page change invalidates the options menu, so onCreateOptionsMenu rebuilds the single action for
 * the new page. onOptionsItemSelected checks the current page again on each tap to decide whether
 * to advance or finish.
 */
package com.draletor.wrotatr.tutorial;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.draletor.wrotatr.R;
import com.draletor.wrotatr.adapter.viewpagerindicator.UnderlinePageIndicator;
import com.draletor.wrotatr.utils.PreferenceUtils;

/**
 * Walks through the tutorial pages; Next turns the page and, on the last page, Get started marks
 * the tutorial shown and closes it.
 *
 */
public class TutorialActivity extends FragmentActivity {

    private static final int MENU_NEXT = 0;

    private ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.underlined_pager);

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));

        UnderlinePageIndicator indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mPager);
        // The indicator is the pager's listener and forwards to this one, so the listener is set
        // on the indicator, not the pager.
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidateOptionsMenu();
            }
        });
    }

    private boolean isLastPage() {
        // Example: with COUNT 3, the last page is index 2.
        return mPager.getCurrentItem() == FragmentAdapter.COUNT - 1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isLastPage()) {
            // Both labels share MENU_NEXT, so the selection handler tells them apart by page, not
            // by id.
            menu.add(Menu.NONE, MENU_NEXT, Menu.NONE, R.string.get_started)
                    .setIcon(R.drawable.ic_menu_get_started)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        } else {
            menu.add(Menu.NONE, MENU_NEXT, Menu.NONE, R.string.next)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != MENU_NEXT) {
            return super.onOptionsItemSelected(item);
        }
        if (isLastPage()) {
            PreferenceUtils.setTutorialShown(this);
            finish();
        } else {
            // This branch only runs off the last page, so the next index stays within the adapter.
            mPager.setCurrentItem(mPager.getCurrentItem() + 1);
        }
        return true;
    }

}
