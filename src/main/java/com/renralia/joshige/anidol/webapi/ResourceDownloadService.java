/*
 * Downloads resources listed by the request. They come either straight from fileList or, when
 * jsonList is non-empty, from JSON documents on the site that each hold their own fileList. Each
 * file list is one batch run by an AsyncTask that walks its entries through ResourceDownloader.
 * willThreadCount is the number of batches expected, and every finished batch or failed step
 * raises didThreadCount until it reaches that number and onAllThreadFinished reports. The worst
 * status seen is returned to the page as [{"status": code}].
 */
package com.renralia.joshige.anidol.webapi;

import android.os.AsyncTask;

import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.delegate.ServiceControlDelegate;
import com.renralia.joshige.anidol.download.DLSetting;
import com.renralia.joshige.anidol.download.ResourceDownloader;
import com.renralia.joshige.anidol.task.LoadFileTask;
import com.renralia.joshige.anidol.task.TaskExecutor;
import com.renralia.joshige.anidol.util.DownloadProgressHelper;
import com.renralia.joshige.anidol.util.UriWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceDownloadService extends BaseService {

    /**
     * progressStep counts downloaded files across all batches, and resourceCount is the total
     * taken from the fetched documents; both are used only in jsonList mode.
     */
    private int progressStep = 0;
    private int resourceCount = 0;

    /**
     * One batch per jsonList entry, otherwise 1; didThreadCount counts batches and failed steps
     * that are finished.
     */
    private int willThreadCount = 0;
    private int didThreadCount = 0;

    private int downloadPercentage = 0;

    private String fileListKey = "fileList";
    private String jsonListKey = "jsonList";
    private String pathKey = "path";
    private String versionKey = "version";

    private JSONArray fileList = new JSONArray();
    private JSONArray jsonList = new JSONArray();

    DownloadProgressHelper downloadProgressHelper = null;

    /**
     * Holds the highest status code seen so far, starting at -1.
     */
    private int overallStatus;

    /**
     * Codes rise with severity, which setOverallStatus relies on to keep the worst outcome.
     */
    private enum ResourceDownloadStatus {
        INITIAL_VALUE(-1),
        SUCCESS(0),
        DOWNLOAD_FAILED(1),
        JSON_ERROR(2);

        private int code;
        private ResourceDownloadStatus(int code) {this.code = code;}
        public int getCode() {return code;}

    }

    public ResourceDownloadService(WebDTO dto, ServiceControlDelegate serviceControlDelegate)
            throws Exception {
        super(dto, serviceControlDelegate);
        overallStatus = ResourceDownloadStatus.INITIAL_VALUE.getCode();
        setFileList(dto);
    }

    @Override
    public void run() {
        // Moves the status from -1 to 0 first, so that any later failure can only raise it.
        setOverallStatus(ResourceDownloadStatus.SUCCESS);
        if (jsonList.length() > 0) {
            willThreadCount = jsonList.length();
            downloadProgressHelper = new DownloadProgressHelper();
            downloadResourceFromJson();
        } else {
            // A direct fileList is a single batch. If both lists are empty, onErrorOccurred
            // finishes that one batch at once with status 2.
            willThreadCount = 1;
            if(fileList.length() > 0) {
                AsyncTask<JSONArray,Integer,Boolean> task = getTask();
                TaskExecutor.execute(task, fileList);
            }
            else{
                onErrorOccurred();
            }

        }
    }

    /**
     * Both keys are optional, but a present value must be a JSON array or the constructor throws.
     */
    private void setFileList(WebDTO dto) throws Exception {
        if(dto.getParams().has(fileListKey)) {
            fileList = dto.getParams().getJSONArray(fileListKey);
        }
        if(dto.getParams().has(jsonListKey)){
            jsonList = dto.getParams().getJSONArray(jsonListKey);
        }
    }

    /**
     * Each call makes a new task. The callbacks run on the UI thread and doInBackground runs on a
     * worker, and all tasks share this service's counters.
     */
    private AsyncTask<JSONArray,Integer,Boolean> getTask(){

        return new AsyncTask<JSONArray, Integer, Boolean>() {

            @Override
            protected void onPreExecute() {

                if(downloadProgressHelper != null && !downloadProgressHelper.isProgressVisible()){
                    // The progress layout is shown only before any batch has finished, and only if
                    // it is not already visible.
                    if(didThreadCount == 0) {
                        downloadProgressHelper.showProgressLayout();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                if (downloadProgressHelper != null && downloadProgressHelper.isProgressVisible()) {
                    downloadProgressHelper.updateProgressValues(values[0]);
                }
            }

            @Override
            protected Boolean doInBackground(JSONArray... params) {
                // fileListの取得
                JSONArray fileList = params[0];

                // ダウンロード開始
                try {
                    for(int i = 0; i < fileList.length(); i++) {
                        JSONObject fileInfo = fileList.getJSONObject(i);
                        String path = UriWrapper.addResourceDomainIfNotExists(fileInfo.getString(pathKey));
                        // Each entry needs a path and a long version; if either is missing, the
                        // exception ends the batch.
                        DLSetting setting = new DLSetting(
                                path,
                                fileInfo.getLong(versionKey)
                        );
                        ResourceDownloader downloader = new ResourceDownloader(setting);
                        downloader.downloadIfNeededAfterCheckManagementFile();
                        if (downloadProgressHelper != null && downloadProgressHelper.isProgressVisible()) {
                            progressStep++;
                            // Integer percentage of the running total, for example 3 of 12 files
                            // gives 25 and 5 of 12 gives 41. resourceCount can grow as more
                            // documents arrive, so the value may drop.
                            downloadPercentage = progressStep * 100/resourceCount;
                            publishProgress(downloadPercentage);
                        }
                    }
                } catch (Exception e) {
                    // The first failing entry stops this batch, skips the entries after it and
                    // marks it DOWNLOAD_FAILED.
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (!result) {
                    setOverallStatus(ResourceDownloadStatus.DOWNLOAD_FAILED);
                }
                didThreadCount++;
                // For example, with three jsonList entries the report happens when the third
                // batch, or error, is counted.
                if (willThreadCount <= didThreadCount) {
                    onAllThreadFinished();
                }
            }
        };
    }

    /**
     * Wraps a status as a one-element array, for example [{"status":1}], and returns an empty
     * array if building it fails.
     */
    private JSONArray getParam(int status){

        JSONArray object;
        try{
            object = new JSONArray();
            JSONObject jsObject = new JSONObject();
            jsObject.put("status", status);
            object.put(jsObject);

        } catch (Exception e){
            e.printStackTrace();
            object = new JSONArray();
        }
        return object;
    }

    /**
     * Fetches each jsonList document from the site URL followed by its path; the task's
     * onPostExecute starts a download batch for the fileList inside that document.
     */
    private void downloadResourceFromJson(){

        for(int i = 0; i < jsonList.length(); i++) {
            LoadFileTask task = new LoadFileTask(){

                @Override
                protected void onPostExecute(String result) {

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray fileList = jsonObject.getJSONArray(fileListKey);
                        if (fileList.length() > 0) {
                            // The total grows only when a document arrives, which is what the
                            // progress percentage divides by.
                            resourceCount = resourceCount + fileList.length();
                            AsyncTask<JSONArray, Integer, Boolean> task = getTask();
                            TaskExecutor.execute(task, fileList);
                        } else {
                            // A document with an empty fileList counts as a finished batch with
                            // JSON_ERROR.
                            onErrorOccurred();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                        // A response that is not a JSON object holding a fileList array also
                        // counts as a finished batch with JSON_ERROR.
                        onErrorOccurred();
                    }
                }
            };
            try{
                JSONObject object = jsonList.getJSONObject(i);
                String path = object.getString(pathKey);
                // The path is appended to the site URL with no separator added.
                String url = App.getEnvironmentHelper().getSiteUrl() + path;
                TaskExecutor.execute(task, url);
            } catch (Exception e){
                e.printStackTrace();
                // An unreadable entry still counts as one finished batch, so the counts stay in
                // step with willThreadCount.
                onErrorOccurred();
            }
        }
    }

    private void onAllThreadFinished(){
        if(downloadProgressHelper != null && downloadProgressHelper.isProgressVisible()){
            downloadProgressHelper.hideProgressLayout();
        }
        // The status is added before onCompleted so that it reaches the delegate.
        addParams(getParam(overallStatus));
        onCompleted();
    }

    private void onErrorOccurred(){
        setOverallStatus(ResourceDownloadStatus.JSON_ERROR);
        // Counts the failed step as a finished batch, so a failure cannot stop the service from
        // reporting.
        didThreadCount++;
        if (willThreadCount <= didThreadCount) {
            onAllThreadFinished();
        }
    }

    private void setOverallStatus(ResourceDownloadStatus resourceDownloadStatus) {
        int status = resourceDownloadStatus.getCode();
        // The status is only ever raised: DOWNLOAD_FAILED (1) followed by JSON_ERROR (2) gives 2,
        // and a later SUCCESS (0) does not lower it.
        if (overallStatus < status) {
            overallStatus = status;
        }
    }
}
