/*
 * Runs CameraX analysis frames through an ML Kit scanner limited to QR codes and passes each
 * decoded display value to every registered listener. analyze wraps the frame's media image with
 * its rotation and starts an asynchronous scan. The success or failure callback then closes the
 * ImageProxy, which hands the frame back to the camera. The constructor registers the first
 * listener.
 */
package com.payu.ppiscanner;

import android.media.Image;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class BarcodeAnalyzer implements ImageAnalysis.Analyzer {

    public BarcodeAnalyzer(UrlLoggingCallback urlLoggingCallback) {
        this.listeners.add(urlLoggingCallback);
    }

    /**
     * Each entry is called with the display value of every scanned barcode.
     */
    public final ArrayList<Function1<String, Unit>> listeners = new ArrayList<>();

    public final BarcodeScannerOptions scannerOptions = new BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_QR_CODE).build();

    /** One ML Kit client for every frame, made on the first one. */
    private BarcodeScanner client;

    /**
     * Nested loops send every barcode to every listener: two codes and one listener give two
     * calls. An empty result calls nothing but still closes the frame.
     */
    public static final void onBarcodesScanned(ImageProxy image, BarcodeAnalyzer analyzer, List<Barcode> barcodes) {
        for (Barcode barcode : barcodes) {
            for (Function1<String, Unit> listener : analyzer.listeners) {
                listener.invoke(barcode.getDisplayValue());
            }
        }
        image.close();
    }

    public static final void onScanFailed(ImageProxy image, Exception exception) {
        image.close();
    }

    @Override
    public final void analyze(final ImageProxy image) {
        Image mediaImage = image.getImage();
        if (mediaImage != null) {
            InputImage inputImage = InputImage.fromMediaImage(mediaImage, image.getImageInfo().getRotationDegrees());
            if (client == null) {
                client = BarcodeScanning.getClient(this.scannerOptions);
            }
            Task<List<Barcode>> scanTask = client.process(inputImage).addOnSuccessListener(barcodes -> onBarcodesScanned(image, this, barcodes));
            scanTask.addOnFailureListener(exception -> onScanFailed(image, exception));
        }
    }
}
