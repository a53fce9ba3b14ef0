/*
 * Base for info objects holding child packages in insertion order, filled by the parser through
 * addPackage and read back as new arrays.
 */
package com.ibm.cic.install.info.internal;

import com.ibm.cic.install.info.IPackage;
import com.ibm.cic.install.info.IPackageContainer;
import com.ibm.cic.install.info.IPackageFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractPackageContainer extends AbstractInfo implements IPackageContainer {
	
	private List packages = new ArrayList();

	protected AbstractPackageContainer() {}

	public IPackage[] getPackages() {
		return (IPackage[]) packages.toArray(new IPackage[packages.size()]);
	}
	
	/**
	 * Keeps list order; returns an empty array when nothing matches.
	 */
	public IPackage[] getPackages(IPackageFilter filter) {
		ArrayList result = new ArrayList(packages.size());
		for (Iterator iterator = packages.iterator(); iterator.hasNext();) {
			IPackage pkg = (IPackage) iterator.next();
			if (filter.accept(pkg)) {
				result.add(pkg);
			}
		}
		return (IPackage[]) result.toArray(new IPackage[result.size()]);
	}

	/**
	 * Duplicates are kept; ids are not checked.
	 */
	protected void addPackage(IPackage pkg) {
		packages.add(pkg);
	}

}
