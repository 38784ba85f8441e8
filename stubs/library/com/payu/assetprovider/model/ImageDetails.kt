/*
 * Stand-in for the maker's image-loading library (not served by any registry): a loaded image and
 * the kind of object it is.
 */
package com.payu.assetprovider.model

import com.payu.assetprovider.enums.DrawableType

class ImageDetails(val drawableType: DrawableType, val image: Any)
