/*
 * Tests that log in as the agent, open Messages from the drawer and send a message through the add
 * modal, then find it in a newly opened Messages screen and open it. They also feed push intents
 * straight to the Firebase service to check which notifications it posts. Each test starts from
 * AppDriver.freshProcess. The push tests need no login and compare notification counts before and
 * after, so earlier notifications do not matter.
 */
package com.nortatra.uwanjani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.nortatra.uwanjani.modals.messages.MessageModal;
import com.nortatra.uwanjani.services.firebase.NortatraFirebaseNotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Messages (list and send) and push notifications. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() throws Exception {
        AppDriver.freshProcess();
    }

    /**
     * Each call opens a new MessagesActivity from the given Home through the drawer. It fails if
     * nothing opens within 10 s or if another screen opens.
     */
    private MessagesActivity openMessages(Activity home) {
        UiSteps.drawer(home, "Messages");
        Activity screen = driver.follow(10000);
        assertNotNull("Messages opens nothing", screen);
        assertEquals(MessagesActivity.class, screen.getClass());
        return (MessagesActivity) screen;
    }

    private static int listed(Activity messages) {
        RecyclerView list = messages.findViewById(R.id.rcl_Messages);
        // Zero while no adapter is set, which is how the tests tell the list has not loaded.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static Dialog newMessage(Activity messages, String text) {
        messages.findViewById(R.id.btn_MessagesAdd).performClick();
        // The latest dialog is taken as the one the add button just opened; its text box and send
        // button are used directly.
        Dialog modal = ShadowDialog.getLatestDialog();
        ((EditText) modal.findViewById(R.id.edt_ModalReport)).setText(text);
        modal.findViewById(R.id.img_ModalReportSendButton).performClick();
        return modal;
    }

    @Test
    public void agentSendsAMessageAndFindsItListed() {
        Activity home = driver.loggedIn("agent@demo.test", "agent123");
        MessagesActivity messages = openMessages(home);
        // The count is taken only once the adapter exists, so before reflects the loaded list.
        AppDriver.waitUntil(8000, () -> ((RecyclerView) messages.findViewById(R.id.rcl_Messages)).getAdapter() != null);
        int before = listed(messages);

        Dialog modal = newMessage(messages, "Moi Avenue is out of 500ml stock");
        // The latest toast is the failure message, and the modal must close once sent.
        assertTrue(UiSteps.toast(), AppDriver.waitUntil(10000, () -> UiSteps.toast().contains("Message has been sent")));
        assertTrue(!modal.isShowing());

        // A second screen is opened rather than refreshed. Its list must grow by exactly one over
        // the first count.
        MessagesActivity again = openMessages(home);
        assertTrue(AppDriver.waitUntil(8000, () -> listed(again) == before + 1));
        RecyclerView list = again.findViewById(R.id.rcl_Messages);
        // Measuring and laying out in a 1000 by 2000 area makes the RecyclerView bind rows, so the
        // message text can be found among its views.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertTrue(AppDriver.describe(again), UiSteps.shows(list, "Moi Avenue is out of 500ml stock"));

        // Tapping the row must open a showing MessageModal that holds the same text.
        UiSteps.tap(list, "Moi Avenue is out of 500ml stock");
        Dialog opened = ShadowDialog.getLatestDialog();
        assertTrue(opened instanceof MessageModal && opened.isShowing());
        assertTrue(UiSteps.shows(opened.getWindow().getDecorView(), "Moi Avenue is out of 500ml stock"));
    }

    @Test
    public void emptyMessageIsRefusedAndTheModalStays() {
        Activity home = driver.loggedIn("agent@demo.test", "agent123");
        MessagesActivity messages = openMessages(home);
        AppDriver.waitUntil(5000, () -> ((RecyclerView) messages.findViewById(R.id.rcl_Messages)).getAdapter() != null);

        Dialog modal = newMessage(messages, "");
        // A full 1 s wait with a never-true condition lets the refusal appear. The modal must stay
        // open so the text can be fixed.
        AppDriver.waitUntil(1000, () -> false);
        assertEquals("Message is empty", UiSteps.toast());
        assertTrue(modal.isShowing());
    }

    private static Intent push(String body) {
        // Builds the intent Firebase uses to deliver a message: ACTION_MESSAGE with a sender topic
        // and a message id.
        Intent intent = new Intent(AppDriver.app(), NortatraFirebaseNotificationService.class)
                .setAction(FirebaseMessagingService.ACTION_MESSAGE)
                .putExtra("from", "/topics/pushProducts-1")
                .putExtra("google.message_id", "m-1");
        // The body extra gives the push a notification part; passing null leaves it out, making a
        // data-only push.
        if (body != null) intent.putExtra("gcm.notification.body", body);
        return intent;
    }

    @Test
    public void pushWithANotificationIsShownOnTheImportantChannel() {
        NotificationManager manager = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        int before = shadowOf(manager).getAllNotifications().size();

        // Creating the service and calling onStartCommand with the intent delivers the push as
        // Android would.
        Robolectric.buildService(NortatraFirebaseNotificationService.class, push("New prices for Nairobi CBD"))
                .create().startCommand(0, 1);

        assertEquals(before + 1, shadowOf(manager).getAllNotifications().size());
        // The entry at index before is taken as the new notification, appended after those counted
        // earlier.
        Notification shown = shadowOf(manager).getAllNotifications().get(before);
        assertEquals("New prices for Nairobi CBD", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // It must use the uwanjani_important channel, and that channel must have high importance.
        assertEquals("uwanjani_important", shown.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("uwanjani_important").getImportance());
    }

    @Test
    public void dataOnlyPushShowsNothing() {
        NotificationManager manager = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        int before = shadowOf(manager).getAllNotifications().size();

        Robolectric.buildService(NortatraFirebaseNotificationService.class, push(null)).create().startCommand(0, 1);

        // A push without a notification body must post nothing.
        assertEquals(before, shadowOf(manager).getAllNotifications().size());
    }
}
