/*
 * Lets the user turn the notification sound on or off, pick a notification ringtone, and reach the
 * system notification setting for this app. The sound choice and ringtone URI are kept in
 * PrefsHelper under "notify_sound" and "notify_ring", where an empty ring value means no ringtone.
 * Clicks on the checkbox and on both ringtone views go to onClick. The ringtone picker answers
 * through onActivityResult with request code 1. onResume brings the switch in line with the system
 * state each time the screen comes back.
 */
package com.syvobex.kinderparents.activity

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar

import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.helper.PrefsHelper

class NotificationSettingActivity : AppCompatActivity(), View.OnClickListener {

	/**
	 * Loaded once in init from the saved preference; null when nothing is saved or parsing fails.
	 * It is passed to the picker as the preselected entry.
	 */
	private var currentURI: Uri? = null
	/**
	 * Created on first use, once the activity has a context.
	 */
	private val notificationManager by lazy {
		getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
	}

	lateinit var swNotification: SwitchCompat
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.fragment_notification_setting)
		setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
		supportActionBar?.setTitle(R.string.str_notification_settings)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		init()
	}

	override fun onSupportNavigateUp(): Boolean {
		onBackPressed()
		return true
	}
	private fun init() {
		val ckbTone = findViewById<AppCompatCheckBox>(R.id.ckbTone)
		val txtRing = findViewById<AppCompatTextView>(R.id.txtRing)
		ckbTone.isChecked = PrefsHelper.getValue("notify_sound", true)
		ckbTone.setOnClickListener(this)
		txtRing.setOnClickListener(this)
		findViewById<AppCompatTextView>(R.id.txtRingTitle).setOnClickListener(this)
		try {
			// An empty saved value becomes null instead of being parsed.
			currentURI = PrefsHelper.getValue("notify_ring", "").takeIf { !it.isNullOrEmpty() }?.let { Uri.parse(it) }
		} catch (e: Exception) {
			e.printStackTrace()
		}
		if (currentURI != null) {
			txtRing.text = getRingtoneTitle(currentURI!!)
		} else {
			txtRing.setText(R.string.str_none)
		}
		swNotification = findViewById(R.id.swNotification)
		swNotification.setOnCheckedChangeListener { buttonView, isChecked ->
			// Notifications can only be re-enabled from the system app settings
			if (isChecked && !notificationManager.areNotificationsEnabled()) {
				val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				val uri = Uri.fromParts("package", packageName, null)
				intent.data = uri
				startActivity(intent)
			}
		}
	}

	override fun onResume() {
		super.onResume()
		// Reflects the system state, for example after returning from the app settings screen;
		// setting isChecked fires the change listener, which does nothing while notifications are
		// enabled.
		swNotification.isChecked = notificationManager.areNotificationsEnabled()
	}

	override fun onClick(v: View?) {
		when (v?.id) {
			R.id.txtRing,
			R.id.txtRingTitle -> {
				val ringtoneIntent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
				ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION)
				ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true)
				currentURI?.let { ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, it) }
				// Request code 1 is the one onActivityResult checks.
				startActivityForResult(ringtoneIntent, 1)
			}

			R.id.ckbTone -> {
				// Saves the checkbox's state after the click has already toggled it.
				if (findViewById<AppCompatCheckBox>(R.id.ckbTone).isChecked) {
					PrefsHelper.putValue("notify_sound", true)

				} else {
					PrefsHelper.putValue("notify_sound", false)
				}
			}
		}
	}
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (resultCode == RESULT_OK) {
			when (requestCode) {
				1 -> {
					// When the picker returns no URI, an empty string is saved, which init later
					// reads as no ringtone.
					val pickedURI: Uri? = data?.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
					val txtRing = findViewById<AppCompatTextView>(R.id.txtRing)
					if (pickedURI != null) {
						PrefsHelper.putValue("notify_ring", pickedURI.toString())
						txtRing.text = getRingtoneTitle(pickedURI)
					} else {
						PrefsHelper.putValue("notify_ring","")
						txtRing.setText(R.string.str_none)
					}
				}
			}
		}
	}

	private fun getRingtoneTitle(uri: Uri): String {
		// Asks RingtoneManager for a display title for the given URI.
		return RingtoneManager.getRingtone(this, uri).getTitle(this)
	}
}
