/*
 * Filters directory listings down to APK package files, as a FilenameFilter whose kind field picks
 * the branch taken in accept.
 */
package app.dialog;

import java.io.File;
import java.io.FilenameFilter;

/**
 * FilenameFilter accepting APK files; both instances accept names ending in ".apk".
 */
public final class ApkFileFilter implements FilenameFilter {
    public static final ApkFileFilter settingsFilter = new ApkFileFilter(0);
    public static final ApkFileFilter dirFilter = new ApkFileFilter(1);

    public final int kind;

    public ApkFileFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean accept(File directory, String fileName) {
        // The directory argument is ignored. The match is case-sensitive, so a name ending in
        // ".APK" is rejected.
        switch (kind) {
            case 0: {
                return fileName.endsWith(".apk");
            }
            default: {
                return fileName.endsWith(".apk");
            }
        }
    }
}
