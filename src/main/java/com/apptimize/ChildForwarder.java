/*
 * Visitor step that sends each child of a rule node to the source visitor.
 */
package com.apptimize;

public class ChildForwarder extends AbstractVisitor {
    public ChildForwarder(SelectorVisitor source) {
        this.source = source;
    }

    @Override
    public void visit(RuleNode visit) {
        // The flag is read once, before the loop starts. When it is nonzero, only the first child
        // is visited, and a node with no children visits nothing.
        int skipGuard = StackVisitor.flag;
        for (RuleNode child : visit.getChildren()) {
            child.accept(source);
            if (skipGuard != 0)
                break;
        }
    }

    private final SelectorVisitor source;
}
