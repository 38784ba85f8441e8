/*
 * Receives the merchant logo once the asset provider has loaded it and puts it into the amount
 * sheet's logo view. The url argument is ignored.
 */
package com.payu.ppiscanner.bottomsheet;

import com.payu.assetprovider.BitmapCallback;
import com.payu.assetprovider.model.ImageDetails;
import com.payu.ppiscanner.utils.ImageViewUtils;

public final class MerchantLogoCallback implements BitmapCallback {

    public final AmountBottomSheet sheet;

    public MerchantLogoCallback(AmountBottomSheet amountBottomSheet) {
        this.sheet = amountBottomSheet;
    }

    @Override
    public void onBitmapReceived(String url, ImageDetails imageDetails) {
        ImageViewUtils.setImage(this.sheet.merchantLogoView, imageDetails);
    }
}
