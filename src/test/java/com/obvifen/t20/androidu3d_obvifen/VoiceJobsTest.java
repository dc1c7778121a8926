package com.obvifen.t20.androidu3d_obvifen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gme.TMG.ITMGContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Voice chat through command 124 and VoiceManager. */
public class VoiceJobsTest extends AppTestBase {
    private static final String START = "{\"action\":1,\"appId\":\"1400000001\",\"openId\":\"v1\"}";
    private static final String ENTER = "{\"action\":3,\"appId\":\"1400000001\",\"openId\":\"v1\",\"authKey\":\"k\",\"roomId\":\"vr\"}";

    /** The voice service is one per process: each test starts and ends with it stopped. */
    @Before
    @After
    public void stopVoice() {
        ITMGContext.GetInstance(activity).Uninit();
    }

    /** "event value1 value2" of each VoiceManagerResult, in order. */
    private static List<String> voice() {
        List<String> found = new ArrayList<>();
        for (JSONObject m : unity("VoiceManagerResult")) {
            found.add((m.optString("event") + " " + m.optString("value1") + " " + m.optString("value2")).trim());
        }
        return found;
    }

    private void voice(String json) {
        activity.CommandHandler(124, json);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Start, enter, mic and speaker, volumes and levels, leave, stop. */
    @Test
    public void voiceSessionAnswersEachAction() {
        command(124, START);
        command(124, ENTER);
        command(124, "{\"action\":5,\"enable\":\"True\"}");
        command(124, "{\"action\":6,\"enable\":\"True\"}");
        command(124, "{\"action\":9,\"level\":\"80\"}");
        command(124, "{\"action\":10}");
        command(124, "{\"action\":8,\"openId\":\"v1\",\"level\":\"60\"}");
        command(124, "{\"action\":7,\"openId\":\"v1\"}");
        command(124, "{\"action\":4}");
        command(124, "{\"action\":2}");
        assertEquals(Arrays.asList("VoiceStart Success", "EnterRoom Success", "RoomInUser v1,", "EnableMic True",
                "EnableSpeaker True", "GetMicLevel 80", "GetRecvStreamLevel v1 60", "ExitRoom Success",
                "RoomOutUser v1,", "VoiceStart Fail"), voice());
    }

    /** Failures: bad app id, switches outside a room, leaving no room, a ticket for another user. */
    @Test
    public void refusalsAnswerFailAndFalse() {
        command(124, "{\"action\":1,\"appId\":\"app\",\"openId\":\"v1\"}");
        command(124, START);
        command(124, "{\"action\":5,\"enable\":\"True\"}");
        command(124, "{\"action\":6,\"enable\":\"True\"}");
        command(124, "{\"action\":4}");
        command(124, ENTER.replace("\"v1\"", "\"v2\""));
        assertEquals(Arrays.asList("VoiceStart Fail", "VoiceStart Success", "EnableMic False",
                "EnableSpeaker False", "ExitRoom Fail", "EnterRoom Fail"), voice());
    }

    /** Rule: events come on the 33 ms poll after a start; Stop ends the poll. */
    @Test
    public void pollRunsEvery33MsUntilStop() {
        voice(START);
        voice(ENTER);
        idle(32);
        assertEquals(1, voice().size());
        idle(1);
        assertEquals(3, voice().size());
        voice("{\"action\":4}");
        idle(32);
        assertEquals(3, voice().size());
        idle(1);
        assertEquals(5, voice().size());
        voice("{\"action\":2}");
        idle(200);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /** Rule: a missing key or an unknown action gives no reply. */
    @Test
    public void missingKeyOrUnknownActionIsSilent() {
        command(124, "{\"action\":1,\"appId\":\"1400000001\"}");
        command(124, "{\"appId\":\"1400000001\",\"openId\":\"v1\"}");
        command(124, "{\"action\":5}");
        command(124, "{\"action\":11}");
        assertEquals(new ArrayList<String>(), voice());
    }
}
