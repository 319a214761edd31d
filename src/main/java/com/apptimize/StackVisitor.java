/*
 * Keeps a stack of results for nodes of one type: visit pushes compute's result, leave pops it,
 * and current reads the innermost value. visit and leave must be paired for every matching node.
 */
package com.apptimize;

import java.util.Stack;

public abstract class StackVisitor<V, S> {
    static int flag;
    private Class<V> type;
    private Stack<S> stack;

    protected abstract S compute(V object);

    public StackVisitor(Class<V> type, S initial) {
        this.stack = new Stack<>();
        this.type = type;
        // The initial value sits at the bottom, so current works before any node is visited;
        // popping it makes peek throw EmptyStackException.
        this.stack.push(initial);
    }

    public void visit(RuleNode x){
        if (this.type.isInstance(x)) {
            this.stack.push(compute(type.cast(x)));
        }
    }

    public S current(){
        return this.stack.peek();
    }

    public void leave(RuleNode x){
        if (this.type.isInstance(x)) {
            this.stack.pop();
        }
    }
}
