/*
 * Checks how FileUtils.getPath turns a uri into a local file path for a file uri, a content uri
 * and an unrelated scheme.
 */
package com.brinoto.util;

import android.app.Application;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUtilsTest {

    /** A file uri resolves to its own path. */
    @Test
    public void fileUriGivesItsPath() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("/sdcard/Music/a.mp3", FileUtils.getPath(app, Uri.parse("file:///sdcard/Music/a.mp3")));
    }

    /** A content uri without a file behind it is copied into the cache, and that copy's path is returned. */
    @Test
    public void contentUriIsCopiedToAReadableFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("content://media.example/audio/7");
        byte[] data = "ID3 audio bytes".getBytes(StandardCharsets.UTF_8);
        // The shadow resolver serves these bytes when the uri is opened. No file exists for the
        // uri, so getPath must copy the stream.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(data));

        String path = FileUtils.getPath(app, uri);

        assertNotNull(path);
        // The returned path is read back from disk and must hold exactly the registered bytes.
        assertArrayEquals(data, Files.readAllBytes(new File(path).toPath()));
    }

    /** An unknown scheme has no local path. */
    @Test
    public void otherSchemesHaveNoPath() {
        // An https uri gives null, so callers must check the result before opening it.
        assertNull(FileUtils.getPath(RuntimeEnvironment.getApplication(), Uri.parse("https://host.example/a.mp3")));
    }
}
