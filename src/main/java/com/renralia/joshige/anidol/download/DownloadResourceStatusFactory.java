/*
 * Decides the status of a resource that could not be obtained by download, from a list of bundled
 * file names.
 */
package com.renralia.joshige.anidol.download;

import java.util.List;

public class DownloadResourceStatusFactory {
    private List<String> hasResourceList;
    private String res;

    public DownloadResourceStatusFactory(String resName, List<String> hasResSet) {
        this.hasResourceList = hasResSet;
        this.res = resName;
    }

    public DownloadResourceStatus create() {
        DownloadResourceStatus status;
        if (hasResource()){
            status = DownloadResourceStatus.EMBEDDED;
        } else {
            status = DownloadResourceStatus.NONE;
        }
        return status;
    }

    private boolean hasResource() {
        // 埋め込みリソースで判定
        String aacFileName = this.res + ".m4a";
        // Exact match on the name plus .m4a: click finds click.m4a but not Click.m4a or click.mp3,
        // which gives NONE.
        return this.hasResourceList.contains(aacFileName);
    }
}
