/*
 * Drives the footer bar of a WebviewActivity. setFooter asks FooterButtonSetter for one JSON
 * string per button and stores the list in the activity. The enable and disable methods take such
 * a list back, parse each entry with FooterButtonSettingsGen, and look up the button view whose id
 * is the entry's position, 1 to 7. resizeFooter scales the bar's height from the 1280-by-112
 * reference size and sizes the progress indicator from that height.
 */
package com.renralia.joshige.anidol.footer;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renralia.joshige.anidol.R;
import com.renralia.joshige.anidol.WebviewActivity;
import com.renralia.joshige.anidol.util.DisplayHelper;

import java.util.ArrayList;

public class FooterHelper {
	//フッターの基準高さ
	public static final int FOOTER_HEIGHT = 112;
	//フッターの基準幅
	public static final int FOOTER_WIDTH = 1280;

	/**
	 * Button positions run from 1 to 7, and each position is also the view id passed to
	 * findViewById.
	 */
	private static final int FOOTER_NUMBER_MIN = 1;
	private static final int FOOTER_NUMBER_MAX = 7;

	/**
	 * Set by resizeFooter, and zero until resizeFooter has run.
	 */
	public int footerHeight;

	WebviewActivity webviewActivity;


	public FooterHelper(WebviewActivity webviewActivity){
		this.webviewActivity = webviewActivity;
	}

	/**
	 * フッターボタンの作成と、パラメータのセット
	 * @param footType フッターのタイプ
	 */
	public void setFooter(FooterType footType) throws Exception {
		// A new setter is built on each call. The list it returns is stored in the activity, and
		// callers later pass it back to the methods below.
		FooterButtonSetter footSetter = new FooterButtonSetter(webviewActivity);
		ArrayList<String> footerParams = footSetter.createFooterForType(footType);

		webviewActivity.setFooterParams(footerParams);
	}

	private ArrayList<String> getFooterList() throws Exception {
		FooterButtonSetter footSetter = new FooterButtonSetter(webviewActivity);
		return footSetter.resolveFooterList( FooterType.getFooterType() );
	}

	//全てのフッターボタンの有効/無効を切り替える
	public void setAllbuttonEnable(ArrayList<String> footerParams, boolean isButtonActive) throws Exception{
		// Entry i of footerParams gets button number i + 1. Each entry must be JSON for one
		// FooterButtonSettings. Only the first 7 entries are used; the rest are ignored.
		int buttonNumber = FOOTER_NUMBER_MIN;
		for(String param : footerParams){
			FooterButtonSettings footerInfo = FooterButtonSettingsGen.get(param);
			footerInfo.setButtonNumber(buttonNumber);
			Button targetButton = (Button)webviewActivity.findViewById(footerInfo.getButtonNumber());
			targetButton.setEnabled(isButtonActive);

			if(++buttonNumber > FOOTER_NUMBER_MAX) break;
		}

	}

	//指定したコマンドのフッターボタンの有効/無効を切り替える
	public void setButtonEnabled(ArrayList<String> footerParams, boolean isButtonActive, String disableCommand) throws Exception{
		// Every entry whose action command equals disableCommand is switched, not only the first.
		// Each entry must carry an action, because getAction().getCommand() is called on every
		// one.
		int buttonNumber = FOOTER_NUMBER_MIN;
		for(String param : footerParams){
			FooterButtonSettings footer = FooterButtonSettingsGen.get(param);
			footer.setButtonNumber(buttonNumber);

			if( footer.getAction().getCommand().equals(disableCommand) ){
				Button target = (Button)webviewActivity.findViewById(footer.getButtonNumber());
				target.setEnabled(isButtonActive);
			}

			if(++buttonNumber > FOOTER_NUMBER_MAX) break;
		}
	}

	//指定したコマンドのフッターボタンが選択可能かどうかを返す
	public boolean isButtonEnabled(ArrayList<String> footerParams, String judgeCommand) throws Exception{
		int buttonNumber = FOOTER_NUMBER_MIN;
		// The first match decides the result. isActive stays true when none of the first seven
		// entries has judgeCommand, so an unknown command reports as enabled.
		boolean isActive = true;
		for(String param : footerParams){
			FooterButtonSettings footer = FooterButtonSettingsGen.get(param);
			footer.setButtonNumber(buttonNumber);

			if( footer.getAction().getCommand().equals(judgeCommand) ){
				Button target = (Button)webviewActivity.findViewById(footer.getButtonNumber());
				isActive = target.isEnabled();
				break;
			}

			if(++buttonNumber > FOOTER_NUMBER_MAX) break;
		}
		return isActive;
	}


	public void resizeFooter(DisplayHelper displayHelper){
		// footerHeight keeps the reference ratio of 112 to 1280 against the app screen width.
		footerHeight = (int) (FOOTER_HEIGHT * (displayHelper.getAppScreenWidth() / FOOTER_WIDTH));


		LinearLayout footerLayout = (LinearLayout) webviewActivity.findViewById(R.id.footerBarLayout);

		RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, footerHeight);
		// A negative bottom margin equal to the height pushes the bar just below the parent's
		// bottom edge, out of view.
		footerParams.bottomMargin = -footerHeight;
		footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		footerLayout.setLayoutParams(footerParams);

		RelativeLayout progressLayout = (RelativeLayout) webviewActivity.findViewById(R.id.progressLayout);
		// The indicator is a square at 70% of the footer height, inset 10% from the left and
		// bottom. A footerHeight of 168 gives a 117-pixel square with 16-pixel margins.
		int size = (int) (footerHeight * 0.7f);

		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(size, size);
		int progressMargin = (int) (footerHeight * 0.1f);
		progressParams.setMargins(progressMargin, 0, 0, progressMargin);
		progressParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		progressParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		progressLayout.setLayoutParams(progressParams);
	}



}
