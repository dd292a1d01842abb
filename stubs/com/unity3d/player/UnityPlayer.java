package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player: the game's messages to Unity are kept and printed.
 */
public class UnityPlayer {

	/** Each message sent, as {object, method, message}. */
	public static final List<String[]> sent = new ArrayList<String[]>();

	/**
	 * This only records and prints the message; unlike Unity, no GameObject's method is called
	 * with it.
	 */
	public static synchronized void UnitySendMessage(String object, String method, String message) {
		sent.add(new String[] { object, method, message });
		System.out.println("UnitySendMessage(" + object + ", " + method + ", " + message + ")");
	}
}
