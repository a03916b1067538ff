package com.evrevex.common.model.promo;

import java.util.List;

/**
 * The "response" of a push message for the app: rating state, sign-out and the update prompt.
 */
public class PromoConfig {
    public String appRated;
    public boolean signout;
    public String versionName;
    public String enableUpdatePrompt;
    public String banner;
    public List<PopUpContent> notifications;
}
