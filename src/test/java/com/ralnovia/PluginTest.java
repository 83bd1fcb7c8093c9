package com.ralnovia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ralnovia.ctr.GameController;
import com.umeng.cconfig.UMRemoteConfig;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's part: the game's activity, a GameController with the receiver "Game", and the
 * messages the plug-in sends back, read from the UnityPlayer stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTest {
    protected Activity activity;
    protected GameController game;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        game = new GameController();
        game.Init("Game");
        ShadowLog.clear();
    }

    /** Every message sent so far to Game.method, oldest first. */
    protected static List<String> messages(String method) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith("Game." + method + ": "))
                found.add(item.msg.substring(method.length() + 7));
        }
        return found;
    }

    /** Lets the main looper, its clock and background threads run until Game.method has had count messages. */
    protected static List<String> await(String method, int count, long maxMillis) throws InterruptedException {
        within(() -> messages(method).size() >= count, maxMillis);
        return messages(method);
    }

    /** Lets the main looper, its clock and background threads run until condition holds; tells whether it does. */
    protected static boolean within(BooleanSupplier condition, long maxMillis) throws InterruptedException {
        for (long t = 0; t < maxMillis && !condition.getAsBoolean(); t += 50)
            pass(50);
        return condition.getAsBoolean();
    }

    /** Lets the main looper, its clock and background threads run for ms milliseconds. */
    protected static void pass(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Hands UMRemoteConfig new values the way UMeng's server answer reaches it (key, value, ...). */
    protected static void remoteConfig(String... keysAndValues) throws Exception {
        JSONArray cc = new JSONArray();
        for (int i = 0; i < keysAndValues.length; i += 2)
            cc.put(new JSONObject().put("k", keysAndValues[i]).put("v", keysAndValues[i + 1]).toString());
        JSONObject answer = new JSONObject().put("cc", cc).put("ts", String.valueOf(System.currentTimeMillis()));
        UMRemoteConfig.getInstance().handlerMessage(1, answer.toString(), null);
    }
}
