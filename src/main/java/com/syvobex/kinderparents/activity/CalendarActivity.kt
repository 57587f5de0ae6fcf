/*
 * Shows a calendar that marks every day with a daily tale record for the stored student, and lets
 * the user pick one of those days. Each emission from the view model rebuilds the marked days into
 * tempEventList, and the click listener searches that list. Picking a marked day saves it in the
 * shared selectedCalendarDate, publishes it on the bus as a yyyy-MM-dd string and closes the
 * screen. An unmarked day opens an info dialog instead.
 */
package com.syvobex.kinderparents.activity

import android.app.AlertDialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.applandeo.materialcalendarview.CalendarView
import com.applandeo.materialcalendarview.EventDay
import com.applandeo.materialcalendarview.listeners.OnDayClickListener
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.eventbus.Bus
import com.syvobex.kinderparents.eventbus.Event
import com.syvobex.kinderparents.helper.DialogBuilder
import com.syvobex.kinderparents.helper.PrefsHelper
import com.syvobex.kinderparents.listener.DialogBntClickListener
import com.syvobex.kinderparents.localstorage.viewmodel.DailyTaleViewModel
import com.syvobex.kinderparents.utils.Utils
import java.util.Calendar

class CalendarActivity : AppCompatActivity() {

    lateinit var dailyTaleViewModel: DailyTaleViewModel
    /**
     * Null until the first data emission. While it is null, day clicks do nothing, because neither
     * branch of the click handler runs.
     */
    private var tempEventList: ArrayList<EventDay>? = null

    companion object {
        /**
         * Lives in the companion object, so it outlives this activity and the next calendar opens
         * on the last picked day.
         */
        var selectedCalendarDate = Calendar.getInstance()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar)

        dailyTaleViewModel = ViewModelProvider(this)[DailyTaleViewModel::class.java]

        val studentId = PrefsHelper.getValue("studentId", "")
        val calendarView: CalendarView = findViewById(R.id.calendarView)

        // The empty-string default still passes this check. Only a null from PrefsHelper skips
        // loading, which leaves no marked days and tempEventList null.
        if (studentId != null) {
            dailyTaleViewModel.getAllDailyTaleData(studentId).observe(this) {
                val events: ArrayList<EventDay> = ArrayList()
                // Each emission replaces the list, so the click handler always matches against the
                // latest data.
                tempEventList = events

                for (dailyTale in it) {
                    val calendar = Calendar.getInstance()
                    calendar.time = Utils.formatToDate(dailyTale.getDailyTaleDate(), "yyyy-MM-dd")
                    val eventDay = EventDay(calendar, R.drawable.bg_notification_batch)
                    events.add(eventDay)
                }

                calendarView.setEvents(events)
                // Caps selectable days at the current moment, so future days cannot be picked.
                calendarView.setMaximumDate(Calendar.getInstance())
                findViewById<CalendarView>(R.id.calendarView).setHeaderColor(R.color.colorPrimary)
                calendarView.setDate(selectedCalendarDate)
            }
        }


        findViewById<CalendarView>(R.id.calendarView).setOnDayClickListener(object :
            OnDayClickListener {
            override fun onDayClick(eventDay: EventDay) {
                findViewById<CalendarView>(R.id.calendarView).invalidate()
                // Matches on exact milliseconds, so a tale date matches only when its parsed time
                // equals the clicked day's time of day. A day with no tale gives an empty list,
                // not null.
                val filterData = tempEventList?.filter { it.calendar.timeInMillis == eventDay.calendar.timeInMillis }
                if (filterData?.isNotEmpty() == true) {
                    selectedCalendarDate = eventDay.calendar
                    Bus.publish(
                        Event.EventOnDateSelect(
                            Utils.formatDateTime(
                                "yyyy-MM-dd",
                                eventDay.calendar.timeInMillis
                            )
                        ),
                    )
                    finish()
                } else if (filterData != null) {
                    showOkAlertDialog(
                        getString(R.string.dialog_title_info),
                        getString(R.string.str_no_daily_tale),
                        R.color.title_blue,
                        R.color.title_orange
                    )
                }
            }
        })
    }

    /**
     * The dialog cannot be cancelled, so the user must press OK, and OK only dismisses it.
     */
    private fun showOkAlertDialog(
        title: String?,
        message: String?,
        titleColor: Int,
        posBtnColor: Int
    ) {
        DialogBuilder(this@CalendarActivity)
            .setTitle(title = title)
            .setMessage(message = message)
            .setCustomPositiveBtn(R.string.btn_ok, object : DialogBntClickListener {
                override fun onSubmitClicked(email: String, dialog: AlertDialog) {
                    dialog.dismiss()
                }
            })
            .setTitleColor(titleColor)
            .setPosBtnColor(posBtnColor)
            .setCancellable(false)
            .createCustomOkAlert()
            .show()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Returns true to mark up navigation as handled after it is passed on to back handling.
        onBackPressed()
        return true
    }
}
