/*
 * Accepts only map entries whose key gets null from AttributeScope.keyMapper.getUnqualifiedKey.
 */
package com.apptimize;

import java.util.Map;

final class UnqualifiedKeyFilter implements EntryFilter {
    @Override
    public boolean matches(Map.Entry<String, Object> entry) {
        return AttributeScope.keyMapper.getUnqualifiedKey(entry.getKey()) == null;
    }
}
