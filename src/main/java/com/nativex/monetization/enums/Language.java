/*
 * An enum with one constant, ENGLISH.
 */
package com.nativex.monetization.enums;

public enum Language {
	ENGLISH
}
