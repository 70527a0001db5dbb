package app.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.AGConnectOptionsBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Cloud storage as the screens use it: uploads run off the main thread, listeners on it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CloudStorageUtilsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AGConnectInstance.initialize(context, new AGConnectOptionsBuilder());
    }

    @Test
    public void uploadedImageIsServedAtBothUrlsUntilDeleted() throws Exception {
        byte[] photo = "not really a jpeg".getBytes("UTF-8");
        File local = new File(context.getCacheDir(), "photo.jpg");
        Files.write(local.toPath(), photo);

        String remote = offMainThread(() -> CloudStorageUtils.uploadImage(context, local.getPath(), "u1", "a.jpg"));
        assertEquals("stamps/u1/a.jpg", remote);

        String downloadUrl = offMainThread(() -> CloudStorageUtils.getDownloadUrl(remote));
        String screenUrl = CloudStorageUtils.getBucketUrl() + remote;
        assertTrue(downloadUrl, downloadUrl.startsWith("http://"));
        assertArrayEquals(photo, get(downloadUrl));
        assertArrayEquals(photo, get(screenUrl));

        assertTrue(offMainThread(() -> CloudStorageUtils.deleteFile(remote)));
        assertNull(get(downloadUrl));
        assertNull(get(screenUrl));
    }

    @Test
    public void uploadOfMissingFileGivesNull() throws Exception {
        String missing = new File(context.getCacheDir(), "missing.jpg").getPath();
        assertNull(offMainThread(() -> CloudStorageUtils.uploadImage(context, missing, "u1", "b.jpg")));
    }

    /** Runs a blocking call on a worker thread, as the screens do, while the main looper delivers listeners. */
    private static <T> T offMainThread(Callable<T> call) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        Future<T> result = worker.submit(call);
        worker.shutdown();
        while (!result.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    /** The body of a GET, or null when the answer is not 200. */
    private static byte[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toByteArray();
            }
        } finally {
            connection.disconnect();
        }
    }
}
