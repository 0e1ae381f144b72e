package app.viewer.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.viewer.model.FileInfo;

@RunWith(RobolectricTestRunner.class)
public class RecentFileListTest {

    @Test
    public void removingFindsTheStoredEntryAndKeepsTheOthers() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = PreferenceUtils.getDefaultPreferences(context);
        preferences.edit().putString("prefs_recent_files", "[{\"type\":2,\"path\":\"/docs/a.pdf\"},"
                + "{\"type\":6,\"path\":\"content://docs/b\"},{\"type\":2,\"path\":\"/docs/c.pdf\"}]").apply();
        RecentFileList list = RecentFileList.RecentFileListHolder.INSTANCE;

        // Same path under another type is another document.
        assertFalse(list.removeRecentFile(context, new FileInfo(6, "/docs/a.pdf", "a.pdf", null, 1)));
        assertTrue(list.removeRecentFile(context, new FileInfo(6, "content://docs/b", "b", null, 1)));
        assertTrue(list.removeRecentFile(context, new FileInfo(2, new File("/docs/c.pdf"), null, 1)));
        assertFalse(list.removeRecentFile(context, new FileInfo(2, new File("/docs/c.pdf"), null, 1)));

        assertEquals("[{\"type\":2,\"path\":\"\\/docs\\/a.pdf\"}]",
                preferences.getString("prefs_recent_files", null));
    }
}
