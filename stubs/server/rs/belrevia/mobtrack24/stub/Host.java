/*
 * Part of the app's host here (Robolectric): starts the fleet server replacement once, points the
 * app's server setting at it before the app starts, and runs the main looper until the app's
 * background calls have answered.
 */
package rs.belrevia.mobtrack24.stub;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import rs.belrevia.mobtrack24.MainActivity;
import rs.belrevia.mobtrack24.R;
import rs.belrevia.mobtrack24.net.ServerSetting;

/**
 * The FleetServer is held in a static field, so all test classes in one process share it and its
 * port, and the system property is set only when that server is first started.
 */
public final class Host {
    public static final String DEMO_EMAIL = "demo@fleet.example";
    public static final String DEMO_PASSWORD = "demo";

    private static FleetServer server;

    private Host() {
    }

    /** Call before the app starts (@BeforeClass): the app's HTTP clients read the setting when made. */
    public static synchronized FleetServer startServer() throws IOException {
        if (server == null) {
            server = FleetServer.start();
            System.setProperty(ServerSetting.PROPERTY, server.baseUrl());
        }
        return server;
    }

    /** Runs the main looper until the condition holds; fails after 15 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Fills the sign-in form and presses its button. */
    public static void signIn(MainActivity activity, String email, String password) {
        ((TextView) activity.findViewById(R.id.edtEmail)).setText(email);
        ((TextView) activity.findViewById(R.id.edtPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
    }
}
