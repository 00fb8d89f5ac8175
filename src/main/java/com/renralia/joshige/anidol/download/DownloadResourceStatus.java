/*
 * Outcomes a loader reports for a resource lookup or download.
 */
package com.renralia.joshige.anidol.download;

public enum DownloadResourceStatus {
    DOWNLOADED,
    EMBEDDED,
    NOT_FOUND,
    NONE,
}
