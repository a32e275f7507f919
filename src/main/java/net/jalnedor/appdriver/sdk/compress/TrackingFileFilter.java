package net.jalnedor.appdriver.sdk.compress;

import java.io.File;
import java.io.FileFilter;

/** Accepts the stored tracking event files (see TrackingEvent.save). */
final class TrackingFileFilter implements FileFilter {
	TrackingFileFilter(TrackerThread thread) {
	}

	public boolean accept(File file) {
		// Directories and files without the prefix in the files dir are skipped.
		return file.isFile() && file.getName().startsWith(TrackingEvent.FILE_PREFIX);
	}
}
