/*
 * Looks up the playback length of each voice file listed in the audioList parameter and replies
 * with an array of fileName and duration pairs. run() lists the bundled "voice" assets, then
 * starts one AsyncTask per entry. Each task asks VoiceLoader where the file lives, opens that
 * source in a temporary MediaPlayer, reads the duration and appends a result through the
 * synchronized addCallbackParams. The willReferCount and didReferCount counters let only the last
 * task to finish send the collected array or PARAM_ERROR.
 */
package com.renralia.joshige.anidol.webapi;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.delegate.ServiceControlDelegate;
import com.renralia.joshige.anidol.download.DownloadResourceStatus;
import com.renralia.joshige.anidol.download.VoiceLoader;
import com.renralia.joshige.anidol.task.TaskExecutor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoiceDurationGetService extends BaseService {

    private static final String LIST_KEY = "audioList";
    private static final String NAME_KEY = "fileName";
    private static final String DURATION_KEY = "duration";

    /**
     * The empty default means a request without audioList gives length 0 and is rejected in run.
     */
    private JSONArray audioList = new JSONArray();
    private JSONArray callbackArray = new JSONArray();
    private int willReferCount = 0;
    private int didReferCount = 0;
    /**
     * The asset names from run(); every task reads them to decide where its file lives.
     */
    private List<String> list = null;

    public VoiceDurationGetService(WebDTO webDTO, ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(webDTO, serviceControlDelegate);
        setAudioList(webDTO);
    }

    @Override
    public void run() {
        // Set before any task starts, so every onPostExecute compares against the full entry
        // count.
        this.willReferCount = audioList.length();
        if (this.willReferCount <= 0) {
            onError(WebApiStatus.PARAM_ERROR);
            return;
        }

        try {
            String[] assetList = App.getInstance().getAssets().list("voice");
            if (assetList == null) {
                onError(WebApiStatus.UNHANDLED_ERROR);
                return;
            }
            // Assigned before the loop starts tasks, because doInBackground passes it to
            // getDownloadResourceStatus.
            this.list = Arrays.asList(assetList);

            for (int i = 0 ; this.willReferCount > i ; i++) {
                JSONObject obj = audioList.getJSONObject(i);
                if (obj.has(NAME_KEY)) {
                    String name = obj.getString(NAME_KEY);
                    AsyncTask durationSettingTask = getCallbackParamsSettingTask();
                    TaskExecutor.execute(durationSettingTask, name);
                } else {
                    // An entry without fileName starts no task and reports PARAM_ERROR.
                    onError(WebApiStatus.PARAM_ERROR);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            onError(WebApiStatus.PARAM_ERROR);
        }
    }

    private void setAudioList(WebDTO webDTO) throws Exception {
        if (webDTO.getParams().has(LIST_KEY)) {
            audioList = webDTO.getParams().getJSONArray(LIST_KEY);
        }
    }

    private AsyncTask<String, Integer, Boolean> getCallbackParamsSettingTask() {
        AsyncTask durationSettingTask = new AsyncTask<String, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                MediaPlayer mMediaPlayer = null;
                try {
                    String fileName = params[0];
                    VoiceLoader loader = new VoiceLoader(fileName);
                    // The status picks the data source below: a bundled asset, a saved file or the
                    // download path.
                    DownloadResourceStatus fileStatus = loader.getDownloadResourceStatus(list);

                    mMediaPlayer = new MediaPlayer();
                    switch (fileStatus) {
                        case NOT_FOUND:
                            // Returning false adds no entry, so the final count falls short; the
                            // finally block still releases the player.
                            return false;
                        case EMBEDDED:
                            // Built as resourceType/fileName.m4a inside the assets.
                            String internalFileName = loader.getResourceType() + "/" + loader.getFileName() + ".m4a";
                            AssetFileDescriptor fd = null;
                            fd = App.getInstance().getAssets().openFd(internalFileName);
                            mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                            // The descriptors can be closed right after setDataSource returns, so
                            // neither the asset nor the stream stays open while preparing.
                            fd.close();
                            break;
                        case DOWNLOADED:
                            FileInputStream fis = null;
                            File file = new File(loader.getSavePath());
                            fis = new FileInputStream(file);
                            FileDescriptor fileDescriptor = fis.getFD();
                            mMediaPlayer.setDataSource(fileDescriptor);
                            fis.close();
                            break;
                        case NONE:
                            // Here the player reads straight from the download path, so prepare
                            // may have to fetch data over the network.
                            mMediaPlayer.setDataSource(loader.getDownloadPath());
                            break;
                    }

                    // prepare blocks until the source is read, which is why all of this runs in
                    // doInBackground.
                    mMediaPlayer.prepare();
                    int duration = mMediaPlayer.getDuration();
                    // MediaPlayer reports the duration in milliseconds, so a 2.5 second clip is
                    // stored as 2500.
                    addCallbackParams(fileName, duration);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Released as soon as the duration is known or the file fails, so each task
                    // holds a player only briefly.
                    if (mMediaPlayer != null) mMediaPlayer.release();
                }
                // Any exception while opening or preparing also leaves the file without an entry.
                return false;
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                didReferCount++;
                // Only the task that brings didReferCount up to willReferCount replies: success
                // when every file has its entry, else PARAM_ERROR.
                if (willReferCount > didReferCount) {
                    return;
                }

                // Example: with 3 files where one is NOT_FOUND, the array holds 2 entries, 2 is
                // not 3, and the reply is PARAM_ERROR.
                if (callbackArray.length() == willReferCount) {
                    addParams(callbackArray);
                    onCompleted();
                } else {
                    onError(WebApiStatus.PARAM_ERROR);
                }
            }
        };

        return durationSettingTask;
    }

    /**
     * Synchronized because the background halves of several tasks may append to callbackArray at
     * the same time.
     */
    private synchronized void addCallbackParams(String fileName, int duration) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(NAME_KEY, fileName);
            obj.put(DURATION_KEY, duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callbackArray.put(obj);
    }
}
