/*
 * A single end-to-end run of the app as a new user that saves a screenshot of each screen.
 * Activities are driven by hand: launch finds the launcher activity through the package manager,
 * and open builds whatever activity a previous one started. close then finishes an activity, and
 * controllers maps each live activity to its ActivityController between these calls. screen draws
 * each screen into a numbered PNG. The flow registers a nearby user who writes first, signs up,
 * relaunches, visits every drawer section, then opens that chat and picks an emoji.
 */
package com.gallera.tveoapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gallera.chat.R;
import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.ui.MainActivity;
import com.wrapp.floatlabelededittext.FloatLabeledEditText;

import org.dalteza.googlenavdrawermenu.views.GoogleNavigationDrawer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The start (README): `mvn test -Dtest=StartApp`. Launches the manifest's launcher activity under
 * Robolectric against the backend stand-in and walks the app as a new user, a PNG of each screen
 * under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    /**
     * Output directory, relative to the working directory.
     */
    private final File screens = new File("target/screens");
    /**
     * Counter behind the two-digit prefix, so the files sort in the order they were taken.
     */
    private int shot;
    /**
     * Lets close find the controller of an activity built by launch or open; close also removes
     * the entry.
     */
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    @Test
    public void start() throws Exception {
        screens.mkdirs();
        // Gives the adapter a fixed address before the app reads it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("00:11:22:33:44:55");
        // Somebody near, who wrote to you: the search and the chats have something to show.
        Usuario lucia = registrar("Lucía", 2, "1994/03/12", "00:11:22:33:44:66");
        // The same latitude Carlos gets later, so Lucía falls inside his search.
        posicion(lucia, 40.4168);

        Activity welcome = launch();
        screen(welcome, "welcome", null);
        welcome.findViewById(R.id.login_button).performClick();
        // The login button starts the sign-up screen, built here from the intent it sent.
        Activity signUp = open(welcome);
        ((FloatLabeledEditText) signUp.findViewById(R.id.perfil_nombre)).setText("Carlos");
        ((DatePicker) signUp.findViewById(R.id.perfil_datepicker)).updateDate(1992, 6, 20);
        screen(signUp, "signup", null);
        signUp.findViewById(R.id.perfil_guardar_button).performClick();
        // Saving finishes the screen only once registration is done, and then MainActivity must be
        // the next start.
        waitFor(() -> signUp.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        close(signUp);
        close(welcome);
        // The newly registered user, read through the finished activity's context.
        Usuario carlos = TVeoApplication.getUsuarioActual(signUp);
        posicion(carlos, 40.4168);
        escribe(lucia, carlos, "¡Hola! ¿Tomamos algo?");

        // Clears the cached user so the relaunch cannot reuse it from memory.
        TVeoApplication.usuarioActual = null;
        Activity launcher = launch();
        // With a known user, the launcher now starts MainActivity.
        Activity main = open(launcher);
        close(launcher);
        // MainActivity itself starts a further activity, captured here as profile-card.
        Activity card = open(main);
        screen(card, "profile-card", null);
        // Four seconds of looper time let the card's delayed work run before it is closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        close(card);
        waitFor(() -> main.findViewById(R.id.perfil_pager) != null);
        // A real sleep gives background work time to deliver results, which idling the looper
        // alone does not cover.
        Thread.sleep(1000);
        screen(main, "main-search", null);

        GoogleNavigationDrawer drawer = (GoogleNavigationDrawer) main.findViewById(R.id.navigation_drawer_container);
        ListView sections = (ListView) drawer.getChildAt(1);
        drawer.openDrawerMenu();
        settle(drawer);
        screen(main, "drawer", null);
        // Each section is clicked in turn. Position 0 starts an activity, which is opened for its
        // screenshot and then closed; the others replace MainActivity's content.
        for (int position = 0; position < sections.getCount(); position++) {
            sections.performItemClick(sections, position, position);
            settle(drawer);
            Thread.sleep(1000);
            Activity shown = position == 0 ? open(main) : main;
            screen(shown, "section-" + position, null);
            if (shown != main) close(shown);
        }

        // The recent chats (section 3) open the conversation with Lucía.
        sections.performItemClick(sections, 3, 3);
        waitFor(() -> main.findViewById(R.id.chat_list) != null
                && ((ListView) main.findViewById(R.id.chat_list)).getCount() == 1);
        ListView chats = (ListView) main.findViewById(R.id.chat_list);
        chats.performItemClick(chats, 0, 0);
        Activity conversation = open(main);
        Thread.sleep(1000);
        screen(conversation, "conversation", null);
        conversation.findViewById(R.id.emoji_button).performClick();
        // Lets the posted work that shows the emoji popup run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        PopupWindow emoji = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The grid is found by walking the popup's views, since no id is used to reach it.
        GridView grid = findGrid(emoji.getContentView());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The popup is passed separately because it is not part of the activity's decor view.
        screen(conversation, "emoji", emoji.getContentView());
        // Prints the message field so the inserted emoji can be seen in the output.
        System.out.println("Message field: " + ((TextView) conversation.findViewById(R.id.message_edittext)).getText());
        System.out.println("Screens: " + screens.getAbsolutePath());
    }

    /** The manifest's launcher activity, started as the home screen would. */
    private Activity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first activity matching MAIN and LAUNCHER in the app's own package; throws if there
        // is none.
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0).get(0).activityInfo.name;
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(name).asSubclass(Activity.class), intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Starts the activity that the given one asked for, as the system would. */
    private Activity open(Activity from) throws Exception {
        // Starts can come from background callbacks, so it waits rather than reading once.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Takes a finished or covered activity through the rest of its life, as the system would. */
    private void close(Activity activity) {
        // Throws NullPointerException for an activity not built by launch or open, since remove
        // then returns null.
        controllers.remove(activity).pause().stop().destroy();
    }

    private static GridView findGrid(View view) {
        // Depth-first search; the first GridView found is returned, and null if there is none.
        if (view instanceof GridView) return (GridView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                GridView grid = findGrid(group.getChildAt(i));
                if (grid != null) return grid;
            }
        }
        return null;
    }

    /** Draws the activity's window (and a popup over its bottom) at 480x800 into a PNG. */
    private void screen(Activity activity, String name, View popup) throws Exception {
        // Pending main-looper work runs first, so the drawing reflects it.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // Exact measure specs force a 480x800 layout whatever sizes the views ask for.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (popup != null) {
            popup.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            popup.layout(0, 0, 480, 300);
            // The 300 px popup is drawn from y = 500, so it covers the bottom 300 of the 800 px.
            canvas.translate(0, 500);
            popup.draw(canvas);
        }
        // Example: a third shot named drawer is saved as 03-drawer.png.
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file.getPath() + " (" + activity.getClass().getSimpleName() + ")");
    }
}
