package com.zebra.rfid.rfidmanager;

/**
 * One row of FilePicker: a folder, a file or the ".." entry, with the path it stands for.
 * getIconName names a drawable without the "drawable/" prefix.
 */
public class ListItem {
	private String title;
	private String subtitle;
	private String date;
	private String iconName;
	private String path;

	/**
	 * The subtitle is "Folder", the size in bytes, or "Parent Directory". The date is empty for
	 * "..".
	 */
	public ListItem(String title, String subtitle, String date, String iconName, String path) {
		this.title = title;
		this.subtitle = subtitle;
		this.date = date;
		this.iconName = iconName;
		this.path = path;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getDate() {
		return date;
	}

	public String getIconName() {
		return iconName;
	}

	public String getPath() {
		return path;
	}
}
