/*
 * Builds a home screen with a category grid, a news-title ticker that scrolls by itself, and a
 * flipper of news slides, all drawn from the static lists categories and newsTxt. onCreateView
 * adds the ticker titles and the slides. On the first layout pass it measures the strip and starts
 * a Timer whose ticks are posted to the UI thread to move the strip 3 px at a time. Flings on the
 * flipper go through SwipeGestureDetector to step the slides. onPause writes each category's item
 * count through DatabaseHelper, stores the change in diff and rebuilds the grid, and onDestroy
 * cancels the timer.
 */
package com.jalriren.hmaden;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalriren.hmaden.api.DatabaseHelper;
import com.jalriren.hmaden.util.CustomGridAdapter;
import com.jalriren.hmaden.util.SliderViewAdapter;
import com.jalriren.hmaden.vo.Category;
import com.jalriren.hmaden.vo.Item;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Fragment {
    /**
     * Minimum horizontal travel, in the pixel units of MotionEvent.getX, for a fling to flip
     * slides; SWIPE_THRESHOLD_VELOCITY is the minimum horizontal speed, in pixels per second, that
     * onFling also requires.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    /**
     * Shared static lists read by this fragment: categories feeds the grid and onPause, and
     * newsTxt feeds both the ticker and the flipper; nothing in this class adds to them.
     */
    public static List<Category> categories = new ArrayList<>();
    public static List<Item> newsTxt = new ArrayList<>();
    public static List<Item> news = new ArrayList<>();

    private CustomGridAdapter adapter;
    private Activity activity;
    private ViewFlipper mViewFlipper;
    private GestureDetector detector;
    private TextView title;
    private HorizontalScrollView horizontalScrollview;
    private LinearLayout horizontalOuterLayout;
    SharedPreferences settings;

    private GridView gridView;
    private ProgressDialog pd;

    /**
     * scrollMax is the ticker strip's measured width, taken once after the first layout;
     * moveScrollView jumps back to it when the position would drop below zero.
     */
    private int scrollMax;
    private int scrollPos = 0;
    private TimerTask scrollerSchedule;
    private Timer scrollTimer = null;
    View rootView;

    /**
     * The swipe detector is created once here, so every touch on the flipper reuses it.
     */
    public MainActivity() {
        detector = new GestureDetector(new SwipeGestureDetector());
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        activity = act;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_activity, container, false);
        settings = PreferenceManager.getDefaultSharedPreferences(activity);
        title = (TextView) rootView.findViewById(R.id.title);

        pd = new ProgressDialog(activity);
        pd.setMessage(getString(R.string.wait));
        pd.setIndeterminate(true);
        pd.setCancelable(false);

        gridView = (GridView) rootView.findViewById(R.id.grid);

        horizontalScrollview = (HorizontalScrollView) rootView.findViewById(R.id.horiztonal_scrollview_id);
        horizontalOuterLayout = (LinearLayout) rootView.findViewById(R.id.horiztonal_outer_layout_id);
        horizontalScrollview.setHorizontalScrollBarEnabled(false);
        // The titles must be in place before the layout pass below, because the width they produce
        // is what becomes scrollMax.
        addTextToView();

        ViewTreeObserver vto = horizontalOuterLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // Removing the listener first means the measurement and the timer start happen
                // only on the first layout, not on every later pass.
                horizontalOuterLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                getScrollMaxAmount();
                startAutoScrolling();
            }
        });

        adapter = new CustomGridAdapter(activity, R.layout.list_item, categories, false);
        gridView.setAdapter(adapter);

        mViewFlipper = (ViewFlipper) rootView.findViewById(R.id.view_flipper);

        loadItemsFlipper();

        // Starts on the middle slide, e.g. 5 items show index 2; with an empty list this asks for
        // child 0.
        mViewFlipper.setDisplayedChild(newsTxt.size() / 2);
        mViewFlipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Every touch goes to the detector and true is returned, so the flipper consumes
                // all touches and only flings change slides.
                detector.onTouchEvent(event);
                return true;
            }
        });
        // Auto-flips every 8000 ms with the left-moving animations; a rightward swipe switches
        // them to the right ones until the next leftward swipe switches them back.
        mViewFlipper.setFlipInterval(8000);
        mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.left_in));
        mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.left_out));
        mViewFlipper.startFlipping();

        ImageView settings = (ImageView) rootView.findViewById(R.id.settings);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, SettingsActivity.class));
            }
        });

        ImageView search = (ImageView) rootView.findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, SearchActivity.class));
            }
        });

        ImageView social = (ImageView) rootView.findViewById(R.id.share);
        social.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, SocialActivity.class));
            }
        });

        return rootView;
    }

    /**
     * Must run after layout, because getMeasuredWidth is 0 until the strip has been measured.
     */
    public void getScrollMaxAmount() {
        scrollMax = horizontalOuterLayout.getMeasuredWidth();
    }

    private int getScreenWidth() {
        Point p = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(p);
        return p.x;
    }

    /**
     * The null check makes repeated calls start at most one timer; onDestroy nulls the field again
     * after cancelling it.
     */
    public void startAutoScrolling() {
        if (scrollTimer == null) {
            scrollTimer = new Timer();
            final Runnable timerTick = new Runnable() {
                public void run() {
                    moveScrollView();
                }
            };

            if (scrollerSchedule != null) {
                scrollerSchedule.cancel();
                scrollerSchedule = null;
            }
            scrollerSchedule = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask.run is called on the Timer's own thread, so the scroll step is
                    // posted to the UI thread, where views may be changed.
                    activity.runOnUiThread(timerTick);
                }
            };
            // First tick after 3 ms, then every 30 ms; at 3 px per tick the strip moves about 100
            // px per second.
            scrollTimer.scheduleAtFixedRate(scrollerSchedule, 3, 30);
        }
    }

    /**
     * Each tick scrolls 3 px toward the start, so the text drifts right; e.g. at scrollX 2 the
     * target is -1, which wraps to scrollMax and restarts the cycle from the far end.
     */
    public void moveScrollView() {
        scrollPos = horizontalScrollview.getScrollX() - 3;
        if (scrollPos < 0) {
            scrollPos = scrollMax;
        }
        horizontalScrollview.scrollTo(scrollPos, 0);
    }

    /**
     * Adds one clickable TextView per title in reverse order, so the last item sits leftmost and
     * item 0 sits rightmost.
     */
    public void addTextToView() {
        for (int i = newsTxt.size() - 1; i >= 0; i--) {
            final int finalI = i;
            TextView titleView = new TextView(activity);
            titleView.setText(newsTxt.get(i).title);
            titleView.setTag(i);
            titleView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(activity, ItemActivity.class);
                    // finalI is captured per view, so each title opens its own item by id.
                    intent.putExtra("itemId", newsTxt.get(finalI).id);
                    startActivity(intent);
                }
            });

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            params.setMargins(25, 5, 25, 5);

            // A full screen width of padding on the two outer items leaves blank space at both
            // ends of the strip; with a single item the second branch replaces the first, leaving
            // only left padding.
            if (i == 0) {
                titleView.setPadding(0, 0, getScreenWidth(), 0);
            }
            if (i == newsTxt.size() - 1) {
                titleView.setPadding(getScreenWidth(), 0, 0, 0);
            }

            titleView.setLayoutParams(params);
            horizontalOuterLayout.addView(titleView);
        }
    }

    @Override
    public void onDestroy() {
        // The task and the timer are both cancelled and nulled so that no tick reaches the
        // destroyed views.
        clearTimerTasks(scrollerSchedule);
        clearTimers(scrollTimer);
        scrollerSchedule = null;
        scrollTimer = null;
        super.onDestroy();
    }

    private void clearTimers(Timer timer) {
        if (timer != null) {
            timer.cancel();
        }
    }

    private void clearTimerTasks(TimerTask timerTask) {
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Adds one slide per newsTxt index, each built by SliderViewAdapter from a fresh placeholder
     * View and an empty string.
     */
    private void loadItemsFlipper() {
        SliderViewAdapter adapter = new SliderViewAdapter();
        for (int i = 0; i < newsTxt.size(); i++) {
            View view = adapter.getView(activity, i, new View(activity), "");

            mViewFlipper.addView(view);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // adapter is only set once onCreateView has run, so a pause before that does nothing.
        if (adapter != null) {
            DatabaseHelper db = new DatabaseHelper(activity);
            for (int i = 0; i < categories.size(); i++) {
                Category cat = categories.get(i);

                // A count of -1 is treated as the category not yet being stored: it is inserted
                // and its old count taken as 0; otherwise the stored count is replaced with the
                // current one.
                int itemsOld = db.getCategoryItems(cat.id);
                if (itemsOld == -1) {
                    db.insertCategory(cat);
                    itemsOld = 0;
                } else
                    db.updateCategory(cat.id, cat.items);
                Log.d("items diff ", "... " + (itemsOld - cat.items));
                // diff is the absolute change since the last stored count, e.g. a stored 10 and a
                // current 13 give 3, and a new category with 13 items gives 13.
                categories.get(i).diff = Math.abs(itemsOld - cat.items);
            }
            // The grid is rebuilt with the grid_item layout so the new diff values are shown.
            adapter = new CustomGridAdapter(activity, R.layout.grid_item,
                    categories, false);
            gridView.setAdapter(adapter);

        }
    }

    /**
     * Turns horizontal flings on the flipper into slide changes.
     */
    class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // Start x minus end x above 120 is a leftward fling and shows the next slide, e.g.
                // 400 to 250 gives 150; the reverse shows the previous slide; either direction
                // also needs a speed above 200.
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {

                    if (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.left_in));
                        mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.left_out));
                        mViewFlipper.showNext();
                        return true;
                    }

                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
                    if (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.right_in));
                        mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.right_out));
                        mViewFlipper.showPrevious();
                        return true;
                    }
                }

            } catch (Exception e) {
                // Any exception is printed, and the fling is reported as not handled.
                e.printStackTrace();
            }

            return false;
        }
    }
}
