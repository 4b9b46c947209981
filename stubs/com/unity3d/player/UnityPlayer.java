// Stand-in for the Unity engine's player view (the engine and the game's scripts are not part of
// this project): it logs the messages sent to the scripts and its pause and resume, under tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.widget.EditText;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    /** The engine's text-input dialog, holding one EditText. */
    private Dialog b;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.d("Unity", gameObject + "." + method + ": " + message);
    }

    public void resume() {
        Log.d("Unity", "resume");
    }

    public void pause() {
        Log.d("Unity", "pause");
    }

    /** Stands for the engine opening its keyboard on an input field holding text. */
    public void showSoftInput(String text) {
        EditText editText = new EditText(getContext());
        editText.setText(text);
        b = new Dialog(getContext());
        b.setContentView(editText);
        b.show();
    }
}
