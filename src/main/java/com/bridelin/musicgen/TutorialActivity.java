/*
 * Shows a five-slide onboarding pager on first launch, or when started with the boolean extra
 * "mostrartutorial", and then hands off to MelodyGenActivity. onCreate uses Settings to decide
 * whether to go straight to finishTutorial; otherwise it wires the ViewPager, its adapter, the dot
 * indicator and the skip and next buttons. The page change listener, the dots and the adapter all
 * read slideLayouts, so that array is filled in onCreate before the adapter is attached.
 * finishTutorial clears the show-tutorial setting, shows the progress overlay, starts the main
 * activity and finishes this one, and the buttons log an analytics event before calling it.
 */
package com.bridelin.musicgen;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;

public class TutorialActivity extends AppCompatActivity {

    public FirebaseAnalytics mFirebaseAnalytics;
    public ViewPager viewPager;
    public MyViewPagerAdapter pagerAdapter;
    public LinearLayout dotsLayout;
    /**
     * Rebuilt on every updateDots call, with one TextView per slide.
     */
    public TextView[] dotViews;
    /**
     * Layout resource ids in page order; its length is the page count used by the adapter, the
     * dots and the last-page checks.
     */
    public int[] slideLayouts;
    public Button skipButton;
    public Button nextButton;
    public View progressOverlay;
    public ProgressBar progressBar;
    /**
     * Assigned only when the adapter inflates page 0, as is termsText below.
     */
    public TextView privacyText;
    public TextView termsText;
    public Settings settings;
    //  viewpager change listener
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // On the last index (4 with five slides) the next button shows the finishing text and skip
        // is hidden; selecting any other page restores both.
        @Override
        public void onPageSelected(int position) {
            updateDots(position);

            // changing the next button text
            if (position == slideLayouts.length - 1) {
                // last page
                nextButton.setText(getString(R.string.welcomeMessage4));
                skipButton.setVisibility(View.GONE);
            } else {
                // still pages are left
                nextButton.setText(getString(R.string.next));
                skipButton.setVisibility(View.VISIBLE);
            }
        }

        // Scroll progress is ignored; only a page selection changes the UI.
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * Opens the address in whatever app handles ACTION_VIEW; if no app can handle it or the launch
     * is refused, a short toast is shown instead and the stack trace is printed.
     */
    public void goToWebSite(String address) {
        Intent browserIntent =
                new Intent(Intent.ACTION_VIEW, Uri.parse(address));
        try {
            startActivity(browserIntent);
        } catch (SecurityException ex) {
            Toast.makeText(TutorialActivity.this, this.getString(R.string.error_security), Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(TutorialActivity.this, this.getString(R.string.error_activity_not_found), Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the layout inflated below.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(TutorialActivity.this);
        settings = new Settings(this);
        // Defaults to false when the extra is absent. The tutorial is skipped when showTutorial is
        // false, or when versAnt is above 0 and no explicit request came in; e.g. showTutorial
        // true, versAnt 3 and no extra skips it, while versAnt 0 shows it.
        boolean launchTutorial = getIntent().getBooleanExtra("mostrartutorial", false);
        // Checking whether the tutorial has to be shown - before calling setContentView()
        if (!settings.showTutorial || (settings.versAnt > 0 && !launchTutorial)) {
            // Tutorial not needed, launch main activity
            finishTutorial();
            finish();
        }

        // Lay out the content behind the system bars
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_tutorial);

        // The progress bar and its overlay start hidden; only finishTutorial makes them visible.
        progressBar = findViewById(R.id.finishProgressBar);
        progressBar.setVisibility(View.INVISIBLE);
        progressOverlay = findViewById(R.id.progress_overlay);
        progressOverlay.setVisibility(View.INVISIBLE);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        skipButton = (Button) findViewById(R.id.btn_skip);
        nextButton = (Button) findViewById(R.id.btn_next);

        // layouts of all slide numbers
        slideLayouts = new int[]{
                R.layout.tutorial_slide_1,
                R.layout.tutorial_slide_2,
                R.layout.tutorial_slide_3,
                R.layout.tutorial_slide_4,
                R.layout.tutorial_slide_5
        };

        // adding bottom dots
        updateDots(0);

        // Together with the LAYOUT_FULLSCREEN flags above, this lets the slides draw under a
        // see-through status bar on API 21 and later.
        setStatusBarTransparent();

        // The adapter reads slideLayouts, so it is created only after the array is filled.
        pagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        // Skip logs SELECT_CONTENT with item id "1" and ends the tutorial from whichever page is
        // showing.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "1");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Skip Tutorial");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                finishTutorial();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checking for last page
                // if last page home screen will be launched
                int pagenumber = getPageOffset(1);
                // getPageOffset(1) is the index after the current page; e.g. on page 2 it returns
                // 3 and the pager moves there, while on page 4 it returns 5, which equals the
                // slide count, so the tutorial ends and is logged with item id "2".
                if (pagenumber < slideLayouts.length) {
                    // move to next screen
                    viewPager.setCurrentItem(pagenumber);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "2");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "End Tutorial");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                    finishTutorial();
                }
            }
        });
    }

    /**
     * Clears and rebuilds the whole dot row each time rather than recoloring the existing views.
     * Every dot takes the inactive color at index currentPage and the current dot takes the active
     * color at the same index, so each page can tint the whole row; both color arrays need at
     * least as many entries as there are slides.
     */
    public final void updateDots(int currentPage) {
        dotViews = new TextView[slideLayouts.length];

        int[] activeColors = getResources().getIntArray(R.array.array_dot_active);
        int[] inactiveColors = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dotViews.length; i++) {
            dotViews[i] = new TextView(this);
            // Each dot is a text view that renders an HTML entity at size 35.
            dotViews[i].setText(Html.fromHtml("&#8226;"));
            dotViews[i].setTextSize(35);
            dotViews[i].setTextColor(inactiveColors[currentPage]);
            dotsLayout.addView(dotViews[i]);
        }

        // Guards against an empty slide array, where there is no dot to highlight.
        if (dotViews.length > 0) {
            dotViews[currentPage].setTextColor(activeColors[currentPage]);
        }
    }

    /**
     * Does nothing below API 21, where setStatusBarColor does not exist; the
     * system-bar-backgrounds flag must be set for the status bar color to be drawn.
     */
    public final void setStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Index relative to the pager's current item, with no bounds check; the caller compares the
     * result against slideLayouts.length.
     */
    public final int getPageOffset(int offset) {
        return viewPager.getCurrentItem() + offset;
    }

    /**
     * Persists the flag first so the tutorial is not shown again. The progress views are
     * null-checked because this can run from onCreate before setContentView and findViewById have
     * assigned them.
     */
    public final void finishTutorial() {
        settings.setShowTutorial(false);
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
        if (progressOverlay != null)
            progressOverlay.setVisibility(View.VISIBLE);
        startActivity(new Intent(TutorialActivity.this, MelodyGenActivity.class));
        finish();
    }


    /**
     * View pager adapter
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        /**
         * Fetched again on every instantiateItem call.
         */
        public LayoutInflater inflater;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(slideLayouts[position], container, false);

            // Only the first slide carries the privacy and terms links. Their listeners open the
            // matching address on ACTION_DOWN and return false, so the touch is not consumed.
            if (position == 0){
                privacyText = view.findViewById(R.id.tvprivacy);
                termsText = view.findViewById(R.id.tvterms);
                privacyText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch(event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                goToWebSite(getString(R.string.privacypolicyAddress));
                                break;
                        }
                        return false;
                    }
                });
                termsText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch(event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                goToWebSite(getString(R.string.termsconditionsAddress));
                                break;
                        }
                        return false;
                    }
                });
            }
            // The pager expects the adapter to attach the page itself. The view is also returned
            // as the page's key object, which isViewFromObject compares by identity.
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return slideLayouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }
}
