/*
 * Visitor step that works out the bucket for this name and namespace at each sampling rule, and
 * only then hands the rule to the inner visitor. The bucket is held in a field only while that
 * visit runs, so inner visitors can read it through getBucket. Config sets and descendant rules
 * are accepted without doing any work.
 */
package com.apptimize;

class BucketingVisitor extends VisitorChain {
    private static final String MESSAGE = decode("");
    private final String name;
    private final String namespace;
    private Integer bucket = null;

    public BucketingVisitor(String name, String namespace, SelectorVisitor inner) {
        super(inner);
        this.name = name;
        this.namespace = namespace;
    }

    // Strings are stored XOR-masked with a five-value repeating key.
    private static String decode(String encoded) {
        // Each char is XORed with the key for its position mod 5, so position 7 uses the case 2
        // key; the result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static Integer getBucket(BucketingVisitor visitor) {
        return visitor.bucket;
    }

    @Override public boolean visit(SamplingRule rule) {
        // The old value is restored in finally, so nested sampling rules each see their own bucket
        // and an exception does not leave a stale one behind.
        Integer oldValue = this.bucket;
        try {
            this.bucket = rule.bucketFor(this.name, this.namespace);
            // A null bucket logs a forced debug message and returns false without visiting the
            // inner chain.
            if (this.bucket == null) {
                ApptimizeLogger.logForcedDebug(StateSyncManager.LOG_TAG, MESSAGE);
                return false;
            }
            // The inner visit's result is ignored; this method returns true whenever a bucket was
            // found.
            super.visit(rule);
        } finally {
            this.bucket = oldValue;
        }
        return true;
    }

    @Override public boolean visit(ConfigSet configSet) {
        return true;
    }

    @Override public boolean visit(DescendantRule rule) {
        return true;
    }
}
