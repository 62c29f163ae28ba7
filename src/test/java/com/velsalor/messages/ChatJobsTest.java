/*
 * Runs the app's chat screens against the test backend, with a second driver, Driver, talking over
 * a separate STOMP connection. This lets every message the app sends be checked where it arrives,
 * and every message Sam sends be checked on Alex's screen. Tests run in name order. The app side
 * goes through AppHost.startShift, openList, openRoom and pickConnection, which click rows and
 * follow the next started activity, and through WSConnectionManager.INSTANCE, a shared singleton.
 * Message state is read from the screen: bubble texts, the status drawable at the right of a
 * bubble's time view (clock, single tick or double tick), and bold names for rooms with unread
 * messages. Driver queues what each of its three subscriptions receives, and next blocks until an
 * entry is there.
 */
package com.velsalor.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsalor.driver.AppHost;
import com.velsalor.driver.DeliveryListActivity;
import com.velsalor.driver.fcm.MessagingService;
import com.velsalor.messages.data.ChatDelegate;
import com.velsalor.messages.data.network.chatserver.WSConnectionManager;
import com.velsalor.messages.repository.RoomHistoryContainerRepository;
import com.velsalor.messages.utils.SessionManager;
import com.velsalor.messages.views.activities.MessageMainActivity;
import com.velsalor.messages.views.activities.MessageRoomActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import ua.naiksoftware.stomp.Stomp;
import ua.naiksoftware.stomp.StompClient;

/**
 * Jobs 43-50 through the app against the replacement backend, Alex in the app and Sam as a second
 * driver on his own STOMP session: plan gate and socket session, conversation list, room and seen
 * marks, text, image, new conversation, broadcast room, chat pushes.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // pictures decode as on the phone (the image preview)
public class ChatJobsTest extends AppHost {
    /**
     * The room Alex and Sam share; Sam's sends and the JSON built by text() both target it.
     */
    private static final String ALEX_SAM_ROOM = "3";

    @After
    public void leaveChat() {
        // The socket manager is a singleton, so without this disconnect a connection opened in one
        // test would still be open in the next.
        WSConnectionManager.INSTANCE.disconnect();
    }

    @Test
    public void job43_chatFollowsPlanAndSocketReconnectsAfterTokenRefresh() throws Exception {
        DeliveryListActivity list = AppHost.startShift(ALEX, ALEX_PW);
        assertEquals(View.VISIBLE, list.findViewById(com.velsalor.driver.R.id.clMessages).getVisibility());
        AppHost.waitFor(WSConnectionManager.INSTANCE::isConnected);

        // The access token ends: the server refuses the socket's next message, the app refreshes
        // the token and reconnects with the new one, and the next message reaches Sam.
        Context app = RuntimeEnvironment.getApplication();
        // The token is read before it expires, so the wait below can tell the refreshed token
        // apart from it.
        String oldToken = new SessionManager().getPrefData("user_token", app);
        AppHost.backend.expire(oldToken);
        Driver sam = new Driver(SAM, SAM_PW);
        boolean[] failed = {false};
        // This send goes out on the expired session and is refused, which the listener records as
        // a failure.
        WSConnectionManager.INSTANCE.sendNewMessage(text("before refresh"), sentListener(failed));
        AppHost.waitFor(() -> failed[0]);
        // Both conditions are needed, because a connected socket on its own could still be using
        // the old token.
        AppHost.waitFor(() -> WSConnectionManager.INSTANCE.isConnected()
                && !oldToken.equals(new SessionManager().getPrefData("user_token", app)));
        WSConnectionManager.INSTANCE.sendNewMessage(text("after refresh"), sentListener(failed));
        // The first message in Sam's queue is the one sent after the refresh, so the refused send
        // never reached him.
        assertEquals("after refresh", sam.next(sam.incoming).get("message").getAsString());
        sam.stop();

        // The STARTER plan turns chat off: the drawer's Messages row is gone.
        app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("account_plan", "STARTER").commit();
        // Disconnecting first lets the assertion below show that the list opened under STARTER
        // does not connect again.
        WSConnectionManager.INSTANCE.disconnect();
        DeliveryListActivity starter = AppHost.launch(DeliveryListActivity.class, new Intent());
        assertEquals(View.GONE, starter.findViewById(com.velsalor.driver.R.id.clMessages).getVisibility());
        assertFalse(WSConnectionManager.INSTANCE.isConnected());
    }

    @Test
    public void job44_listShowsRoomsAndANewMessageMovesItsRoomUp() throws Exception {
        MessageMainActivity main = openList(ALEX, ALEX_PW);
        // rows reads the list's children in screen order, so index 0 is the top row.
        RecyclerViewRows rows = new RecyclerViewRows(main);
        assertEquals("Broadcast", rows.name(0));
        assertTrue(AppHost.texts(main).contains("Road works on Elm Street until noon."));
        assertTrue(AppHost.texts(main).contains("Morning Alex, two pickups at the pier today."));
        // A room with unread messages shows its name in bold.
        assertTrue(bold(find(main, "Dana Dispatch")));

        Driver sam = new Driver(SAM, SAM_PW);
        sam.send(ALEX_SAM_ROOM, "Lunch at the pier?");
        // The list updates from the socket while it is open, without being opened again.
        AppHost.waitFor(() -> AppHost.texts(main).contains("Lunch at the pier?"));
        // Broadcast stays on top, and Sam's room moves to second place because it now holds the
        // newest message.
        assertEquals("Broadcast", rows.name(0));
        assertEquals("Sam Okafor", rows.name(1));
        assertTrue(bold(find(main, "Sam Okafor")));
        sam.stop();
    }

    @Test
    public void job45_openRoomMarksSeenAndSenderSeesDoubleTick() throws Exception {
        Driver sam = new Driver(SAM, SAM_PW);
        // Sam sends before Alex opens the list, so the message is still unread when the room
        // opens; its id comes from the server's confirm.
        int samsId = sam.send(ALEX_SAM_ROOM, "Are you at the pier?").get("messageId").getAsInt();
        MessageMainActivity main = openList(ALEX, ALEX_PW);
        MessageRoomActivity room = openRoom(main, "Sam Okafor");

        assertEquals("Sam Okafor", ((TextView) room.findViewById(R.id.toolbar_title)).getText().toString());
        // Today's date in the dd MMM, yyyy pattern with the default locale, which the room shows
        // above today's messages.
        assertTrue(AppHost.texts(room).contains(
                new java.text.SimpleDateFormat("dd MMM, yyyy", java.util.Locale.getDefault()).format(new java.util.Date())));
        // Opening the room makes the app mark Sam's message as seen, and that ack reaches Sam on
        // his ack topic.
        JsonObject seen = sam.next(sam.acks);
        assertEquals(samsId, seen.get("messageId").getAsInt());
        assertTrue(seen.get("seen").getAsBoolean());

        type(room, "Yes, at gate 2");
        JsonObject mine = sam.next(sam.incoming);
        assertEquals("Yes, at gate 2", mine.get("message").getAsString());
        // The bubble shows a single tick while the message is sent but unseen, and a double tick
        // after Sam marks it seen.
        AppHost.waitFor(() -> sameIcon(timeOf(room, "Yes, at gate 2"), R.drawable.ic_single_tick_outgoing));
        sam.seen(mine.get("messageId").getAsInt());
        AppHost.waitFor(() -> sameIcon(timeOf(room, "Yes, at gate 2"), R.drawable.ic_double_tick_outgoing));
        sam.stop();
    }

    @Test
    public void job46_textIsPendingThenConfirmedAndSocketDownIsRefused() throws Exception {
        MessageMainActivity main = openList(ALEX, ALEX_PW);
        MessageRoomActivity room = openRoom(main, "Dana Dispatch");
        synchronized (AppHost.backend) {   // the server answers once the pending bubble shows
            type(room, "Leaving the depot");
            assertTrue(AppHost.texts(room).stream().anyMatch(t -> t.startsWith("Leaving the depot")));
            assertTrue(sameIcon(lastTime(room), R.drawable.ic_clock));
        }
        // Once the lock is released the server confirms the send, and the clock icon becomes a
        // single tick.
        AppHost.waitFor(() -> sameIcon(lastTime(room), R.drawable.ic_single_tick_outgoing));

        // With the socket down, a send shows the no-connection dialog instead of adding a pending
        // bubble.
        WSConnectionManager.INSTANCE.disconnect();
        AppHost.idle();
        ((EditText) room.findViewById(R.id.et_input_message)).setText("Anyone there?");
        room.findViewById(R.id.iv_send_message).performClick();
        AppHost.idle();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString()
                .equals(room.getString(R.string.internet_connection_not_available)));
    }

    @Test
    public void job47_imageIsPickedPreviewedUploadedSentAndShown() throws Exception {
        Driver sam = new Driver(SAM, SAM_PW);
        sam.send(ALEX_SAM_ROOM, "Send me a photo of the parcel");
        MessageMainActivity main = openList(ALEX, ALEX_PW);
        MessageRoomActivity room = openRoom(main, "Sam Okafor");

        room.findViewById(R.id.iv_image_upload).performClick();
        // The picker activity never runs: receiveResult answers its request with the URI of an 8×8
        // PNG written to the cache directory.
        Intent picker = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals("com.github.dhaval2404.imagepicker.ImagePickerActivity", picker.getComponent().getClassName());
        File photo = new File(room.getCacheDir(), "parcel.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(room).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AppHost.idle();
        // The picked picture waits in the preview panel until it is sent.
        assertEquals(View.VISIBLE, room.findViewById(R.id.cl_image_preview).getVisibility());

        room.findViewById(R.id.iv_send_message).performClick();
        JsonObject image = sam.next(sam.incoming);
        assertEquals("IMAGE", image.get("messageType").getAsString());
        // An image goes out as an IMAGE message whose text is the uploaded file's URL on the
        // backend, under /files/.
        assertTrue(image.get("message").getAsString().startsWith(System.getProperty("backend.url") + "/files/"));
        AppHost.waitFor(() -> sameIcon(lastTime(room), R.drawable.ic_single_tick_outgoing));
        // After the send the preview panel closes again.
        assertEquals(View.GONE, room.findViewById(R.id.cl_image_preview).getVisibility());
        sam.stop();
    }

    @Test
    public void job48_newConversationOpensTheExistingRoomOrCreatesOne() throws Exception {
        MessageMainActivity main = openList(SAM, SAM_PW);
        // Searching "ale" narrows Sam's connections to Alex, who already shares a room with him,
        // so picking him opens that room with the text input showing.
        MessageRoomActivity pick = pickConnection(main, "ale", "Alex Rivers");
        AppHost.waitFor(() -> "Alex Rivers".equals(title(pick)));
        assertEquals(View.VISIBLE, pick.findViewById(R.id.cl_text_input_view).getVisibility());

        // Picking Dana opens a room with her, and the text sent next is confirmed in it.
        MessageRoomActivity created = pickConnection(main, "dana", "Dana Dispatch");
        AppHost.waitFor(() -> "Dana Dispatch".equals(title(created)) && created.findViewById(R.id.et_input_message) != null);
        type(created, "Hello Dana");
        AppHost.waitFor(() -> sameIcon(lastTime(created), R.drawable.ic_single_tick_outgoing));
    }

    @Test
    public void job49_broadcastRoomIsReadOnly() throws Exception {
        MessageMainActivity main = openList(ALEX, ALEX_PW);
        MessageRoomActivity room = openRoom(main, "Broadcast");
        assertTrue(AppHost.texts(room).stream().anyMatch(t -> t.startsWith("Road works on Elm Street")));
        // The broadcast room hides the text input, so its messages can only be read.
        assertEquals(View.GONE, room.findViewById(R.id.cl_text_input_view).getVisibility());
    }

    @Test
    public void job50_pushForTheOpenRoomIsSilentAndForAnotherOpensTheList() throws Exception {
        MessageMainActivity main = openList(ALEX, ALEX_PW);
        openRoom(main, "Dana Dispatch");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Room 2 is the room open on screen, so a push for it posts no notification.
        Robolectric.buildService(MessagingService.class, push("2")).create().startCommand(0, 1);
        assertEquals(0, shadowOf(notifications).size());

        // A push for a room that is not open posts one notification, and that notification's
        // content intent opens the conversation list.
        Robolectric.buildService(MessagingService.class, push(ALEX_SAM_ROOM)).create().startCommand(0, 2);
        assertEquals(1, shadowOf(notifications).size());
        Intent opens = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MessageMainActivity.class.getName(), opens.getComponent().getClassName());
    }

    // ------------------------------------------------------------------ the app's screens

    /** Signs in, starts the shift and opens the drawer's Messages row; the list's loads have answered. */
    private static MessageMainActivity openList(String email, String password) {
        DeliveryListActivity list = AppHost.startShift(email, password);
        // Waiting for the socket here means every test that opens the list starts with a connected
        // session.
        AppHost.waitFor(WSConnectionManager.INSTANCE::isConnected);
        list.findViewById(com.velsalor.driver.R.id.clMessages).performClick();
        MessageMainActivity main = (MessageMainActivity) AppHost.next();
        // The Broadcast row appears once the rooms have loaded; settle then lets the remaining
        // loads finish.
        AppHost.waitFor(() -> AppHost.texts(main).contains("Broadcast"));
        AppHost.settle();
        return main;
    }

    private static MessageRoomActivity openRoom(MessageMainActivity main, String name) {
        View row = find(main, name);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        // The click goes to the row, which is reached by climbing from the name's TextView up to
        // the RecyclerView's direct child.
        row.performClick();
        MessageRoomActivity room = (MessageRoomActivity) AppHost.next();
        // The room is ready once its toolbar title shows the name.
        AppHost.waitFor(() -> name.equals(title(room)));
        AppHost.settle();
        return room;
    }

    private static MessageRoomActivity pickConnection(MessageMainActivity main, String search, String name) {
        // The add button opens MessageRoomActivity on its connection search.
        main.findViewById(R.id.ib_add).performClick();
        MessageRoomActivity room = (MessageRoomActivity) AppHost.next();
        AppHost.waitFor(() -> room.findViewById(R.id.et_search) != null);
        ((EditText) room.findViewById(R.id.et_search)).setText(search);
        // Waits until the search has narrowed the list to the single row holding the name, so the
        // click below cannot land on a stale row.
        AppHost.waitFor(() -> AppHost.texts(room).contains(name) && rowCount(room, R.id.rv_connection) == 1);
        View row = find(room, name);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        row.performClick();
        // Returns the same activity, which now shows the picked room in place of the search.
        return room;
    }

    /**
     * Sets the input text and presses send, then idles the main looper so the new bubble is laid
     * out.
     */
    private static void type(MessageRoomActivity room, String text) {
        ((EditText) room.findViewById(R.id.et_input_message)).setText(text);
        room.findViewById(R.id.iv_send_message).performClick();
        AppHost.idle();
    }

    private static String title(MessageRoomActivity room) {
        return ((TextView) room.findViewById(R.id.toolbar_title)).getText().toString();
    }

    private static int rowCount(Activity activity, int id) {
        return ((ViewGroup) activity.findViewById(id)).getChildCount();
    }

    /** The time of the newest bubble of the room (its status icon beside it). */
    private static TextView lastTime(MessageRoomActivity room) {
        ViewGroup list = room.findViewById(R.id.rv_message);
        AppHost.waitFor(() -> list.getChildCount() > 0);
        // Only laid-out children are seen, so this is the newest bubble as long as the list is
        // scrolled to its end.
        return list.getChildAt(list.getChildCount() - 1).findViewById(R.id.tv_time_inline);
    }

    /** The time of the bubble that shows the text, or null while it is not on the screen. */
    private static TextView timeOf(MessageRoomActivity room, String text) {
        ViewGroup list = room.findViewById(R.id.rv_message);
        // The search runs from the bottom, so the newest bubble with that text wins; startsWith
        // matches even when the text view holds more after the message.
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            TextView message = list.getChildAt(i).findViewById(R.id.tv_message);
            if (message != null && message.getText().toString().startsWith(text)) {
                return list.getChildAt(i).findViewById(R.id.tv_time_inline);
            }
        }
        return null;
    }

    static boolean bold(TextView view) {
        // Checks the bold bit of the typeface's style; a null typeface counts as not bold.
        return view.getTypeface() != null && (view.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    static boolean sameIcon(TextView view, int drawable) {
        if (view == null) return false;
        // Index 2 of getCompoundDrawables is the right-hand drawable, where the status icon sits;
        // getCreatedFromResId tells which resource it was loaded from.
        android.graphics.drawable.Drawable shown = view.getCompoundDrawables()[2];
        return shown != null && shadowOf(shown).getCreatedFromResId() == drawable;
    }

    /**
     * Collects shown TextViews whose text is exactly equal, depth-first from the decor view, and
     * returns the first in tree order. If none is found it fails and reports the screen's texts.
     */
    private static TextView find(Activity activity, String text) {
        List<TextView> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), text, found);
        assertFalse("no " + text + " in " + AppHost.texts(activity), found.isEmpty());
        return found.get(0);
    }

    private static void collect(View view, String text, List<TextView> found) {
        // Hidden views and their whole subtrees are skipped, so text on a covered screen or inside
        // a gone panel does not match.
        if (!view.isShown()) return;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text, found);
        }
    }

    /** The conversation list's rows, top first. */
    private static final class RecyclerViewRows {
        /**
         * Rows are read by child index, so only rows that are laid out can be named.
         */
        final ViewGroup list;

        RecyclerViewRows(MessageMainActivity main) {
            list = main.findViewById(R.id.rv_message);
        }

        String name(int row) {
            return ((TextView) list.getChildAt(row).findViewById(R.id.tv_connection_name)).getText().toString();
        }
    }

    /**
     * Builds a chat send for Alex and Sam's room, with a fresh msgTrackingId so that each call is
     * a distinct message.
     */
    private static JSONObject text(String message) throws Exception {
        return new JSONObject().put("message", message).put("roomId", ALEX_SAM_ROOM).put("messageType", "TEXT")
                .put("msgTrackingId", UUID.randomUUID().toString());
    }

    private static WSConnectionManager.MessageSentListener sentListener(boolean[] failed) {
        // The listener is registered with the socket manager as the room's listener and returned
        // for the send; only a failure changes failed[0].
        WSConnectionManager.MessageSentListener listener = new WSConnectionManager.MessageSentListener() {
            @Override
            public void onNewMessageSent(com.velsalor.messages.data.models.roomhistory.ChatMessage message) {
            }

            @Override
            public void onMessageSentFailed() {
                failed[0] = true;
            }
        };
        WSConnectionManager.INSTANCE.setMessageSentListenerForRoom(listener);
        return listener;
    }

    /** A chat push as it reaches the app's messaging service, under the action that the manifest declares. */
    private static Intent push(String roomId) {
        // The payload's room_id decides whether the push is for the open room; the title and body
        // travel in the gcm.notification extras.
        return new Intent(RuntimeEnvironment.getApplication(), MessagingService.class)
                .setAction(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("payload", "{\"room_id\":\"" + roomId + "\"}")
                .putExtra("gcm.notification.title", "Sam Okafor").putExtra("gcm.notification.body", "New message");
    }

    /** A second driver outside the app: signed in through the backend's REST, chatting over STOMP. */
    static final class Driver {
        final StompClient stomp;
        final BlockingQueue<JsonObject> incoming = new LinkedBlockingQueue<>();
        final BlockingQueue<JsonObject> acks = new LinkedBlockingQueue<>();
        final BlockingQueue<JsonObject> confirms = new LinkedBlockingQueue<>();

        Driver(String email, String password) throws Exception {
            // Signs in with a form post to the backend's REST sign-in and takes the accessToken
            // from the JSON answer.
            String answer = new OkHttpClient().newCall(new Request.Builder()
                    .url(System.getProperty("backend.url") + "/mobile/carrier/signIn")
                    .post(new FormBody.Builder().add("email", email).add("password", password).build())
                    .build()).execute().body().string();
            String token = JsonParser.parseString(answer).getAsJsonObject().get("accessToken").getAsString();
            // The socket URL swaps http for ws in the backend URL and passes the token as a query
            // parameter.
            stomp = Stomp.over(Stomp.ConnectionProvider.OKHTTP,
                    System.getProperty("backend.url").replace("http", "ws") + "/ws/chat-messages/websocket?token=" + token);
            // Each topic fills its own queue: messages from others, seen acks, and the server's
            // confirms of this driver's own sends.
            listen("/user/topic/chat-messages", incoming);
            listen("/user/topic/ack-messages", acks);
            listen("/user/topic/chat-confirm", confirms);
            stomp.connect();
            AppHost.waitFor(stomp::isConnected);
        }

        private void listen(String topic, BlockingQueue<JsonObject> queue) {
            stomp.topic(topic).subscribe(m -> queue.add(JsonParser.parseString(m.getPayload()).getAsJsonObject()));
        }

        /** Sends a text and answers the message as the server confirmed it. */
        JsonObject send(String roomId, String message) throws Exception {
            JsonObject out = new JsonObject();
            out.addProperty("message", message);
            out.addProperty("roomId", roomId);
            out.addProperty("messageType", "TEXT");
            out.addProperty("msgTrackingId", UUID.randomUUID().toString());
            // blockingAwait returns once the frame is sent; the confirm that follows carries the
            // stored message together with its messageId.
            stomp.send("/ws/chat/send", out.toString()).blockingAwait();
            return next(confirms).getAsJsonObject("message");
        }

        void seen(int messageId) {
            stomp.send("/ws/chat/ack/seen/" + messageId).blockingAwait();
        }

        JsonObject next(BlockingQueue<JsonObject> queue) {
            // Waits until the queue holds an entry, then takes the oldest; entries that are not
            // taken stay there for the next call.
            AppHost.waitFor(() -> !queue.isEmpty());
            return queue.poll();
        }

        void stop() {
            stomp.disconnect();
        }
    }

    @Test
    public void job45_recreatedRoomKeepsOneRoomOnItsBackStack() {
        MessageMainActivity main = openList(ALEX, ALEX_PW);
        // common_room opens a room directly. After recreate, the back stack holds a single room
        // above the blank start fragment.
        ActivityController<MessageRoomActivity> room = AppHost.start(MessageRoomActivity.class,
                new Intent(main, MessageRoomActivity.class).putExtra("common_room", true));
        room.recreate();
        AppHost.settle();
        NavController nav = NavHostFragment.findNavController(
                room.get().getSupportFragmentManager().findFragmentById(R.id.nav_fragment_message));
        assertEquals(R.id.messageRoomFragment, nav.getCurrentDestination().getId());
        assertEquals(R.id.blankFragment, nav.getPreviousBackStackEntry().getDestination().getId());
    }

    @Test
    public void job45_roomOpenedForADriverBeforeTheHistoriesLoadedShowsThemOnceLoaded() {
        AppHost.startShift(ALEX, ALEX_PW);
        // Waits for the histories loaded at the start of the shift, then clears them so the room
        // opens as though they had not arrived yet.
        AppHost.waitFor(() -> !ChatDelegate.roomHistoryByRoomId.isEmpty());
        AppHost.settle();
        ChatDelegate.roomHistoryByRoomId.clear();   // as before the histories have loaded
        // The room is opened by pre_selected_driver_id rather than by room, and the Broadcast text
        // shows once the histories load again.
        MessageRoomActivity room = AppHost.launch(MessageRoomActivity.class,
                new Intent().putExtra("pre_selected_driver_id", "carrier-12"));
        AppHost.settle();
        assertTrue(AppHost.texts(room).stream().anyMatch(t -> t.startsWith("Road works on Elm Street")));
    }

    @Test
    public void job48_backToTheSelectionListsEachConnectionOnceAndOpensTheNextPick() {
        MessageMainActivity main = openList(SAM, SAM_PW);
        MessageRoomActivity room = pickConnection(main, "ale", "Alex Rivers");
        AppHost.waitFor(() -> "Alex Rivers".equals(title(room)));
        // Back from the picked room returns to the search inside the same activity.
        room.onBackPressed();
        AppHost.waitFor(() -> room.findViewById(R.id.et_search) != null);
        AppHost.settle();
        ((EditText) room.findViewById(R.id.et_search)).setText("dana");
        // After typing "dana", Alex is gone and exactly one row is left, so the earlier pick did
        // not add a second copy of any connection.
        AppHost.waitFor(() -> !AppHost.texts(room).contains("Alex Rivers"));
        assertEquals(1, rowCount(room, R.id.rv_connection));
        View row = find(room, "Dana Dispatch");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        row.performClick();
        AppHost.waitFor(() -> "Dana Dispatch".equals(title(room)));
    }

    @Test
    public void job44_roomHistoryRefusedByTheServerIsReportedAsFailed() {
        // Without tokens the history request goes out unauthenticated.
        new com.velsalor.driver.authentication.SessionManager(AppHost.app()).clearTokens();
        boolean[] failed = {false};
        new RoomHistoryContainerRepository().refreshRoomHistoryContainer(AppHost.app(),
                new RoomHistoryContainerRepository.OnRoomHistoryContainerRepositoryListener() {
                    @Override
                    public void onRoomHistoryContainerRepositorySuccess() {
                    }

                    @Override
                    public void onRoomHistoryContainerRepositoryFailure() {
                        failed[0] = true;
                    }
                });
        AppHost.waitFor(() -> failed[0]);   // signed out: the server answers 401
    }

    @Test
    public void job46_sendsThatCannotGoOutAreReportedAsFailed() throws Exception {
        AppHost.startShift(ALEX, ALEX_PW);
        AppHost.waitFor(WSConnectionManager.INSTANCE::isConnected);
        boolean[] failed = {false};
        // No room 99 exists on the backend, so the server refuses this send and the listener
        // reports a failure.
        WSConnectionManager.INSTANCE.sendNewMessage(text("to no room").put("roomId", "99"), sentListener(failed));
        AppHost.waitFor(() -> failed[0]);
        failed[0] = false;
        WSConnectionManager.INSTANCE.disconnect();
        WSConnectionManager.INSTANCE.sendNewMessage(text("while offline"), sentListener(failed));
        // With the socket down, the failure is reported during the call itself, so no wait is
        // needed.
        assertTrue(failed[0]);
    }

    @Test
    public void job46_twoQuickTextsBothReachTheRoomsHistory() throws Exception {
        AppHost.startShift(ALEX, ALEX_PW);
        // The room's history must already be in memory, since confirmed messages are added to it
        // there.
        AppHost.waitFor(() -> WSConnectionManager.INSTANCE.isConnected()
                && ChatDelegate.roomHistoryByRoomId.containsKey(ALEX_SAM_ROOM));
        AppHost.settle();
        boolean[] failed = {false};
        WSConnectionManager.INSTANCE.sendNewMessage(text("first"), sentListener(failed));
        WSConnectionManager.INSTANCE.sendNewMessage(text("second"), sentListener(failed));
        // Only messages that carry a messageId are counted, so both texts must have been confirmed
        // and stored, even though they were sent back to back.
        AppHost.waitFor(() -> ChatDelegate.roomHistoryByRoomId.get(ALEX_SAM_ROOM).getChatMessages().stream()
                .filter(m -> m.getMessageId() != null && m.getMessage().matches("first|second")).count() == 2);
    }
}
