/*
 * Declares a rule's version number and the list of upload target strings it provides.
 */
package com.apptimize;

import java.util.List;

interface Rule {
    int getVersion();

    List<String> getUploadTargets();
}
