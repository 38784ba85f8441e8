/*
 * Holds the scanner screen's observable state as paired LiveData fields and checks at creation
 * that a merchant key is configured. Each underscored field and its plain twin refer to the same
 * MutableLiveData object, so observers of either see a value set through the other. If the global
 * scanner config has a null or empty key, the key error LiveData is filled with a localized
 * message before any observer attaches. LiveData then delivers that latest value to the first
 * observer.
 */
package com.payu.ppiscanner;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.payu.ppiscanner.interfaces.ScannerContract;

import org.jetbrains.annotations.NotNull;

public final class ScannerViewModel extends AndroidViewModel implements ScannerContract {

    public final MutableLiveData _amountLiveData;

    public final MutableLiveData _errorLiveData;

    public final MutableLiveData _keyErrorLiveData;

    public final MutableLiveData _progressLiveData;

    public final MutableLiveData _scanResultLiveData;

    public final MutableLiveData _statusLiveData;

    public final MutableLiveData amountLiveData;

    public final MutableLiveData errorLiveData;

    public final MutableLiveData progressLiveData;

    public final MutableLiveData scanResultLiveData;

    public final MutableLiveData statusLiveData;

    public ScannerViewModel(@NotNull Application application) {
        super(application);

        MutableLiveData _scanResultLiveData = this._scanResultLiveData = new MutableLiveData();
        this.scanResultLiveData = _scanResultLiveData;

        MutableLiveData _errorLiveData = this._errorLiveData = new MutableLiveData();
        this.errorLiveData = _errorLiveData;

        MutableLiveData _progressLiveData = this._progressLiveData = new MutableLiveData();
        this.progressLiveData = _progressLiveData;

        MutableLiveData _statusLiveData = this._statusLiveData = new MutableLiveData();
        this.statusLiveData = _statusLiveData;

        MutableLiveData _amountLiveData = this._amountLiveData = new MutableLiveData();
        this.amountLiveData = _amountLiveData;

        // Unlike the other five fields, the key error field has no public twin assigned.
        MutableLiveData _keyErrorLiveData = this._keyErrorLiveData = new MutableLiveData();

        String key = PayUQRScanner.INSTANCE.getScannerConfig$android_qr_scanner_release().getKey();
        if (key == null || key.length() == 0) {
            _keyErrorLiveData.setValue(getApplication().getString(R.string.payu_key_null_error));
        }
    }
}
