package phone;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytarex.readytorace.R;
import com.sytarex.readytorace.ReadyToRaceApplication;
import com.sytarex.readytorace.model.Schedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone that hosts the app; not part of the app and not a test. Robolectric (a
 * served package) is the Android host, and this class does what a phone does beside it: it
 * registers the app's raw sounds with the media player, starts the app from its launcher intent,
 * runs the services and activities the app starts, and shows what is on the screen. launch() is
 * the README's start command; the tests use the same host steps.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {

    @Test
    public void launch() throws Exception {
        Activity splash = startFromLauncher();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash opened " + next.getComponent().getShortClassName());
        runStartedServices();
        List<Schedule> sessions = Schedule.listAll(ReadyToRaceApplication.db);
        System.out.println(sessions.size() + " stored sessions:");
        for (Schedule s : sessions) {
            System.out.println("  " + s.getTrack() + " | " + s.getRaceClass() + " | " + s.getSessionType() + " " + s.getSessionNum()
                    + " | " + new java.util.Date(s.getSessionTime()) + " | alarm set: " + s.getAlarmSet());
        }
        AlarmManager am = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        System.out.println(shadowOf(am).getScheduledAlarms().size() + " reminder alarms armed");

        AppCompatActivity main = (AppCompatActivity) Robolectric.buildActivity(activityClass(next), next).setup().get();
        ViewGroup standings = standingsView(main);
        try {
            await(() -> standings.getChildAt(0) instanceof RecyclerView);
        } catch (AssertionError noStandings) {
            System.out.println("No standings came from the server");
        }
        System.out.println(main.getClass().getSimpleName() + " shows:");
        for (String row : screenRows(standings)) {
            System.out.println("  " + row);
        }
    }

    /** Starts the app's launcher activity from the launcher intent, as a phone's home screen does. */
    public static Activity startFromLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int raw : new int[] {R.raw.motogpbikes, R.raw.f1car}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw),
                    new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
    }

    /** Runs each service the app has started until it stops itself. */
    public static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> serviceClass = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> service = Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1);
            await(() -> shadowOf(service.get()).isStoppedBySelf());
        }
    }

    /** The standings fragment's view: its empty view, or the list swapped into it. */
    public static ViewGroup standingsView(AppCompatActivity activity) {
        return (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.standings).getView();
    }

    /** The text of each row of the list in the view, or of the view itself when it holds none. */
    public static List<String> screenRows(ViewGroup view) {
        if (!(view.getChildAt(0) instanceof RecyclerView)) {
            return texts(view, new ArrayList<String>());
        }
        ViewGroup list = (ViewGroup) view.getChildAt(0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join(" | ", texts(list.getChildAt(i), new ArrayList<String>())));
        }
        return rows;
    }

    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Runs the main thread's tasks until the condition holds; fails after ten seconds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }
}
