/*
 * Parsed location with fixed id, kind and path, plus the packages and properties the parser
 * attaches to it.
 */
package com.ibm.cic.install.info.internal;

import com.ibm.cic.install.info.ILocation;

public class Location extends AbstractPackageContainer implements ILocation {
	
	private String id;
	private String kind;
	private String path;

	/**
	 * The parser passes only non-null values.
	 */
	protected Location(String id, String kind, String path) {
		this.id = id;
		this.kind = kind;
		this.path = path;
	}

	public String getId() {
		return id;
	}

	public String getKind() {
		return kind;
	}

	public String getPath() {
		return path;
	}

}
