// Stand-in for the IAP library iap.iapbase (billing, not served). No store is reached: the result
// of its own purchase request always reaches the listener as not paid.
package iap.iapbase;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class IAPBase {

    /** The request code of the store's purchase screen. */
    public static final int PURCHASE_REQUEST_CODE = 10001;
    public static final int ERROR_NOT_PAID = -1;

    private static final IAPBase instance = new IAPBase();

    private IAPListener listener;
    private String channel;
    private String worldId;

    public static IAPBase Instance() {
        return instance;
    }

    public void SetCurrentActivity(Activity activity) {
        // The stand-in opens no purchase screen, so it keeps no activity.
    }

    public void SetListener(IAPListener listener) {
        this.listener = listener;
    }

    public void SetChannel(String channel) {
        this.channel = channel;
    }

    public void setWorldId(String worldId) {
        this.worldId = worldId;
    }

    public void OnActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PURCHASE_REQUEST_CODE || listener == null) {
            return;
        }
        Map<String, String> extWith = new HashMap<>();
        extWith.put("channel", channel);
        extWith.put("worldId", worldId);
        listener.OnResult("IAP/OnPurchase", "purchase", ERROR_NOT_PAID, "not paid", extWith);
    }
}
