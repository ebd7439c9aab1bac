// Stand-in for the Samsung in-app purchase library: a completed purchase (the stand-in never makes one).
package com.sec.android.iap.lib.vo;

public class PurchaseVo {
}
