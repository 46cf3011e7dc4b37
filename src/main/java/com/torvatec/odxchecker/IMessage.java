/*
 * One message of a check run or of loading a PDX: the rule and group that wrote it, its code,
 * text and level, the readable path of the element, the element itself, the rule description,
 * the names of the element's diag layer and the ODX file it came from.
 */
package com.torvatec.odxchecker;

import org.apache.xmlbeans.XmlObject;

public interface IMessage {

	String getRule();

	String getGroup();

	String getCode();

	String getMsg();

	EnumSeverity getLevel();

	String getXpath();

	XmlObject getXmlObject();

	String getDescription();

	String getDiagLayerLongName();

	String getDiagLayerShortName();

	String getFileName();
}
