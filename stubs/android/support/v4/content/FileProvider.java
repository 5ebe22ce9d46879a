// Stand-in for the support library's FileProvider (support-v4), which no registry here serves:
// getUriForFile gives a content:// Uri under the authority that names the file's path.
package android.support.v4.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {

    /**
     * Unlike FileProvider: raw absolute path, no configured-root check.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme("content").authority(authority).path(file.getAbsolutePath()).build();
    }
}
