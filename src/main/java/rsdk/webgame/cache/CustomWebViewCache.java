/*
 * Serves WebView resource requests from a two-generation disk cache under the app's files
 * directory, falling back to assets and then the network. initCustomWebViewCache must run first.
 * It loads the on/off switch and the expiry from SharedPreferences "data" and builds the
 * newCache/oldCache paths. Once the expiry window has passed, it empties oldCache and moves
 * newCache onto it. shouldInterceptRequest then tries each source through Util in a fixed order
 * and returns the first response that succeeds. The remaining methods clear or probe cached files
 * and persist the switch and the expiry.
 */
package rsdk.webgame.cache;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.File;

import rsdk.webgame.MainActivity;

/**
 * Html 结构
 * cache-/oldCache/  旧文件夹
 * /newCache/  新文件夹
 */
public class CustomWebViewCache
{

	private static String Tag = "CustomWebViewCache";
	/**
	 * Stays null until initCustomWebViewCache runs, so openCustomCache and closeCustomCache need
	 * init to have been called first.
	 */
	private static SharedPreferences sharedPreferences; // 存放基本信息的 SharedPreferences key =
														// last_time
	private static String customCacheTag = "custom_cache_tag";
	private static boolean isUseCustomCache = true; // 默认可以使用缓存功能

	/**
	 * Measured in seconds, to match Util.getCurTimeMillis: 30 × 86400 = 2592000.
	 */
	private static long effectiveTime = 2592000l; // 30天
	private static String effectiveTimeTag = "effectiveTimeTag";

	/**
	 * Preference key for the time of the last rotation, in seconds.
	 */
	private static String lastTimeTag = "last_time";

	private static Activity mActivity;
	/**
	 * Both paths stay empty until init builds them, and init skips that step when the cache is
	 * disabled.
	 */
	protected static String newCache = "";
	protected static String oldCache = "";

	/**
	 * 初始化缓存功能
	 *
	 * @param activity
	 */
	public static void initCustomWebViewCache(Activity activity)
	{
		if (activity == null) {
			throw new RuntimeException("activity can not bee bull");
		}
		mActivity = activity;
		sharedPreferences = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
		// When the stored switch is off, init returns before any paths or directories are set up.
		isUseCustomCache = sharedPreferences.getBoolean(customCacheTag, true);
		if (!isUseCustomCache) {
			return;
		}
		File file = null;
		String part = activity.getFilesDir().getAbsolutePath();// 存放手机内部存储块的数据目录

		String packageName = mActivity.getApplicationContext().getPackageName();

		// Each path ends with "/" because Util appends file names to it directly.
		oldCache = part + "/" + packageName + "/oldCache" + "/";
		newCache = part + "/" + packageName + "/newCache" + "/";

		Log("oldCache", oldCache);
		Log("newCache", newCache);

		// Anything at the path that is not a directory is deleted, then the directory is created.
		file = new File(newCache);
		if (!file.isDirectory()) {
			file.delete();
			file.mkdirs();
		}

		file = new File(oldCache);
		if (!file.isDirectory()) {
			file.delete();
			file.mkdirs();
		}

		// Defaults to 0, so the first init always rotates, because the current time in seconds is
		// far above 2592000.
		long lastTime = sharedPreferences.getLong(lastTimeTag, 0);
		effectiveTime = sharedPreferences.getLong(effectiveTimeTag, effectiveTime);

		Log("lastTime", lastTime, "lastTimedata", Util.secondToDate(lastTime, "yyyy-MM-dd hh:mm:ss"),
				"effectiveTime", effectiveTime);

		long dMillis = Util.getCurTimeMillis();
		// Example: lastTime 1000000 and now 3600000 give a gap of 2600000, which is more than
		// 2592000, so the cache rotates.
		if (dMillis - lastTime > effectiveTime) {

			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putLong(lastTimeTag, dMillis);
			editor.commit();

			// deleteFile empties oldCache but keeps the directory. The rename then moves newCache
			// onto it, and verifyDirectory in shouldInterceptRequest recreates newCache later.
			Util.deleteFile(new File(oldCache));
			File newC = new File(newCache);
			File oldC = new File(oldCache);
			newC.renameTo(oldC);
		}
	}

	public static String urlToGameUrl(String gameFullUrl)
	{
		if (TextUtils.isEmpty(gameFullUrl)) {
			return "";
		}
		int indext = gameFullUrl.indexOf("?");
		if (indext == -1) {
			return gameFullUrl;
		}
		return gameFullUrl.substring(0, indext);
	}

	/**
	 * Returning null lets the WebView load the URL itself.
	 */
	public static WebResourceResponse shouldInterceptRequest(WebView view, String url, String gameFullUrl)
	{
		Log("shouldInterceptRequest get game full main url " + gameFullUrl);

		String gameMainUrl = urlToGameUrl(gameFullUrl);
		Log("shouldInterceptRequest get game main url " + gameMainUrl);

		if (!isUseCustomCache) {
			Log("缓存功能已经禁用");
			return null;
		}
		if (mActivity == null) {
			Log("activity is null");
			return null;
		}
		// A URL without a crc32 query parameter is never cached or served from the cache.
		String crc32 = Util.getUrlCrc32(url);
		if ("".equals(crc32)) {
			return null;
		}

		Log("url=", url);

		// Recreates directories that rotation or clearing may have removed.
		Util.verifyDirectory(newCache);
		Util.verifyDirectory(oldCache);
		try {
			CustomWebViewCache.Log("加载 newCache 文件 开始");
			// Each loader throws on a miss or a checksum mismatch, so the catch moves on to the
			// next source: full-name new, full-name old, short-name new, short-name old, assets,
			// then network.
			return Util.loadLocalFile(newCache, url, view, mActivity);
		} catch (Exception e) {
			CustomWebViewCache.Log("加载 newCache 文件 失败", e.getMessage());
			e.printStackTrace();
		}

		try {
			CustomWebViewCache.Log("加载 oldCache 文件 开始");
			return Util.loadLocalFile(oldCache, url, view, mActivity);
		} catch (Exception e) {
			CustomWebViewCache.Log("加载 oldCache 文件 失败", e.getMessage());
			e.printStackTrace();
		}

		try {
			CustomWebViewCache.Log("加载 newCache 短链接文件 开始");

			return Util.loadLocalShortFile(newCache, url, view, mActivity, gameMainUrl);
		} catch (Exception e) {
			CustomWebViewCache.Log("加载 newCache 短链接文件 失败", e.getMessage());
			e.printStackTrace();
		}

		try {
			CustomWebViewCache.Log("加载 oldCache 短链接文件 开始");
			return Util.loadLocalShortFile(oldCache, url, view, mActivity, gameMainUrl);
		} catch (Exception e) {
			CustomWebViewCache.Log("加载 oldCache 短链接文件 失败", e.getMessage());
			e.printStackTrace();
		}

		try {
			CustomWebViewCache.Log("加载 assets 文件 开始");
			// If loadAssetFile returns null (a short name with no "?"), that null is returned here
			// and the network is not tried.
			return Util.loadAssetFile(gameMainUrl, url, mActivity);
		} catch (Exception e) {
			CustomWebViewCache.Log("加载 assets 文件 失败", e.getMessage());
			e.printStackTrace();
		}

		try {
			CustomWebViewCache.Log("网络下载 文件 开始");
			// The download is saved in newCache under its short name, where the short-name loader
			// verifies it on a later request.
			return Util.loadNetworkFile(mActivity,view, newCache, url,gameMainUrl);
		} catch (Exception e) {
			Util.cacheReport(mActivity,view ,url, 0, "net_downtolocal_fail", e.toString());
			CustomWebViewCache.Log("网络下载 文件 失败", e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Removes the files in both generations but keeps the directories.
	 */
	public static void clearDirCache()
	{
		Util.deleteFile(new File(newCache));
		Util.deleteFile(new File(oldCache));
	}

	/**
	 * 清除指定文件的缓存
	 *
	 * @param url
	 */
	public static void clearFileCache(String url)
	{
		// 清除完整链接对应的文件
		File file = null;
		// Uses the same naming rule as Util.urlToFileName: strip every "/" and "?".
		String fileName = url.replace("/", "").replace("?", "");
		file = new File(newCache + fileName);
		file.delete();

		file = new File(oldCache + fileName);
		file.delete();

		// 清除短链接对应的文件
		String path = MainActivity.gameMainUrl;
		String gameUrl = CustomWebViewCache.urlToGameUrl(path);
		String aFileName = Util.urlToAssetsFileName(gameUrl, url);
		aFileName = aFileName.replace("/", "").replace("?", "");

		file = new File(newCache + aFileName);
		file.delete();

		file = new File(oldCache + aFileName);
		file.delete();
	}

	/**
	 * Returns the string "1" or "0". It checks the same four locations as the first four steps of
	 * shouldInterceptRequest, but only tests that a file exists and does not verify its checksum.
	 */
	public static String isFileExists(String url)
	{
		File file = null;
		String fileName = url.replace("/", "").replace("?", "");

		file = new File(newCache + fileName);
		if (file.exists()) {
			return "1";
		}

		file = new File(oldCache + fileName);
		if (file.exists()) {
			return "1";
		}

		String path = MainActivity.gameMainUrl;
		String gameUrl = CustomWebViewCache.urlToGameUrl(path);
		String aFileName = Util.urlToAssetsFileName(gameUrl, url);
		aFileName = aFileName.replace("/", "").replace("?", "");

		file = new File(newCache + aFileName);
		if (file.exists()) {
			return "1";
		}

		file = new File(oldCache + aFileName);
		if (file.exists()) {
			return "1";
		}
		return "0";
	}

	/**
	 * 开启缓存功能，并且再设置缓存的过期时间
	 *
	 * @param eTime 秒
	 */
	public static void openCustomCache(long eTime)
	{
		// An eTime of zero or less leaves the current expiry unchanged but still turns the cache
		// on.
		if (eTime > 0) {
			effectiveTime = eTime;

			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putLong(effectiveTimeTag, effectiveTime);
			editor.commit();
		}
		setIsUseCustomCache(true);
	}

	/**
	 * 关闭缓存功能
	 */
	public static void closeCustomCache()
	{
		setIsUseCustomCache(false);
	}

	/**
	 * The setting is persisted so that the next initCustomWebViewCache reads it back.
	 */
	private static void setIsUseCustomCache(boolean use)
	{
		isUseCustomCache = use;
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(customCacheTag, isUseCustomCache);
		editor.commit();
	}

	/**
	 * Joins the non-null args, each prefixed with two spaces, e.g. Log("a", null, 3) logs "  a
	 * 3".
	 */
	public static void Log(Object... args)
	{
		if (args == null)
			return;
		if (args.length == 0)
			return;
		try {
			String s = "";
			for (Object obj : args) {
				if (obj != null) {
					s += "  " + obj.toString();
				}
			}
			Log.d(Tag, s);
		} catch (NullPointerException e) {
			Log.e(Tag, e.getMessage());
		} catch (Exception e) {
			Log.e(Tag, e.getMessage());
		}
	}
}
