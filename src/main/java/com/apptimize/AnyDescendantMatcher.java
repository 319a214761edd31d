/*
 * Filter that matches a node when at least one of its direct children, taken from getChildren(),
 * accepts the sub-matcher.
 */
package com.apptimize;

public class AnyDescendantMatcher extends AbstractFilter {

	private final SelectorVisitor matcher;
	public AnyDescendantMatcher(SelectorVisitor subMatch) {
		this.matcher = subMatch;
	}

	@Override
	public boolean matches(RuleNode node) {
		int lastPoll = StackVisitor.flag;
		boolean result = false;
		// The loop returns as soon as a child accepts; a node with no children falls through to
		// false.
		for(RuleNode child : node.getChildren()) {
			if(child.accept(matcher)) {
				return true;
			}
			if(lastPoll != 0) {
				break;
			}
		}
		return result;
	}
}
