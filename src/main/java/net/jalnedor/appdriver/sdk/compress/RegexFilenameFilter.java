/*
 * Accepts a file when its name alone fully matches the given regular expression; the directory is
 * ignored.
 */
package net.jalnedor.appdriver.sdk.compress;

import java.io.File;
import java.io.FilenameFilter;

final class RegexFilenameFilter implements FilenameFilter {
    private final String pattern;

    RegexFilenameFilter(String pattern) {
        this.pattern = pattern;

    }

    @Override
    public final boolean accept(File dir, String filename) {
        // The whole name must match, so "a.txt" fails pattern "txt" but passes ".*txt".
        return filename.matches(pattern);
    }
}
