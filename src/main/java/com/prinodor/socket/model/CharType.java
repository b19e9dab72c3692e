/*
 * String names of chat message types, set as a CharMessage's type.
 */
package com.prinodor.socket.model;

public class CharType {
	public static String LOGIN="login";
	public static String IMAGE="image";
	public static String VOICE="voice";
	public static String CHAR="char";
	public static String LOGOUT="logout";
}
