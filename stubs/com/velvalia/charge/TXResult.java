/*
 * Stand-in for the TX charge SDK's callback result class (an outside billing service, not rebuilt
 * here). The game only creates it and hands it to TXCharge.initChargeSDK.
 */
package com.velvalia.charge;

public class TXResult {
}
