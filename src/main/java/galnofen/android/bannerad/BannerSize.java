/*
 * Standard banner dimensions in dp; each constant holds a fixed width and height, read through its
 * getters.
 */
package galnofen.android.bannerad;

/** Banner sizes, in dp. */
public enum BannerSize {

	BANNER(320, 50),
	MEDIUM_RECTANGLE(300, 250),
	LEADERBOARD(728, 90);

	private final int width;
	private final int height;

	BannerSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

}
