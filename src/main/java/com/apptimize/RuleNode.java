/*
 * Tree node contract: accept hands the node to a SelectorVisitor, and getChildren returns the
 * nodes below it for traversal.
 */
package com.apptimize;

import java.util.List;

interface RuleNode {
    boolean accept(SelectorVisitor visitor);

    List<RuleNode> getChildren();
}
