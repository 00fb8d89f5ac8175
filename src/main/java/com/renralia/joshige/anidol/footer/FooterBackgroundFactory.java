/*
 * Sets the footer bar's background image for a WebviewActivity. Both public entry points turn a
 * JSON settings string into a FooterImageSetting through FooterImageSettingGen and pass it to
 * createFooterBackground. create takes the string from the caller, while setBackGroundFromAssets
 * reads it from the "background" node of an XML asset. The image is requested with Glide from the
 * setting's file name plus its datetime parameter. On success the loaded drawable becomes the
 * layout background; on failure a bundled drawable matched by the base file name is used, if one
 * exists.
 */
package com.renralia.joshige.anidol.footer;

import android.content.res.AssetManager;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renralia.joshige.anidol.R;
import com.renralia.joshige.anidol.WebviewActivity;
import com.renralia.joshige.anidol.util.ResIdGetter;
import com.renralia.joshige.anidol.util.XPathEvaluator;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import net.vvakame.util.jsonpullparser.JsonFormatException;

import org.xml.sax.SAXException;

/**
 * フッター背景生成クラス
 */
public class FooterBackgroundFactory {

    /** 背景設定ファイル名 */
    private final String backgroundSettingFileName = "footer/footer_background.xml";
    /** webviewのアクティビティ */
    private WebviewActivity webviewActivity;

    /**
     * コンストラクタ
     */
    public FooterBackgroundFactory(WebviewActivity webviewActivity) {
        // The activity supplies the footer layout, the asset manager and the Glide request
        // context.
        this.webviewActivity = webviewActivity;
    }

    /**
     * 背景作成
     *
     * @param imageInfo 背景画像設定情報
     * @exception IOException
     * @exception JsonFormatException
     * @exception SAXException
     * @exception ParserConfigurationException
     */
    public void create(String imageInfo) throws IOException, JsonFormatException, SAXException, ParserConfigurationException {
        // Parse errors in the JSON string reach the caller before any view is touched.
        FooterImageSetting footerImageSetting = FooterImageSettingGen.get(imageInfo);
        createFooterBackground(footerImageSetting);

    }
    /**
     * フッター背景画像作成
     */
    private void createFooterBackground(FooterImageSetting imageInfo) {

        // The layout is looked up on each call, and its current width and height set the requested
        // image size.
        final LinearLayout footerLayout = (LinearLayout) webviewActivity.findViewById(R.id.footerBarLayout);
        String fileName = imageInfo.getFileName();
        String datetimeParam = imageInfo.getDatetimeParam();
        // Joined as is with no separator; for example "a.png" and "?d=1" give "a.png?d=1".
        final String downloadUrl = fileName + datetimeParam;
        // Only an id above zero counts as a bundled drawable, as checked in onException.
        final int localImageId = ResIdGetter.toImgId(imageInfo.getBaseFileName());

        // ダウンロードに失敗した場合はローカル画像を背景にする
        Glide.with(webviewActivity)
                .load(downloadUrl)
                .listener(new RequestListener<String, GlideDrawable>() {
                    // Returning false leaves Glide's own failure handling in place after the local
                    // fallback is applied.
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                        if (localImageId > 0) footerLayout.setBackgroundResource(localImageId);
                        return false;
                    }

                    // The background is set here directly; returning false lets Glide continue
                    // delivering the drawable to its target as well.
                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                        footerLayout.setBackground(glideDrawable);
                        return false;
                    }
                })
                .into(footerLayout.getWidth(), footerLayout.getHeight());
    }

    /**
     * backgroundの画像情報をassetsから取得後、背景画像を作成
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws JsonFormatException
     * @throws IOException
     */
    public void setBackGroundFromAssets() throws IOException, JsonFormatException, SAXException, ParserConfigurationException {
        AssetManager assetManager = webviewActivity.getResources().getAssets();
        InputStream xmlFile = assetManager.open(backgroundSettingFileName);
        // The asset is opened from a fixed path and wrapped for XPath lookups.
        XPathEvaluator evaluator = new XPathEvaluator(xmlFile);

        // From here parsing and loading follow the same path as create.
        String imageInfo = evaluator.getString("background");
        FooterImageSetting imageInfoobj = FooterImageSettingGen.get(imageInfo);
        createFooterBackground(imageInfoobj);
    }
}
