/*
 * Holds the state for one HTTP request: URL, timeouts, charsets, request headers, a body string or
 * parameter map, and the timing and response results. Subclasses implement send(), calling
 * getConnect to open the connection and getParamString to build a form body. After a successful
 * read they call setResult, which stores the response headers and the possibly gzip-decoded body
 * for getResponseData and getResponseHeader.
 */
package com.weltetia.jdmanew.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public abstract class StatisHttpRequest {
	protected static final String LOG_TAG = StatisHttpRequest.class.getName();
	protected static final int PROGRESS_NOTIFY_OFFSET = 1000;
	protected static final int BUFFERSIZE = 1024;
	/**
	 * Codes returned by send. SEND_OK means the response was stored. StatisHttpPost returns
	 * SEND_ERR_DEL for timeouts and for failures after a 200, and SEND_ERR otherwise.
	 */
	public static final int SEND_ERR = -1;
	public static final int SEND_ERR_DEL = 1;
	public static final int SEND_OK = 0;
	protected int mPostDataTimeout;
	protected int mConnecTimeout;
	protected int mGetDataTimeout;

	protected int mTryLimit = 2;
	protected String mStrUrl;
	protected URL mUrl;
	/**
	 * Raw body text; StatisHttpPost sends it in place of the parameter map whenever it is not the
	 * empty string.
	 */
	protected String strData = "";

	protected String mStrHttpMethod;
	protected boolean mCancel = false;
	protected String requestCharset = "utf-8";
	protected String responseCharset = "utf-8";
	protected HashMap<String, Object> mData;
	protected byte[] responseData;
	// 是否需要返回值
	protected boolean mIsNeedResponse = true;
	protected long requestStart = 0L;
	protected long requestEnd = 0L;
	/**
	 * Response header keys are lowercased when stored, and entries are only added or replaced, so
	 * a header from an earlier send stays unless the next response repeats it.
	 */
	protected HashMap<String, String> mRequestHeader = new HashMap<String, String>();
	protected HashMap<String, String> mResponseHeader = new HashMap<String, String>();
	private int id;
	protected int mHttpStatus;

	protected boolean mIsLimited;

	protected long lastProgressNotifyTime;

	/**
	 * If a send fails before requestEnd is set, this uses the end time of an earlier run or 0, so
	 * the result can be stale or negative.
	 */
	public long getRequestTime() {
		return requestEnd - requestStart;
	}

	public StatisHttpRequest() {

	}

	public StatisHttpRequest(int iPostDataTimeout, int iConnecTimeout,
			int iTryLimit, String strRequestCharset,
			String strResponseCharset, boolean iIsNeedResponse) {
		initParam(iPostDataTimeout, iConnecTimeout, iTryLimit,
				strRequestCharset, strResponseCharset, iIsNeedResponse);
	}

	public int send() {
		return SEND_ERR;
	}

	public String getStrData() {
		return strData;
	}

	public void setStrData(String strTempData) {
		strData = strTempData;
	}

	/**
	 * mGetDataTimeout is not set here; it stays 0 unless setGetDataTimeout is called, and
	 * StatisHttpPost passes it to setReadTimeout, where 0 means reads never time out.
	 */
	public void initParam(int iPostDataTimeout, int iConnecTimeout,
			int iTryLimit, String strRequestCharset,
			String strResponseCharset, boolean iIsNeedResponse) {
		// 网络连接超时
		mPostDataTimeout = iPostDataTimeout;
		mConnecTimeout = iConnecTimeout;
		mTryLimit = iTryLimit;
		// 传输编码
		requestCharset = strRequestCharset;
		// 返回编码
		responseCharset = strResponseCharset;
		// 是否需要返回值
		mIsNeedResponse = iIsNeedResponse;
	}

	public String getHttpMethod() {
		return mStrHttpMethod;
	}

	public void setHttpMethod(String strhttpMethod) {
		mStrHttpMethod = strhttpMethod;
	}

	public String getRequestCharset() {
		return requestCharset;
	}

	public void setRequestCharset(String strCharset) {
		requestCharset = strCharset;
	}

	public String getResponseCharset() {
		return responseCharset;
	}

	public void setResponseCharset(String strCharset) {
		responseCharset = strCharset;
	}

	public int getGetDataTimeout() {
		return mGetDataTimeout;
	}

	public void setGetDataTimeout(int millsecond) {
		mGetDataTimeout = millsecond;
	}

	public int getPostDataTimeout() {
		return mPostDataTimeout;
	}

	public void setPostDataTimeout(int millsecond) {
		mPostDataTimeout = millsecond;
	}

	public void setConnectTimeout(int millsecond) {
		mConnecTimeout = millsecond;
	}

	public int getConnectTimeout() {
		return mConnecTimeout;
	}

	public int getTryLimit() {
		return mTryLimit;
	}

	public void setTryLimit(int tryLimit) {
		mTryLimit = tryLimit;
	}

	public HashMap<String, String> getResponseHeader() {
		return mResponseHeader;
	}

	public void setRequestHeader(String key, String value) {
		mRequestHeader.put(key, value);
	}

	public HashMap<String, String> getRequestHeader() {
		return mRequestHeader;
	}

	public void setStrUrl(String strUrl) {
		mStrUrl = strUrl;
	}

	public String getStrUrl() {
		return mStrUrl;
	}

	/**
	 * Creates the map on first use; a later setData(map) replaces it along with every entry added
	 * here.
	 */
	public void setData(String name, Object data) {
		if (mData == null) {
			mData = new HashMap<String, Object>();
		}
		mData.put(name, data);
	}

	public void setData(HashMap<String, Object> data) {
		mData = data;
	}

	public HashMap<String, Object> getData() {
		return mData;
	}

	public byte[] getResponseData() {
		return responseData;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return this.id;
	}

	public int getHttpStatus() {
		return mHttpStatus;
	}

	public void setIsNeedResponse(boolean iIsNeedResponse) {
		mIsNeedResponse = iIsNeedResponse;
	}

	public boolean getIsNeedResponse() {
		return mIsNeedResponse;
	}

	public void setUrl(URL url) {
		mUrl = url;
	}

	/**
	 * Builds a fresh URL from mStrUrl on each call, overwriting any value set through setUrl. An
	 * empty string is rejected here, and a null or malformed one makes the URL constructor throw.
	 */
	public HttpURLConnection getConnect() throws Exception {
		HttpURLConnection conn = null;
		if ("".equals(mStrUrl))
			throw new IOException(LOG_TAG + "|getConnect|mStrUrl is empty");
		mUrl = new URL(mStrUrl);

		if (mUrl == null)
			throw new IOException(LOG_TAG + "|getConnect|mUrl is empty");
		conn = (HttpURLConnection) mUrl.openConnection();

		if (conn == null) {
			throw new IOException(LOG_TAG + "|getConnect|mConn is empty");
		}
		return conn;
	}

	/**
	 * 获取params参数
	 */
	public String getParamString() throws Exception {
		// Joins URL-encoded key=value pairs with &, in HashMap order, which is not fixed: {a=1,
		// b="x y"} gives a=1&b=x+y. A null value gives k=, and a null map gives the empty string.
		StringBuffer sb = new StringBuffer();
		String strParamString = "";
		HashMap params = getData();

		if (params == null) {
			strParamString = "";
		} else {
			Iterator<Map.Entry<String, Object>> it = params.entrySet()
					.iterator();

			boolean first = true;
			while (it.hasNext()) {

				Map.Entry<String, Object> item = it.next();
				String key = (String) (item.getKey());
				Object val = item.getValue();
				String strval = val == null ? "" : String.valueOf(val);

				if (first)
					first = false;
				else
					sb.append("&");

				sb.append(URLEncoder.encode(key, requestCharset));
				sb.append("=");
				sb.append(URLEncoder.encode(strval, requestCharset));

			}

			strParamString = sb.toString();
		}

		return strParamString;
	}

	protected void setResult(HttpURLConnection conn, ByteArrayOutputStream bops)
			throws IOException {
		// Headers are stored first so the content-encoding lookup below sees this response's
		// values under the lowercased key.
		setResponseHeader(conn);
		byte[] ret = bops.toByteArray();
		if (ret != null && ret.length != 0) {
			HashMap<String, String> header = getResponseHeader();
			String val = null;
			if (header != null) {
				val = header.get("content-encoding");
				// Any encoding containing gzip triggers decompression; the body is inflated in
				// BUFFERSIZE chunks and replaces the raw bytes, and a corrupt stream throws
				// IOException to the caller.
				if (val != null && val.contains("gzip")) {
					ByteArrayInputStream bips = new ByteArrayInputStream(ret);
					ByteArrayOutputStream bops1 = new ByteArrayOutputStream(
							BUFFERSIZE);
					GZIPInputStream gzin = new GZIPInputStream(bips);
					byte[] tmp = new byte[BUFFERSIZE];
					int num = 0;
					while (true) {
						num = gzin.read(tmp, 0, BUFFERSIZE);
						if (num == -1)
							break;
						bops1.write(tmp, 0, num);
					}
					gzin.close();
					ret = bops1.toByteArray();
				}
			}
			responseData = ret;

		} else {
			// An empty body leaves responseData null rather than an empty array.
			responseData = null;
		}

	}

	protected void setResponseHeader(HttpURLConnection conn) {
		@SuppressWarnings("unused")
		long date = conn.getLastModified();
		// Multiple values for one header are joined with <--->, so a=1 and b=2 become a=1<--->b=2.
		// The status line, which HttpURLConnection reports under a null key, is stored under the
		// key null.
		Map<String, List<String>> headers = conn.getHeaderFields();
		if (headers != null) {
			Iterator<Map.Entry<String, List<String>>> it = (headers.entrySet()
					.iterator());
			while (it.hasNext()) {
				Map.Entry<String, List<String>> item = it.next();
				List<String> list = item.getValue();
				int index = 0;
				String val = "";
				for (String s : list) {
					if (index > 0) {
						val += "<--->";
					}
					val += s;
					index++;
				}
				mResponseHeader.put(String.valueOf(item.getKey())
						.toLowerCase(Locale.getDefault()), val);
			}
		}
	}

}
