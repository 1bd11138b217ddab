/*
 * Response for an image upload, where result holds picUrl. The documented error example pairs an
 * empty picUrl with a nonzero code.
 */
package com.jd.o2o.lp.domain;

import java.io.Serializable;

public class UpLoadImageResponse extends HttpResponse {
	// {"code":"100","msg":"系统异常，请重试","result":{"picUrl":""}}
	public UpLoadResult result;

	public static class UpLoadResult implements Serializable {
		private static final long serialVersionUID = 2361937976291663063L;
		public String picUrl;
	}
}
