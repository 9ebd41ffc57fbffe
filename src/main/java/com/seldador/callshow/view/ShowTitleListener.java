/*
 * Package-private interface that declares no methods.
 */
package com.seldador.callshow.view;

interface ShowTitleListener {
}
