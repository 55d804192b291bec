// Stand-in for the Unity engine's player: the activity the game runs in, and the way from Java to the game scripts.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The game scripts' part is played by the caller: it calls the Java side (the plugins, the bridges) as the scripts do
 * through the engine, and reads what the Java side sends back with receivedMessages.
 */
public class UnityPlayer {
    private static final String TAG = "UnityPlayer";

    public static Activity currentActivity;

    private static final List<String> MESSAGES = new ArrayList<>();

    /**
     * The player of the activity that hosts the game: that activity becomes the current one, and the game starts
     * with no messages.
     */
    public UnityPlayer(Activity activity) {
        currentActivity = activity;
        synchronized (UnityPlayer.class) {
            MESSAGES.clear();
        }
    }

    /**
     * Hands a message to a method of one of the scripts' game objects.
     */
    public static synchronized void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, gameObject + "." + methodName + "(" + message + ")");
        MESSAGES.add(gameObject + "." + methodName + " " + message);
    }

    /**
     * The messages the scripts received, in order, as "gameObject.method message".
     */
    public static synchronized List<String> receivedMessages() {
        return new ArrayList<>(MESSAGES);
    }
}
