/*
 * Builds screen-sized image URLs and performs plain HttpURLConnection GET and form POST requests,
 * each with a 5-second connect timeout. buildImageUrl chooses a width and height once from the
 * screen width and keeps them in static fields for every later call. fetchResponse and postForm
 * pass a 200 response to an HttpCallback, either as the raw stream or as a reader with a fixed
 * charset: UTF-8 for GET text and GBK for POST. Any other code returns false without calling the
 * callback. downloadFile saves the body through FileUtil and reports any failure as null.
 */
package com.seldador.callshow.net;

import com.seldador.callshow.PhoneApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 网络连接方法辅助类
 * 
 */
public final class HttpHelper {
	/** 支持的图片分辨率集，适用在本地资源图片自适应屏幕时 */
	private static final int[] imageSizes = new int[] { 180, 320, 480, 640,720 };

	/** 记录最终匹配的屏幕宽度 */
	private static int selectedWidth = 0;

	/** 记录最终匹配的屏幕高度 */
	private static int selectedHeight = 0;

	/**
	 * 拼接远程服务器上的资源图片路径，因服务器上的图片是多分辩率的，
	 * 所以需要根据手机屏幕匹配一个最合适显示的分辩率来下载
	 * 
	 * @param srcPath 服务器上的图片路径
	 * @return 拼接后的支持自适应屏幕的图片路径
	 */
	public static String buildImageUrl(String srcPath) {
		// Backslashes become forward slashes so that the lastIndexOf("/") below finds the boundary
		// before the file name.
		srcPath = srcPath.replace("\\", "/");
		StringBuilder sb = new StringBuilder(PhoneApplication.getServerUrl() + srcPath);
		// The size is chosen only while selectedWidth is still 0. The screen width seen on the
		// first call is kept from then on, and a later change in PhoneApplication.screenWidth has
		// no effect.
		if (selectedWidth == 0) {
			// Picks the smallest supported width that is at least the screen width. For example, a
			// width of 540 passes 180, 320 and 480 and stops at 640.
			for (int i = 0; i < imageSizes.length; i++) {
				if (PhoneApplication.screenWidth == imageSizes[i]) {
					selectedWidth = imageSizes[i];
					break;
				} else if (PhoneApplication.screenWidth < imageSizes[i]) {
					selectedWidth = imageSizes[i];
					break;
				}
				// Reached only when the screen is wider than this size. The largest size so far is
				// kept, so a screen wider than 720 ends the loop at 720.
				selectedWidth = imageSizes[i];
			}
			// Each supported width has a fixed height; for example, 640 gives 960.
			switch (selectedWidth) {
			case 180:
				selectedHeight = 240;
				break;
			case 320:
				selectedHeight = 480;
				break;
			case 480:
				selectedHeight = 800;
				break;
			case 640:
				selectedHeight = 960;
				break;
			case 720:
				selectedHeight = 1200;
				break;
			}
		}
		// The size directory goes before the last slash. With width 640, server URL plus
		// "/img/a.jpg" becomes server URL plus "/img/image_640x960/a.jpg".
		int pos = sb.toString().lastIndexOf("/");
		sb.insert(pos, "/image_" + selectedWidth + "x" + selectedHeight);
		return sb.toString();
	}

	/**
	 * 下载文件并保存到指定路径
	 * 
	 * @param path 下载地址
	 * @param filePath 保存路径
	 * @return 成功时返回保存路径，失败时返回null
	 */
	public static String downloadFile(String path, String filePath) {
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			URL url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			conn.setDoOutput(false);
			// Any status other than 200 returns null; the finally block still disconnects.
			if (conn.getResponseCode() != 200) {
				return null;
			}
			is = conn.getInputStream();
			FileUtil.saveStream(is, filePath);
		} catch (Exception e) {
			// Any exception, from parsing the URL, connecting or saving the file, is reported as
			// null.
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return filePath;
	}

	/**
	 * 以Http的GET方式请求指定的路径
	 * 
	 * @param httpPath http路径
	 * @param callback 在得到流之后，进行回调的接口实现
	 * @param isStream 为true时以原始流回调，否则以UTF-8字符流回调并断开连接
	 * @return 响应码为200时返回true，否则返回false
	 * @throws IOException
	 */
	public static boolean fetchResponse(String httpPath, HttpCallback callback, boolean isStream)
			throws IOException {
		boolean ret = true;
		URL url = new URL(httpPath);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		conn.setDoOutput(false);
		// getResponseCode sends the request. Unlike downloadFile, I/O errors here go to the
		// caller.
		int code = conn.getResponseCode();
		if (code == HttpURLConnection.HTTP_OK) {
			InputStream is = conn.getInputStream();
			if (isStream) {
				// In stream mode the connection is not disconnected here, so the callback is left
				// owning the stream.
				callback.onStreamResponse(is, conn.getContentLength());
			} else {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				callback.onTextResponse(reader);
				// The disconnect comes only after onTextResponse returns, so the callback must
				// read the whole reader before it returns.
				conn.disconnect();
				conn = null;
			}
		} else {
			ret = false;
			conn.disconnect();
		}
		return ret;
	}

	/**
	 * 发起Http的POST请求，响应以GBK字符流回调
	 * 
	 * @param httpPath http路径
	 * @param params 附带的请求参数
	 * @param callback 接口回调并实现方法，以让调用者自己处理流
	 * @return 响应码为200时返回true，否则返回false
	 * @throws IOException
	 */
	public static boolean postForm(String httpPath, Map params, HttpCallback callback) throws IOException {
		boolean ret = true;
		StringBuilder sb = new StringBuilder();
		// Keys are written as they are and values are URL-encoded as UTF-8, in the map's iteration
		// order. Example: {name="a b", passwd="1"} can give "name=a+b&passwd=1". The trailing "&"
		// is then removed. Null or empty params send an empty body.
		if (null != params && params.size() != 0) {
			Entry entry = null;
			Iterator itr = params.entrySet().iterator();
			while (itr.hasNext()) {
				entry = (Entry) itr.next();
				sb.append((String) entry.getKey()).append("=").append(URLEncoder.encode((String) entry.getValue(), "utf-8"));
				sb.append("&");
			}
			sb.deleteCharAt(sb.length() - 1);
		}
		byte[] data = sb.toString().getBytes();
		URL url = new URL(httpPath);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// Content-Length is the byte count of the encoded body, matching the bytes written below.
		conn.setRequestProperty("Content-Length", data.length + "");
		OutputStream outStream = conn.getOutputStream();
		outStream.write(data);
		outStream.close();
		int code = conn.getResponseCode();
		if (code == HttpURLConnection.HTTP_OK) {
			InputStream is = conn.getInputStream();
			// The response is always decoded as GBK, whatever Content-Type the server sends.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "GBK"));
			callback.onTextResponse(reader);
			conn.disconnect();
			conn = null;
		} else {
			ret = false;
			conn.disconnect();
		}
		return ret;
	}
}
