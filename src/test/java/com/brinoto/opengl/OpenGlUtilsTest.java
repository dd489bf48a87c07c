/*
 * Checks that OpenGlUtils.getImageOrientation takes a plain path's rotation from the file's EXIF
 * data, and that it returns 0 when no file exists at the path.
 */
package com.brinoto.opengl;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OpenGlUtilsTest {

    /**
     * The folder and the JPEG in it are deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The gallery passes a plain path: the file's EXIF orientation gives the degrees. */
    @Test
    public void orientationOfAPlainPathComesFromExif() throws Exception {
        File jpeg = folder.newFile("photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            // A real JPEG is written first so that ExifInterface has a file it can add a tag to.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(jpeg.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
        // Rewrites the file with the orientation tag, so the code under test reads it from disk.
        exif.saveAttributes();

        assertEquals(270, OpenGlUtils.getImageOrientation(RuntimeEnvironment.getApplication(),
                Uri.parse(jpeg.getAbsolutePath())));
        // No file exists at this path, so no orientation can be read and the result is 0.
        assertEquals(0, OpenGlUtils.getImageOrientation(RuntimeEnvironment.getApplication(),
                Uri.parse(new File(folder.getRoot(), "missing.jpg").getAbsolutePath())));
    }
}
