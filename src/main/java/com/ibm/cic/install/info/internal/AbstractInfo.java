package com.ibm.cic.install.info.internal;

import com.ibm.cic.install.info.IInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps properties by name; a later property of the same name replaces the earlier one.
 */
public abstract class AbstractInfo implements IInfo {
	
	private Map properties = new HashMap();

	protected AbstractInfo() {}

	public String getProperty(String key) {
		return (String) properties.get(key);
	}

	public String getProperty(String key, String defaultValue) {
		String value = getProperty(key);
		return value == null ? defaultValue : value;
	}

	protected void setProperty(String name, String value) {
		properties.put(name, value);
	}

}
