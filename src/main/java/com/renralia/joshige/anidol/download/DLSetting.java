/*
 * Derives where a downloaded file is stored from its URL: the folder holding the file names a
 * subfolder of the app's data directory, the last path segment gives the file name, and folder
 * plus name without extension form the key used for its stored record. For .../audio/se/click.m4a
 * this yields savePath <dataDir>/se, fileName click.m4a and key se/click. The version is carried
 * unchanged.
 */
package com.renralia.joshige.anidol.download;

import android.net.Uri;

import com.renralia.joshige.anidol.App;

import java.io.File;

public class DLSetting implements IDLSetting{
    private String dlPath;
    private String savePath;
    private String fileName;
    private String saveFileKeyName;
    private long version;

    public DLSetting(String path, long version) throws Exception {
        this.dlPath = path;
        this.version = version;
        String targetFolderName = getTargetFolderName(path);
        this.savePath = getSaveFilePath(targetFolderName);
        // Relies on dlPath already being set, since getNoExtensionFileName parses it.
        this.saveFileKeyName = targetFolderName + "/" + getNoExtensionFileName();
        Uri dlFileUri = Uri.parse(path);
        this.fileName = new File(dlFileUri.getPath()).getName();
    }

    public String getDLPath() {
        return this.dlPath;
    }

    public String getSavePath() {
        return this.savePath;
    }

    public long getVersion() {
        return version;
    }

    public String getSaveFileKeyName() {
        return saveFileKeyName;
    }

    public String getFileName() {
        return this.fileName;
    }

    // ファイル名から拡張子を除いた文字列を返す
    private String removeFileExtension(String fileName){
        // Only the last extension is removed: a.tar.gz gives a.tar.
        int lastDotPos = fileName.lastIndexOf('.');
        if (lastDotPos == -1 || lastDotPos == 0) { // ファイル名にピリオドがないか、ドットファイル(ドットで始まるファイル)の場合
            return fileName;
        }
        return fileName.substring(0, lastDotPos);
    }

    private String getTargetFolderName(String path) {
        File file = new File(path);
        String result;
        // isDirectory checks the local file system, so a URL normally takes the file branch; the
        // path must contain a slash or substring throws.
        if (file.isDirectory()) {
            // ディレクトリの場合
            result = path.substring(path.lastIndexOf("/") + 1);
        } else {
            // ファイルの場合
            String tmpPath = path.substring(0, path.lastIndexOf("/"));
            result = tmpPath.substring(tmpPath.lastIndexOf("/") + 1);
        }
        return result;
    }

    private String getSaveFilePath(String dirName) {
        return App.getInstance().getApplicationInfo().dataDir + File.separator + dirName;
    }

    public String getNoExtensionFileName() {
        Uri dlPath = Uri.parse(getDLPath());
        return removeFileExtension(new File(dlPath.getPath()).getName());
    }
}
