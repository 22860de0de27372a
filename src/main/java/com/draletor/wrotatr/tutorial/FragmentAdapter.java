/*
 * Serves a fixed seven-page tutorial to a ViewPager. getItem creates a TutorialFragment for each
 * position. The fragment fills a shared title, summary and image layout with the strings and
 * drawable for its page, except page 0, which inflates a separate welcome layout instead. The page
 * index is set through newInstance and kept across fragment recreation through the saved-instance
 * bundle.
 */
package com.draletor.wrotatr.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletor.wrotatr.R;

/**
 *
 * The <code>PagerAdapter</code> serves the fragments when paging.
 *
 */
public class FragmentAdapter extends FragmentPagerAdapter {

    /**
     * getCount returns this value, so the pager asks for positions 0 to 6. It must stay equal to
     * the number of page constants below, or pages will be dropped or left blank.
     */
    protected static final int COUNT = 7;
    protected static final int WELCOME_SCREEN = 0;
    protected static final int WALLPAPER_HIGHLIGHTING = 1;
    protected static final int START_STOP = 2;
    protected static final int SWIPE_TO_REMOVE = 3;
    protected static final int DRAG_TO_REORDER = 4;
    protected static final int UPDATE_INTERVAL = 5;
    protected static final int BATCH_ADD = 6;

    public FragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for the position, and it
        // builds a new instance each time.
        return TutorialFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return COUNT;
    }

    /**
     * Class that represents a Tutorial Page
     */
    public static final class TutorialFragment extends Fragment {

        /**
         * Bundle key under which onSaveInstanceState stores the page and onCreate reads it back.
         */
        private static final String CURRENT_PAGE = "current_page";
        private int mCurrentPage;

        /**
         * The page is set through a setter rather than fragment arguments, so after the system
         * recreates the fragment it survives only through the saved-instance bundle.
         */
        public static TutorialFragment newInstance(int page) {
            TutorialFragment fragment = new TutorialFragment();
            fragment.setCurrentPage(page);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A fresh instance has no bundle and keeps the value from setCurrentPage. A recreated
            // one restores its page here. Without the saved key, a recreated fragment would
            // default to 0 and show the welcome page.
            if (savedInstanceState != null && savedInstanceState.containsKey(CURRENT_PAGE)) {
                mCurrentPage = savedInstanceState.getInt(CURRENT_PAGE);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The tutorial layout and its views are looked up before the switch. For page 0, they
            // are discarded when the welcome layout replaces the view.
            View view = inflater.inflate(R.layout.tutorial_page, container, false);
            TextView tutorialTitle = (TextView) view.findViewById(R.id.tutorial_title);
            TextView tutorialSummary = (TextView) view.findViewById(R.id.tutorial_summary);
            ImageView tutorialImage = (ImageView) view.findViewById(R.id.tutorial_image);

            switch (mCurrentPage) {
                case WELCOME_SCREEN:
                    // Returns a different layout entirely, so the title, summary and image found
                    // above are never filled for this page.
                    view = inflater.inflate(R.layout.welcome_page, container, false);
                    break;
                case WALLPAPER_HIGHLIGHTING:
                    tutorialTitle.setText(R.string.wallpaper_highlighting);
                    tutorialSummary.setText(R.string.wallpaper_highlighting_summary);
                    tutorialImage.setImageResource(R.drawable.wallpaper_highlight);
                    break;
                case START_STOP:
                    tutorialTitle.setText(R.string.start_stop);
                    tutorialSummary.setText(R.string.start_stop_summary);
                    tutorialImage.setImageResource(R.drawable.start_stop);
                    break;
                case SWIPE_TO_REMOVE:
                    tutorialTitle.setText(R.string.swipe_to_remove);
                    tutorialSummary.setText(R.string.swipe_to_remove_summary);
                    tutorialImage.setImageResource(R.drawable.swipe_to_remove);
                    break;
                case DRAG_TO_REORDER:
                    tutorialTitle.setText(R.string.reorder_wallpapers);
                    tutorialSummary.setText(R.string.reorder_wallpapers_summary);
                    tutorialImage.setImageResource(R.drawable.reorder_wallpapers);
                    break;
                case UPDATE_INTERVAL:
                    tutorialTitle.setText(R.string.update_interval);
                    tutorialSummary.setText(R.string.update_interval_summary);
                    tutorialImage.setImageResource(R.drawable.update_interval);
                    break;
                case BATCH_ADD:
                    tutorialTitle.setText(R.string.batch_add);
                    tutorialSummary.setText(R.string.batch_add_summary);
                    // There is no default case, so a page outside 0 to 6 returns the tutorial
                    // layout with its views unfilled.
                    tutorialImage.setImageResource(R.drawable.batch_add);
            }

            return view;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Stores the page so that onCreate can restore it when the fragment is recreated.
            outState.putInt(CURRENT_PAGE, mCurrentPage);
        }

        public void setCurrentPage(int page) {
            mCurrentPage = page;
        }
    }

}
