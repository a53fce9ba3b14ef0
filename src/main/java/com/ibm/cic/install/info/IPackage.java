/*
 * An installable unit with id, kind, optional name and OSGi version, which may itself hold nested
 * packages.
 */
package com.ibm.cic.install.info;

import org.osgi.framework.Version;

public interface IPackage extends IPackageContainer {
	
	String OFFERING_KIND = "offering"; //$NON-NLS-1$
	String FEATURE_KIND = "feature"; //$NON-NLS-1$
	String FIX_KIND = "fix"; //$NON-NLS-1$
	
	String getId();
	
	String getKind();
	
	String getName();
	
	Version getVersion();

}
