/*
 * Gathers the keys referenced by rule-node conditions into one set that grows across calls.
 * matches() accepts Configurable nodes, reading both getAllConditions and getAnyConditions, and
 * ExperimentContainer nodes, reading getConditions, and adds each condition's getKeys(provider)
 * result to the set. A node that is both types is read as Configurable. getCollectedKeys hands out
 * the accumulated set, and errorMessages supplies the warning text logged when a key lookup
 * throws.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class ExpressionKeyCollector extends AbstractFilter {
    /**
     * A HashSet, so a key used by several conditions or nodes is kept once; nothing here clears
     * it.
     */
    private final Set<String> collectedKeys = new HashSet<String>();
    private final Evaluation provider;
    /**
     * Warning texts: slot 0 for UnsupportedEncodingException, slot 1 for MalformedURLException and
     * slot 2 for ConfigException.
     */
    private final static String[] errorMessages;

    static {
        // The loop fills the array in order: the first pass (state -1) writes slot 0, state 0
        // writes slot 1, and state 1 writes slot 2 and leaves the loop.
        String[] arr = new String[3];
        String ourString = "";
        int currentLineIndex = 0;
        int nextState = -1;
        decoding:
        while (true) {
            int state = nextState;
            char[] obj = ourString.toCharArray();
            int length = obj.length;
            int j = 0;
            // Each character is XOR-ed with a rolling five-value key
            if (length != 0) do {
                int key;
                switch (j % 5) {
                    case 0:
                        key = 65;
                        break;
                    case 1:
                        key = 17;
                        break;
                    case 2:
                        key = 46;
                        break;
                    case 3:
                        key = 101;
                        break;
                    default:
                        key = 56;
                        break;
                }
                obj[j] = (char) (obj[j] ^ key);
                j++;
            } while (j < length);
            String yourString = new String(obj).intern();
            switch (state) {
                case 0:
                    arr[currentLineIndex] = yourString;
                    currentLineIndex = 2;
                    ourString = "";
                    nextState = 1;
                    break;
                case 1:
                    arr[currentLineIndex] = yourString;
                    break decoding;
                default:
                    arr[currentLineIndex] = yourString;
                    currentLineIndex = 1;
                    ourString = "";
                    nextState = 0;
                    break;
            }
        }
        errorMessages = arr;
    }

    public ExpressionKeyCollector(Evaluation provider) {
        this.provider = provider;
    }

    @Override
    public boolean matches(RuleNode node) {
        int flag = FlowFlags.flowFlag;

        List<? extends Condition> conditions;
        // Other node types are rejected without touching the set.
        if (!(node instanceof Configurable) && !(node instanceof ExperimentContainer)) {
            return false;
        }

        try {
            if (node instanceof Configurable) {
                conditions = ((Configurable) node).getAllConditions();
            } else {
                conditions = ((ExperimentContainer) node).getConditions();
            }

            // With a nonzero flowFlag this loop stops after the first condition, and the loop
            // below returns after its first.
            for (Condition condition : conditions) {
                collectedKeys.addAll(condition.getKeys(provider));

                if (flag == 0) {
                    continue;
                }

                break;
            }

            if (node instanceof Configurable) {
                for (Condition condition : ((Configurable) node).getAnyConditions()) {
                    collectedKeys.addAll(condition.getKeys(provider));

                    if (flag == 0) {
                        continue;
                    }

                    return false;
                }

                return false;
            }

            // Each completed path returns false, so the result does not report a match; true comes
            // only after an exception below is logged, and keys added before the failure stay in
            // the set.
            return false;
        } catch (MalformedURLException e1) {
            ApptimizeLogger.logWarningWithThrowable(StateSyncManager.LOG_TAG, errorMessages[1], e1);
        } catch (UnsupportedEncodingException e2) {
            ApptimizeLogger.logWarningWithThrowable(StateSyncManager.LOG_TAG, errorMessages[0], e2);
        } catch (ConfigException e3) {
            ApptimizeLogger.logWarningWithThrowable(StateSyncManager.LOG_TAG, errorMessages[2], e3);
        }

        return true;
    }

    /**
     * Returns the field itself rather than a copy, so callers see later additions and can alter
     * the set.
     */
    static Set getCollectedKeys(ExpressionKeyCollector collector) {
        return collector.collectedKeys;
    }

}
