/*
 * Resource loader for a background-music clip: the constructor builds a version-0 setting for the
 * site's audio/bgm folder with .m4a appended, so "title" maps to <site>/audio/bgm/title.m4a, saved
 * under the app's bgm folder with the key bgm/title.
 */
package com.renralia.joshige.anidol.download;

import com.renralia.joshige.anidol.App;

public class BgmLoader extends ResourceLoader{
    private DLSetting setting;
    private String fileName = null;

    public BgmLoader(String resourceFileName) throws Exception {
        fileName = resourceFileName;
        setting = new DLSetting(App.getEnvironmentHelper().getSiteUrl() + "/audio/bgm/" + resourceFileName + ".m4a", 0L);
    }

    public String getFileName() {
        return fileName;
    }

    public String getResourceType() {
        return "bgm";
    }

    protected IDLSetting getSetting() throws Exception {
        return setting;
    }
}
