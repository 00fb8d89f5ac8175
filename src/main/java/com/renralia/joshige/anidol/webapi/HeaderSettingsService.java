/*
 * Applies header settings from the request. The constructor reads a top-level visible_flag plus
 * optional "battery" and "time" objects, each with its own visible_flag, and run pushes these to
 * WebviewActivity before completing. Battery and time are only touched while the header is shown,
 * so hiding the header leaves their earlier state as it was.
 */
package com.renralia.joshige.anidol.webapi;

import com.renralia.joshige.anidol.WebviewActivity;
import com.renralia.joshige.anidol.delegate.ServiceControlDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class HeaderSettingsService extends BaseService {

    private boolean headerVisibleFlag = true;

    private boolean batteryVisibleFlag = true;
    private boolean timeVisibleFlag = true;

    public HeaderSettingsService(WebDTO dto,ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(dto, serviceControlDelegate);
        setHeaderParams(dto);
    }

    /**
     * ヘッダー表示/非表示
     * バッテリー表示/非表示
     * 現在時刻とサーバーOSURL先を表示/非表示
     */
    @Override
    public void run() {
        //ヘッダーの表示/非表示
        WebviewActivity.getInstance().setHeaderVisibility(headerVisibleFlag);

        //ヘッダーが表示の場合はバッテリーと時刻を表示するか決める
        if(headerVisibleFlag) {
            //バッテリーの表示/非表示の処理
            WebviewActivity.getInstance().setBatteryVisibility(batteryVisibleFlag);
            //現在時刻とサーバーOSURL先の表示/非表示の処理
            WebviewActivity.getInstance().setTimeVisibility(timeVisibleFlag);
        }
        onCompleted();
    }

    /**
     * ヘッダーを表示/非表示に必要な情報
     *
     * @param dto
     * @throws Exception
     */
    private void setHeaderParams(WebDTO dto) throws Exception {
        if(dto.getParams().has("visible_flag")) {
            // 1 means visible and any other integer hidden; an absent key keeps true.
            headerVisibleFlag = dto.getParams().getInt("visible_flag") == 1 ? true : false;
        }

        if(dto.getParams().has("battery")) {
            try {
                // The nested value arrives as a JSON string: "{\"visible_flag\":0}" hides the
                // battery, while malformed JSON or a missing inner flag is swallowed and leaves it
                // visible.
                JSONObject battery = new JSONObject(dto.getParams().getString("battery"));
                batteryVisibleFlag = battery.getInt("visible_flag") == 1 ? true : false;
            } catch (JSONException e) {
            }
        }

        if(dto.getParams().has("time")) {
            try {
                JSONObject time = new JSONObject(dto.getParams().getString("time"));
                // Parsed the same way as battery, with the same silent fallback to visible.
                timeVisibleFlag = time.getInt("visible_flag") == 1 ? true : false;
            } catch (JSONException e) {
            }
        }
    }
}
