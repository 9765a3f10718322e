package com.weldelio.web.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.os.Looper;

import com.weldelio.web.AppTestSupport;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncImageLoaderTest extends AppTestSupport {

    @Test
    public void loadBitmapDeliversOnTheMainLooperThenFromMemory() throws Exception {
        servePicture("room.png");
        String url = base + "room.png";
        JSONObject json = new JSONObject("{\"title\":\"t\"}");
        List<Object[]> delivered = new ArrayList<Object[]>();
        AsyncImageLoader loader = new AsyncImageLoader(app);
        // An image not yet loaded gives null. The callback gets the bitmap, the URL, the same JSON
        // object and the main looper.
        assertNull(loader.loadBitmap(url, json, (bitmap, imageUrl, jsonObject) ->
                delivered.add(new Object[] {bitmap, imageUrl, jsonObject, Looper.myLooper()})));
        await(20, () -> !delivered.isEmpty());
        Bitmap bitmap = (Bitmap) delivered.get(0)[0];
        assertEquals(32, bitmap.getWidth());
        assertEquals(url, delivered.get(0)[1]);
        assertSame(json, delivered.get(0)[2]);
        assertSame(Looper.getMainLooper(), delivered.get(0)[3]);
        // A second call returns the same bitmap from memory, so no listener is needed.
        assertSame(bitmap, loader.loadBitmap(url, json, null));

        // The picture was also saved to disk, where loadImageFromLocal reads it.
        assertEquals(32, AsyncImageLoader.loadImageFromLocal(app, url).getHeight());
    }

    @Test
    public void loadersStillLoadAfterOneIsRecycled() throws Exception {
        servePicture("hall.png");
        servePicture("lobby.png");
        AsyncImageLoader first = new AsyncImageLoader(app);
        // Recycling one loader stops neither that loader nor a new one from loading.
        first.recyled();
        List<String> delivered = new CopyOnWriteArrayList<String>();
        new AsyncImageLoader(app).loadBitmap(base + "hall.png", null, (bitmap, imageUrl, json) -> delivered.add(imageUrl));
        first.loadBitmap(base + "lobby.png", null, (bitmap, imageUrl, json) -> delivered.add(imageUrl));
        await(20, () -> delivered.size() == 2);
    }

    @Test
    public void anEmptyDownloadIsKeptButGivesNoBitmap() throws Exception {
        // The served body is empty, so the saved file reads end-of-stream at once and decodes to
        // no bitmap.
        Files.write(new File(folder.getRoot(), "empty.png").toPath(), new byte[0]);
        String url = base + "empty.png";
        AsyncImageLoader loader = new AsyncImageLoader(app);
        loader.loadBitmap(url);
        InputStream saved = loader.getGifFile(app, url);
        assertEquals(-1, saved.read());
        saved.close();
        assertNull(AsyncImageLoader.loadImageFromLocal(app, url));
        // A URL never downloaded gives null, as does a null URL below.
        assertNull(AsyncImageLoader.loadImageFromLocal(app, base + "missing.png"));
        assertNull(loader.loadBitmap(null, null, null));
    }
}
