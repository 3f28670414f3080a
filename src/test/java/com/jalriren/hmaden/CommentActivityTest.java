/*
 * Drives CommentActivity and AddCommentActivity against the stub server for item 101. The first
 * test checks the two seeded comments, goes to the add screen through the intent the comment
 * button starts, sends once with an empty name and once with a filled one, then reloads the list.
 * `send` fills the form, clicks the button found by its label and idles so the request's result
 * reaches the screen. The list is reloaded by pausing and resuming the controller and then
 * draining the looper. The second test shows that the "market" extra routes a comment to a
 * separate list.
 */
package com.jalriren.hmaden;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriren.hmaden.api.APIClient;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Comments of an item or a market item: the list, adding one in Arabic, refusing an empty name. */
public class CommentActivityTest extends ServerTest {

    /**
     * Builds a fresh row from the adapter instead of reading the ListView's children, so the
     * result does not depend on which rows have been laid out.
     */
    static String comment(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.comment)).getText().toString();
    }

    static void send(AddCommentActivity a, String name, String text) {
        ((EditText) a.findViewById(R.id.name)).setText(name);
        ((EditText) a.findViewById(R.id.comment)).setText(text);
        // The send button is matched by its visible text, not an id. FIND_VIEWS_WITH_TEXT matches
        // text that contains the string, ignoring case. If nothing matches, get(0) throws and the
        // test fails there.
        ArrayList<View> send = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(send, "إرسال", View.FIND_VIEWS_WITH_TEXT);
        send.get(0).performClick();
        // The post runs as an AsyncTask whose result is posted to the main looper, so the toast
        // and finish() appear only after this idle.
        idle();
    }

    @Test
    public void listsCommentsAndAddsAnArabicOneButRefusesAnEmptyName() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("id", 101);
        ActivityController<CommentActivity> c = Robolectric.buildActivity(CommentActivity.class, i).setup();
        // Lets the comment fetch deliver its rows before the count is read.
        idle();
        ListView list = c.get().findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("خبر رائع، شكرا", comment(list, 0));

        // The comment button starts AddCommentActivity. That intent is handed to the new activity
        // unchanged, so whatever extras CommentActivity put on it reach the form.
        c.get().findViewById(R.id.comment).performClick();
        Intent add = shadowOf(c.get()).getNextStartedActivity();
        AddCommentActivity a = Robolectric.buildActivity(AddCommentActivity.class, add).setup().get();
        send(a, "", "تعليق");
        // With an empty name the form shows a toast and stays open. Asking the server directly
        // proves nothing was posted, since item 101 still has its 2 comments.
        assertEquals("من فضلك ادخل الاسم", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals(2, new APIClient().comments(101, false).length());

        // Quotes, an exclamation mark, digits and a trailing backslash must survive request
        // encoding and JSON parsing unchanged, as checked at the end.
        String typed = "مكتبة \"رائعة\"! شكراً 2026 \\";
        send(a, "ليلى", typed);
        assertEquals("تم بنجاح", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());

        // Resuming starts a reload, but its result is not yet delivered, so the old count of 2
        // still shows until the looper is idled.
        c.pause().resume();
        assertEquals(2, list.getAdapter().getCount());
        idle();
        // The list view is looked up again after the reload rather than reusing the earlier
        // reference.
        list = c.get().findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        // The new comment comes last, at index 2, and reads exactly as typed.
        assertEquals(typed, comment(list, 2));
    }

    @Test
    public void aMarketItemsCommentGoesToItsOwnList() {
        // Same id 101 as the plain list, but with "market" set the screen works on the market
        // item's comments.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("id", 101).putExtra("market", true);
        ActivityController<CommentActivity> c = Robolectric.buildActivity(CommentActivity.class, i).setup();
        idle();
        c.get().findViewById(R.id.comment).performClick();
        Intent add = shadowOf(c.get()).getNextStartedActivity();
        send(Robolectric.buildActivity(AddCommentActivity.class, add).setup().get(), "ليلى", "كم السعر؟");
        c.pause().resume();
        idle();
        ListView list = c.get().findViewById(R.id.listView);
        // After the post the market list holds just the new comment.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("كم السعر؟", comment(list, 0));
        // The plain list of item 101 keeps its 2 comments, so the market post did not land there.
        assertEquals(2, new APIClient().comments(101, false).length());
    }
}
