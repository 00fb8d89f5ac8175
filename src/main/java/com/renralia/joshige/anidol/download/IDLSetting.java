/*
 * Describes one downloadable file: its source URL, local folder, version, file name and record
 * key.
 */
package com.renralia.joshige.anidol.download;

public interface IDLSetting {
    public String getDLPath();
    public String getSavePath();
    public long getVersion();
    public String getFileName();
    public String getSaveFileKeyName();
}
