/*
 * Keeps three in-memory ResourceLists, chosen by the key prefix bgm, se or voice, loaded once from
 * private SharedPreferences when the eager singleton is created. put and getResourceInfo only
 * touch memory; removeFileIfNeeded is the step that writes each list back, after deleting expired
 * files and dropping entries whose files are gone. Files on disk that no kept entry points to are
 * deleted as well, looked up in the folder of the first kept file or, when nothing is kept, in a
 * folder named after the prefix under the app data directory. If loading throws, the list being
 * built and those after it stay null.
 */
package com.renralia.joshige.anidol.download.resource.io;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.download.resource.ResourceInfo;
import com.renralia.joshige.anidol.download.resource.ResourceList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

// 内部のみ
class ResourceListManager {
    /**
     * Built during class initialization, so App.getInstance() must already return a usable context
     * when ResourceInfoIO first reaches getInstance.
     */
    private static ResourceListManager instance = new ResourceListManager();

    private static final String RESOURCE_INFO = "ResourceInfo";
    private static final String BGM_KEY = "bgm";
    private static final String SE_KEY = "se";
    private static final String VOICE_KEY = "voice";
    private static final String PREF_BGM_NAME = "bgmList";
    private static final String PREF_SE_NAME = "seList";
    private static final String PREF_VOICE_NAME = "voiceList";
    private SharedPreferences pref;
    private ResourceList bgmList;
    private ResourceList seList;
    private ResourceList voiceList;

    public static ResourceListManager getInstance() {
        return instance;
    }

    private ResourceListManager() {
        pref = App.getInstance().getSharedPreferences(RESOURCE_INFO, Context.MODE_PRIVATE);
        try {
            bgmList = new ResourceList(pref.getString(PREF_BGM_NAME, ""));
            seList = new ResourceList(pref.getString(PREF_SE_NAME, ""));
            voiceList = new ResourceList(pref.getString(PREF_VOICE_NAME, ""));
        } catch (Exception e) {
            Log.d("Test", e.toString());
        }
    }

    public void put(String saveFileKeyName, ResourceInfo resourceInfo) {
        // Prefixes are tested in the order bgm, se, voice; for example "se_01" goes to seList,
        // while a key like "music" matches none and is not stored.
        if (saveFileKeyName.startsWith(BGM_KEY)) {
            bgmList.put(saveFileKeyName, resourceInfo);
        } else if (saveFileKeyName.startsWith(SE_KEY)) {
            seList.put(saveFileKeyName, resourceInfo);
        } else if (saveFileKeyName.startsWith(VOICE_KEY)) {
            voiceList.put(saveFileKeyName, resourceInfo);
        }
    }

    /**
     * Uses the same prefix routing as put; an unmatched prefix and an absent key both give null.
     */
    public ResourceInfo getResourceInfo(String saveFileKeyName) {
        if (saveFileKeyName.startsWith(BGM_KEY)) {
            return bgmList.get(saveFileKeyName);
        } else if (saveFileKeyName.startsWith(SE_KEY)) {
            return seList.get(saveFileKeyName);
        } else if (saveFileKeyName.startsWith(VOICE_KEY)) {
            return voiceList.get(saveFileKeyName);
        } else {
            return null;
        }
    }

    /**
     * Each list is replaced by its pruned copy; if one category throws, the categories after it
     * are neither pruned nor saved in this call.
     */
    public void removeFileIfNeeded() {
        try {
            bgmList = removeResourceIfNeededAndGetSaveList(bgmList, PREF_BGM_NAME, BGM_KEY);
            seList = removeResourceIfNeededAndGetSaveList(seList, PREF_SE_NAME, SE_KEY);
            voiceList = removeResourceIfNeededAndGetSaveList(voiceList, PREF_VOICE_NAME, VOICE_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored JSON stays as it was until the next removeFileIfNeeded writes these empty lists
     * back.
     */
    public void removeAllFIleAndList() throws Exception {
        bgmList = new ResourceList("");
        removeAllFile(BGM_KEY);
        seList = new ResourceList("");
        removeAllFile(SE_KEY);
        voiceList = new ResourceList("");
        removeAllFile(VOICE_KEY);
    }

    /**
     * 使用日の翌日を過ぎたファイルを削除し、保存リストを返すメソッド。
     * 存在しないファイルと削除したファイルはcloneされたリストから除かれ、そのリストを保存する。
     *
     * @param soundList    対象のリスト
     * @param prefkeyName  保存先のキー名
     * @param folderName   ファイルの保存ディレクトリ名
     * @return 保存したリスト
     * @throws Exception
     */
    private ResourceList removeResourceIfNeededAndGetSaveList(ResourceList soundList,
                                                              String prefkeyName,
                                                              String folderName) throws Exception {
        // An entry is removed once its use date plus one calendar day has passed. For example, run
        // at 10:00 on the 6th, entries last used before 10:00 on the 5th are removed.
        Date now = new Date();

        // Removals go to this shallow copy, never to soundList, so the key iterator below is not
        // invalidated while entries are dropped.
        ResourceList saveFileList = (ResourceList) soundList.clone();

        Set<String> keySet = soundList.keySet();
        Iterator<String> keyIterator = keySet.iterator();
        List<File> internalFileList = new ArrayList<>();
        // The count comes from soundList.size() and the iterator advances once per pass, so each
        // key is visited exactly once.
        for (int i = 0; i < soundList.size(); i++) {
            String key = keyIterator.next().toString();
            // An entry whose path or date throws, such as a null use date, is skipped: it stays in
            // the saved copy, but its file is not added to the kept list, so the sweep below may
            // still delete that file.
            try {
                ResourceInfo value = soundList.get(key);
                Date useDate = value.getUseDate();
                File file = new File(value.getSavePath());

                // 存在しないファイルはリストから除く
                if (!file.exists()) {
                    saveFileList.remove(key);
                } else if (now.after(getNextDay(useDate))) {
                    // 使用日の翌日を過ぎたファイルは削除する
                    removeResource(file);
                    saveFileList.remove(key);
                } else {
                    // 残すファイル
                    Log.d("TEST", "internalFileList : " + key + " " + value.getSavePath());
                    // Kept files are later matched against directory listings by File.equals,
                    // which compares path strings, so a stored path must have the same form as the
                    // listed one.
                    internalFileList.add(file);
                }
            } catch (Exception e) {
                //エラーの場合特にすることはないが一旦catchして止まらないようにしておく
            }
        }

        // apply writes asynchronously, and the pruned copy is returned whether or not the write
        // has finished.
        SharedPreferences.Editor preference_editor = pref.edit();
        preference_editor.putString(prefkeyName, saveFileList.toJsonString());
        preference_editor.apply();

        //リスト確認用デバッグログ
        Log.d("TEST", "saveFileList : " + saveFileList.toJsonString());
        // リストにないファイルを削除する
        if (internalFileList.size() > 0) {
            // With kept files, stray files are looked for in the first kept file's folder; with
            // none kept, the whole category folder under the data directory is emptied.
            removeIfExistOnlyActualFile(internalFileList);
        } else {
            removeAllFile(folderName);
        }

        return saveFileList;
    }

    private void removeAllFile(String folderName) {
        // Resolves dataDir/folderName; listFiles gives null when that folder does not exist, and
        // that case deletes nothing.
        String dataDir = App.getInstance().getApplicationInfo().dataDir + File.separator;
        String folderPath = dataDir + folderName;
        File file = new File(folderPath);
        File[] files = file.listFiles();
        if (files != null) {
            List<File> actualFileList = new ArrayList<File>(
                    Arrays.asList(files));

            //全て削除
            removeResource(actualFileList);
        }
    }

    /**
     * 指定日時から1日後の日時を出すメソッド。
     *
     * @param date 基準の日時
     * @return 翌日の同時刻
     */
    private Date getNextDay(Date date) {
        // Adds one calendar day in the default time zone, so 10:00 on the 5th becomes 10:00 on the
        // 6th, and across a daylight-saving change the gap is 23 or 25 hours.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        //基準日を翌日に変更
        c.add(Calendar.DAY_OF_MONTH, 1);

        return c.getTime();
    }

    private void removeResource(File f) {
        // A missing file is left alone; if delete fails, deleteOnExit only removes the file when
        // the VM exits normally.
        if (f.exists() && !f.delete()) {
            f.deleteOnExit();
        }
        Log.d("TEST", "removeResource : " + f.exists());
    }

    private void removeResource(List<File> fl) {
        Iterator<File> iterator = fl.iterator();
        for (int i = 0; i < fl.size(); i++) {
            File f = iterator.next();
            removeResource(f);
        }
    }

    /**
     * 実際のファイルリストと内部の保存リストのファイル名を比較して、
     * 保存リストに存在しないファイル(何かしらの理由で残ったファイル)を削除するメソッド。
     *
     * @throws Exception
     */
    private void removeIfExistOnlyActualFile(List<File> internalFileList) throws Exception {
        // Every kept file is taken to share the first one's folder, and that folder must list,
        // because Arrays.asList throws on a null array.
        String path = internalFileList.get(0).getParent();
        File file = new File(path);
        File[] files = file.listFiles();
        List<File> actualFileList = new ArrayList<File>(
                Arrays.asList(files));
        Log.d("TEST", "actualFileList : " + actualFileList.toString());
        // 保存リストにないファイルがあれば削除
        if (actualFileList.size() > internalFileList.size()) {
            List<File> removeList = getRemoveList(internalFileList, actualFileList);
            removeResource(removeList);
        }
    }

    /**
     * あるべきファイルとあるファイルの差異を抽出するメソッド。削除のためのリスト作成
     *
     * @param internalFileList 内部のファイルリスト
     * @param actualFileList   実際のファイルリスト
     * @return 削除したいファイル
     */
    private List<File> getRemoveList(List<File> internalFileList,
                                     List<File> actualFileList) {
        //削除ファイルの作成
        List<File> removeList = new ArrayList<File>();
        Iterator<File> iterator = actualFileList.iterator();
        for (int i = 0; i < actualFileList.size(); i++) {
            File f = iterator.next();
            // contains compares by File.equals, so the cost grows with kept files times listed
            // files.
            if (!internalFileList.contains(f)) {
                removeList.add(f);
            }
        }
        return removeList;
    }

}
