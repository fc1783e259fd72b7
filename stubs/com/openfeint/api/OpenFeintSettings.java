// Stand-in for the OpenFeint SDK's settings: only the map that initialize reads.
package com.openfeint.api;

import java.util.HashMap;
import java.util.Map;

public class OpenFeintSettings {
    public Map<String, Object> settings = new HashMap<String, Object>();
}
