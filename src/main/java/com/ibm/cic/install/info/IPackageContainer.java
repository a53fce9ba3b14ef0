/*
 * Info object holding packages, listed whole or narrowed by a filter.
 */
package com.ibm.cic.install.info;

public interface IPackageContainer extends IInfo {
	
	IPackage[] getPackages();
	
	IPackage[] getPackages(IPackageFilter packageFilter);

}
