/*
 * Read access to named string properties, optionally with a fallback value.
 */
package com.ibm.cic.install.info;

public interface IInfo {
	
	String getProperty(String key);
	
	String getProperty(String key, String defaultValue);

}
