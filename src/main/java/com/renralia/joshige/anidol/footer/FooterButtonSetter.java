/*
 * Builds the footer buttons of a WebviewActivity for a given FooterType. resolveFooterList reads a
 * comma-separated list of button names from the footer XML asset. getFooterParamsForType then asks
 * a ButtonFactory for each name's parameter string. createFooterForParams hands each string to a
 * new ButtonFactory numbered from 1 in list order. createFooterForType chains these steps and
 * returns the parameter list.
 */
package com.renralia.joshige.anidol.footer;

import android.content.Context;
import android.content.res.AssetManager;

import com.renralia.joshige.anidol.WebviewActivity;
import com.renralia.joshige.anidol.util.XPathEvaluator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * フッターボタン配置クラス
 */
public class FooterButtonSetter{
    /** コンテキスト */
	public  Context context;
	/** フッター設定ファイル名 */
	private String footerSetting = "footer/footer_setting.xml";
    /** webviewのアクティビティ */
	public WebviewActivity webviewActivity;

    /**
     * コンストラクタ
     */
	public FooterButtonSetter(WebviewActivity webviewActivity) {
		// Only the activity is stored; all asset access goes through it.
		this.webviewActivity=webviewActivity;
	}
	
	/**
	 * footerTypeからボタンのパラメータを取得 
	 *
	 * @param footerType フッタータイプ
	 * @return 作成されたfooterのパラメータ
     * @throws Exception
	 */
	public ArrayList<String> createFooterForType(FooterType footerType) throws Exception {
		ArrayList<String> footerParams = getFooterParamsForType(footerType);
		createFooterForParams(footerParams);
		return footerParams;
	}
	
	/**
	 * パラメータからフッターボタン作成クラス呼び出す.
	 *
	 * @param footerParams 各ボタンのパラメータ
     * @throws Exception
	 */
	public void createFooterForParams(ArrayList<String> footerParams) throws Exception {
		// Null or any count other than seven builds nothing; for example, a six-entry list returns
		// without touching a button.
		if(footerParams == null || footerParams.size()!=7) return;
        // Numbering starts at 1 and follows list order, matching getFooterParamsForType, so each
        // parameter reaches the button it was built for.
        int number =1;
        for(String param: footerParams) {
            ButtonFactory button = new ButtonFactory(this.webviewActivity, number);
            button.createForParam(param);
            number++;
        }
	}

	/**
	 * footerTypeをもとにxmlからフッターボタンの名前を読み込む
	 *
	 * @param footerType フッタータイプ
	 * @return 全ボタン名
     * @throws SAXException
     * @throws ParserConfigurationException
     * @throws IOException
	 */
	public ArrayList<String> resolveFooterList(FooterType footerType) throws SAXException, ParserConfigurationException, IOException {
		ArrayList<String> footerList = new ArrayList<String>();
		AssetManager assetManager = webviewActivity.getResources().getAssets();
		InputStream xmlFile = assetManager.open(this.footerSetting);
		XPathEvaluator evaluator = new XPathEvaluator(xmlFile);
				
		// The node is found by the FooterType's toString value under /footer.
		String temp = evaluator.getString("/footer/"+footerType.toString());
		// Names are split without trimming, so surrounding spaces stay part of a name; a trailing
		// comma adds no empty entry.
		String[] footers = temp.split(",");
		for(int i = 0; i < footers.length; i++) {
			footerList.add(footers[i]);
		}		
		return footerList;
	}

    /**
     *footerTypeを渡すとFooterTypeごとのパラメータを取得
     *
     *@param footerType フッタータイプ
     *@return フッターのパラメータ
     */
	private ArrayList<String> getFooterParamsForType(FooterType footerType) throws Exception {
		ArrayList<String> allFooterList = resolveFooterList(footerType);
		ArrayList<String> footerParams = new ArrayList<String>();
        int number = 1;
        for(String name: allFooterList) {
            ButtonFactory buttonFactory = new ButtonFactory(webviewActivity, number);
            footerParams.add(buttonFactory.getFooterParamForButtonName(name));
            number++;
        }
		return footerParams;
	}
}
