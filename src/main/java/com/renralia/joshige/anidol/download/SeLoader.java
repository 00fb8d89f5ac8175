/*
 * Resource loader for a sound effect: a version-0 setting points at the site's audio/se folder
 * with .m4a appended, so "click" maps to <site>/audio/se/click.m4a and the record key se/click.
 */
package com.renralia.joshige.anidol.download;

import com.renralia.joshige.anidol.App;

public class SeLoader extends ResourceLoader {
    private DLSetting setting;
    private String fileName = null;

    public SeLoader(String resourceFileName) throws Exception {
        fileName = resourceFileName;
        setting = new DLSetting(App.getEnvironmentHelper().getSiteUrl() + "/audio/se/" + resourceFileName + ".m4a", 0L);
    }

    public String getFileName() {
        return fileName;
    }

    public String getResourceType() {
        return "se";
    }

    public IDLSetting getSetting() {
        return setting;
    }
}
