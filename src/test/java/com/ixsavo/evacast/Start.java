/*
 * Renders the launched activity's decor view into an ARGB_8888 bitmap of the same size and writes
 * it as a PNG at quality 100 to target/start.png, resolved against the working directory, then
 * prints that absolute path.
 */
package com.ixsavo.evacast;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/** The app's start: runs the launcher activity's intro and writes the screen to target/start.png. */
public class Start extends AppTest {
    @Test
    public void start() throws Exception {
        View screen = launch().get().getWindow().getDecorView();
        // createBitmap throws if the decor view has not been laid out to a non-zero size.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File png = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png);
    }
}
