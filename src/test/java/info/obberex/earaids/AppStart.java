package info.obberex.earaids;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.backend.BackendServer;

/**
 * The app's start under Robolectric (README): launches MainActivity, prints the texts the screen
 * shows and writes a PNG of it to target/screen-main.png, with the backend stand-in running. Run
 * only on its own, with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started by hand because this class does not extend AppTestSupport. It listens on the
        // port the app is configured to call.
        BackendServer backend = new BackendServer(BackendServer.appPort());
        backend.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Runs the messages start-up posted to the main looper, so the first screen is in place
        // before its texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        int width = 1080;
        int height = 2200;
        // Measures and lays out the decor view at exactly 1080 by 2200, so the drawing does not
        // depend on Robolectric's default display size.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory, whose target folder must
        // already exist for the stream to open.
        File out = new File("target/screen-main.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen: " + out.getAbsolutePath());
        backend.stop();
    }

    /**
     * Walks the view tree depth-first and prints each visible, non-empty TextView's text.
     */
    static void printTexts(View view) {
        // A view that is not VISIBLE is skipped along with its whole subtree, even children that
        // are themselves visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
