/*
 * Serves a WebView's sub-resources from files under the app cache directory, one file per URL
 * named by the URL's MD5. A resource is downloaded and stored the first time it is requested.
 * getCacheResponse returns a response for a request interceptor, or null to hand the request back
 * to the WebView. Cached files have no expiry and are removed only by clearCache or
 * deleteCacheByUrl.
 */
package rsdk.webgame.cachewebviewlib;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import rsdk.webgame.cachewebviewlib.utils.MD5Utils;
import rsdk.webgame.cachewebviewlib.utils.MimeTypeMapUtils;

/**
 * WebView 自带磁盘缓存：加载过的资源按 url 的 MD5 存为文件，再次请求时从文件返回。
 * 页面（html）和没有扩展名的请求不缓存，每次都从网络加载。
 */
public class CacheWebView extends WebView {

    private static final String TAG = "CacheWebView";
    private final File mCacheDir;
    /**
     * Changed through setEnableCache; while false, getCacheResponse returns null for every URL and
     * leaves stored files in place.
     */
    private boolean mEnableCache = true;

    public CacheWebView(Context context) {
        this(context, null);
    }

    public CacheWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCacheDir = new File(context.getCacheDir(), "CacheWebView");
    }

    public void setEnableCache(boolean enable) {
        mEnableCache = enable;
    }

    /**
     * url 的缓存响应，没有缓存时先下载并存入缓存；缓存关闭或不缓存的 url 返回 null，由 WebView 自己加载
     */
    public WebResourceResponse getCacheResponse(String url) {
        String extension = MimeTypeMapUtils.getFileExtensionFromUrl(url);
        // The "http" prefix also admits "https". The "htm" prefix covers both htm and html, so
        // pages are never stored: extension "html" returns null here, while "png" goes on.
        if (!mEnableCache || !url.startsWith("http") || extension.isEmpty() || extension.startsWith("htm")) {
            return null;
        }
        String mimeType = MimeTypeMapUtils.getMimeTypeFromExtension(extension);
        // The whole URL is hashed, query string included, so two URLs that differ only in a query
        // parameter get separate files.
        File file = new File(mCacheDir, MD5Utils.getMD5(url));
        try {
            byte[] data;
            if (file.isFile()) {
                Log.d(TAG, "load from cache: " + url);
                data = Files.readAllBytes(file.toPath());
            } else {
                // The body is fully downloaded before the file is created, so an HTTP error or
                // timeout leaves no file and the next request tries the network again.
                data = download(url);
                mCacheDir.mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                out.write(data);
                out.close();
                Log.d(TAG, "cached: " + url);
            }
            // Extensions with no known MIME type fall back to application/octet-stream, and UTF-8
            // is passed as the encoding for every type.
            return new WebResourceResponse(mimeType == null ? "application/octet-stream" : mimeType, "UTF-8",
                    new ByteArrayInputStream(data));
        } catch (IOException e) {
            Log.e(TAG, "cache failed: " + url + " " + e);
            return null;
        }
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connect and read each time out after 5000 ms; the IOException that follows is turned
        // into null by getCacheResponse.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        try {
            // Any status other than 200, such as 304 or 404, becomes an IOException carrying the
            // code, so only successful full bodies are cached.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[2048];
            int len;
            while ((len = in.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            in.close();
            return baos.toByteArray();
        } finally {
            conn.disconnect();
        }
    }

    /**
     * 清空缓存
     */
    public void clearCache() {
        File[] files = mCacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        // The no-argument clearCache belongs to this class, and the boolean overload is WebView's
        // own, so both the files above and the WebView's built-in cache are cleared.
        clearCache(true);
    }

    /**
     * 删除指定 url 的缓存，删除失败时抛出 IOException
     */
    public void deleteCacheByUrl(String url) throws IOException {
        File file = new File(mCacheDir, MD5Utils.getMD5(url));
        // A URL with no cached file is not an error; only a failed delete throws.
        if (file.exists() && !file.delete()) {
            throw new IOException("can not delete cache of " + url);
        }
    }
}
