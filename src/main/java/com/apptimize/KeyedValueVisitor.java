package com.apptimize;

class KeyedValueVisitor extends VisitorChain {
    private static final String MESSAGE = decode("");
    private final String name;
    private final String namespace;
    private Integer cachedValue = null;

    public KeyedValueVisitor(String name, String namespace, SelectorVisitor inner) {
        super(inner);
        this.name = name;
        this.namespace = namespace;
    }

    // Strings are stored XOR-masked with a five-value repeating key.
    private static String decode(String encoded) {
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

    static Integer _access$900(KeyedValueVisitor visitor) {
        return visitor.cachedValue;
    }

    @Override public boolean visit(SiblingRule rule) {
        Integer oldValue = this.cachedValue;
        try {
            this.cachedValue = rule.bucketFor(this.name, this.namespace);
            if (this.cachedValue == null) {
                ApptimizeLogger.logForcedDebug(StateSyncManager.LOG_TAG, MESSAGE);
                return false;
            }
            super.visit(rule);
        } finally {
            this.cachedValue = oldValue;
        }
        return true;
    }

    @Override public boolean visit(ParentRule config) {
        return true;
    }

    @Override public boolean visit(DescendantRule rule) {
        return true;
    }
}
