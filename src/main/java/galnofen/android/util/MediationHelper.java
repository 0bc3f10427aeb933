/*
 * Splits a feature string shaped like name(params) into a map: key "feature" holds the name and
 * key "featureParams" holds the trimmed text between the first "(" and first ")"; null input gives
 * an empty map.
 */
package galnofen.android.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Stateless helper used to parse feature set using mediation
 */
public class MediationHelper {

  private final static Logger log = new Logger(MediationHelper.class);

  public static Map<String, String> deserializeFeatureParams(String feature) {
    Map<String, String> featureParams = new HashMap<String, String>();

    if (feature != null) {
      featureParams.put("feature", feature);

      // Example: "video( 3 )" gives feature "video" and featureParams "3"; for "a)b(c" the feature
      // becomes "a)b", then substring throws, which is logged, so featureParams is absent.
      if (feature.contains("(") && feature.contains(")")) {
        int startPos = feature.indexOf("(");
        int endPos = feature.indexOf(")");

        if (startPos != -1) {
          featureParams.put("feature", feature.substring(0, startPos));
        }

        try {
          String params = feature.substring(startPos + 1, endPos);

          if (params.trim().length() > 0) {
            params = params.trim();
          } else {
            params = "";
          }

          featureParams.put("featureParams", params);
        } catch (IndexOutOfBoundsException e) {
          log.d(e);
        }
      }
    }

    return featureParams;

  }
}
