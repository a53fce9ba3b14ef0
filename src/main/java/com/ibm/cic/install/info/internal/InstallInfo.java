/*
 * Holds the root of a parsed install info file: three namespace and schema values given at
 * construction, and the locations appended through addLocation. getLocations walks those locations
 * in the order they were added and copies the ones the filter accepts into a new array.
 */
package com.ibm.cic.install.info.internal;

import com.ibm.cic.install.info.IInstallInfo;
import com.ibm.cic.install.info.ILocation;
import com.ibm.cic.install.info.ILocationFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The root of an install info file; keeps its locations in the order they were added.
 */
public class InstallInfo extends AbstractInfo implements IInstallInfo {
	
	private String xmlnsXsi;
	private String xmlnsInstalled;
	private String xsiSchemaLocation;
	private List locations = new ArrayList();

	protected InstallInfo(String xmlnsXsi, String xmlnsInstalled, String xsiSchemaLocation) {
		this.xmlnsXsi = xmlnsXsi;
		this.xmlnsInstalled = xmlnsInstalled;
		this.xsiSchemaLocation = xsiSchemaLocation;
	}

	/**
	 * The filter is called once per location, and the result array is sized exactly to the
	 * matches, so when none match it is empty rather than null.
	 */
	public ILocation[] getLocations(ILocationFilter filter) {
		ArrayList result = new ArrayList(locations.size());
		for (Iterator iterator = locations.iterator(); iterator.hasNext();) {
			ILocation location = (ILocation) iterator.next();
			if (filter.accept(location)) {
				result.add(location);
			}
		}
		return (ILocation[]) result.toArray(new ILocation[result.size()]);
	}

	protected void addLocation(Location location) {
		locations.add(location);
	}

}
