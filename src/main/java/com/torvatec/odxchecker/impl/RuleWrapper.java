/*
 * Holds a loaded rule and its activation flag.
 */
package com.torvatec.odxchecker.impl;

import com.torvatec.odxchecker.ICheckRule;
import com.torvatec.odxchecker.IRuleWrapper;

/**
 * The activation flag is a boxed Boolean fixed at construction. Code that unboxes it, such as the
 * test's names helper, throws NullPointerException if it is null.
 */
public class RuleWrapper implements IRuleWrapper {

	private ICheckRule rule;
	private Boolean active;

	public RuleWrapper(ICheckRule rule, Boolean active) {
		this.rule = rule;
		this.active = active;
	}

	@Override
	public ICheckRule getRule() {
		return rule;
	}

	@Override
	public Boolean getActive() {
		return active;
	}
}
