/*
 * Sends a check-in or check-out request for one student when the adapter reports a click, then
 * applies the server's answer to the student list. The progress bar is shown before the request
 * and hidden inside the observer once a response arrives. On success the matching Student's isOut
 * flag is set and the adapter behind the reference is told to redraw. On failure the first user
 * message from the first error collection is shown in a toast.
 */
package com.syvobex.kinderparents.activity

import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import androidx.lifecycle.Observer

import com.syvobex.kinderparents.adapter.NfcCheckInCheckOutAdapter
import com.syvobex.kinderparents.model.nfcDialog.CheckInOutUnScheduleMessage.UnScheduleMessageData
import com.syvobex.kinderparents.model.nfcDialog.Student

import kotlin.jvm.internal.Ref

class CheckInOutClickListener(
	private val progressBar:ProgressBar,
	private val activity:MainActivity,
	private val parentId:String?,
	private val schoolId:String,
	private val listOfStudents:ArrayList<Student>,
	private val nfcCheckInCheckOutAdapter: Ref.ObjectRef<NfcCheckInCheckOutAdapter>
):NfcCheckInCheckOutAdapter.OnCheckInOutClick
{
	override fun onCheckInOut(checkIn: Boolean, studentId: String)
	{
		progressBar.visibility=View.VISIBLE
		if (checkIn)
		{
			// parentId must be non-null here, or the !! throws before any request is sent.
			MainActivity.homeApiViewModel.studentCheckIn(activity,parentId!!,studentId,schoolId).observe(activity,
				Observer {webResponseModel ->
					// A response without a success flag is ignored
					webResponseModel.success?.let { success ->
						if (success)
						{
							// The data string is parsed as UnScheduleMessageData; its message,
							// when present, replaces the default toast text.
							val checkInUnScheduleMessage=activity.mGson.fromJson(webResponseModel.data,UnScheduleMessageData::class.java)
							Toast.makeText(activity, checkInUnScheduleMessage?.unScheduleMessage?:"Check in successful", Toast.LENGTH_SHORT).show()
							listOfStudents.forEach {

								// The student to mark is the one named in the parsed response, not
								// the clicked studentId; a null parse leaves every entry
								// unchanged, though the adapter is still notified.
								if (checkInUnScheduleMessage!=null && it.studentId==checkInUnScheduleMessage.studentId)
								{
									it.isOut=false
								}
							}
							nfcCheckInCheckOutAdapter.element?.notifyDataSetChanged()
						}
						else
						{
							Toast.makeText(activity, webResponseModel.errors?.get(0)?.errorCollection?.get(0)?.userMessage, Toast.LENGTH_SHORT).show()

						}
					}
					progressBar.visibility=View.GONE
				}
			)
		}
		else
		{
			MainActivity.homeApiViewModel.studentCheckOut(activity,parentId!!,studentId,schoolId).observe(activity,
				Observer {webResponseModel ->
					// A response without a success flag is ignored
					webResponseModel.success?.let { success ->
						if (success)
						{
							val checkoutStudent=webResponseModel.data
							// The data arrives as text, so a JSON null shows up as the string
							// "null"; in that case the fixed success text is shown, otherwise the
							// server's own text.
							Toast.makeText(activity, if (checkoutStudent=="null") "Check out successful" else checkoutStudent, Toast.LENGTH_SHORT).show()
							listOfStudents.forEach {
								// Here the clicked studentId selects the entry, because the
								// response is used only as message text.
								if (it.studentId==studentId)
								{
									it.isOut=true
								}
							}
							nfcCheckInCheckOutAdapter.element?.notifyDataSetChanged()
							progressBar.visibility=View.GONE
						}
						else
						{
							Toast.makeText(activity, webResponseModel.errors?.get(0)?.errorCollection?.get(0)?.userMessage, Toast.LENGTH_SHORT).show()

						}
					}
					progressBar.visibility=View.GONE
				}
			)
		}
	}

}
