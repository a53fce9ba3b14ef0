/*
 * Validates an installed.xml document while building its model as a SAX handler: an InstallInfo
 * root holding Location objects, which hold Package objects that can nest, with property elements
 * setting name/value pairs on their enclosing object. Each element start pushes a stack entry, and
 * handlers find the parent's model object one entry down to attach the new one; an element that
 * fails validation gets none, so its children stay unattached. Problems are collected in the
 * MultiStatus that parse returns instead of stopping the parse, except fatal SAX errors and thrown
 * exceptions. State persists across calls, so each instance serves one parse.
 */
package com.ibm.cic.install.info.internal;

import com.ibm.cic.install.info.IInstallInfo;
import com.ibm.cic.install.launcher.internal.Activator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Stack;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class InstallInfoParser extends DefaultHandler implements
		XmlConstants {

	private static final String PLUGIN_ID = Activator.getPluginId();

	/**
	 * Captures a version in single or double quotes at the end of the processing-instruction data;
	 * example: version="0.0.3" captures 0.0.3.
	 */
	private static final String PI_VERSION_REGEX = PI_VERSION_ATTR + "=['\"]([\\w\\d][\\w\\d\\.]*)['\"]$"; //$NON-NLS-1$
	private static final Pattern PI_VERSION_PATTERN = Pattern.compile(PI_VERSION_REGEX);
	/**
	 * A document without the version processing instruction keeps emptyVersion 0.0.0 and fails
	 * this check.
	 */
	private static final Version EXPECTED_INSTALL_INFO_VERSION = new Version(0, 0, 3);

	private Version installInfoVersion = Version.emptyVersion;
	private InstallInfo installInfo = null;
	/**
	 * One entry per open element, root at the bottom; its size is the depth of the element being
	 * handled.
	 */
	private ElemStack elemStack = new ElemStack();
	private MultiStatus status;

	public InstallInfoParser() {
	}

	/**
	 * Parse given file
	 * 
	 * @param file
	 * @return Parent status containing parse result status
	 */
	public IStatus parse(File file) {
		String location;
		try {
			// The canonical form is only for the status message; falls back to the plain path.
			location = file.getCanonicalPath();
		} catch (IOException e) {
			location = file.getPath();
		}
		// Starts OK; each added child raises its severity to the worst among them, so callers can
		// test isOK.
		status = new MultiStatus(PLUGIN_ID, IStatus.OK, NLS.bind(Messages.InstallInfoParser_parseError, location), null);
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(file);

			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Set on the factory before the parser is created so the parser picks them up.
			disableExternalEntities(factory);
			SAXParser parser = factory.newSAXParser();
			parser.parse(stream, this);
		} catch (Exception e) {
			status.add(exceptionStatus(e));
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {}
			}
		}
		return status;
	}

	/**
	 * @return InstallInfo after a successful parse
	 */
	public IInstallInfo getInstallInfo() {
		// Null when the root element was missing, misnamed or lacked a required attribute.
		return installInfo;
	}

	// DefaultHandler methods
	
	public void processingInstruction(String target, String data) {
		if (PI_INSTALL_INFO_ELEMENT.equals(target)) {
			installInfoVersion = extractVersion(data);
		}
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// Checked at the first element, so only a processing instruction placed before the root
		// affects the result.
		if (elemStack.size() == 0) {
			checkVersion();
		}
		// Pushed before the handlers run, so top() is this element and top(-1) its parent.
		elemStack.push(new ElemStackEntry(qName));
		if (qName.equals(INSTALL_INFO_ELEMENT)) {
			handleInstallInfoAttributes(attributes);			
		} else if (qName.equals(LOCATION_ELEMENT)) {
			handleLocationAttributes(attributes);			
		} else if (qName.equals(PACKAGE_ELEMENT)) {
			handlePackageAttributes(attributes);
		} else if (qName.equals(PROPERTY_ELEMENT)) {
			handlePropertyAttributes(attributes);
		} else {
			// Unknown elements are still pushed, without a model object, so their children attach
			// nowhere.
			unexpectedElement(qName, attributes);
		}
	}

	public void endElement(String uri, String localName, String qName) {
		elemStack.pop();
	}

	public void characters(char[] chars, int start, int length) {
		String text = new String(chars, start, length);
		// Ignore white space
		if (text.trim().length() != 0) {
			unexpectedCharacterData(text);
		}
	}

	public void warning(SAXParseException e) {
		addStatus(IStatus.WARNING, e);
	}

	public void error(SAXParseException e) {
		addStatus(IStatus.ERROR, e);
	}

	public void fatalError(SAXParseException e) throws SAXException {
		addStatus(IStatus.ERROR, e);
		// Rethrowing stops the parse; parse's catch then adds a second status built from the same
		// exception.
		throw e;
	}

	// Parser configuration

	private static void disableExternalEntities(SAXParserFactory factory) {
		setFeature(factory, "http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		setFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		setFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
	}

	private static void setFeature(SAXParserFactory factory, String feature, boolean value) {
		try {
			// Features the implementation rejects are skipped, leaving its default for that
			// feature.
			factory.setFeature(feature, value);
		} catch (Exception e) {
			// Feature not supported by this parser implementation
		}
	}

	// Check methods

	private void checkVersion() {
		// Example: a processing instruction giving 0.0.2 records an error naming 0.0.3 and 0.0.2,
		// and parsing continues.
		if (!installInfoVersion.equals(EXPECTED_INSTALL_INFO_VERSION)) {
			addError(NLS.bind(
			Messages.InstallInfoParser_unexpectedVersion, EXPECTED_INSTALL_INFO_VERSION, installInfoVersion));
		}
	}

	private void handleInstallInfoAttributes(Attributes attributes) {
		boolean hasErrors = false;
		if (!isRootElement()) {
			unexpectedElement(INSTALL_INFO_ELEMENT, attributes);
			hasErrors = true;
		}
		// Extra attributes are reported here and in the other handlers but never stop the model
		// object from being built.
		hasUnexpectedAttributes(attributes, INSTALL_INFO_ELEMENT, new String[] { XMLNS_INSTALLED_ATTR, XMLNS_XSI_ATTR, XSI_SCHEMA_LOCATION_ATTR });
		String xmlnsXsi = attributes.getValue(XMLNS_XSI_ATTR);
		// Each missing required attribute adds its own error and suppresses the InstallInfo.
		if (xmlnsXsi == null) {
			checkRequiredAttribute(INSTALL_INFO_ELEMENT, XMLNS_XSI_ATTR,
			xmlnsXsi);
			hasErrors = true;
		}
		String xmlnsInstalled = attributes.getValue(XMLNS_INSTALLED_ATTR);
		if (xmlnsInstalled == null) {
			checkRequiredAttribute(INSTALL_INFO_ELEMENT,
			XMLNS_INSTALLED_ATTR, xmlnsInstalled);
			hasErrors = true;
		}
		String xsiSchemaLocation = attributes
				.getValue(XSI_SCHEMA_LOCATION_ATTR);
		if (xsiSchemaLocation == null) {
			checkRequiredAttribute(INSTALL_INFO_ELEMENT,
			XSI_SCHEMA_LOCATION_ATTR, xsiSchemaLocation);
			hasErrors = true;
		}
		if (!hasErrors) {
			// Kept as the parse result and on the stack entry so locations and properties can
			// attach to it.
			installInfo = new InstallInfo(xmlnsXsi, xmlnsInstalled,
					xsiSchemaLocation);
			elemStack.top().data = installInfo;
		}
	}

	private void handleLocationAttributes(Attributes attributes) {
		boolean hasErrors = false;
		if (!isTopLevelElement()) {
			unexpectedElement(LOCATION_ELEMENT, attributes);
			hasErrors = true;
		}
		hasUnexpectedAttributes(attributes, LOCATION_ELEMENT, new String[] { ID_ATTR, KIND_ATTR, PATH_ATTR });
		String id = attributes.getValue(ID_ATTR);
		if (id == null) {
			checkRequiredAttribute(LOCATION_ELEMENT, ID_ATTR, id);
			hasErrors = true;
		}
		String kind = attributes.getValue(KIND_ATTR);
		if (kind == null) {
			checkRequiredAttribute(LOCATION_ELEMENT, KIND_ATTR, kind);
			hasErrors = true;
		}
		String path = attributes.getValue(PATH_ATTR);
		if (path == null) {
			checkRequiredAttribute(LOCATION_ELEMENT, PATH_ATTR, path);
			hasErrors = true;
		}
		if (!hasErrors) {
			Location loc = new Location(id, kind, path);
			// Add location to installInfo
			InstallInfo info = (InstallInfo) elemStack.top(-1).data;
			if (info != null) {
				info.addLocation(loc);
			}
			// Stored even when unattached so its own packages and properties still attach to it.
			elemStack.top().data = loc;
		}
	}

	private void handlePackageAttributes(Attributes attributes) {
		boolean hasErrors = false;
		// Packages need depth 3 or more and must not sit inside a property.
		if (isTopLevelElement() || isRootElement() || isPropertySubElement()) {
			unexpectedElement(PACKAGE_ELEMENT, attributes);
			hasErrors = true;
		}
		hasUnexpectedAttributes(attributes, PACKAGE_ELEMENT, new String[] { ID_ATTR, KIND_ATTR, NAME_ATTR, VERSION_ATTR });
		String id = attributes.getValue(ID_ATTR);
		if (id == null) {
			checkRequiredAttribute(PACKAGE_ELEMENT, ID_ATTR, id);
			hasErrors = true;
		}
		
		String kind = attributes.getValue(KIND_ATTR);
		if (kind == null) {
			checkRequiredAttribute(PACKAGE_ELEMENT, KIND_ATTR, kind);
			hasErrors = true;
		}
		
		String name = attributes.getValue(NAME_ATTR);
		
		String versionStr = attributes.getValue(VERSION_ATTR);
		Version version = null;
		// A missing or blank version gives null silently; an unparsable one, such as 1.x, adds an
		// error but the package is still built with a null version.
		if (versionStr != null && versionStr.trim().length() != 0) {
			try {
				version = new Version(versionStr);
			} catch (Throwable e) {
				invalidAttributeValue(PACKAGE_ELEMENT, VERSION_ATTR, versionStr);
			}
		}
		
		if (!hasErrors) {
			Package pkg = new Package(id, kind, name, version);
			elemStack.top().data = pkg;
			// Null parent data leaves the package unattached, as for locations.
			AbstractPackageContainer parent = (AbstractPackageContainer) elemStack.top(-1).data;
			if (parent != null) {
				parent.addPackage(pkg);
			}
		}
	}

	private void handlePropertyAttributes(Attributes attributes) {
		boolean hasErrors = false;
		// Properties may not be the root or sit inside another property; any other depth is
		// accepted.
		if (isRootElement() || isPropertySubElement()) {
			unexpectedElement(PROPERTY_ELEMENT, attributes);
			hasErrors = true;
		}
		hasUnexpectedAttributes(attributes, PROPERTY_ELEMENT, new String[] { NAME_ATTR, VALUE_ATTR });
		String name = attributes.getValue(NAME_ATTR);
		if (name == null) {
			checkRequiredAttribute(PROPERTY_ELEMENT, NAME_ATTR, name);
			hasErrors = true;
		}
		String value = attributes.getValue(VALUE_ATTR);
		if (value == null) {
			checkRequiredAttribute(PROPERTY_ELEMENT, VALUE_ATTR, value);
			hasErrors = true;
		}
		if (!hasErrors) {
			// Sets the pair on the parent's model object; the property's own entry keeps no data,
			// so nothing nests under it.
			AbstractInfo info = elemStack.top(-1).data;
			if (info != null) {
				info.setProperty(name, value);
			}
		}
	}

	// Status methods
	
	private IStatus exceptionStatus(Exception e) {
		return new Status(IStatus.ERROR, PLUGIN_ID, e.toString(), e);
	}

	private void addStatus(int severity, SAXParseException e) {
		String message = getMessage(e);
		status.add(new Status(severity, PLUGIN_ID, message));
	}
	
	private void addError(String msg) {
		status.add(new Status(IStatus.ERROR, PLUGIN_ID, msg));
	}

	private String getMessage(SAXParseException e) {
		StringBuffer sb = new StringBuffer();
		String systemId = e.getSystemId();
		if (systemId != null) {
			sb.append(systemId).append(':');
		}
		sb.append(e.getLineNumber()).append(':');
		sb.append(e.getColumnNumber()).append(": ").append(e.getMessage()); //$NON-NLS-1$
		return sb.toString();
	}
	
	// Message formatting methods
	
	private boolean checkRequiredAttribute(String element, String name,
			String value) {
		if (value == null) {
			addError(NLS.bind(
			Messages.InstallInfoParser_missingRequiredAttribute, element, name));
			return false;
		}
		return true;
	}

	private void unexpectedAttribute(String element, String attribute,
			String value) {
		addError(NLS.bind(
		Messages.InstallInfoParser_unexpectedAttribute, new Object[] { element, attribute, value }));
	}

	private void invalidAttributeValue(String element, String attribute,
			String value) {
		addError(NLS.bind(
		Messages.InstallInfoParser_illegalValueForAttribute, new Object[] { attribute, element, value }));
	}
	
	private void unexpectedElement(String element, Attributes attributes) {
		// The context is the parent's name, or the element's own name at the root, since it is
		// already pushed.
		addError(NLS.bind(
		Messages.InstallInfoParser_unexpectedElement, new Object[] { elemStack.size() > 1 ? elemStack.top(-1) : elemStack.top(), element, toString(attributes) }));
	}
	
	private void unexpectedCharacterData(String cdata) {
		addError(NLS.bind(
		Messages.InstallInfoParser_unexpectedCharacterData, elemStack.top().toString(), cdata.trim()));
	}
	
	private static String toString(Attributes attributes) {
		StringBuffer result = new StringBuffer();
		toString(result, attributes);
		return result.toString();
	}

	/**
	 * Each attribute becomes a space, its qualified name and its trimmed value in double quotes,
	 * as id="a".
	 */
	private static void toString(StringBuffer sb, Attributes attributes) {
		for (int i = 0; i < attributes.getLength(); i++) {
			String name = attributes.getQName(i);
			String value = attributes.getValue(i).trim();
			sb.append(' ').append(name);
			sb.append('=').append('"');
			sb.append(value);
			sb.append('"');
		}
	}
	
	private boolean hasUnexpectedAttributes(Attributes attributes,
			String elemName, String[] expectedAttributes) {
		boolean result = false;
		int len = attributes.getLength();
		// Qualified names are compared exactly; each one not in the list is reported with its
		// trimmed value.
		for (int i = 0; i < len; i++) {
			String name = attributes.getQName(i);
			boolean foundit = false;
			for (int j = 0; j < expectedAttributes.length; j++) {
				String expectedAttribute = expectedAttributes[j];
				if (name.equals(expectedAttribute)) {
					foundit = true;
					break;
				}
			}
			if (!foundit) {
				String value = attributes.getValue(i).trim();
				unexpectedAttribute(elemName, name, value);
				result = true;
			}
		}
		return result;
	}
	
	// Convenience methods
	
	private boolean isRootElement() {
		if (elemStack.size() == 1) {
			return true;
		}
		return false;
	}
	
	private boolean isTopLevelElement() {
		if (elemStack.size() == 2) {
			return true;
		}
		return false;
	}
	
	private boolean isPropertySubElement() {
		// There is no parent entry at the root, so the answer there is false.
		ElemStackEntry entry = elemStack.top(-1);
		if (entry == null) {
			return false;
		}
		return entry.name.equals(PROPERTY_ELEMENT);
	}

	private static Version extractVersion(String data) {
		// Replaces the matched version=... text with its captured value, so version='0.0.3'
		// becomes 0.0.3; any text before it stays, and a result Version cannot parse throws
		// IllegalArgumentException, which ends the parse.
		return new Version(PI_VERSION_PATTERN.matcher(data).replaceAll("$1")); //$NON-NLS-1$
	}
	
	private static class ElemStack extends Stack {
		
		public ElemStackEntry top() {
			return (ElemStackEntry) peek();
		}
		
		public ElemStackEntry top(int topRelativeIndex) {
			// Relative to the top: with size 3, top(-1) reads index 1; with size 1 it computes -1
			// and returns null rather than throwing, as does any positive offset.
			int topIndex = this.size() - 1;
			int index = topIndex + topRelativeIndex;
			if (index < 0 || index > topIndex) {
				return null;
			}
			return (ElemStackEntry) get(index);
		}
		
	}

	private static class ElemStackEntry {
		
		public String name;
		/**
		 * Stays null for properties, unknown elements and elements that failed validation.
		 */
		public AbstractInfo data = null;

		public ElemStackEntry(String name) {
			this.name = name;
		}

		public String toString() {
			return name;
		}
		
	}

}
