// Stand-in for the device that starts MakeEasy: Robolectric (its host here) launches SplashActivity on a device
// that is online and has an ANDROID_ID, with requests routed to the running backend stand-in (BACKEND_PORT,
// 8080 when unset). It types the name given as -Dname into the first-start dialog, opens each screen the app
// starts, prints what each shows, and writes a PNG of the last one to target/start.png. The app does the rest.
// Run: mvn -q test -Dtest=StartApp -Dname=Alice
package stubs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.jalderix.MakeEasy.MainActivity;
import com.jalderix.MakeEasy.R;
import com.jalderix.MakeEasy.SplashActivity;
import com.squareup.picasso.PicassoProvider;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String port = System.getenv("BACKEND_PORT");
        Routing.install(port == null || port.isEmpty() ? 8080 : Integer.parseInt(port));
        Application app = device("robolectric-device");
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.value)).setText(System.getProperty("name", "Robolectric"));
            ShadowDialog.getLatestDialog().findViewById(R.id.sub).performClick();
        }
        for (int tick = 0; tick < 3000 && !(screen instanceof MainActivity && listed(screen)); tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                print(screen);
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            }
            Thread.sleep(10);
        }
        print(screen);
        View root = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
    }

    /** The device, online, with its ANDROID_ID; what it does at an app's start that Robolectric leaves out too. */
    public static Application device(String androidId) {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), online);
        // The manifest's providers are created, and sounds can play.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.jalderix.MakeEasy.com.squareup.picasso");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250, 0));
        return app;
    }

    /** The COMMUNITY POST tab holds rows. */
    private static boolean listed(Activity main) {
        RecyclerView list = main.findViewById(R.id.list);
        return list != null && list.getChildCount() > 0;
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            print(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "   dialog: ");
        }
        print(screen.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText().toString().replace("\n", " "));
        }
        boolean rows = view instanceof RecyclerView && !(view.getParent() instanceof ViewPager2);
        if (rows) System.out.println(indent + "rows:");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), rows ? indent + "  - " : indent);
            }
        }
    }
}
