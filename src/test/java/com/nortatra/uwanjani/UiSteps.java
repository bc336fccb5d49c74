/*
 * Static helpers that act on views the way a user would. Each one searches a window's views
 * through AppDriver.views for a text, a list entry or a container id and clicks what it finds, or
 * throws AssertionError describing what was searched. drawer scrolls the drawer's RecyclerViews
 * until the entry is bound, then clicks it in the ListView that holds it. tile, option and their
 * tap variants share holder, which finds a container by the label inside it. answer and pick act
 * on ShadowDialog's latest dialog, so they must be called after the dialog they target has opened.
 * The class holds no state.
 */
package com.nortatra.uwanjani;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbevan.modals.SabianListModal;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.nortatra.uwanjani.adapters.drawer.models.DrawerMenuItem;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** What a user does besides AppDriver's steps: pick a drawer entry, read a toast, answer a modal. */
public final class UiSteps {
    private UiSteps() {
    }

    /** Taps the drawer entry with this text, as the drawer's list does. */
    public static void drawer(Activity activity, String text) {
        // Gives the drawer up to 5000 ms to show the entry. The result is ignored because the
        // scrolling below gives it another chance.
        AppDriver.waitUntil(5000, () -> drawerEntry(activity, text));
        // The drawer lists its groups in a RecyclerView: a group below the fold is bound once scrolled to.
        for (androidx.recyclerview.widget.RecyclerView groups
                : AppDriver.views(activity.getWindow().getDecorView(), androidx.recyclerview.widget.RecyclerView.class)) {
            // Scrolls one position at a time and stops once the entry is found or the adapter has
            // no more items. With 4 groups it tries positions 0 to 3.
            for (int i = 0; !drawerEntry(activity, text) && groups.getAdapter() != null && i < groups.getAdapter().getItemCount(); i++) {
                groups.scrollToPosition(i);
                AppDriver.waitUntil(300, () -> drawerEntry(activity, text));
            }
        }
        // The click goes through the ListView's performItemClick so the list's item listener runs
        // as it would for a tap. No view is passed, only the position and id.
        for (ListView list : AppDriver.views(activity.getWindow().getDecorView(), ListView.class)) {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof DrawerMenuItem && text.equals(((DrawerMenuItem) item).getText())) {
                    list.performItemClick(null, i, adapter.getItemId(i));
                    return;
                }
            }
        }
        // No list held the entry, so the message adds a description of the screen.
        throw new AssertionError("no drawer entry " + text + "\n" + AppDriver.describe(activity));
    }

    /**
     * The same search as drawer's click loop, reporting only whether the entry exists; drawer uses
     * it as its wait condition.
     */
    private static boolean drawerEntry(Activity activity, String text) {
        for (ListView list : AppDriver.views(activity.getWindow().getDecorView(), ListView.class)) {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof DrawerMenuItem && text.equals(((DrawerMenuItem) item).getText())) return true;
            }
        }
        return false;
    }

    /** The text of the latest toast, whether made by Toast.makeText or with its own view. */
    public static String toast() {
        // With no toast shown, the result is an empty text rather than null, so callers can
        // compare it with equals.
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return "";
        // A toast with its own TextView is read from that view; any other toast's text comes from
        // AppDriver.lastToast.
        if (toast.getView() instanceof TextView) return ((TextView) toast.getView()).getText().toString();
        return AppDriver.lastToast();
    }

    /** Taps the button with this text on the latest dialog. */
    public static void answer(String button) {
        // Runs pending main-looper tasks first, so a dialog posted just before this call has been
        // shown and can be found.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) throw new AssertionError("no dialog");
        for (Button b : AppDriver.views(dialog.getWindow().getDecorView(), Button.class)) {
            // contentEquals compares the CharSequence from getText exactly and case-sensitively,
            // without converting it.
            if (button.contentEquals(b.getText())) {
                b.performClick();
                return;
            }
        }
        throw new AssertionError("no " + button + " on the dialog");
    }

    /** Taps the view showing this text, or its nearest clickable parent. */
    public static void tap(View root, String text) {
        for (TextView t : AppDriver.views(root, TextView.class)) {
            if (text.contentEquals(t.getText())) {
                // Climbs from the matching text through its parents to the first view with a click
                // listener. If none has one, the search goes on with the next matching text.
                View v = t;
                while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
                if (v != null) {
                    v.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("nothing to tap showing " + text);
    }

    public static boolean shows(View root, String text) {
        for (TextView t : AppDriver.views(root, TextView.class)) {
            // Only views currently shown count, and the text matches as a substring, unlike tap's
            // exact match.
            if (t.isShown() && t.getText().toString().contains(text)) return true;
        }
        return false;
    }

    /** The number shown on the history tile with this label, or null when no such tile is shown. */
    public static String tile(View root, String label) {
        // A tile is found by its subtitle label, and its title holds the value. For the label
        // Check Ins, the result is the number shown above it.
        View container = holder(root, R.id.rll_HolderHistoryItemContainer, R.id.sct_HolderHistoryItemSubTitle, label);
        return container == null ? null : ((TextView) container.findViewById(R.id.sct_HolderHistoryItemTitle)).getText().toString();
    }

    public static void tapTile(View root, String label) {
        View container = holder(root, R.id.rll_HolderHistoryItemContainer, R.id.sct_HolderHistoryItemSubTitle, label);
        if (container == null) throw new AssertionError("no tile " + label);
        container.performClick();
    }

    /** The value shown under the filter option with this title (Route, Outlet, Date, User). */
    public static String option(View root, String title) {
        // Options swap the roles: the title is the label searched for, and the subtitle holds the
        // chosen value.
        View container = holder(root, R.id.rll_HolderHistoryOptionItemContainer, R.id.sct_HolderHistoryOptionItemTitle, title);
        return container == null ? null : ((TextView) container.findViewById(R.id.sct_HolderHistoryOptionItemSubTitle)).getText().toString();
    }

    public static void tapOption(View root, String title) {
        View container = holder(root, R.id.rll_HolderHistoryOptionItemContainer, R.id.sct_HolderHistoryOptionItemTitle, title);
        if (container == null) throw new AssertionError("no option " + title);
        container.performClick();
    }

    /**
     * Walks every view under root, keeps those with the container id, and returns the first whose
     * label view's text equals the label exactly, or null when none does.
     */
    private static View holder(View root, int containerId, int labelId, String label) {
        for (View v : AppDriver.views(root, View.class)) {
            if (v.getId() != containerId) continue;
            TextView text = v.findViewById(labelId);
            if (text != null && label.contentEquals(text.getText())) return v;
        }
        return null;
    }

    /** Picks the entry with this title on the latest list modal. */
    public static void pick(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) throw new AssertionError("no list modal");
        // Collects every title offered, so the failure message lists the entries that were there.
        StringBuilder seen = new StringBuilder();
        for (ListView list : AppDriver.views(dialog.getWindow().getDecorView(), ListView.class)) {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                // Only SabianListModal.ListItem entries are compared; other items are skipped.
                if (item instanceof SabianListModal.ListItem) {
                    seen.append(((SabianListModal.ListItem) item).getTitle()).append("; ");
                    if (title.equals(((SabianListModal.ListItem) item).getTitle())) {
                        list.performItemClick(null, i, adapter.getItemId(i));
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no entry " + title + " among " + seen);
    }

    /** Picks a day (month 1-12) on the date picker the screen shows, as a user taps the day and OK. */
    public static void pickDay(Activity a, int year, int month, int day) {
        // Filters the activity's support fragments to added DatePickerDialogs, and reduce keeps
        // the last one, so the newest picker wins when several are present.
        java.util.function.Supplier<java.util.Optional<androidx.fragment.app.Fragment>> shown = () -> ((androidx.fragment.app.FragmentActivity) a)
                .getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DatePickerDialog && f.isAdded()).reduce((x, y) -> y);
        if (!AppDriver.waitUntil(3000, () -> shown.get().isPresent())) throw new AssertionError("no date picker");
        DatePickerDialog picker = (DatePickerDialog) shown.get().get();
        // The picker takes 0-based months, so month 3 is passed as 2.
        picker.onDayOfMonthSelected(year, month - 1, day);
        // Notifies the date listener as the OK button would, then dismisses the picker.
        picker.notifyOnDateListener();
        picker.dismiss();
    }

    /** Signs each signature pad of the modal with one stroke, as a finger does. */
    public static void sign(Dialog modal) {
        for (SignaturePad pad : AppDriver.views(modal.getWindow().getDecorView(), SignaturePad.class)) {
            // One stroke per pad: down at (10,10), moves to (40,30) and (80,20), then up at
            // (80,20), 20 ms apart. All events share the same down time, so the pad sees one
            // gesture.
            long t = SystemClock.uptimeMillis();
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 40, 30, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 80, 20, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 80, 20, 0));
        }
    }
}
