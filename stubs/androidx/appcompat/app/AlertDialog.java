// Stand-in for androidx.appcompat's AlertDialog (served only as an AAR whose resources need
// Android's Gradle build): its Builder is the framework's.
package androidx.appcompat.app;

import android.content.Context;

public class AlertDialog {

    public static class Builder extends android.app.AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
