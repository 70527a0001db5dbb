/*
 * Calls uploadImage with a path that names no file and expects a null result.
 */
package app.storage;

import static com.alvoria.dcyyapk.TestSupport.offMainThread;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.AGConnectOptionsBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** The one CloudStorageUtils branch no screen's test reaches: an upload that fails. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CloudStorageUtilsTest {

    @Test
    public void uploadOfMissingFileGivesNull() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // AGConnect is initialised with default options before the upload code reads its instance.
        AGConnectInstance.initialize(context, new AGConnectOptionsBuilder());
        // The file is never created, so the path points at nothing inside the cache directory.
        String missing = new File(context.getCacheDir(), "missing.jpg").getPath();
        // offMainThread runs the upload away from the main thread and hands back its return value.
        assertNull(offMainThread(() -> CloudStorageUtils.uploadImage(context, missing, "u1", "b.jpg")));
    }
}
