/*
 * A package container identified by id, kind and path; the constants are kind values, and
 * InstallInfoUtils matches the self and existingEclipse kinds.
 */
package com.ibm.cic.install.info;

public interface ILocation extends IPackageContainer {
	
	public static final String PRODUCT_KIND = "product"; //$NON-NLS-1$
	public static final String EXISTING_ECLIPSE_KIND = "existingEclipse"; //$NON-NLS-1$
	public static final String LICENSE_KIND = "license"; //$NON-NLS-1$
	public static final String SELF_KIND = "self"; //$NON-NLS-1$
	
	String getId();
	
	String getKind();
	
	String getPath();

}
