/*
 * Shows an asset-provider image in an ImageView by casting it to a Bitmap or a Drawable, according
 * to its declared DrawableType. Null inputs and any other type leave the view untouched.
 */
package com.payu.ppiscanner.utils

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.payu.assetprovider.enums.DrawableType
import com.payu.assetprovider.model.ImageDetails

internal object ImageViewUtils {
    @JvmStatic
    fun setImage(targetImageView: ImageView?, imageDetails: ImageDetails?) {
        if (targetImageView == null || imageDetails == null) return
        when {
            imageDetails.drawableType == DrawableType.Bitmap -> {
                targetImageView.setImageBitmap(imageDetails.image as Bitmap)
            }

            imageDetails.drawableType == DrawableType.PictureDrawable -> {
                // Picture-based drawables are drawn on a software layer, since
                // hardware-accelerated canvases may not render Picture content.
                targetImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                targetImageView.setImageDrawable(imageDetails.image as Drawable)
            }
        }
    }
}
