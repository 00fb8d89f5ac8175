/*
 * Fetches one remote file over HTTP into the folder given by its setting and records it through
 * ResourceInfoIO under the setting's key. The record for that key is read once in the constructor,
 * which also creates the target folder; the public methods decide from that record, the file on
 * disk and, for the background path, whether BgmPlayer is playing the key, when to call
 * self_download. That method writes the body, saves a new record with the setting's version and
 * reports DOWNLOADED, NOT_FOUND or NONE.
 */
package com.renralia.joshige.anidol.download;

import com.renralia.joshige.anidol.bgm.BgmPlayer;
import com.renralia.joshige.anidol.download.resource.ResourceInfo;
import com.renralia.joshige.anidol.download.resource.io.ResourceInfoIO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ResourceDownloader {
    private IDLSetting setting;
    private ResourceInfo managementFileResInfo;
    private String savePath;

    public ResourceDownloader(IDLSetting setting) throws Exception {
        this.setting = setting;
        // A null record means no earlier download is known, which leads the check methods to
        // download.
        this.managementFileResInfo = ResourceInfoIO.resolve(setting.getSaveFileKeyName());
        this.savePath = getFilePath();
    }

    public DownloadResourceStatus forceToDownload() throws Exception {
        return self_download();
    }

    /**
     * Does nothing while BgmPlayer is playing this key. Otherwise it downloads when there is no
     * record or isNew reports the version as new, and only checks the file on disk when isNew is
     * false.
     */
    public void downloadIfNeededAfterCheckManagementFile() throws Exception {
        // 再生中反応とダウンロード
        if (!BgmPlayer.getInstance().isPlaying(setting.getSaveFileKeyName())) {
            // 再生中でなければ
            if (managementFileResInfo == null){
                self_download();
            } else if (!managementFileResInfo.isNew(setting.getVersion())) {
                // 管理ファイルが最新の場合は、バイナリの存在チェックを行う
                downloadIfNeededAfterCheckActualFile();
            } else {
                self_download();
            }
        } else {
            // 再生中の場合、ダウンロード処理は行わない
        }
    }

    /**
     * Unlike the method above, ignores the version and the player: with a record, it downloads
     * only when the file is missing.
     */
    public DownloadResourceStatus downloadIfNeededAfterCheckManagementFileOnPlayMedia() throws Exception {
        DownloadResourceStatus status;
        if (managementFileResInfo == null) {
            status = self_download();
        } else {
            status = downloadIfNeededAfterCheckActualFile();
        }
        return status;
    }

    /*
     * アクチュアルファイルが存在しなければダウンロード処理を行う（バイナリの存在をチェック）
     */
    private DownloadResourceStatus downloadIfNeededAfterCheckActualFile() throws Exception {
        DownloadResourceStatus status;
        File fileSavePath = new File(savePath);
        if (!fileSavePath.exists()){
            status = self_download();
        } else {
            // With the file already present, the record read at construction is saved again and no
            // request is made.
            ResourceInfoIO.saveInfo(managementFileResInfo);
            status = DownloadResourceStatus.DOWNLOADED;
        }
        return status;
    }

    /**
     * Both timeouts are 30 seconds. A non-200 code, an HTML content type or no stream yields
     * NOT_FOUND without writing; any exception yields NONE.
     */
    private DownloadResourceStatus self_download() throws Exception {
        HttpURLConnection http = null;
        InputStream is = null;
        FileOutputStream fileOutputStream = null;
        URL url = null;
        DownloadResourceStatus status;
        try {
            url = new URL(setting.getDLPath());
            http = (HttpURLConnection) url.openConnection();
            http.setReadTimeout(30000);
            http.setConnectTimeout(30000);
            http.setRequestMethod("GET");
            http.connect();

            if (http.getResponseCode()!=HttpURLConnection.HTTP_OK){
                // バイナリファイルが存在しない場合
                status = DownloadResourceStatus.NOT_FOUND;
            } else {
                is = http.getInputStream();
                // ダウンロードするファイルが存在するのに、html ページにリダイレクトされる場合がある
                // リダイレクト先のhtmlをダウンロードしてしまうのでチェックする
                String type = http.getContentType();
                if (type != null && type.contains("text/html")) {
                    // htmlページにリダイレクトされている場合
                    status = DownloadResourceStatus.NOT_FOUND;
                } else {
                    if (is == null) {
                        status = DownloadResourceStatus.NOT_FOUND;
                    } else {
                        // Overwrites any existing file. Info is saved only after the whole body is
                        // written; a failed transfer removes the partial file, so it is fetched again.
                        fileOutputStream = new FileOutputStream(savePath,false);
                        byte[]b=new byte[5120];
                        int ret;
                        // Copies in 5120-byte chunks until read returns -1 at the end of the
                        // stream.
                        while((ret=is.read(b))>0){
                            fileOutputStream.write(b,0,ret);
                        }
                        //ダウンロード完了

                        ResourceInfo newResInfo = new ResourceInfo(setting.getSaveFileKeyName(), savePath);
                        newResInfo.setVersion(setting.getVersion());
                        ResourceInfoIO.saveInfo(newResInfo);
                        status = DownloadResourceStatus.DOWNLOADED;
                    }
                }
            }
        } catch (Exception e){
            // 想定外のexception
            status = DownloadResourceStatus.NONE;
            if (fileOutputStream != null) new File(savePath).delete();
        } finally {
            if (http != null)http.disconnect();
            if (is!=null)is.close();
            if (fileOutputStream!=null)fileOutputStream.close();
        }
        return status;
    }

    /**
     * mkdir creates only the last folder, under the app data directory, and its result is ignored
     * when the folder exists; e.g. <dataDir>/bgm plus title.m4a.
     */
    private String getFilePath() {
        String path = setting.getSavePath();
        File fil = new File(path);
        fil.mkdir();           // 保存先ディレクトリを作成
        return path + "/" + setting.getFileName();
    }
}
