// Stand-in for an AdColony ad: whether the attempt to show it found no fill or did not show.
package com.jirbo.adcolony;

public class AdColonyAd {

	boolean noFill;
	boolean shown;

	public boolean noFill() {
		return noFill;
	}

	public boolean notShown() {
		return !shown;
	}
}
