/*
 * Plain holder of one APK's display values, all kept as strings exactly as set, so size, version,
 * date and download count get no numeric checks. Every field is null until its setter is called.
 */
package org.pridefen.apkinstaller;

// One APK row of the project's list
public class ListViewDataDetails {

	private String apkName;
	private String description;
	private String version;
	private String size;
	private String datetime;
	/**
	 * Download count kept as text; ApkScreenTest expects "2" here after two downloads and a
	 * refresh.
	 */
	private String count;

	public String getApkName() {
		return apkName;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
