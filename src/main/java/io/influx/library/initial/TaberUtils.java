/*
 * Returns the Taber list from Initial.commonData, or null when nothing is loaded.
 */
package io.influx.library.initial;

import java.util.List;

public class TaberUtils {

    public static List<String> getTabers() {
        if (Initial.commonData == null || Initial.commonData.get("Taber") == null) {
            return null;
        }
        return (List<String>) Initial.commonData.get("Taber");
    }
}
