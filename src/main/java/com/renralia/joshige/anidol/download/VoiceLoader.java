/*
 * Resource loader for a voice clip: a version-0 setting points at the site's audio/voice folder
 * with .m4a appended, so "greet" maps to <site>/audio/voice/greet.m4a and the record key
 * voice/greet.
 */
package com.renralia.joshige.anidol.download;

import com.renralia.joshige.anidol.App;

public class VoiceLoader extends ResourceLoader {
    private DLSetting setting;
    private String fileName = null;

    public VoiceLoader(String resourceFileName) throws Exception {
        fileName = resourceFileName;
        setting = new DLSetting(App.getEnvironmentHelper().getSiteUrl() + "/audio/voice/" + resourceFileName + ".m4a", 0L);
    }

    public String getFileName() {
        return fileName;
    }

    public String getResourceType() {
        return "voice";
    }

    public IDLSetting getSetting() {
        return setting;
    }
}
