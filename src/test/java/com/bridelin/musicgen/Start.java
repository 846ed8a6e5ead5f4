package com.bridelin.musicgen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.bridelin.contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.locks.LockSupport;

/**
 * Starts the program in its host, as README says: the launcher, then the main screen that it
 * opens, printed and saved to target/start.png, with the content server stand-in serving
 * stubs/content on -Dmusicgen.server. Run it with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // The server is started before the launch, so the server constants already point at it
        // when the app first asks for content.
        ContentServer server = startContentServer();
        show(launch().get(), "target/start.png");
        server.stop();
    }

    /** Starts the app as a user does: the launcher, its skip button, then the main screen that it opens. */
    static ActivityController<MelodyGenActivity> launch() {
        // The main screen is reached only through the launcher's skip button. Its intent is
        // reused, so the main screen starts with whatever the launcher put in it.
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        tutorial.findViewById(R.id.btn_skip).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MelodyGenActivity.class.getName(), next.getComponent().getClassName());
        // visible() gives the views a size to draw at. Idling runs the work posted during
        // start-up.
        ActivityController<MelodyGenActivity> main = Robolectric.buildActivity(MelodyGenActivity.class, next).setup().visible();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Taps the main tab's list button and hands back a row of the list tab once it is listed and laid out. */
    static View listRow(MelodyGenActivity main, int row) {
        main.tabMain.listButton.performClick();
        RecyclerView list = main.tabList.recyclerView;
        // The list fills from a background load. This waits up to 200 × 20 ms = 4 s for row + 1
        // items, idling the looper so posted updates land, and after that goes on regardless.
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() <= row; i++) {
            LockSupport.parkNanos(20_000_000);
            ShadowLooper.idleMainLooper();
        }
        return row(list, row);
    }

    /** A row of a list, laid out as on screen. */
    static View row(RecyclerView list, int row) {
        // 720 px is the 360dp width at xhdpi's scale of 2. A RecyclerView has holders only for
        // rows it has laid out, so a row below 1200 px gives no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        return list.findViewHolderForAdapterPosition(row).itemView;
    }

    /** Starts the content server stand-in and puts its address where the app looks for its servers. */
    static ContentServer startContentServer() throws IOException {
        ContentServer server = new ContentServer(new File("stubs/content"), ContentServer.address()).start();
        Constants.serverTest = Constants.server1 = Constants.server2 = Constants.server3 =
                Constants.server4 = Constants.server5 = server.url();
        return server;
    }

    /** Prints the texts on the screen and saves what it shows. */
    static void show(Activity activity, String png) throws Exception {
        show(activity.getWindow().getDecorView(), activity.getClass().getSimpleName(), png);
    }

    /** The same for any window's root view, e.g. a dialog's. */
    static void show(View root, String name, String png) throws Exception {
        // Bitmap.createBitmap throws if a side is 0, so the root must already have a size.
        // Measuring and laying out again picks up changes made since then.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        System.out.println("Screen: " + name);
        print(root, "  ");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream fails if the target folder does not exist.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png);
    }

    private static void print(View view, String indent) {
        // isShown is false if the view or any ancestor is hidden, so a hidden subtree is skipped
        // whole.
        if (!view.isShown()) return;
        // The indent does not grow with depth, so the printed list is flat.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /** Where part first stands in data, or -1: the tests find a recording's marker with it. */
    static int indexOf(byte[] data, byte[] part) {
        // This is a plain scan, at worst data length times part length. An empty part is found at
        // 0, and a part longer than data is never found.
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
