package com.apptimize;

import java.util.List;

public interface Rule {
    int getVersion();

    List<String> getUploadTargets();
}
