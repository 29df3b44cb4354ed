/*
 * Hosts a three-page ViewPager with tabs for videos, screenshots and settings, together with a
 * banner ad, a preloaded interstitial and buttons for a rating dialog and the store page.
 * onViewCreated runs setupViews, which finds the views through getView(), builds the pager
 * adapter, links the TabLayout to it and only then sets the tab icons, because the tabs exist only
 * after setupWithViewPager. Tab changes update the title text and clear any selection held by the
 * videos or screenshots page. They reach those child fragments through the adapter's cache in
 * resetSelection.
 */
package com.telrovik.screenstudio.fragment.main;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bsoft.core.AdManager;
import com.bsoft.core.BannerAdBuilder;
import com.bsoft.core.RatingDialog;
import com.google.android.material.tabs.TabLayout;
import com.telrovik.screenstudio.fragment.edit.BaseFragment;
import com.screen.recorder.best.devstudio.R;

import java.util.HashMap;

public class HomeFragment extends BaseFragment {
    private static final String TAG = "FloatingViewControl";


    private static final int TAB_VIDEOS = 1;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView titleText;
    private ImageView adsButton, rateButton;
    private FrameLayout bannerContainer;

    /**
     * Created in setupPager during onViewCreated. getFragment and resetSelection dereference it,
     * so they must not run before the view is set up.
     */
    public HomePagerAdapter pagerAdapter;
    /**
     * Built in loadInterstitialAd with show-on-load turned off, so the ad appears only when
     * showInterstitialAd is called from the ads button.
     */
    private AdManager interstitialAd = null;


    /**
     * Indexed by tab position, in the same order as the PAGE_ constants of HomePagerAdapter: 0
     * videos, 1 screenshots, 2 settings.
     */
    private int[] tabIcons = {
            R.drawable.icon_tab_video,
            R.drawable.icon_tab_screenshot,
            R.drawable.icon_tab_setting
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        return inflater.inflate(R.layout.home_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // findViews reads every view through getView(), which is already set when onViewCreated
        // runs, so setup cannot move to an earlier callback.
        setupViews(view);
    }

    /**
     * Goes through the adapter's getItem. For videos and screenshots it returns the cached
     * instance, creating one if none exists yet. For settings every call builds a new
     * SettingsFragment.
     */
    public Fragment getFragment(int position) {
        return pagerAdapter.getItem(position);
    }

    private void setupViews(View view) {
        findViews();
        loadInterstitialAd();

        loadBannerAd(view);
    }

    /**
     * Loads a banner into the admob_banner container of the given view. requireActivity throws if
     * the fragment is not attached.
     */
    public void loadBannerAd(View view) {
        FrameLayout adContainer = view.findViewById(R.id.admob_banner);
        BannerAdBuilder.with(requireActivity(), adContainer)
                .setAdUnitId(getString(R.string.banner_ad_id))
                .load();
    }

    private void loadInterstitialAd() {
        this.interstitialAd = AdManager.with(activity).setShowOnLoad(false).create(getString(R.string.full_ad_id));
        this.interstitialAd.load();
    }

    private void showInterstitialAd() {
        if (interstitialAd != null)
            this.interstitialAd.show();
    }

    /**
     * Opens the store details page for this app's package through a market: URI. NO_HISTORY keeps
     * it out of the back stack, and NEW_DOCUMENT with MULTIPLE_TASK opens it in a task of its own.
     */
    private void rateApp(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // No store app installed: open the store page in a browser
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    private void findViews() {
        viewPager = getView().findViewById(R.id.viewpager);
        tabLayout = getView().findViewById(R.id.tabs);
        titleText = getView().findViewById(R.id.text_content);
        adsButton = getView().findViewById(R.id.ads_btn);
        // The ads button shows the rating dialog first and then the interstitial that
        // loadInterstitialAd prepared.
        adsButton.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             new RatingDialog().show(getActivity().getSupportFragmentManager(), "CrsDialogFragment");
                                             showInterstitialAd();
                                         }
                                     }
        );
        rateButton = getView().findViewById(R.id.rate_btn);
        rateButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              rateApp(activity);
                                          }
                                      }
        );
        // setupWithViewPager creates one tab per adapter page and titles it from getPageTitle, so
        // the adapter must be set before this call.
        setupPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab argument is ignored. The handler reads the selected position back from
                // tabLayout instead.
                HomeFragment.this.onTabSelected();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // The tab being left drops its selection, so back is not swallowed on the others.
                resetSelection(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Must come after setupWithViewPager, since getTabAt only finds tabs once they have been
        // created.
        setupTabIcons();

    }

    @Override
    protected void onSetup() {

    }

    /**
     * For videos and screenshots, onBackPressed clears the selection of the page just selected
     * before its title is set. For settings only the title changes. Positions outside 0 to 2
     * change nothing.
     */
    private void onTabSelected() {
        switch (tabLayout.getSelectedTabPosition()) {
            case HomePagerAdapter.PAGE_VIDEOS:
                onBackPressed();
                titleText.setText(getString(R.string.all_video));
                break;
            case HomePagerAdapter.PAGE_SCREENSHOTS:
                onBackPressed();
                titleText.setText(getString(R.string.screen_short));
                break;
            case HomePagerAdapter.PAGE_SETTINGS:
                titleText.setText(getString(R.string.setting));
                break;
        }

    }

    private void setupPager(ViewPager viewPager) {
        Log.d("Fragment ", "Taabbb");
        pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit at least as large as the page count keeps every page's view alive while another
        // page is shown. From page 0, page 2 is two pages away, so a limit of 1 would destroy it.
        viewPager.setOffscreenPageLimit(HomePagerAdapter.PAGE_COUNT);
    }

    private void setupTabIcons() {
        // getTabAt returns null for a missing index, so these three calls depend on getCount
        // reporting three pages.
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        tabLayout.getTabAt(2).setIcon(tabIcons[2]);
    }

    /**
     * Clears the selection of whichever tab is selected. On the settings tab resetSelection falls
     * to default and does nothing.
     */
    public void onBackPressed() {
        Log.d("onbackspress", "xxxxxxxxxxxxxxx");
        resetSelection(tabLayout.getSelectedTabPosition());
    }

    /**
     * The instanceof checks guard the casts. Positions other than 0 and 1 leave every page
     * untouched.
     */
    private void resetSelection(int currentIndex) {
        switch (currentIndex) {
            case HomePagerAdapter.PAGE_VIDEOS:
                Fragment videos = getFragment(currentIndex);
                if (videos instanceof VideosFragment)
                    ((VideosFragment) videos).exitSelectionMode();
                break;
            case HomePagerAdapter.PAGE_SCREENSHOTS:
                Fragment screenshots = getFragment(currentIndex);
                if (screenshots instanceof ScreenshotFragment)
                    ((ScreenshotFragment) screenshots).resetSelection();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * An inner class, so getPageTitle can call the outer fragment's getString. The PAGE_ constants
     * are compile-time constants, which is what lets both switches in HomeFragment use them as
     * case labels.
     */
    class HomePagerAdapter extends FragmentPagerAdapter {
        public static final int PAGE_COUNT = 3;
        public static final int PAGE_VIDEOS = 0;
        public static final int PAGE_SCREENSHOTS = 1;
        public static final int PAGE_SETTINGS = 2;

        /**
         * Caches only the videos and screenshots pages, keyed by position, so HomeFragment can
         * reach them later. The settings page is never stored.
         */
        private HashMap<Integer, Fragment> fragments = new HashMap<>();

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions 0 and 1 create their fragment once, then fall through to the final get, which
         * returns the cached object. Position 2 returns a fresh instance directly. Any other
         * position misses every case and returns null from the empty map entry.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case PAGE_VIDEOS:
                    if (fragments.get(PAGE_VIDEOS) == null) {
                        VideosFragment createdFragment = new VideosFragment();
                        fragments.put(position, createdFragment);
                    }
                    break;
                case PAGE_SCREENSHOTS:
                    if (fragments.get(position) == null) {
                        ScreenshotFragment createdFragment = new ScreenshotFragment();
                        fragments.put(position, createdFragment);
                    }
                    break;
                case PAGE_SETTINGS:
                    return new SettingsFragment();
            }
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        /** setupWithViewPager names each tab with this: the title the page shows. */
        @Override
        public CharSequence getPageTitle(int position) {
            // The position indexes a three-entry array, so any value outside 0 to 2 throws
            // ArrayIndexOutOfBoundsException.
            return getString(new int[]{R.string.all_video, R.string.screen_short, R.string.setting}[position]);
        }
    }
}
