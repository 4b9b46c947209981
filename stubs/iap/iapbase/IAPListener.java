// Stand-in for the IAP library iap.iapbase (billing, not served): what the app is told of a result.
package iap.iapbase;

import java.util.Map;

public interface IAPListener {
    void OnResult(String broadcastName, String api, int error, String result, Map<String, String> extWith);
}
