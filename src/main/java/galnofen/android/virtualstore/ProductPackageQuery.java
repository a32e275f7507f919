package galnofen.android.virtualstore;

/**
 * The packages of some sections and some package ids; none named asks for all.
 */
public class ProductPackageQuery {

	/**
	 * Empty by default, which asks for every section.
	 */
	String[] sections = new String[0];
	String[] packageIds = new String[0];

	/**
	 * Replaces the sections set before; calls do not add up.
	 */
	public ProductPackageQuery sections(String[] sections) {
		this.sections = sections;
		return this;
	}

	public ProductPackageQuery packageIds(String[] packageIds) {
		this.packageIds = packageIds;
		return this;
	}

}
