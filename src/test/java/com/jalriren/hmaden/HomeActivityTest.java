/*
 * Checks HomeActivity's tab bar and the fragments it swaps into R.id.content: the chosen-tab art,
 * the exit dialog on back, the favourites list, the about page, the contact form and the social
 * links. `tab` creates the home screen the first time from the intent SplashActivity starts. It
 * then clicks a bar button, idles and returns the view of whichever fragment now fills
 * R.id.content. `bar` finds buttons in the sibling that follows the content area. The
 * failing-about test uses inBackground so the request's work runs after the activity has been
 * destroyed.
 */
package com.jalriren.hmaden;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;
import com.jalriren.hmaden.api.APIClient;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** HomeActivity's tabs and the screens they show: favourites, about, contact and social links. */
public class HomeActivityTest extends ServerTest {
    /**
     * Stays null until tab() or a test sets it. tab, bar and the test bodies all share it.
     */
    private HomeActivity home;

    private View bar(int id) {
        // The tab bar is taken as child 1 of the content area's parent. If the layout moves it,
        // every bar lookup breaks.
        return ((ViewGroup) home.findViewById(R.id.content).getParent()).getChildAt(1).findViewById(id);
    }

    private View tab(int id) {
        if (home == null) {
            // HomeActivity is started with the exact intent SplashActivity launches, so it gets
            // the same extras as in the app.
            Intent next = shadowOf(Robolectric.setupActivity(SplashActivity.class)).getNextStartedActivity();
            home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        }
        bar(id).performClick();
        // Lets the fragment transaction, and any load it starts, finish before the fragment's view
        // is read.
        idle();
        return home.getFragmentManager().findFragmentById(R.id.content).getView();
    }

    private String dialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void eachTabShowsItsFragmentAndArtAndBackAsksToLeave() {
        // These are parallel arrays: clicking tabs[i] must put a fragment of class shown[i] into
        // the content area.
        int[] tabs = {R.id.home, R.id.shows, R.id.search, R.id.account, R.id.more};
        Class<?>[] shown = {MainActivity.class, FavoriteActivity.class, ProfileActivity.class,
                PostNewsActivity.class, ContactUsActivity.class};
        // The order visits every tab, returns to the first and then reopens the last one, so
        // switching is checked in both directions.
        for (int i : new int[] {1, 2, 3, 4, 0, 4}) {
            tab(tabs[i]);
            Fragment f = home.getFragmentManager().findFragmentById(R.id.content);
            assertEquals(shown[i], f.getClass());
            for (int j = 0; j < 5; j++) {
                // The drawable name is "tab" plus the 1-based position, with "_h" for tabs that
                // are not selected. For example, with i = 2 the third button must show tab3 and
                // the first must show tab1_h.
                int art = home.getResources().getIdentifier("tab" + (j + 1) + (i == j ? "" : "_h"), "drawable",
                        home.getPackageName());
                // ConstantStates are compared because getDrawable returns a new Drawable on each
                // call, while drawables from the same resource share one ConstantState.
                assertSame(home.getDrawable(art).getConstantState(), bar(tabs[j]).getBackground().getConstantState());
            }
        }
        // A down event followed by an up event forms one full back press.
        for (int a : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
            home.dispatchKeyEvent(new KeyEvent(a, KeyEvent.KEYCODE_BACK));
        assertEquals("هل تريد الخروج من البرنامج؟", dialog());
        // The dialog only asks; the activity keeps running until the positive button is clicked
        // and the looper idled.
        assertFalse(home.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void favouritesAreListedOpenTheirItemAndAreCleared() {
        // The item is opened and idled first, so it is loaded before it is marked as a favourite.
        ItemActivity item = Robolectric.buildActivity(ItemActivity.class,
                new Intent().putExtra("itemId", 107)).setup().get();
        idle();
        item.findViewById(R.id.favorite_item).performClick();
        ListView list = tab(R.id.shows).findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Only part of the title is checked, enough to tell item 107 apart.
        assertTrue(((TextView) row.findViewById(R.id.title)).getText().toString().contains("مهرجان"));
        row.performClick();
        // The row click starts ItemActivity from the hosting HomeActivity, carrying the item's id.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ItemActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(107, open.getIntExtra("itemId", 0));

        // Clearing is done from SettingsActivity. Switching to another tab first makes the next
        // click on the favourites tab build its list again.
        Robolectric.setupActivity(SettingsActivity.class).findViewById(R.id.clear).performClick();
        tab(R.id.home);
        assertTrue(((ListView) tab(R.id.shows).findViewById(R.id.listview)).getAdapter().isEmpty());
    }

    @Test
    public void aboutTabShowsPage27() throws Exception {
        View v = tab(R.id.search);
        assertEquals("من نحن", ((TextView) v.findViewById(R.id.title)).getText().toString());
        // The expected HTML is fetched from the stub with the same query and compared with what
        // was handed to loadDataWithBaseURL.
        String html = new APIClient().getObject("mod=pages&pageid=27").getString("content");
        assertEquals(html, shadowOf((WebView) v.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void aboutPageThatFailsAfterTheAppClosedOnlyTellsSo() {
        Intent next = shadowOf(Robolectric.setupActivity(SplashActivity.class)).getNextStartedActivity();
        // The controller is kept so the activity can be destroyed while its request is pending.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, next).setup();
        home = c.get();
        idle();
        // With the server down, the page request fails.
        server.stop();
        // The click and destroy run first, and the request's background part runs only afterwards.
        // The failure therefore reaches an activity that has already been destroyed.
        inBackground(() -> {
            tab(R.id.search);
            c.destroy();
        });
        idle();
        // The destroyed activity only shows the no-connection toast, and the test ends without an
        // exception.
        assertEquals(home.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactFormRefusesAnEmptyNameAndSendsAFilledOne() {
        View v = tab(R.id.more);
        ((EditText) v.findViewById(R.id.content)).setText("رسالة");
        // The check is synchronous, so the dialog is already there without idling.
        v.findViewById(R.id.send).performClick();
        assertEquals("يجب ادخال الاسم", dialog());
        ((EditText) v.findViewById(R.id.name)).setText("سالم");
        v.findViewById(R.id.send).performClick();
        idle();
        assertEquals("تم بنجاح", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareIconOpensSocialLinksInWebItem() {
        // The share icon on the first tab opens SocialActivity.
        tab(R.id.home).findViewById(R.id.share).performClick();
        Intent social = shadowOf(home).getNextStartedActivity();
        SocialActivity s = Robolectric.buildActivity(SocialActivity.class, social).setup().get();
        // These are parallel arrays pairing each icon with the address it must open.
        int[] icons = {R.id.facebook, R.id.instagram, R.id.twitter, R.id.youtube};
        String[] urls = {"https://www.facebook.com/samplecompany", "https://instagram.com/samplecompany/",
                "https://twitter.com/samplecompany", "https://www.youtube.com/channel/samplechannel"};
        for (int i = 0; i < 4; i++) {
            s.findViewById(icons[i]).performClick();
            Intent web = shadowOf(s).getNextStartedActivity();
            // Each icon starts WebItemActivity with the address in the "url" extra, and the
            // WebView loads exactly that address.
            assertEquals(urls[i], web.getStringExtra("url"));
            WebItemActivity w = Robolectric.buildActivity(WebItemActivity.class, web).setup().get();
            assertEquals(urls[i], shadowOf((WebView) w.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }
}
