package com.evrotia.goscreenlock.theme.blossom.view;

import java.io.File;

/**
 * Orders the custom wallpaper files oldest first, then by name, so a newly stored wallpaper takes
 * the last position of the grid.
 */
public class CustomFileKey implements Comparable<CustomFileKey> {

	private final File file;
	private final long modified;

	public CustomFileKey(File file) {
		this.file = file;
		this.modified = file.lastModified();
	}

	public File getFile() {
		return file;
	}

	@Override
	public int compareTo(CustomFileKey other) {
		if (modified != other.modified) {
			return modified < other.modified ? -1 : 1;
		}
		return file.getName().compareTo(other.file.getName());
	}
}
