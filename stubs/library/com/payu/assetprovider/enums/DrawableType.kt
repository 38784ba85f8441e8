/*
 * Stand-in for the maker's image-loading library (not served by any registry): the kinds of image
 * it hands back.
 */
package com.payu.assetprovider.enums

enum class DrawableType { Bitmap, PictureDrawable }
