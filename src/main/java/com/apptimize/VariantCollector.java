package com.apptimize;

import java.util.List;

/**
 * Collects active variants into a list.
 */
class VariantCollector extends Visitor
{

    /**
     * Container that is the destination of the visitor.
     */
    final ExperimentContainer container;

    /**
     * List containing active variants of an {@link ExperimentContainer}.
     */
    final List variants;

    VariantCollector(final ExperimentContainer container, final List variants)
    {
        super();

        this.container = container;

        this.variants = variants;
    }

    /**
     * Add an experiment to the active variants list.
     */
    @Override
    public boolean visit(final TestVariant experiment)
    {
        this.variants.add(experiment);

        return true;
    }

    /**
     * Add a variant to the active variants list.
     */
    @Override
    public boolean visit(final Variant variant)
    {
        this.variants.add(variant);

        return true;
    }

}
