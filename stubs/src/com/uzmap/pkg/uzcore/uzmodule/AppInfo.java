// Stand-in for the APICloud engine (host program): the app's config.xml feature values.
package com.uzmap.pkg.uzcore.uzmodule;

import java.util.HashMap;
import java.util.Map;

public class AppInfo {

    private final Map<String, String> mFeatures = new HashMap<>();

    public String getFeatureValue(String feature, String key) {
        return mFeatures.get(feature + "/" + key);
    }

    /** The host's side: sets a feature value. */
    public void setFeatureValue(String feature, String key, String value) {
        mFeatures.put(feature + "/" + key, value);
    }
}
