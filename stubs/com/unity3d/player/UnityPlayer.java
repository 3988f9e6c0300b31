package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player class (the engine is not rebuilt): the current activity
 * and the message channel to Unity's game objects, which records and prints each message.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    public static final List<String> messages = new ArrayList<>();

    /**
     * Unity calls the named object's method; this stub just logs it.
     */
    public static void UnitySendMessage(String gameObject, String method, String param) {
        String message = gameObject + "." + method + "(" + param + ")";
        synchronized (messages) {
            messages.add(message);
        }
        System.out.println("Unity <- " + message);
    }
}
