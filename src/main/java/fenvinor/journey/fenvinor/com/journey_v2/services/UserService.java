/*
 * Stores one user token in a private SharedPreferences file, reached through one lazily created
 * instance. That instance keeps the Context from the first getInstance call. setToken and getToken
 * use the same file name and key, so the stored value outlasts app restarts.
 */
package fenvinor.journey.fenvinor.com.journey_v2.services;

import android.content.Context;
import android.content.SharedPreferences;

public class UserService {

    private static UserService instance = null;

    private Context context;

    public static final String PREFS_NAME = "UserServicePreferences";
    public static final String PREFS_TOKEN = "UserServicePreferences_Token";

    protected UserService(Context context) {
        this.context = context;
    }

    public static UserService getInstance(Context context){
        if(instance == null) {
            instance = new UserService(context);
        }
        return instance;
    }

    public void setToken(String token)
    {
        SharedPreferences settings = this.context.getSharedPreferences(UserService.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(UserService.PREFS_TOKEN, token);
        // commit writes synchronously before returning; its boolean result is ignored.
        editor.commit();
    }

    public String getToken()
    {
        // Returns an empty string when no token has been stored, so getDeepLinkURL then builds a
        // link with an empty token parameter.
        return this.context.getSharedPreferences(UserService.PREFS_NAME, Context.MODE_PRIVATE).getString(UserService.PREFS_TOKEN, "");
    }

}
