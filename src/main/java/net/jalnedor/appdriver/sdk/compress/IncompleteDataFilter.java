/*
 * Accepts names wholly matching appdriver_, anything, then incomplete_data; the directory argument
 * is ignored.
 */
package net.jalnedor.appdriver.sdk.compress;

import java.io.File;
import java.io.FilenameFilter;

final class IncompleteDataFilter implements FilenameFilter {
    public final boolean accept(File dir, String filename) {
        return filename.matches("appdriver_.*incomplete_data");
    }
}
