/*
 * Shape of a version-check reply: HttpResponse's fields plus result, whose CheckVersion holds
 * newest-version details, update text, download links and forceUpdate, which is false unless the
 * reply sets it.
 */
package com.jd.o2o.lp.domain.request;

import com.jd.o2o.lp.domain.HttpResponse;

public class CheckVersionResponse extends HttpResponse{

	public CheckVersion result;

	public static class CheckVersion {
		// 强制更新标识
		public boolean forceUpdate = false;
		// 当前版本是否为最新版本
		public boolean newest;
		// 版本号
		public String currentVersion;
		// 应用说明
		public String discrible;
		// 更新日志
		public String updateMessage;
		// 最后版本下载路径
		public String newestDownloadUrl;
		// 应用商店下载链接(应用市场)
		public String appstoreUrl;
	}
}
