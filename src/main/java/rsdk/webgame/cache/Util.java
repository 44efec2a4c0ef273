/*
 * Helpers behind CustomWebViewCache: directory upkeep, file names derived from URLs, and loaders
 * that read a cached file, asset or download into memory and wrap it in a WebResourceResponse. A
 * cached file or asset is accepted only when the hex CRC32 of its bytes equals the crc32 query
 * parameter of the request URL, and a cache file that fails the check is deleted. A file read
 * successfully from oldCache is rewritten into newCache and removed there, so it survives the next
 * rotation. cacheReport sends each event to the page's JavaScript.
 */
package rsdk.webgame.cache;

import android.app.Activity;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.CRC32;

public class Util
{
	/**
	 * Name of the query parameter that carries the expected checksum.
	 */
	private static String crc32Tag = "crc32";

	/**
	 * If the path exists but is not a directory, it is deleted before the directory tree is
	 * created.
	 */
	protected static void verifyDirectory(String path)
	{
		File file = new File(path);
		if (file.exists() && file.isDirectory()) {
			CustomWebViewCache.Log("文件夹已存在", path);
		} else {
			file.delete();
			file.mkdirs();
			CustomWebViewCache.Log("创建文件夹", path);
		}
	}

	/**
	 * Returns whole seconds; every expiry comparison relies on this unit.
	 */
	protected static long getCurTimeMillis()
	{
		return System.currentTimeMillis() / 1000l;
	}

	/**
	 * Recurses into anything that is not a regular file. A path that does not exist lists as null
	 * and is skipped.
	 */
	protected static void deleteFile(File file)
	{
		CustomWebViewCache.Log("deleteFile", file.getAbsoluteFile());
		// 目录只删除其中的文件，目录本身保留
		if (!file.isFile()) {
			String[] path = file.list();
			if (path == null)
				return;
			if (path.length == 0)
				return;
			for (String f : path) {
				deleteFile(new File(file.getAbsoluteFile() + "/" + f));
			}
		} else {
			file.delete();
		}
	}

	protected static WebResourceResponse loadLocalFile(String cachePath, String url, WebView view, Activity activity)
			throws Exception
	{
		String child = urlToFileName(url);
		String path = cachePath + child;
		File file = new File(path);
		if (!file.exists()) {
			throw new RuntimeException("文件不存在 " + path);
		} else if (!file.isFile()) {
			file.delete();
			throw new RuntimeException("不是文件类型 " + path);
		}
		long start = System.currentTimeMillis();

		// Reading through a file: URL lets the connection supply the content type for the
		// response.
		URL urlFile = new URL("file://" + path);
		URLConnection connection = urlFile.openConnection();
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[2048];
		int len;
		try {
			while ((len = in.read(buf, 0, 2048)) != -1) {
				baos.write(buf, 0, len);
			}
		} finally {
			in.close();
		}
		buf = baos.toByteArray();
		baos.close();

		CRC32 crc = new CRC32();
		crc.update(buf);

		// toHexString gives lowercase hex without leading zeros, e.g. 0x0a1b2c3d becomes
		// "a1b2c3d", so the URL parameter must use exactly this form.
		String fileCrc32 = Long.toHexString(crc.getValue());
		String urlCrc32 = getUrlCrc32(url);

		if (!fileCrc32.equals(urlCrc32)) {
			Util.cacheReport(activity, view, url, 0, "file_verification_fails", "");
			file.delete();
			throw new RuntimeException("文件校验不通过 " + path + " fileCrc32=" + fileCrc32 + "  urlCrc32=" + urlCrc32);
		} else {
			CustomWebViewCache.Log("文件校验通过" + path + " fileCrc32=" + fileCrc32 + "  urlCrc32=" + urlCrc32);
			// Promotes the entry: the verified bytes are written into newCache under the same name
			// and the old copy is deleted.
			if (cachePath.equals(CustomWebViewCache.oldCache)) {
				writeByteToFile(activity, view, CustomWebViewCache.newCache + child, buf);
				file.delete();
			}
		}
		long time = System.currentTimeMillis() - start;
		// Any read that takes more than 10 ms is reported as slow.
		if (time > 10) {
			Util.cacheReport(activity, view, url, time, "file_read_timeout", "");
		}
		return new WebResourceResponse(connection.getContentType(), connection.getHeaderField("encoding"),
				new ByteArrayInputStream(buf));
	}

	protected static WebResourceResponse loadLocalShortFile(String cachePath, String url, WebView view,
			Activity activity, String gameMainUrl) throws Exception
	{
		String child = urlToShortFileName(gameMainUrl, url);
		String path = cachePath + child;
		File file = new File(path);
		if (!file.exists()) {
			throw new RuntimeException("短链接文件不存在 " + path);
		} else if (!file.isFile()) {
			file.delete();
			throw new RuntimeException("短链接不是文件类型 " + path);
		}
		long start = System.currentTimeMillis();

		URL urlFile = new URL("file://" + path);
		URLConnection connection = urlFile.openConnection();
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[2048];
		int len;
		try {
			while ((len = in.read(buf, 0, 2048)) != -1) {
				baos.write(buf, 0, len);
			}
		} finally {
			in.close();
		}
		buf = baos.toByteArray();
		baos.close();

		CRC32 crc = new CRC32();
		crc.update(buf);

		String fileCrc32 = Long.toHexString(crc.getValue());
		String urlCrc32 = getUrlCrc32(url);

		if (!fileCrc32.equals(urlCrc32)) {
			Util.cacheReport(activity, view, url, 0, "file_verification_fails", "");
			file.delete();
			throw new RuntimeException(
					" 短链接文件校验短链接不通过 " + path + " fileCrc32=" + fileCrc32 + "  urlCrc32=" + urlCrc32);
		} else {
			CustomWebViewCache.Log(" 短链接文件校验短链接通过" + path + " fileCrc32=" + fileCrc32 + "  urlCrc32=" + urlCrc32);
			if (cachePath.equals(CustomWebViewCache.oldCache)) {
				writeByteToFile(activity, view, CustomWebViewCache.newCache + child, buf);
				file.delete();
			}
		}
		long time = System.currentTimeMillis() - start;
		if (time > 10) {
			Util.cacheReport(activity, view, url, time, "file_read_timeout", "");
		}
		return new WebResourceResponse(connection.getContentType(), connection.getHeaderField("encoding"),
				new ByteArrayInputStream(buf));
	}

	protected static WebResourceResponse loadAssetFile(String gameUrl, String net, Activity activity) throws Exception
	{
		String assetsFile = urlToAssetsFileName(gameUrl, net);
		CustomWebViewCache.Log("loadAssetFile" + " fileName = " + assetsFile);
		// Example: "/js/a.js?crc32=1f" splits into the asset path "/js/a.js" and the query. A name
		// without "?" returns null.
		String[] fileNames = assetsFile.split("\\?");
		if (fileNames.length < 2) return null;

		InputStream in = activity.getAssets().open(fileNames[0]);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[2048];
		int len;
		while ((len = in.read(buf, 0, 2048)) != -1) {
			baos.write(buf, 0, len);
		}
		in.close();
		buf = baos.toByteArray();
		baos.close();

		CRC32 crc = new CRC32();
		crc.update(buf);

		String fileCrc32 = Long.toHexString(crc.getValue());
		String urlCrc32 = getUrlCrc32(net);

		if (!fileCrc32.equals(urlCrc32)) {
			throw new RuntimeException("assets 文件校验不通过 " + fileNames[0] + " fileCrc32=" + fileCrc32 + "  urlCrc32="
					+ urlCrc32);
		} else {
			CustomWebViewCache.Log("assets 文件校验通过" + fileNames[0] + " fileCrc32=" + fileCrc32 + "  urlCrc32=" + urlCrc32);
		}
		// Unlike the file loaders, assets always use a fixed MIME type and charset.
		return new WebResourceResponse("application/octet-stream", "UTF-8", new ByteArrayInputStream(buf));
	}

	/**
	 * Replaces every occurrence of gameUrl, not only a leading one. Null or empty inputs give "".
	 */
	public static String urlToAssetsFileName(String gameUrl, String net)
	{
		if (TextUtils.isEmpty(gameUrl)) return "";
		if (TextUtils.isEmpty(net)) return "";

		return net.replace(gameUrl, "");
	}

	public static void cacheReport(Activity activity, WebView view, String url, long time, String type,
								   String extension)
	{
		try {
			// The device id is read on the calling thread, and the script runs on the UI thread,
			// where WebView calls must be made.
			String deviceId = Settings.Secure.getString(activity.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					JsonObject data = new JsonObject();
					data.addProperty("type", type);
					data.addProperty("name", url);
					data.addProperty("time", time);
					// Reports "0" when the device id is missing or blank.
					data.addProperty("deviceId",
							deviceId == null || deviceId.trim().isEmpty() ? "0" : deviceId);
					data.addProperty("extension", extension);
					Log.d("cacheReport", data.toString());
					// 转义后放入 JS 单引号字符串
					String json = data.toString().replace("\\", "\\\\").replace("'", "\\'");
					// The page callback runs only when gameCustomCacheStatic is truthy.
					view.loadUrl("javascript:gameCustomCacheStatic && gameCustomCacheStatic('" + json + "')");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected static WebResourceResponse loadNetworkFile(Activity activity, WebView view, String cachePath,
			String url,String gameUrl) throws Exception
	{
		// Saves the download under its short name, the same name loadLocalShortFile looks up.
		String filePath = cachePath + urlToShortFileName(gameUrl, url);
		long start = System.currentTimeMillis();

		URL urlFile = new URL(url);
		URLConnection connection = urlFile.openConnection();
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[2048];
		int len;
		try {
			while ((len = in.read(buf, 0, 2048)) != -1) {
				baos.write(buf, 0, len);
			}
		} finally {
			in.close();
		}

		// Reports the download time before the bytes are written to disk.
		Util.cacheReport(activity, view, url, System.currentTimeMillis() - start, "net_down_file", "");

		// A failed write is swallowed by writeByteToFile, so the response is still served.
		writeByteToFile(activity, view, filePath, baos.toByteArray());

		return new WebResourceResponse(connection.getContentType(), connection.getHeaderField("encoding"),
				new ByteArrayInputStream(baos.toByteArray()));
	}

	/**
	 * Returns silently if the file cannot be opened, e.g. when its directory is missing. The write
	 * report is sent only after a successful write.
	 */
	private static void writeByteToFile(Activity activity, WebView view, String path, byte[] b)
	{
		long start = System.currentTimeMillis();
		FileOutputStream fos = null;
		File file = new File(path);
		try {
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			return;
		}
		try {
			fos.write(b);
			Util.cacheReport(activity, view, path, System.currentTimeMillis() - start, "write_to_newfile", "");
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从 url 中获取 crc32 校验码
	 *
	 * @param url
	 * @return
	 */
	protected static String getUrlCrc32(String url)
	{
		// Reads only the text between the first and second "?". Example: "a.js?v=2&crc32=1f" gives
		// "1f". A URL with no query, no crc32 key, or "crc32" without "=" gives "".
		if (!"".equals(url)) {
			String[] parts = url.split("\\?");
			if (parts.length == 1) {
				return "";
			}
			String[] params = parts[1].split("&");
			for (String str : params) {
				String[] pair = str.split("=");
				if (crc32Tag.equals(pair[0])) {
					return pair.length > 1 ? pair[1] : "";
				}
			}
		}
		return "";
	}

	/**
	 * 把 url 替换成 文件名称
	 *
	 * @param url
	 * @return
	 */
	private static String urlToFileName(String url)
	{
		if ("".equals(url)) {
			return "";
		}
		// Dropping "/" and "?" turns the whole URL, query included, into one flat file name.
		url = url.replace("/", "");
		url = url.replace("?", "");
		return url;
	}

	/**
	 * 短链接转换成文件名称
	 *
	 * @param gameUrl
	 * @param net
	 * @return
	 */
	private static String urlToShortFileName(String gameUrl, String net)
	{
		if (TextUtils.isEmpty(gameUrl)) return "";
		if (TextUtils.isEmpty(net)) return "";
		String shortUrl = net.replace(gameUrl, "");
		shortUrl = shortUrl.replace("/", "");
		shortUrl = shortUrl.replace("?", "");
		return shortUrl;
	}

	protected static String secondToDate(long second, String patten)
	{
		Calendar calendar = Calendar.getInstance();
		// 将秒转化成毫秒
		calendar.setTimeInMillis(second * 1000);
		Date date = calendar.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat(patten);
		return sdf.format(date);
	}
}
