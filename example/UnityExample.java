import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.lannora.unityPlugins.UnityMessages;
import com.lannora.unityPlugins.utils.AndroidMessagesController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Does Unity's part and no more, under Robolectric: starts the manifest's launcher activity from
 * its launcher intent, shows a native dialog as a game script would, presses OK and prints every
 * message the game receives. Run it with: mvn -q test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest must declare a launcher activity; without one this intent is null and the
        // next line throws.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcherClass =
                (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, as a real launch would,
        // before any plugin call is made.
        Robolectric.buildActivity(launcherClass, launcher).setup();

        AndroidMessagesController.Init("NativeDialogs", "OnButtonPressed");
        AndroidMessagesController.ShowMessage("Quit", "Leave the game?", "Cancel", "OK", "");
        // Runs the work queued on the main looper, so the dialog exists before the latest one is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("Dialog shown: " + dialog.isShowing() + ", pressing "
                + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's reply goes through the main looper; idling delivers it before the messages
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        // Messages are read back from the log, so nothing logged earlier in this run is filtered
        // out.
        for (String message : UnityMessages.sent()) {
            System.out.println("Unity received: " + message);
        }
    }
}
