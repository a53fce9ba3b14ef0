/*
 * Parsed package with fixed id, kind, optional name and version, plus any nested packages and
 * properties the parser attaches.
 */
package com.ibm.cic.install.info.internal;

import com.ibm.cic.install.info.IPackage;

import org.osgi.framework.Version;

public class Package extends AbstractPackageContainer implements IPackage {
	
	private String id;
	private String kind;
	private String name;
	/**
	 * Null when the version attribute was missing, blank or unparsable.
	 */
	private Version version;

	protected Package(String id, String kind, String name, Version version) {
		this.id = id;
		this.kind = kind;
		this.name = name;
		this.version = version;
	}

	public String getId() {
		return id;
	}

	public String getKind() {
		return kind;
	}

	public String getName() {
		return name;
	}

	public Version getVersion() {
		return version;
	}

}
