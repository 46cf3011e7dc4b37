/*
 * Value object of one message, filled by Checker201 when a rule writes it or when loading a PDX
 * fails.
 */
package com.torvatec.odxchecker.impl;

import com.torvatec.odxchecker.EnumSeverity;
import com.torvatec.odxchecker.IMessage;

import org.apache.xmlbeans.XmlObject;

/**
 * Immutable once built, because all values are set only in the constructor and there are no
 * setters. Any value may be null or empty: the tests show a failing-rule message with an empty
 * xpath and a null file name, and a layer message with a null long name.
 */
public class Message implements IMessage {

	private String rule;
	private String group;
	private String code;
	private String msg;
	private EnumSeverity level;
	private String xpath;
	private XmlObject xmlObject;
	private String description;
	private String diagLayerLongName;
	private String diagLayerShortName;
	private String fileName;

	/**
	 * Arguments are positional and nine of them are Strings, so swapped values such as
	 * diagLayerLongName and diagLayerShortName still compile; callers must keep this exact order.
	 */
	public Message(String rule, String group, String code, String msg, EnumSeverity level, String xpath,
			XmlObject xmlObject, String description, String diagLayerLongName, String diagLayerShortName,
			String fileName) {
		this.rule = rule;
		this.group = group;
		this.code = code;
		this.msg = msg;
		this.level = level;
		this.xpath = xpath;
		this.xmlObject = xmlObject;
		this.description = description;
		this.diagLayerLongName = diagLayerLongName;
		this.diagLayerShortName = diagLayerShortName;
		this.fileName = fileName;
	}

	@Override
	public String getRule() {
		return rule;
	}

	@Override
	public String getGroup() {
		return group;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String getMsg() {
		return msg;
	}

	@Override
	public EnumSeverity getLevel() {
		return level;
	}

	@Override
	public String getXpath() {
		return xpath;
	}

	@Override
	public XmlObject getXmlObject() {
		return xmlObject;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getDiagLayerLongName() {
		return diagLayerLongName;
	}

	@Override
	public String getDiagLayerShortName() {
		return diagLayerShortName;
	}

	@Override
	public String getFileName() {
		return fileName;
	}
}
