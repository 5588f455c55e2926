package com.cyvilin.ui.settings

import com.cyvilin.data.ShulLine

/** Orders shul lines by day. */
internal class ShulLineDayComparator : Comparator<ShulLine> {

  /**
   * Equal days compare as 0, so a stable sort keeps their input order.
   */
  override fun compare(o1: ShulLine, o2: ShulLine): Int = compareValues(o1.day, o2.day)
}
