/*
 * Filter that matches a node if either sub-matcher accepts it. The second matcher is tried only
 * when the first one rejects the node.
 */
package com.apptimize;

public class OrNodeMatcher extends AbstractFilter {
	protected SelectorVisitor firstMatcher;
	protected SelectorVisitor secondMatcher;

	public OrNodeMatcher(SelectorVisitor matcher1, SelectorVisitor matcher2) {
		firstMatcher = matcher1;
		secondMatcher = matcher2;
	}

	@Override
	public boolean matches(RuleNode node) {
		if(node.accept(firstMatcher)) {
			return true;
		}
		return node.accept(secondMatcher);
	}
}
