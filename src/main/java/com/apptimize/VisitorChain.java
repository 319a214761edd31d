/*
 * Builds a two-part visitor tree. The first part sends each node to every registered StackVisitor
 * and then to inner; the second part passes it to ChildForwarder and then LeaveDispatcher.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

public class VisitorChain extends PairVisitor {
    public VisitorChain(SelectorVisitor inner) {
        // this cannot be used before super returns, so both halves are assigned afterwards.
        super(null, null);
        this.first = new PairVisitor(
                new ChainDispatcher(this),
                inner
        );


        this.second = new PairVisitor(
                new ChildForwarder(this),
                new LeaveDispatcher(this)
        );
    }

    public VisitorChain addVisitor(StackVisitor<?, ?> visitor) {
        // Returns this so that registrations can be chained.
        this.visitors.add(visitor);
        return this;
    }

    /**
     * Read at visit time by ChainDispatcher, so visitors added after construction still take part.
     */
    List<StackVisitor<?, ?>> visitors = new ArrayList<>();
}
