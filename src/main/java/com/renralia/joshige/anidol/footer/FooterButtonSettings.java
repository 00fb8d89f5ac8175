/*
 * JSON model for one footer button: its view id, sort order, enabled and visible flags, three
 * image settings and an action. The button number is held as a resolved view id, and a positive
 * sort number overrides it when read. Image and action getters never return null.
 */
package com.renralia.joshige.anidol.footer;

import com.renralia.joshige.anidol.util.ResIdGetter;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

@JsonModel(decamelize = true)
public class FooterButtonSettings {

    /**
     * Holds a view id from ResIdGetter, not the plain button number.
     */
    private int buttonNumber;

    /**
     * Zero or below means no override; see getButtonNumber.
     */
    private int sortNumber;

    private int enableFlag;

    private FooterImageSetting image;

    /**
     * Starts at 1 before any setter runs.
     */
    private int visibleFlag = 1;

    private FooterImageSetting activeImage;

    private FooterImageSetting inactiveImage;

    private FooterButtonActionSetting action;

    public int getButtonNumber(){
        int sortNum = getSortNumber();
        // A positive sortNumber takes precedence. For example, 3 resolves the view id for
        // "Button3". Otherwise the stored value is returned, and it is already a view id.
        return (sortNum > 0) ? ResIdGetter.getViewId("Button" + String.valueOf(sortNum)) : this.buttonNumber;
    }
    public void setButtonNumber(int buttonNumber){
        // This stores the resolved view id, not the number passed in.
        this.buttonNumber = ResIdGetter.getViewId("Button" + String.valueOf(buttonNumber));
    }

    public int getSortNumber(){
        return this.sortNumber;
    }
    public void setSortNumber(int sortNumber) {
        this.sortNumber = sortNumber;
    }

    public int getEnableFlag() {
        return enableFlag;
    }
    public void setEnableFlag(int enableFlag){
        this.enableFlag = enableFlag;
    }

    /**
     * Only exactly 1 counts as enabled; any other stored value, such as 2, reads as disabled.
     */
    public boolean getEnabled() { return (this.enableFlag == 1); }
    public void setEnabled(boolean enabled){
        this.enableFlag = (enabled) ? 1 : 0;
    }

    public int getVisibleFlag(){
        return this.visibleFlag;
    }
    public void setVisibleFlag(int visibleFlag){
        this.visibleFlag = visibleFlag;
    }

    public FooterImageSetting getImage(){
        // A missing image yields a new default object on each call, so changes to it are lost
        // unless stored with setImage.
        return (this.image == null) ? new FooterImageSetting() : this.image;
    }
    public void setImage(FooterImageSetting image) {this.image = image; }

    public FooterImageSetting getActiveImage(){
        // Same rule as getImage: changes to the default object are kept only after setActiveImage.
        return (this.activeImage == null) ? new FooterImageSetting() : this.activeImage;
    }
    public void setActiveImage(FooterImageSetting image) {this.activeImage = image; }

    public FooterImageSetting getInactiveImage(){
        return (this.inactiveImage == null) ? new FooterImageSetting() : this.inactiveImage;
    }
    public void setInactiveImage(FooterImageSetting image) {this.inactiveImage = image; }

    public FooterButtonActionSetting getAction(){
        // A missing action yields a default whose command is empty, so its URL and function are
        // empty strings.
        return (this.action == null) ? new FooterButtonActionSetting() : this.action;
    }
    public void setAction(FooterButtonActionSetting action) { this.action = action; }
}
