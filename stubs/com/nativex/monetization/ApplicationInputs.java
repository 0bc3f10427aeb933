// Stand-in for NativeX's ApplicationInputs: the app's ids handed to MonetizationManager.initialize.
package com.nativex.monetization;

public class ApplicationInputs {
	private int appId;
	private String applicationName;
	private String packageName;
	private String publisherUserId;

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setPublisherUserId(String publisherUserId) {
		this.publisherUserId = publisherUserId;
	}

	@Override
	public String toString() {
		return "{appId=" + appId + ", applicationName=" + applicationName + ", packageName=" + packageName
				+ ", publisherUserId=" + publisherUserId + "}";
	}
}
