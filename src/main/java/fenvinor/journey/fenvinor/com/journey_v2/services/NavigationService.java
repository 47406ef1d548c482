/*
 * Builds web links that pass the stored user token to the web app, which then redirects to a given
 * page. getDeepLinkURL reads the base path and app ID from string resources and the token from
 * UserService on each call. A token saved later through setToken therefore shows up in the next
 * link built.
 */
package fenvinor.journey.fenvinor.com.journey_v2.services;

import android.content.Context;

import fenvinor.journey.fenvinor.com.journey_v2.R;

public class NavigationService {

    private static NavigationService instance = null;
    private Context context;
    public String token = "";

    protected NavigationService(Context context) {
        this.context = context;
    }

    public static NavigationService getInstance(Context context){
        if(instance == null) {
            instance = new NavigationService(context);
        }
        return instance;
    }

    public String getDeepLinkURL(String relativeURL)
    {
        String journeyPath = this.context.getString(R.string.journey_web_path);
        String appId = this.context.getString(R.string.app_id);
        String token = UserService.getInstance(this.context).getToken();
        // With journey_web_path P, app_id A, stored token T and relativeURL /r, this returns
        // P/token/transfer-and-redirect?token=T&app-id=A&redirect=/r, each value inserted exactly
        // as given.
        return String.format("%s/token/transfer-and-redirect?token=%s&app-id=%s&redirect=%s", journeyPath, token, appId, relativeURL);
    }
}
