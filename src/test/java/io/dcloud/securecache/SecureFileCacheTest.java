/*
 * The tests check that values survive a simulated process restart, are not stored as plain text,
 * are replaced when put again, and come back null once the file is altered. freshInstance clears
 * the static singleton by reflection and keeps the files and stored key on disk. The test finds
 * the file itself: it lives in the app dir named by the MD5 of the cache name, under the MD5 of
 * the key.
 */
package io.dcloud.securecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import io.dcloud.common.util.Md5Utils;

@RunWith(RobolectricTestRunner.class)
public class SecureFileCacheTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A new start of the process: the singleton is gone, the files and the stored key stay. */
    private SecureFileCache freshInstance() throws Exception {
        // Reflection because the singleton field is private; its name must stay "instance" for
        // this to work.
        Field instance = SecureFileCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null receiver because the field is static.
        instance.set(null, null);
        return SecureFileCache.getInstance(context, "uni-cache");
    }

    @Test
    public void putThenGetAlsoFromANewInstance() throws Exception {
        SecureFileCache cache = freshInstance();
        cache.put("token", "abc-123 宝宝");
        assertEquals("abc-123 宝宝", cache.get("token", "none"));
        // A key that was never put gives the default.
        assertEquals("none", cache.get("missing", "none"));

        // A new instance reads what the old one wrote, so the key must also outlive the singleton.
        assertEquals("abc-123 宝宝", freshInstance().get("token", "none"));
    }

    @Test
    public void valuesAreEncryptedOverwrittenAndCheckedOnRead() throws Exception {
        SecureFileCache cache = freshInstance();
        cache.put("token", "first");
        cache.put("token", "second");
        assertEquals("second", cache.get("token", "none"));

        // This path only matches if the cache keeps this layout: dir md5("uni-cache"), file
        // md5("token").
        File file = new File(context.getDir(Md5Utils.md5("uni-cache"), Context.MODE_PRIVATE), Md5Utils.md5("token"));
        String stored = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The second value must not appear in plain text in the file.
        assertFalse(stored.contains("second"));

        // a changed file does not decrypt: null, not the default
        int at = stored.indexOf(':') + 2;
        String changed = stored.substring(0, at) + (stored.charAt(at) == 'A' ? 'Q' : 'A') + stored.substring(at + 1);
        Files.write(file.toPath(), changed.getBytes(StandardCharsets.UTF_8));
        // A file that does not decrypt gives null, so a caller can tell it apart from a missing
        // key.
        assertNull(cache.get("token", "none"));

        cache.put("empty", "");
        // An empty value is kept as empty, not read back as missing, even by a new instance.
        assertEquals("", freshInstance().get("empty", "none"));
    }
}
