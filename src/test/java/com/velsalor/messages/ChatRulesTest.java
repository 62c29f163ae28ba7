package com.velsalor.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.velsalor.driver.AppHost;
import com.velsalor.messages.data.ChatDelegate;
import com.velsalor.messages.data.models.roomhistory.ChatMessage;
import com.velsalor.messages.data.models.roomhistory.RoomHistory;
import com.velsalor.messages.data.models.user.RoomParticipant;
import com.velsalor.messages.utils.ChatUtil;
import com.velsalor.messages.views.adapters.MessageAdapter;
import com.velsalor.messages.views.adapters.MessageBoxAdapter;
import com.velsalor.messages.views.adapters.MessageBoxAdapterKt;
import com.velsalor.messages.views.fragment.MessageMainFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The rules under jobs 43-46: plan gate, room order and unread style, tick states, date headers. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest extends AppHost {
    private static final String ME = "carrier-11";
    private static final int NOW = (int) (System.currentTimeMillis() / 1000);
    private static final int DAY = 24 * 60 * 60;

    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            com.velsalor.driver.R.style.AppTheme);

    @After
    public void clear() {
        ChatDelegate.Companion.clear();
    }

    @Test
    public void chatIsOffForStarterOnlyAndForNoPlan() {
        for (String plan : new String[]{"STARTER", "starter", null}) {
            ChatUtil.INSTANCE.shouldChatEnable(plan);
            assertFalse(plan, ChatDelegate.Companion.getCHAT_ENABLED());
        }
        for (String plan : new String[]{"ENTERPRISE", "BUSINESS_ADVANCED", "BRANDED_PREMIUM"}) {
            ChatUtil.INSTANCE.shouldChatEnable(plan);
            assertTrue(plan, ChatDelegate.Companion.getCHAT_ENABLED());
        }
    }

    @Test
    public void commonRoomFirstThenNewestAndANewMessageMovesItsRoomUnderIt() {
        ChatDelegate.myReferenceId = ME;
        ChatDelegate.Companion.setCommonRoomId("1");
        room("1", message("1", "dispatcher-1", 100, NOW - 900, false));
        room("2", message("2", "dispatcher-1", 101, NOW - 600, false));
        room("3", message("3", "carrier-12", 102, NOW - 300, false));
        room("4");
        List<RoomHistory> rooms = ChatDelegate.Companion.getRoomHistories();
        assertEquals(Arrays.asList("1", "3", "2"), roomIds(rooms));

        MessageAdapter adapter = new MessageAdapter(context, rooms, new MessageMainFragment());
        adapter.addSingleItem(message("2", "dispatcher-1", 103, NOW, false));
        assertEquals(Arrays.asList("1", "2", "3"), roomIds(rooms));
        assertEquals(2, rooms.get(1).getChatMessages().size());
        adapter.addSingleItem(message("1", "dispatcher-1", 104, NOW, false));
        assertEquals(Arrays.asList("1", "2", "3"), roomIds(rooms));
    }

    @Test
    public void onlyUnseenMessagesOfOthersMakeTheirRoomBold() {
        ChatDelegate.myReferenceId = ME;
        List<RoomHistory> rooms = new ArrayList<>(Arrays.asList(
                new RoomHistory("2", null, list(message("2", "dispatcher-1", 1, NOW, false))),
                new RoomHistory("3", null, list(message("3", ME, 2, NOW, false))),
                new RoomHistory("5", null, list(message("5", "carrier-12", 3, NOW, true)))));
        MessageAdapter adapter = new MessageAdapter(context, rooms, new MessageMainFragment());
        boolean[] bold = new boolean[3];
        for (int i = 0; i < 3; i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
            adapter.onBindViewHolder(holder, i);
            bold[i] = ChatJobsTest.bold(holder.itemView.findViewById(R.id.tv_last_msg));
        }
        assertTrue(bold[0]);
        assertFalse(bold[1]);
        assertFalse(bold[2]);
    }

    @Test
    public void myBubbleShowsClockUntilConfirmedThenSingleThenDoubleTick() {
        List<ChatMessage> messages = list(message("3", ME, null, NOW, false), message("3", ME, 7, NOW, false),
                message("3", ME, 8, NOW, true));
        MessageBoxAdapter adapter = new MessageBoxAdapter(ME, context, messages);
        int[] icons = {R.drawable.ic_clock, R.drawable.ic_single_tick_outgoing, R.drawable.ic_double_tick_outgoing};
        for (int i = 0; i < 3; i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            assertTrue("message " + i, ChatJobsTest.sameIcon(holder.itemView.findViewById(R.id.tv_time_inline), icons[i]));
        }
    }

    @Test
    public void dateHeaderOnFirstMessageAndOnEachNewDay() {
        TextView header = new TextView(context);
        String fullDate = new SimpleDateFormat("dd MMM, yyyy", Locale.getDefault()).format(new Date(NOW * 1000L));
        MessageBoxAdapterKt.showDate(context, null, header, NOW);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(fullDate, header.getText().toString());

        MessageBoxAdapterKt.showDate(context, message("3", ME, 1, NOW, true), header, NOW);
        assertEquals(View.GONE, header.getVisibility());

        MessageBoxAdapterKt.showDate(context, message("3", ME, 1, NOW - DAY, true), header, NOW);
        assertEquals("Today", header.getText().toString());
        MessageBoxAdapterKt.showDate(context, message("3", ME, 1, NOW - 3 * DAY, true), header, NOW - DAY);
        assertEquals("Yesterday", header.getText().toString());
        int old = NOW - 3 * DAY;
        MessageBoxAdapterKt.showDate(context, message("3", ME, 1, NOW - 5 * DAY, true), header, old);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(new SimpleDateFormat("dd MMM, yyyy", Locale.getDefault()).format(new Date(old * 1000L)),
                header.getText().toString());
    }

    private static ChatMessage message(String room, String from, Integer id, int sendAt, boolean seen) {
        return new ChatMessage("m" + id, room, from, sendAt, id, true, seen, null, "TEXT", "");
    }

    private static void room(String id, ChatMessage... messages) {
        ChatDelegate.roomHistoryByRoomId.put(id, new RoomHistory(id, null, list(messages)));
    }

    private static <T> List<T> list(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    private static List<String> roomIds(List<RoomHistory> rooms) {
        List<String> ids = new ArrayList<>();
        for (RoomHistory room : rooms) ids.add(room.getRoomId());
        return ids;
    }

    @Test
    public void aRowReboundToARoomWithAnUnknownParticipantKeepsNoEarlierName() {
        ChatDelegate.myReferenceId = ME;
        ChatDelegate.Companion.getRoomParticipantByRoomId().put("2", new RoomParticipant(true, null, new ArrayList<>(), null,
                "Dana Dispatch", "dispatcher-1", 2, false));
        List<RoomHistory> rooms = list(new RoomHistory("2", null, list(message("2", "dispatcher-1", 1, NOW, true))),
                new RoomHistory("6", null, list(message("6", "carrier-13", 2, NOW, true))));
        MessageAdapter adapter = new MessageAdapter(context, rooms, new MessageMainFragment());
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.tv_connection_name)).getText().toString());
    }

    @Test
    public void trackingIdTravelsUnderItsOwnKey() {
        ChatMessage parsed = new Gson().fromJson("{\"msgTrackingId\":\"t-1\",\"messageType\":\"TEXT\"}", ChatMessage.class);
        assertEquals("t-1", parsed.getMsgTrackingId());
        assertTrue(new Gson().toJson(parsed).contains("\"msgTrackingId\":\"t-1\""));
    }
}
