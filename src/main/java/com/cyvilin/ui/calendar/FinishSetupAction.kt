/*
 * Click callback that tells the activity's view model to finish setup.
 */
package com.cyvilin.ui.calendar

internal class FinishSetupAction(
    private val activity: CalendarActivity
) : Function0<Unit> {
  override fun invoke() {
    activity.vm.finishSetup()
  }
}
