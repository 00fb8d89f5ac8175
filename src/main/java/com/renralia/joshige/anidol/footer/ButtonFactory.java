/*
 * Configures one existing footer Button, found by id in a WebviewActivity, from a settings string
 * that is either passed in or read by button name from an XML asset, then parsed by
 * FooterButtonSettingsGen. The button gets a background loaded through Glide, falling back to a
 * bundled drawable when the load fails, plus click and touch listeners and its enabled and visible
 * state. When both active and inactive image names are set, the two images load independently, and
 * once both have arrived they are combined into a StateListDrawable keyed on the enabled state.
 * The two drawable fields carry that partial state between the Glide callbacks.
 */
package com.renralia.joshige.anidol.footer;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renralia.joshige.anidol.WebviewActivity;
import com.renralia.joshige.anidol.util.ResIdGetter;
import com.renralia.joshige.anidol.util.XPathEvaluator;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import net.vvakame.util.jsonpullparser.JsonFormatException;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.SAXException;

public class ButtonFactory {
    private Drawable activeImageDrawable = null;
    private Drawable inactiveImageDrawable = null;
    private final String buttonSettingFileName = "footer/button.xml";
    private String buttonName;
    private int buttonNumber;
    private final String KEY_RESOURCE_ID ="id";
    private final String KEY_RESOURCE_URL ="url";

    private WebviewActivity webviewActivity;

    /**
     * With this constructor buttonName stays null, so create() would query the path /button/null;
     * createForParam is the route that needs no name.
     */
    public ButtonFactory(WebviewActivity webviewActivity, int buttonNumber)
    {
        this.webviewActivity = webviewActivity;
        this.buttonNumber = buttonNumber;
    }

    public ButtonFactory(WebviewActivity webviewActivity,  String buttonName, int buttonNumber)
    {
        this.webviewActivity = webviewActivity;
        this.buttonName = buttonName;
        this.buttonNumber = buttonNumber;
    }

    public void create() throws  IOException, JsonFormatException, SAXException, ParserConfigurationException {
        final String param = getFooterParamForButtonName(buttonName);
        createForParam(param);
    }

    public void createForParam(String param) throws  IOException, JsonFormatException, SAXException, ParserConfigurationException{

        final FooterButtonSettings buttonInfo  = FooterButtonSettingsGen.get(param);
        // The constructor's buttonNumber replaces any number in the parsed settings, and
        // createButton then reads it back through getButtonNumber() as the view id.
        buttonInfo.setButtonNumber(buttonNumber);
        createButton(buttonInfo);
    }

    public void createButton(final FooterButtonSettings buttonInfo){

        final Button button= (Button) webviewActivity.findViewById(buttonInfo.getButtonNumber());

        // Both drawables are cleared first, so a StateListDrawable is built only from images
        // requested in this call.
        initImageStatus();
        setImageOfButton(button, buttonInfo);
        setOnClickListenerOfButton(button, buttonInfo);
        // Enabled only when the flag is exactly 1, but hidden only when the visible flag is
        // exactly 0, so a visible flag of 2 still shows the button.
        button.setEnabled(buttonInfo.getEnableFlag() == 1);
        if (buttonInfo.getVisibleFlag()==0)button.setVisibility(View.GONE);
        else button.setVisibility(View.VISIBLE);
    }

    private void setImageOfButton(Button button, FooterButtonSettings buttonInfo){

        // The enabled/disabled pair is used only when both file names are non-empty; otherwise the
        // single getImage entry serves every state. Each URL is the file name followed by its
        // datetime parameter, and the fallback id comes from ResIdGetter applied to the base file
        // name.
        if(hasAllButtonImageFileName(buttonInfo)){

            Map<String,Object> activeParams;
            activeParams=setImageParam(buttonInfo.getActiveImage().getFileName()+ buttonInfo.getActiveImage().getDatetimeParam(), ResIdGetter.toImgId(buttonInfo.getActiveImage().getBaseFileName()));
            loadImageWithStatus(button, activeParams, true, true);

            Map<String,Object> inaActiveParams;
            inaActiveParams = setImageParam(buttonInfo.getInactiveImage().getFileName() + buttonInfo.getInactiveImage().getDatetimeParam(), ResIdGetter.toImgId(buttonInfo.getInactiveImage().getBaseFileName()));
            loadImageWithStatus(button, inaActiveParams, false, true);

        }else{

            Map<String,Object> params;
            params = setImageParam(buttonInfo.getImage().getFileName() + buttonInfo.getImage().getDatetimeParam(), ResIdGetter.toImgId(buttonInfo.getImage().getBaseFileName()));
            loadImageWithStatus(button, params, false, false);

        }
    }

    private Map<String, Object> setImageParam(final String url, final int id){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(KEY_RESOURCE_ID, id);
        params.put(KEY_RESOURCE_URL, url);
        return params;
    }

    private void loadImageWithStatus(final Button button, final Map<String,Object> params, final Boolean isStatusActive, final Boolean hasButtonStatus){
        final int imageId;
        final String imageUrl;
        // A fallback id of 0 or less means there is no bundled image, so a failed load then leaves
        // the background unchanged.
        imageId = ((Integer)params.get(KEY_RESOURCE_ID)).intValue();
        imageUrl = (String)params.get(KEY_RESOURCE_URL);
        // into(width, height) sizes the request from the button's current dimensions, which are
        // both 0 before the button has been laid out.
        Glide.with(webviewActivity).load(imageUrl).listener(
                new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e,  String s, Target<GlideDrawable> glideDrawableTarget, boolean b) {
                        if(imageId >0){
                            Log.d("Glide", "[st]"+String.valueOf(isStatusActive) + " onException:"+ s );
                            Drawable drawable = ResourcesCompat.getDrawable(webviewActivity.getBaseContext().getResources(),imageId,null);

                            if (hasButtonStatus) {
                                setDrawableWithStatus(button,drawable, isStatusActive);
                            } else {
                                setDrawable(button,drawable);
                            }
                        }
                        // Returning false lets Glide go on with its own failure handling after the
                        // fallback has been applied.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> glideDrawableTarget, boolean b, boolean b2) {
                        Log.d("Glide", "[st]"+String.valueOf(isStatusActive) + " onResourceReady:"+ s );
                        if (hasButtonStatus) {
                            setDrawableWithStatus(button,glideDrawable, isStatusActive);
                        } else {
                            setDrawable(button,glideDrawable);
                        }
                        // Returning false here likewise leaves Glide to continue with its normal
                        // handling of the loaded image.
                        return false;
                    }

                }).into(button.getWidth() , button.getHeight());
    }

    private void setDrawable(final Button button, final Drawable drawable){
        button.setBackground(drawable);
    }
    private void setDrawableWithStatus(final Button button, final Drawable drawable, Boolean isStatusActive) {

        setEachDrawableByStatus(isStatusActive,drawable);

        // The first image to arrive is only remembered, and the second, whichever it is, builds
        // the state list. If either load fails and has no fallback id, the button never gets the
        // state background.
        if ((activeImageDrawable != null) && (inactiveImageDrawable != null)) {
            StateListDrawable d = new StateListDrawable();
            // A state list picks the first entry that matches, so enabled shows the active image
            // and any state without enabled shows the inactive one.
            d.addState(new int[]{android.R.attr.state_enabled}, activeImageDrawable);
            d.addState(new int[]{-android.R.attr.state_enabled}, inactiveImageDrawable);

            button.setBackground(d);
        }
    }

    private void setEachDrawableByStatus(Boolean isStatusActive,Drawable glideDrawable){
        if (isStatusActive) {
            activeImageDrawable = glideDrawable;
        } else {
            inactiveImageDrawable = glideDrawable;
        }
    }

    private void setOnClickListenerOfButton(final Button button, final FooterButtonSettings buttonInfo){

        // The support command is registered with the activity when the button is built, not when
        // it is clicked, and has no branch in the click handler.
        if(buttonInfo.getAction().getCommand().equals("support")) {
            webviewActivity.setSupportType(buttonInfo.getAction().getType());
        }
        button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The command is read at click time, and a command matching none of the
                        // three branches does nothing.
                        if(buttonInfo.getAction().getCommand().equals("back-to-top")) {
                            webviewActivity.goToTop();
                        }else if(buttonInfo.getAction().getCommand().equals("reload")){
                            webviewActivity.reload();
                        } else if(buttonInfo.getAction().getCommand().equals("weblink")){
                            webviewActivity.loadUrl(buttonInfo.getAction().getUrl());
                        }
                    }
                });

        button.setOnTouchListener(
                new View.OnTouchListener(){
                    @Override
                    public boolean onTouch(View v, MotionEvent event){
                        switch(event.getAction()){
                            // Dims to 20% on press and restores on release or cancel. Fill-after
                            // keeps the end alpha between touches.
                            case MotionEvent.ACTION_DOWN:
                                fadeButton(1.0f,0.2f, 200,button);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                                fadeButton(0.2f,1.0f, 200,button);
                        }
                        // Returning false leaves the event unconsumed, so the view still handles
                        // it and the click listener still fires.
                        return  false;
                    }
                }
        );
    }

    String getFooterParamForButtonName(final String buttonName) throws IOException, JsonFormatException, SAXException, ParserConfigurationException
    {
        // For example, buttonName "home" returns the text found at /button/home in the asset
        // footer/button.xml.
        final InputStream inputStream = webviewActivity.getResources().getAssets().open(buttonSettingFileName);
        final XPathEvaluator evaluator = new XPathEvaluator(inputStream);
        return evaluator.getString("/button/" + buttonName);
    }

    private  boolean hasAllButtonImageFileName(final FooterButtonSettings buttonInfo){
        // StringUtils.isEmpty treats null and an empty name alike, so either one selects the
        // single-image path.
        return  !StringUtils.isEmpty(buttonInfo.getActiveImage().getFileName()) &&
            !StringUtils.isEmpty(buttonInfo.getInactiveImage().getFileName());
    }

    private void initImageStatus(){
        activeImageDrawable = null;
        inactiveImageDrawable = null;
    }

    /**
     * Starting a new animation replaces the running one, and it begins from the given alpha rather
     * than the current one.
     */
    private void fadeButton(float from, float to, int duration, final Button button){
        final AlphaAnimation fadeAnimation = new AlphaAnimation(from, to);
        fadeAnimation.setDuration(duration);
        fadeAnimation.setFillAfter(true);
        button.startAnimation(fadeAnimation);
    }
}
