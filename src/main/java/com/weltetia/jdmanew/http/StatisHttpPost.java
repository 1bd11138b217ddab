/*
 * Sends one HTTP POST per send() call using the URL, headers, body data and timeouts held by
 * StatisHttpRequest, and reports the outcome only as a status code. The body is the raw string
 * data when it is non-empty, otherwise the URL-encoded parameter map. A 200 reply is read fully
 * into memory and passed to setResult, which fills the response headers and data.
 */
package com.weltetia.jdmanew.http;

import com.weltetia.jdmanew.common.utils.MaCommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StatisHttpPost extends StatisHttpRequest {
	private static final String LOG_TAG = StatisHttpPost.class.getName();
	private static final String METHOD = "POST";


	public StatisHttpPost() {
	}

	public StatisHttpPost(int iPostDataTimeout, int iConnecTimeout,
			int iTryLimit, String strRequestCharset,
			String strResponseCharset, boolean iIsNeedResponse) {
		super(iPostDataTimeout, iConnecTimeout, iTryLimit, strRequestCharset,
				strResponseCharset, iIsNeedResponse);

	}

	/**
	 * Returns SEND_OK only after a 200 reply has been fully read and stored. A 304, a non-200
	 * status or a connect failure leaves SEND_ERR. A socket timeout, or any failure after a 200
	 * code was seen, yields SEND_ERR_DEL.
	 */
	public int send() {
		int iReturnStatus = SEND_ERR;

		HttpURLConnection conn = null;
		InputStream input = null;
		ByteArrayOutputStream bops = null;

		try {
			conn = getConnect();

			conn.setConnectTimeout(mConnecTimeout);
			conn.setDoOutput(true);
			if (mIsNeedResponse)
				conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod(METHOD);
			conn.setInstanceFollowRedirects(true);
			conn.setReadTimeout(mGetDataTimeout);

			HashMap<String, String> header = getRequestHeader();
			if (null != header) {
				Iterator<Map.Entry<String, String>> its = header.entrySet()
						.iterator();
				while (its.hasNext()) {
					Map.Entry<String, String> en = its.next();
					conn.setRequestProperty(en.getKey(), en.getValue());
				}
			}
			
			requestStart = (new Date()).getTime();
			conn.connect();

			DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
			String data = getStrData();
			if ("".equals(data))
				data = getParamString();

			// getBytes uses the platform default charset here, not requestCharset. An empty body
			// still opens and flushes the output stream, so the POST goes out with no content.
			byte[] dataByte = data.getBytes();
			if (dataByte.length != 0) {
				ds.write(dataByte);
			}
			ds.flush();
			ds.close();

			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_NOT_MODIFIED) {
				if (code == HttpURLConnection.HTTP_OK) {
					iReturnStatus = SEND_ERR_DEL;
				} else {
					MaCommonUtil.MaCommonUtilLog(LOG_TAG, "responseCode:" + code);
					throw new SocketException(
							"http status is not 200 or 304");
				}

				input = conn.getInputStream();
				byte[] tmp = new byte[BUFFERSIZE];
				int num = 0;
				bops = new ByteArrayOutputStream(BUFFERSIZE);
				while (true) {
					num = input.read(tmp);
					if (num == -1)
						break;
					bops.write(tmp, 0, num);
				}
					
				requestEnd = (new Date()).getTime();
				setResult(conn, bops);
				
				iReturnStatus = SEND_OK;
			} else {
				conn.disconnect();
				requestEnd = (new Date()).getTime();
			}
		} catch (ConnectException ex) {
			// This catch must stay before the SocketException one, since ConnectException is a
			// subclass of it.
			ex.printStackTrace();
		} catch (SocketTimeoutException e) {
			iReturnStatus = SEND_ERR_DEL;
			e.printStackTrace();
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {

				}
			}
			if (bops != null) {
				try {
					bops.close();
				} catch (Exception e) {

				}
			}
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {

				}
			}
		}

		return iReturnStatus;
	}

}
