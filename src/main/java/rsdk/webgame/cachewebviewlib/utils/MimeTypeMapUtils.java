/*
 * Takes a file extension from a URL by string slicing, and maps an extension to a MIME type
 * through Android's MimeTypeMap.
 */
package rsdk.webgame.cachewebviewlib.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

public class MimeTypeMapUtils {

    public static String getFileExtensionFromUrl(String url) {

        // url must not be null. The result is always lower case.
        url = url.toLowerCase();
        if (!TextUtils.isEmpty(url)) {
            int fragment = url.lastIndexOf('#');
            // The check is > 0, so a '#' or '?' at index 0 is not stripped.
            if (fragment > 0) {
                url = url.substring(0, fragment);
            }

            int query = url.lastIndexOf('?');
            if (query > 0) {
                url = url.substring(0, query);
            }

            int filenamePos = url.lastIndexOf('/');
            String filename =
                    0 <= filenamePos ? url.substring(filenamePos + 1) : url;

            if (!filename.isEmpty()) {
                int dotPos = filename.lastIndexOf('.');
                if (0 <= dotPos) {
                    return filename.substring(dotPos + 1);
                }
            }
        }

        // Reached for an empty URL, a URL ending in '/', or a last segment with no dot.
        return "";
    }

    public static String getMimeTypeFromExtension(String fileExtension) {
        // Takes the extension without its dot, e.g. "png". MimeTypeMap returns null for an
        // extension it does not know.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
    }
}
