/*
 * Stand-in for the TxBoss account SDK's error type (a sign-in service, not rebuilt here).
 */
package com.alrilio.txboss.error;

public class TxError extends Exception {
}
