/*
 * Holds the consent and tracking flags that AdManager.init shares with every request and loader;
 * both flags start false.
 */
package luma.hevc.heif.image.viewer.converter.util.t;

/**
 * Shared Ad settings.
 */
public class AdSettings {

    private boolean tracked = false;
    private boolean consented = false;


    public void setTracked(boolean tracked) {
        this.tracked = tracked;
    }

    public void setConsented(boolean consented) {
        this.consented = consented;
    }
}
