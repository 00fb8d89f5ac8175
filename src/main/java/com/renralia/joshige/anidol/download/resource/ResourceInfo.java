/*
 * Holds one downloaded resource's key name, save path, version number and last-use date, with the
 * version starting at 0 until a caller sets it.
 */
package com.renralia.joshige.anidol.download.resource;

import java.util.Date;

public class ResourceInfo {
	private final String saveFileKeyName;
    private final String savePath;
    private long version = 0;
    private Date useDate;

    public ResourceInfo(String saveFileKeyName, String savePath) {
        this.saveFileKeyName = saveFileKeyName;
        this.savePath = savePath;
    }

    public String getSaveFileKeyName() {
        return saveFileKeyName;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getSavePath() {
        return savePath;
    }

    public Date getUseDate() {
        return useDate;
    }

    public void setUseDate(Date useDate) {
        this.useDate = useDate;
    }

    /**
     * Compares for inequality only, so any other version, lower or higher, counts as new, and a
     * fresh instance at 0 is new against every nonzero version.
     */
    public boolean isNew(long nvsVersion) {
        return nvsVersion != version;
    }
}
