/*
 * Loader that always downloads its URL again, ignoring any stored record and version, and unlike
 * the base class never falls back to bundled resources.
 */
package com.renralia.joshige.anidol.download;

import com.renralia.joshige.anidol.download.resource.io.ResourceInfoIO;

import java.util.List;

public class ForcedDownloadResourceLoader extends ResourceLoader {
    private DLSetting setting;
    private String fileName = null;
    private String resourceType = "";

    public ForcedDownloadResourceLoader(String urlPath, String resourceType) throws Exception {
        setting = new DLSetting(urlPath, 0L);
        // The name is the URL's file name without extension, e.g. click for .../se/click.m4a.
        fileName = setting.getNoExtensionFileName();
        this.resourceType = resourceType;
    }

    /**
     * The list is unused; every result other than DOWNLOADED, including NONE from a failed
     * transfer, is reported as NOT_FOUND.
     */
    public DownloadResourceStatus getDownloadResourceStatus(List resourceList) throws Exception {
        ResourceDownloader downloader = new ResourceDownloader(getSetting());
        DownloadResourceStatus status = downloader.forceToDownload();
        if (status == DownloadResourceStatus.DOWNLOADED) {
            // saveFilePath is set only when the record saved by the download can be read back;
            // otherwise the result is NOT_FOUND.
            if (ResourceInfoIO.resolve(getSetting().getSaveFileKeyName()) != null) {
                saveFilePath = ResourceInfoIO.resolve(getSetting().getSaveFileKeyName()).getSavePath();
            } else {
                status = DownloadResourceStatus.NOT_FOUND;
            }
        } else {
            status = DownloadResourceStatus.NOT_FOUND;
        }
        return status;
    }

    public String getFileName() {
        return fileName;
    }

    public String getResourceType() {
        return resourceType;
    }

    public IDLSetting getSetting() {
        return setting;
    }
}
