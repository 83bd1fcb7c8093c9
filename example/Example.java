// The start: plays Unity's part under Robolectric. It makes the game's activity, starts the local
// servers of stubs/, then calls the plug-in by name, one line of the calls file at a time, the
// way Unity's AndroidJavaObject does, and prints every message the plug-in sends back to Unity.
// Run: mvn -q test -Dtest=Example [-Dcalls=path/to/calls.txt]

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ralnovia.ctr.AdController;
import com.ralnovia.ctr.GameController;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Example
{
    private int printed = 0;

    @Test
    public void run() throws Exception
    {
        LocalServer.start(18080);
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        GameController game = new GameController();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt"))))
        {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            System.out.println("> " + line);
            if (line.startsWith("wait "))
            {
                pass(Integer.parseInt(line.substring(5).trim()) * 1000);
                continue;
            }
            String name = line.split(" ", 2)[0];
            String[] args = line.contains(" ") ? line.split(" ", 2)[1].split("\\|", -1) : new String[0];
            Object target = game;
            if (name.startsWith("AdController."))
            {
                target = AdController.getInstance();
                name = name.substring("AdController.".length());
            }
            Object result = call(target, name, args);
            pass(1000);
            if (result != null)
                System.out.println("= " + result);
        }
        LocalServer.stop();
    }

    private Object call(Object target, String name, String[] args) throws Exception
    {
        for (Method m : target.getClass().getMethods())
        {
            if (!m.getName().equals(name) || m.getParameterCount() != args.length)
                continue;
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++)
            {
                Class<?> type = m.getParameterTypes()[i];
                values[i] = type == int.class ? Integer.valueOf(args[i])
                        : type == boolean.class ? Boolean.valueOf(args[i]) : args[i];
            }
            return m.invoke(target, values);
        }
        throw new NoSuchMethodException(name + " with " + args.length + " arguments");
    }

    /** Lets the main looper, its clock and the background threads run for ms milliseconds. */
    private void pass(long ms) throws InterruptedException
    {
        for (long t = 0; t < ms; t += 100)
        {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
            for (; printed < logs.size(); printed++)
                System.out.println("  Unity " + logs.get(printed).msg);
        }
    }
}
