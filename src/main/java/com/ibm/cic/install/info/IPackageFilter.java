/*
 * Predicate deciding which packages a filtered getPackages call returns.
 */
package com.ibm.cic.install.info;

public interface IPackageFilter {
	
	public boolean accept(IPackage pkg);

}
