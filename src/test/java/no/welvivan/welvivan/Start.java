/*
 * Not a check but a run: it makes no assertions and only prints and saves what the first screen
 * shows. The decor view is walked for visible texts, then measured, laid out and drawn into a 1080
 * by 1920 bitmap that is compressed to PNG.
 */
package no.welvivan.welvivan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

// The start: MainActivity launched as the phone would, against the replacement server.
// Prints the texts of the first screen and saves a screenshot to target/start.png.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void launch() throws Exception {
        System.out.println("Welvivan, against the replacement server at " + server.url());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        View screen = activity.getWindow().getDecorView();
        print(screen);

        // Until it is measured and laid out, the decor view has no size, so drawing it would leave
        // the bitmap blank.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory doesn't exist there.
        try (FileOutputStream file = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println("Screenshot: target/start.png");
    }

    /**
     * Walks depth first. A view that isn't VISIBLE is skipped together with all its children, and
     * empty texts are not printed.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
