/*
 * Helpers for Robolectric tests whose main looper only runs queued work when it is idled by hand.
 * For that reason each helper that clicks or navigates idles the looper afterwards, so that posted
 * work has run before the caller asserts. waitUntil combines real-time sleeps, which let worker
 * threads progress, with idling, which delivers what those threads post back. find is a
 * depth-first search that clickAction uses to reach views without ids. WallpaperHints is a shadow
 * that keeps the last size hint in a static field, where tests can read it.
 */
package com.evratra.hd.wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Waiting for background work and finding views, as the tests of the app and its library need. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper, frames included, until the condition holds, for at most ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        // The deadline is ten seconds of wall-clock time. The condition is tested before the
        // deadline, so a condition that becomes true on the last pass still passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idleFor advances the looper clock by 20 ms and runs the messages and frame callbacks
            // due in that span, not only those due now.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                // The real sleep gives worker threads time to progress, since idling alone only
                // moves the fake clock forward.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Searches pre-order: the root is tested before its children, and the children in index order,
     * so the first match found wins. match is only called on views of the requested type. Returns
     * null when nothing in the tree matches.
     */
    public static <T extends View> T find(View root, Class<T> type, Predicate<T> match) {
        if (type.isInstance(root) && match.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a row of HomeActivity's drawer and lets the screen it opens come up. */
    public static void openDrawerRow(HomeActivity home, int position) {
        // Calls the listener method directly with a null parent and view, so only the position
        // reaches onItemClick. The idle afterwards runs what the click posted.
        home.onItemClick(null, null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a button of the dialog shown last. */
    public static void answerDialog(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the action bar item that shows the given text. */
    public static void clickAction(Activity activity, String text) {
        // contentEquals compares the characters whatever CharSequence the view holds, so a styled
        // label still matches plain text. The clickable check skips non-clickable text with the
        // same wording.
        TextView item = find(activity.getWindow().getDecorView(), TextView.class,
                v -> v.isClickable() && text.contentEquals(v.getText()));
        assertNotNull("action " + text, item);
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric's WallpaperManager keeps set bitmaps but drops size hints; this shadow keeps the
     * last suggested size as well.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperHints extends ShadowWallpaperManager {
        /**
         * Null until the first suggestDesiredDimensions call. Each call replaces the array with
         * {width, height}.
         */
        public static int[] suggested;

        /**
         * Takes the place of the framework method when a test lists this shadow in its
         * configuration.
         */
        @Implementation
        protected void suggestDesiredDimensions(int width, int height) {
            suggested = new int[] {width, height};
        }
    }
}
