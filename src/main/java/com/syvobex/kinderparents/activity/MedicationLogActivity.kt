/*
 * Shows a read-only list of medication schedule log entries passed in through the launching
 * intent's "medicationLog" extra. onCreate sets up the toolbar with an up arrow, then init copies
 * the extra into a local list. It binds that list to a vertical RecyclerView through
 * MedicationLogAdapter and switches the empty-state text. Up navigation is routed to
 * onBackPressed.
 */
package com.syvobex.kinderparents.activity

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.adapter.MedicationLogAdapter
import com.syvobex.kinderparents.model.message.MedicationScheduleLogResponse

class MedicationLogActivity : AppCompatActivity() {
	private lateinit var medicationLogAdapter: MedicationLogAdapter
	private lateinit var medicationLogList: ArrayList<MedicationScheduleLogResponse>
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_medication_log)
		setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
		supportActionBar?.title = getString(R.string.str_schedule_log)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		init()
	}
	override fun onSupportNavigateUp(): Boolean {
		onBackPressed()
		return true
	}

	private fun init() {
		medicationLogList = ArrayList()
		// A missing extra leaves the list empty; a present extra must be an ArrayList of
		// MedicationScheduleLogResponse, or the cast throws.
		if (intent.getSerializableExtra("medicationLog") != null)
			medicationLogList.addAll(intent.getSerializableExtra("medicationLog") as ArrayList<MedicationScheduleLogResponse>)
		medicationLogAdapter = MedicationLogAdapter(this, medicationLogList)
		val rcvMedicationLog = findViewById<RecyclerView>(R.id.rcvMedicationLog)
		rcvMedicationLog.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
		rcvMedicationLog.adapter = medicationLogAdapter
		val tvNoLogs = findViewById<AppCompatTextView>(R.id.tvNoLogs)
		// The empty-state text is decided once, from the list as copied at startup.
		if (medicationLogList.size>0)
			tvNoLogs.visibility = View.GONE
		else
			tvNoLogs.visibility = View.VISIBLE
	}
}
