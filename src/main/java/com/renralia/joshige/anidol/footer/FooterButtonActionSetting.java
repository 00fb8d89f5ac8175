/*
 * JSON model for one footer button's action, filled through its setters by the generated
 * FooterButtonActionSettingGen parser. Getters derive their results from the command: getUrl gives
 * a URL only for "weblink", and getFunction gives a name only for "callback", otherwise an empty
 * string.
 */
package com.renralia.joshige.anidol.footer;

import com.renralia.joshige.anidol.App;
import com.renralia.joshige.anidol.util.ResIdGetter;
import com.renralia.joshige.anidol.util.SeasonType;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

import org.apache.commons.lang3.StringUtils;

/**
 * フッターボタンアクション設定JSONモデル
 */
@JsonModel(decamelize = true)
public class FooterButtonActionSetting {

    /** アクションコマンド */
    private String command;
    /** URL */
    private String url;
    /** アクションタイプ */
    private int type;
    /** JSコール関数名 */
    private String function;
    /** url_info */
    private String urlInfo;
    /** url_type */
    private String urlType;

    public FooterButtonActionSetting() {

    }

    public String getCommand() {
        // Never returns null, so callers can compare the command directly.
        return (command == null) ? "" : command;
    }
    public void setCommand(String command) { this.command = command; }

    public String getUrl() {
        // urlInfoからurl作成
        String url = "";
        if(StringUtils.isEmpty(command)) return url;
        if(command.equals("weblink")) {

            // With both fields set, the URL comes from the string resource named by urlInfo,
            // formatted by the matching UrlType, and the plain url field is ignored.
            if(!StringUtils.isEmpty(urlInfo) && !StringUtils.isEmpty(urlType)) {
                int resId = ResIdGetter.toStrId(urlInfo);
                App app = App.getInstance();
                return UrlType.toEnum(urlType).getUrl(app.getString(resId));
            }
            // Otherwise the raw url field is returned, which may be null.
            return this.url;
        }
         
        return url;
    }
    public void setUrl(String url) { this.url = url; }

    /**
     * SeasonType.getType is applied both when storing and again when reading.
     */
    public int getType() { return SeasonType.getType(type); }
    public void setType(int type) { this.type = SeasonType.getType(type); }

    public String getFunction() {
        return (StringUtils.isEmpty(command) || !command.equals("callback")) ? "" : this.function;
    }
    public void setFunction(String function) { this.function = function; }

    public String getUrlInfo(){ return this.urlInfo;}
    public void setUrlInfo(String urlInfo) { this.urlInfo = urlInfo; }

    public UrlType getUrlType(){ return UrlType.toEnum(this.urlType); }
    public void setUrlType(String urlType) { this.urlType = urlType; }
}
