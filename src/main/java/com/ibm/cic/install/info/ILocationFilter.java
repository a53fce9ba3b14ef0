/*
 * Predicate that picks the locations a getLocations call returns.
 */
package com.ibm.cic.install.info;

public interface ILocationFilter {
	
	public boolean accept(ILocation location);

}
