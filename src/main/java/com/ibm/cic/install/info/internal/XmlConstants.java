package com.ibm.cic.install.info.internal;

/**
 * Names are matched against qualified names exactly as written, including prefixes.
 */
public interface XmlConstants {
	
	// Elements
	String INSTALL_INFO_ELEMENT = "installInfo"; //$NON-NLS-1$
	String LOCATION_ELEMENT = "location"; //$NON-NLS-1$
	String PACKAGE_ELEMENT = "package"; //$NON-NLS-1$
	String PROPERTY_ELEMENT = "property"; //$NON-NLS-1$
	
	// Common attributes
	String XMLNS_XSI_ATTR = "xmlns:xsi"; //$NON-NLS-1$
	String XMLNS_INSTALLED_ATTR = "xmlns:installed"; //$NON-NLS-1$
	String XSI_SCHEMA_LOCATION_ATTR = "xsi:schemaLocation"; //$NON-NLS-1$
	String ID_ATTR = "id"; //$NON-NLS-1$
	String KIND_ATTR = "kind"; //$NON-NLS-1$
	String PATH_ATTR = "path"; //$NON-NLS-1$
	String VERSION_ATTR = "version"; //$NON-NLS-1$
	String NAME_ATTR = "name"; //$NON-NLS-1$
	String VALUE_ATTR = "value"; //$NON-NLS-1$
	
	// Processing instruction names
	String PI_INSTALL_INFO_ELEMENT = INSTALL_INFO_ELEMENT;
	
	// Processing instruction attributes
	String PI_VERSION_ATTR = "version"; //$NON-NLS-1$
	
}
