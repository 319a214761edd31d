package com.apptimize;

import java.util.HashMap;

class StringMap extends HashMap<String, String> {
}
