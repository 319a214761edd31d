/*
 * Immutable pair of a last-modified date and a content string.
 */
package com.apptimize;

import java.util.Date;

class FileFlagInfo {
    final Date lastModified;
    final String content;

    FileFlagInfo(Date lastModified, String content, Throwable error) {
        this.lastModified = lastModified;
        this.content = content;
    }
}
