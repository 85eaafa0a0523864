/*
 * Enumerates four load error kinds: ETXT, EIMG, EGIF and ENONE.
 */
package com.privino;

enum LoadErrorType {
	ETXT,EIMG,EGIF,ENONE
}
