package com.mitaria.util.filebrowser;

/**
 * One row of the file browser dialog: a file name and its icon.
 */
public class FileExplorerItem {
	public String file;
	public int icon;

	public FileExplorerItem(String file, int icon) {
		this.file = file;
		this.icon = icon;
	}

	/**
	 * The dialog's ArrayAdapter shows this text.
	 */
	@Override
	public String toString() {
		return file;
	}
}
