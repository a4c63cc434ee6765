/*
 * Checks a server for resource patch updates, downloads the patch zip on a background thread and
 * unpacks it into a target directory. It also handles login, the verification-code session and
 * passing cookies to WebView. checkAndUpdate posts the saved "checkVesion" preference, which is
 * sent as "0" when the cache directory is missing or empty. It reads the JSON reply into a
 * VersionBean and then either calls downloadPatch, reports that local files can be used, or asks
 * for bundled resources. downloadPatch streams the zip into the cache and reports through the
 * ResultReceiver, and unzipPatch extracts it and ends with DownloadCallback.onDownloaded or
 * onError. checkVersion and checkAndUpdate share one static client, while login and requestSession
 * each build their own client tied to the persisted cookie store.
 */
package com.torvora.dberapp.util;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.torvora.dberapp.R;
import com.torvora.dberapp.bean.VersionBean;
import com.torvora.dberapp.database.VersionManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.Header;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class Downloader {
	private static String TAG = "HttpUtil";
	/**
	 * Shared by checkVersion and checkAndUpdate, so an SSL factory set by one stays in place for
	 * the other's later requests.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();  
	private Context context;
	private short state = 0;
	private VersionManager dbHelper;
	private boolean enabled = false;
	/**
	 * Written by the download thread after each chunk and holds the last percentage sent with
	 * result code 546.
	 */
	private int progress;
	
	/**
	 * Keeps the context, which downloadPatch and checkAndUpdate use for cache paths and
	 * preferences.
	 */
	public Downloader(Context context,boolean enabled) {
		this.context = context;
		this.dbHelper = new VersionManager(context);
		
	}
	public static SSLSocketFactory  createSSLSocketFactory() {
		// 使用系统默认的证书和主机名校验
		return SSLSocketFactory.getSocketFactory();
	}

	 /** 
     * 解压补丁包到目标目录，完成后删除补丁包 
     */  
	private void unzipPatch(final VersionBean version,final DownloadCallback cb,File patchFile,String dstDir) { 
	    // The try-with-resources closes the zip even when an entry fails. Any exception, including
	    // the outside-directory checks below, ends in cb.onError and leaves the patch file on
	    // disk.
	    try (ZipFile zipFile = new ZipFile(patchFile)) {  
	    	Log.e("info",">>>>>>>>>>解压操作");
	        Enumeration<?> emu = zipFile.entries();  
	        int bufs = 1024;  
	        byte[] buffer = new byte[bufs];  
	        int read = 0;  
	        String upZipFileDir = dstDir + File.separator;//解压目标文件夹  
	        while (emu.hasMoreElements()) {  
	            ZipEntry ze = (ZipEntry) emu.nextElement();    
	            if (ze.isDirectory()) {  
	            	Log.e("upZipFile", "ze.getName() = "+ze.getName());  
	                String dirstr = upZipFileDir+ ze.getName();  
	                // Reinterprets the path's ISO-8859-1 bytes as UTF-8 before the directory is
	                // checked and created.
	                dirstr = new String(dirstr.getBytes("ISO-8859-1"), "utf-8");  
	                Log.d("info", ">>>>>>>>>dirstr = " + dirstr);  
	                File f = new File(dirstr);  
	                // A directory whose canonical path leaves upZipFileDir stops the whole
	                // extraction with an IOException.
	                if (!isInsideDir(upZipFileDir, f)) {
	                	throw new IOException("Entry is outside of the target dir: " + ze.getName());
	                }
	                f.mkdir();  
	            } else {  
	            	Log.e("upZipFile", ">>>>>>>>>>>ze.getName() = "+ze.getName());  
	                // File entries are checked by their raw name before any output stream opens,
	                // so an entry such as ../x aborts before anything is written.
	                if (!isInsideDir(upZipFileDir, new File(upZipFileDir, ze.getName()))) {
	                	throw new IOException("Entry is outside of the target dir: " + ze.getName());
	                }
	                // getRealFileName creates any missing parent directories, so a file entry can
	                // be written even when its directory entry comes later or is absent.
	                try (OutputStream os = new BufferedOutputStream(new FileOutputStream(getRealFileName(upZipFileDir,ze.getName())));
	                		InputStream is = new BufferedInputStream(zipFile.getInputStream(ze))) {  
	                	// Copies in 1024-byte chunks; read holds each chunk's byte count so only
	                	// filled bytes are written.
	                	while ((read = is.read(buffer, 0, bufs)) != -1) {//读取压缩文件，然后解压  
	                		os.write(buffer,0,read);  
	                	}   
	                }  
	            }  
	        }  
	        zipFile.close();  
	        // The zip is deleted only after every entry is written. onDownloaded runs on the
	        // calling thread, which for downloadPatch is its background thread.
	        CacheUtils.delete(patchFile);
	        cb.onDownloaded(version);
	    } catch (Exception e) {  
	        e.printStackTrace();  
	        cb.onError();
	    } 
	} 
	/**
	 * Compares canonical paths so that .. segments and links are resolved first. The separator is
	 * appended to the base so that base /data/p rejects /data/patch2, while the base itself counts
	 * as inside.
	 */
	private static boolean isInsideDir(String baseDir, File target) throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		String path = target.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	/** 
     * 给定根目录，返回一个相对路径所对应的实际文件名. 
     *  
     * @param baseDir 指定根目录 
     * @param absFileName 相对路径名，来自于ZipEntry中的name 
     * @return java.io.File 实际的文件 
     */  
	private File getRealFileName(String baseDir, String absFileName) {  
        // Splits on forward slashes only. For a/b/c.js under base /x/ it creates /x/a/ and /x/a/b/
        // and returns /x/a/b/c.js, while a name without a slash maps straight under the base.
        String[] dirs = absFileName.split("/");  
        File ret;  
        String substr;  
        if (dirs.length > 1) {  
            for (int i = 0; i < dirs.length - 1; i++) {  
                substr = dirs[i];  
                baseDir = baseDir + substr + "/";
                ret = new File(baseDir);  
                if (!ret.exists())  {
                	ret.mkdirs(); 
                	Log.e("getRealFileName", "create dir = " + baseDir + "/" + substr); 
                }
            }  
            ret = new File(baseDir, dirs[dirs.length - 1]);  
            Log.e("upZipFile", "2ret = "+ret);   
            return ret;  
        }  
        else  
            ret = new File(baseDir, absFileName);  
        return ret;  
    } 

	/**
	 * Returns the byte count FileInputStream.available reports for a regular file. A missing file
	 * is created empty and counts as zero, so measuring has a side effect.
	 */
	private static long getFileSize(File f) throws Exception
	{
	    long size = 0;
	    if (f.exists())
	    {
	        FileInputStream fis = new FileInputStream(f);
	        size = fis.available();
	        fis.close();
	    } else {
	        f.createNewFile();
	        Log.e("获取文件大小","文件不存在!");
	    }
	    return size;
	}

	/**
	 * Sums file sizes recursively. f must be an existing directory, because listFiles returns null
	 * otherwise; callers check exists first and catch exceptions.
	 */
	private static long getDirSize(File f) throws Exception
	{
	    long size = 0;
	    File flist[] = f.listFiles();
	    for (int i = 0; i < flist.length; i++)
	    {
	        if (flist[i].isDirectory())
	        {
	            size = size + getDirSize(flist[i]);
	        } else
	        {
	            size = size + getFileSize(flist[i]);
	        }
	    }
	    return size;
	}
	/**
	 * Does directory and file setup on the calling thread, then downloads lcPath into
	 * <cache>/<patchName>/<patchName>.zip on a new thread and unpacks it into dstDir.
	 * version.getPatchName must be set before this is called.
	 */
	public void downloadPatch(final ResultReceiver resultReceiver,final VersionBean version,final String lcPath,final String dstDir,final DownloadCallback cb) { 
		Log.e("info",">>>>>>>\u8fdb\u5165\u4e0b\u8f7d\uff0c\u5f00\u59cb\u540e\u53f0\u4e0b\u8f7d");
			//提示开始下载
			final Bundle hiddenData = new Bundle();
			// Result code 547 goes out with an empty bundle before any work. Later, 546 carries
			// progress and 548 reports a failed download.
			resultReceiver.send(547, hiddenData);
			File dirFile = new File(CacheUtils.getCachePath(context), version.getPatchName());
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			final File zipFile = new File(dirFile, version.getPatchName()+".zip");
	        try
	        {
	            // A leftover zip from an earlier run is replaced by an empty file so the new
	            // download starts from zero bytes. Setup failures are only printed, and the
	            // download thread still starts.
	            if (zipFile.exists())
	            {
	                CacheUtils.delete(zipFile);
	                zipFile.createNewFile();
	            }
	            if (zipFile.isDirectory())
	            {
	            	zipFile.mkdirs();
	            }
	        }
	        catch (Exception ex)
	        {
	        	ex.printStackTrace();
	        }
			Log.e("info",">>>>>>>file:" + zipFile.getAbsoluteFile());
			new Thread(new Runnable() {  
				 public void run() {  
					 try {
	                     URL url = new URL(lcPath);
	                     HttpURLConnection conn = (HttpURLConnection)url.openConnection();
	                     // The length comes from the response header and is the divisor for every
	                     // progress value.
	                     int contentLength = conn.getContentLength();
	                     Log.e("info", ">>>>>>>>>>>长度 :" + contentLength);
	                     InputStream inStream = conn.getInputStream();
	                     byte[] buffer = new byte[1024];
	                     int len = 0;
	                     int total = 0;
	                     FileOutputStream fos = new FileOutputStream(zipFile);
	                     progress = 0;
	                     while( (len = inStream.read(buffer)) != -1){
	                         total += len;
	                         // Percentage of bytes received so far; for example, 512 of 2048 bytes
	                         // gives 25. It is sent after each chunk is read and before that chunk
	                         // is written.
	                         progress = (int) ((float) total / contentLength * 100);
	                         final Bundle progressData = new Bundle();
	                         progressData.putInt("progress", progress);
	                         resultReceiver.send(546, progressData);
	                         fos.write(buffer, 0, len);
	                     }
	                     // Both streams are closed only on the normal path, before extraction
	                     // begins.
	                     fos.close();
	                     inStream.close();
	                     // unzipPatch reports its own exceptions through cb.onError and does not
	                     // rethrow them, so the final progress of 100 below is sent after it
	                     // returns in either case.
	                     unzipPatch(version, cb, zipFile, dstDir);
	                     final Bundle progressData = new Bundle();
	                     progressData.putInt("progress", 100);
	                     resultReceiver.send(546, progressData);
	 				} catch (Exception e) {
					    e.printStackTrace();  
					    // Connection, read and write failures call cb.onError and send result code
					    // 548 with the same empty bundle used at the start.
					    cb.onError();
					    resultReceiver.send(548, hiddenData);
					}
             } 
			}).start();
	 } 
	
	
	/**
	 * Reports only whether needUpdate is true. The raw response goes to onSuccess when it is, and
	 * to onFailure when it is false, when the body is not JSON, or when the request fails.
	 */
	public static void checkVersion(final Context context,final String url,final Callback callback){
		// Only the all-lowercase and all-uppercase https prefixes install the factory, and it is
		// set on the shared static client.
		if(url.startsWith("https") || url.startsWith("HTTPS")){
			SSLSocketFactory  sslSocketFactory = createSSLSocketFactory();
			if(sslSocketFactory != null){
				client.setSSLSocketFactory(sslSocketFactory);
			}
		}
		// The saved check version is sent unless the cache directory is missing, empty or cannot
		// be measured; in those cases "0" is sent instead.
		String checkVesion = PrefsHelper.loadPreference(context, "checkVesion","0").toString();
		boolean needClear = true;
		File sdCardDir =  new File(CacheUtils.getCachePath(context));
		
		try {
			if(sdCardDir.exists() && getDirSize(sdCardDir)>0){
				needClear = false;
			}else{
				needClear = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(needClear){
			checkVesion = "0";
		}
		RequestParams params = new RequestParams();
		params.put("checkVesion", checkVesion);
		client.post(url,params,new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					if(jsonObject.getBoolean("needUpdate")){//需要下载补丁包
						callback.onSuccess(responseString);
					}else {
						callback.onFailure(responseString);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					callback.onFailure(responseString);
				}
				
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				callback.onFailure(responseString);
			}
		});
	}
	/**
	 * Posts the check version in the same way as checkVersion. On errorNo 0 it builds a
	 * VersionBean from the reply and chooses a download, local use or bundled resources. A
	 * non-zero errorNo, a missing key or an HTTP failure calls callback.onError.
	 */
	public void checkAndUpdate(final Context context,final ResultReceiver resultReceiver,final String url,final String dstDir,final DownloadCallback callback){
		if(url.startsWith("https") || url.startsWith("HTTPS")){
			SSLSocketFactory  sslSocketFactory = createSSLSocketFactory();
			if(sslSocketFactory != null){
				client.setSSLSocketFactory(sslSocketFactory);
			}
		}
		String checkVesion = PrefsHelper.loadPreference(context, "checkVesion","0").toString();
		boolean needClear = true;
		final File sdCardDir =  new File(CacheUtils.getCachePath(context));
		try {
			if(sdCardDir.exists() && getDirSize(sdCardDir)>0){
				needClear = false;
			}else{
				needClear = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(needClear){
			checkVesion = "0";
		}
		RequestParams params = new RequestParams();
		params.put("checkVesion", checkVesion);
		client.post(url,params,new TextHttpResponseHandler("utf-8") {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					int errorNo = jsonObject.getInt("errorNo");
					if(errorNo==0){
						Log.e(TAG,">>>>>>>>>>>>检测文件中。。。。");
						VersionBean version = new VersionBean();
						version.setNeedUpdate(jsonObject.getBoolean("needUpdate"));
						// patchName and patchUrl are read only when patchUrl is present; otherwise
						// they stay unset on the bean.
						if(jsonObject.has("patchUrl")){//补丁包信息，本地没有文件时也要下载
							version.setPatchName(jsonObject.getString("patchName"));
							version.setPatchUrl(jsonObject.getString("patchUrl"));
						}
						version.setVersion(jsonObject.getString("version"));
						version.setFullPackage(jsonObject.getBoolean("isCover"));
						version.setSdcardDir(dstDir);
						Log.e(TAG,">>>>>>>>>>>>>>>>>>checkVersion 返回"+version.toString());
						version.setFlag(false);
						if(version.isNeedUpdate()){//需要下载补丁包
						    // version_change is set to false right after the download starts.
						    // While it stays false, a later check that finds no local files
						    // downloads again instead of loading bundled resources.
						    downloadPatch(resultReceiver,version,version.getPatchUrl(), version.getSdcardDir(),callback);
						    PrefsHelper.savePreference(Downloader.this.context, "version_change", false);
						}else{//不需要下载
							Log.e(TAG,">>>>>>版本相同，看本地是否有文件...");
							//检测本地有没有文件
							if(sdCardDir.exists() && getDirSize(sdCardDir) > 0){//本地文件夹存在且文件不为空
								callback.onUseLocal(version);
								Log.e(TAG,">>>>>>>>本地有文件，且和当前数据库中的版本一致...");
							}else{//本地没有文件
							    //根据全局配置判断是否加载客户端自带的资源文件
							    boolean isLoadRes = Boolean.parseBoolean(PrefsHelper.loadPreference(Downloader.this.context, "version_change", false).toString());
							    if(isLoadRes){
							        Log.e(TAG,">>>>>>>>第一次更新客户端，资源文件加载客户端里面的....");
							        callback.onLoadResources();
							    }else{
							        Log.e(TAG,">>>>>>>>本地没有文件，走加载流程....");
							        downloadPatch(resultReceiver,version,version.getPatchUrl(), version.getSdcardDir(),callback) ;
							    }
							}
						}
					}else {
						callback.onError();
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback.onError();
				}
				
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				callback.onError();
			}
		});
	}

	/**
	 * Posts the form through a fresh client whose cookies persist in a PersistentCookieStore. When
	 * success is true it passes back errorNo "1", the url and the persisted cookies joined as
	 * name=value; text.
	 */
	public static void login(final Context context,final String url,RequestParams params,final LoginCallback callback){
		AsyncHttpClient client = new AsyncHttpClient(); 
		if(url.startsWith("https") || url.startsWith("HTTPS")){
			SSLSocketFactory  sslSocketFactory = createSSLSocketFactory();
			if(sslSocketFactory != null){
				client.setSSLSocketFactory(sslSocketFactory);
			}
		}
		final PersistentCookieStore cookieStore = new PersistentCookieStore(context);
		client.setCookieStore(cookieStore);
		Log.e(TAG,">>>>>>>login url " + url);
		client.post(url,params,new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Log.e(TAG,">>>>>>login response" + response.toString());
				try {
					Boolean success = response.getBoolean("success");
					String errorNo = "";
					//登录成功时回传cookie字符串
					if(success){
						errorNo = "1";//1-登陆成功
						callback.onLoginSuccess(errorNo, url, getCookieString(context));
					}else {
						// A rejected login clears the stored cookies and passes the server's msg
						// text to onError. A reply lacking success or msg also clears them and
						// reports the localized login error.
						cookieStore.clear();
						Log.e(TAG,">>>>>>登录失败，信息" + response.toString());
						errorNo = response.getString("msg");
						callback.onError(errorNo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					cookieStore.clear();
					callback.onError(context.getString(R.string.tip_login_error));
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// HTTP-level failures leave the cookie store as it is and pass the error body as
				// text, or a fixed message when there is no body.
				if(errorResponse != null){
					callback.onError(errorResponse.toString());
				}else {
					callback.onError("网络错误,登录失败!");
				}
				
			}
		});
	}
	/**
	 * Writes each ;-separated piece of value as a cookie for url into the WebView CookieManager.
	 * For example, "a=1;b=2;" sets a=1 and b=2, because split drops the trailing empty piece.
	 * Returns true when the manager holds any cookie for url afterwards, including cookies set
	 * earlier.
	 */
	public static boolean syncCookies(Context context, String url, String value){
		boolean syncSucceeded = false;
        // For post-lollipop, CookieSyncManager is deprecated and replaced with the CookieManager, so this call is not necessary
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Ensure that the cookies are synchronized between the HTTP stack and the WebView
             CookieSyncManager.createInstance(context);
         }
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie[] = value.split(";");
        for (String cook : cookie) {
             cookieManager.setCookie(url, cook);  
        }
        String newCookie = cookieManager.getCookie(url);
        Log.e(TAG, ">>>>>>>>>>>>>newCookie for "+url);
        if(!TextUtils.isEmpty(newCookie)){
        	syncSucceeded = true;
        }
        return syncSucceeded;
    }
	/**
	 * Works like syncCookies, and on Lollipop and later it also lets the given WebView accept
	 * third-party cookies.
	 */
	public static boolean syncCookiesToWebView(Context context,WebView webview,String url, String value){
		boolean syncSucceeded = false;
        // For post-lollipop, CookieSyncManager is deprecated and replaced with the CookieManager, so this call is not necessary
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Ensure that the cookies are synchronized between the HTTP stack and the WebView
             CookieSyncManager.createInstance(context);
         }
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie[] = value.split(";");
        for (String cook : cookie) {
             cookieManager.setCookie(url, cook);  
        }
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
        	cookieManager.setAcceptThirdPartyCookies(webview, true); 
        }
        String newCookie = cookieManager.getCookie(url);
        Log.e(TAG, ">>>>>>>>>>>>>newCookie for "+url);
        if(!TextUtils.isEmpty(newCookie)){
        	syncSucceeded = true;
        }
        return syncSucceeded;
    }
	/**
	 * Reads the cookies saved by PersistentCookieStore for this context and joins those with a
	 * non-empty name and value. Cookies a=1 and b with an empty value give "a=1;", and an empty
	 * store gives an empty string.
	 */
	public static String getCookieString(Context context){
		PersistentCookieStore cookieStore = new PersistentCookieStore(context);
		List<Cookie> list = cookieStore.getCookies();
		Log.d(TAG, "cookies.size() = " + list.size());
		for (Cookie cookie : list) {
			Log.d(TAG, cookie.getName());
		}
		StringBuffer cookieSb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			Cookie cookie = list.get(i);
			String cookieName = cookie.getName();
			String cookieValue = cookie.getValue();
			if (!TextUtils.isEmpty(cookieName)
					&& !TextUtils.isEmpty(cookieValue)) {
				cookieSb.append(cookieName + "=");
				cookieSb.append(cookieValue + ";");
			}
		}
		Log.e("cookie", ">>>>>>>cookie length " + cookieSb.length());
		return cookieSb.toString();
	}
	//请求验证码接口
	public static void requestSession(final Context context,final String url,final Callback callback){
		// Uses a fresh client. Clearing the persisted cookies first means only cookies set by this
		// response remain for the later WebView sync.
		final AsyncHttpClient client = new AsyncHttpClient(); 
		if(url.startsWith("https") || url.startsWith("HTTPS")){
			SSLSocketFactory  sslSocketFactory = createSSLSocketFactory();
			if(sslSocketFactory != null){
				client.setSSLSocketFactory(sslSocketFactory);
			}
		}
		final PersistentCookieStore cookieStore = new PersistentCookieStore(context);
		cookieStore.clear();
		client.setCookieStore(cookieStore);

		Log.e(TAG,">>>>>>>getCode url " + url);
		client.get(context,url,new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] binaryData) {
				try {
					// The response bytes become Base64 text (the DEFAULT flag adds line breaks)
					// and are URL-encoded twice before reaching callback.onSuccess. The stored
					// cookies are then pushed into the WebView for the same url.
					String code = URLEncoder.encode(URLEncoder.encode(Base64.encodeToString(binaryData, Base64.DEFAULT), "utf-8"), "utf-8");
					callback.onSuccess(code);
					if(Downloader.syncCookies(context, url, Downloader.getCookieString(context))){
	                	Log.e(TAG,">>>>>>>>>>>>>>>>cookie 成功同步到Webview中");
	                }else{
	                	Log.e(TAG,">>>>>>>>cookie 同步失败");
	                }
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					cookieStore.clear();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] binaryData, Throwable error) {
				try {
					// A failure body is decoded as UTF-8 and passed on, or a fixed message is used
					// when there is no body. The cookie store is cleared on both paths.
					callback.onFailure(binaryData != null ? new String(binaryData, "utf-8") : "获取验证码失败");
					cookieStore.clear();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					cookieStore.clear();
				}
			}
			
		});
	}
	
	/**
	 * Plain-text result callback used by checkVersion and requestSession.
	 */
	public static interface Callback {
		public void onSuccess(String resultText);
		public void onFailure(String resultText);
	}
	
	/**
	 * Outcomes of checkAndUpdate and the patch download. onDownloaded and onError can run on the
	 * background download thread rather than the caller's thread.
	 */
	public static interface DownloadCallback {
		public void onLoadResources();
		public void onDownloaded(VersionBean version);
		public void onUseLocal(VersionBean version);
		public void onError();
	}
	/**
	 * Login outcome: onLoginSuccess receives "1", the url that was posted to and the cookie
	 * string, while onError receives a message text.
	 */
	public static interface LoginCallback {
		public void onLoginSuccess(String errorNo,String url,String cookieValue);
		public void onError(String result);
	}
	
}
