/*
 * Six constants naming ad content kinds, including EAdNONE.
 */
package com.privino;

public enum AdType {

	EAdTXT, EAdJPG, EAdPNG, EAdGIF, EAdIMGTXT, EAdNONE
}
