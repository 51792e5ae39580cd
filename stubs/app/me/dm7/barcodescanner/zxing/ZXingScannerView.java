/*
 * Stand-in for the barcode-scanner library's camera view (me.dm7.barcodescanner:zxing), which no
 * registry here serves. MainRealisasi only declares a field of this type and scans through the
 * barcode-scanner app instead, so the class has no members.
 */
package me.dm7.barcodescanner.zxing;

public class ZXingScannerView {
}
