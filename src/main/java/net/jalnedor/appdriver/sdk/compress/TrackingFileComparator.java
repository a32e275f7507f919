package net.jalnedor.appdriver.sdk.compress;

import java.io.File;
import java.util.Comparator;

/** Orders event files oldest first, so events are sent in the order they were stored. */
final class TrackingFileComparator implements Comparator<File> {
	TrackingFileComparator(TrackerThread thread) {
	}

	public int compare(File a, File b) {
		// Oldest first.
		if (a.lastModified() != b.lastModified())
			return a.lastModified() < b.lastModified() ? -1 : 1;
		// Files with the same timestamp fall back to name order, so the order stays total.
		return a.getName().compareTo(b.getName());
	}
}
