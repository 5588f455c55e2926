package com.cyvilin.ui.share

import android.graphics.Bitmap
import com.cyvilin.data.Card

/**
 * A rendered card bitmap together with the options and card it was rendered from.
 */
internal class Rendered(val options: ShareOptions, val card: Card, val bitmap: Bitmap)
