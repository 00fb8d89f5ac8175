/*
 * Base for loaders that resolve one audio resource: it downloads the setting's file only when no
 * record exists or the file is missing, then takes the local path from the stored record, falling
 * back to bundled resources only on NONE.
 */
package com.renralia.joshige.anidol.download;

import com.renralia.joshige.anidol.download.resource.io.ResourceInfoIO;

import java.util.List;

public abstract class ResourceLoader {
    protected String saveFilePath = null;

    public DownloadResourceStatus getDownloadResourceStatus(List appResourceList) throws Exception {
        ResourceDownloader downloader = new ResourceDownloader(getSetting());
        DownloadResourceStatus status = downloader.downloadIfNeededAfterCheckManagementFileOnPlayMedia();
        // Any stored record sets saveFilePath whatever the status; NOT_FOUND without a record is
        // returned unchanged.
        if (ResourceInfoIO.resolve(getSetting().getSaveFileKeyName()) != null) {
            // 正常に情報取れた場合
            this.saveFilePath = ResourceInfoIO.resolve(getSetting().getSaveFileKeyName()).getSavePath();
        } else if (status == DownloadResourceStatus.NONE) {
            DownloadResourceStatusFactory factory = new DownloadResourceStatusFactory(getFileName(), appResourceList);
            status = factory.create();
        }
        return status;
    }

    public String getDownloadPath() throws Exception {
        IDLSetting setting = getSetting();
        return setting.getDLPath();
    }

    /**
     * Null until getDownloadResourceStatus finds a record.
     */
    public String getSavePath() throws Exception {
        return this.saveFilePath;
    }

    abstract public String getFileName();
    abstract public String getResourceType();
    abstract protected IDLSetting getSetting() throws Exception;
}
