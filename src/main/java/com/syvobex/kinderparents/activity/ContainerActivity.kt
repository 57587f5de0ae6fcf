/*
 * Hosts one of three fragments, chosen by the "ShowFragment" extra, which must hold that
 * fragment's full class name. The chosen fragment is placed into fl_main_content. The permission
 * detail and media preview fragments receive this activity's extras, and activity results are
 * forwarded to MainActivity's callback manager and to Utils.
 */
package com.syvobex.kinderparents.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.facebook.CallbackManager
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.extension.replaceFragment
import com.syvobex.kinderparents.fragment.MediaPreviewFragment
import com.syvobex.kinderparents.fragment.MedicationHistory
import com.syvobex.kinderparents.fragment.PermissionFragmentDetail
import com.syvobex.kinderparents.utils.Utils

class ContainerActivity : AppCompatActivity() {
    companion object {
        private var callbackManager: CallbackManager? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_container)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Replaces any instance left from an earlier onCreate, because the field is shared through
        // the companion object.
        callbackManager = CallbackManager.Factory.create()

        val startFragment = intent?.extras?.getString("ShowFragment")
        startFragment?.let {
            // A missing extra or an unlisted class name matches no branch, which leaves the
            // container empty under the toolbar.
            when (startFragment) {
                MedicationHistory::class.java.name ->
                    replaceFragment(this, MedicationHistory(), R.id.fl_main_content, false, false, null)

                PermissionFragmentDetail::class.java.name ->
                    replaceFragment(
                        this,
                        PermissionFragmentDetail(),
                        R.id.fl_main_content,
                        false,
                        false,
                        intent.extras
                    )
                MediaPreviewFragment::class.java.name -> replaceFragment(
                    this,
                    MediaPreviewFragment(),
                    R.id.fl_main_content,
                    false,
                    false,
                    intent.extras
                )
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result, whatever its request code, goes first to MainActivity's shared callback
        // manager and then to Utils.
        MainActivity.callbackManager?.onActivityResult(requestCode, resultCode, data)
        Utils.handleOnActivityResult(this@ContainerActivity, requestCode, resultCode, data)
    }
}
