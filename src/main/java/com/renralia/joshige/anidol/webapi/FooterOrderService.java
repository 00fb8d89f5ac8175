/*
 * Applies footer settings sent by the page. The constructor reads a visibility flag, an optional
 * background description and a JSON-encoded list of footer entries, and stores that list on the
 * WebviewActivity singleton right away. run then applies, in order, the visibility animation, the
 * background and the buttons. Failures while building the background or the buttons are only
 * logged or printed, so run still reports completion afterwards.
 */
package com.renralia.joshige.anidol.webapi;

import android.util.Log;

import com.renralia.joshige.anidol.R;
import com.renralia.joshige.anidol.WebviewActivity;
import com.renralia.joshige.anidol.delegate.ServiceControlDelegate;
import com.renralia.joshige.anidol.footer.FooterBackgroundFactory;
import com.renralia.joshige.anidol.footer.FooterButtonSetter;

import java.util.ArrayList;

import org.json.JSONArray;

public class FooterOrderService extends BaseService {

    private boolean footerVisibleFlag = true;
    /**
     * Filled in the order of the "footer" array; the same list object is handed to the activity
     * during parsing.
     */
    ArrayList<String> footerParams = new ArrayList<String>();
    private String footerBackgroundImageInfo = "";


    public FooterOrderService(WebDTO dto,ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(dto, serviceControlDelegate);
        setFooterParams(dto);
    }

    /**
     * フッター関連のWebAPIを実行
     */
    @Override
    public void run() {
        //フッターの表示/非表示
        WebviewActivity.getInstance().executeFooterAnimation(footerVisibleFlag);
        //フッターバーの背景画像の処理
        if(footerBackgroundImageInfo != null && footerBackgroundImageInfo.length() > 0) {
            // The background step runs only when a non-empty background_image value arrived.
            FooterBackgroundFactory footerBackgroundFactory = new FooterBackgroundFactory(WebviewActivity.getInstance());
            try {
                footerBackgroundFactory.create(footerBackgroundImageInfo);
            } catch (Exception e) {
                // The error is logged only when the debug_flag string resource equals "1".
                if (WebviewActivity.getInstance().getString(R.string.debug_flag).equals("1")) {
                    Log.d("FooterBackgroundError:",e.getMessage());
                }
            }
        }
        //フッターボタンの表示/非表示
        FooterButtonSetter footer = new FooterButtonSetter( WebviewActivity.getInstance() );
        try {
            footer.createFooterForParams(footerParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        onCompleted();

    }

    /**
     * フッターを表示/非表示に必要な情報
     *
     * @param dto
     * @throws Exception
     */
    private void setFooterParams(WebDTO dto) throws Exception {
		if(dto.getParams().has("visible_flag")) {
            // Only exactly 1 shows the footer; any other integer hides it, and an absent key keeps
            // the default of visible.
            footerVisibleFlag = dto.getParams().getInt("visible_flag") == 1;
		}
		
		if(dto.getParams().has("background_image")) {
            footerBackgroundImageInfo = dto.getParams().getString("background_image");
		}

        if(dto.getParams().has("footer")) {
            // The value is read as a string and parsed again, so the page must send an array
            // serialised into a string; "[\"a\",\"b\"]" yields two entries.
            JSONArray jsonArray = new JSONArray(dto.getParams().getString("footer"));
            for (int i = 0; i < jsonArray.length(); i++) {
                footerParams.add(jsonArray.getString(i));
            }
            // This runs at construction, so the activity already holds the list before run builds
            // the buttons from it.
            WebviewActivity.getInstance().setFooterParams(footerParams);
        }
    }

}
