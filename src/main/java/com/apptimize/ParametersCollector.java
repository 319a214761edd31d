package com.apptimize;

class ParametersCollector extends Visitor
{
    /**
     * Interceptor this visitor was created for.
     */
    final TaskInterceptor interceptor;

    /**
     * Parameters builder that is the target of the visitor.
     */
    final ParametersBuilder builder;

    ParametersCollector(final TaskInterceptor interceptor,
                        final ParametersBuilder builder)
    {
        super();

        int guardCount = TaskInterceptor.guardCount;

        this.interceptor = interceptor;

        this.builder = builder;

        if (NamedRunnable.flowCount != 0)
        {
            guardCount++;
            TaskInterceptor.guardCount = guardCount;
        }
    }

    /**
     * Collect the event binding into the parameters builder.
     */
    @Override
    public boolean visit(final RuleSet ruleSet)
    {
        int guardCount = TaskInterceptor.guardCount;

        this.builder.add(ruleSet.getEventBinding());

        if (guardCount != 0)
        {
            int flowCount = NamedRunnable.flowCount;
            flowCount++;
            NamedRunnable.flowCount = flowCount;
        }

        return true;
    }
}
