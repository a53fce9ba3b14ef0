package com.ibm.cic.install.info;

public interface IInstallInfo extends IInfo {
	
	/**
	 * Returns the accepted locations in document order, in a new array of length zero when none
	 * match.
	 */
	ILocation[] getLocations(ILocationFilter locationFilter);

}
