/*
 * Runs the sign-in screen: it reads the email and password fields, asks LoginApisViewModel to log
 * in or send a password reset, and reacts to the LiveData that view model exposes. Clicks are
 * ignored while isCallRunning is true. That flag follows the view model's callRunning stream and
 * is also cleared by the old-version bus event. On a successful login the returned data is stored
 * as the token, the credentials are optionally kept for remember-me, and MainActivity is launched.
 * While resumed, the activity publishes itself as KinderLinkParent.currentActivity through a weak
 * reference and withdraws it on pause or destroy.
 */
package com.syvobex.kinderparents.activity

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.autofill.AutofillManager
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.application.KinderLinkParent
import com.syvobex.kinderparents.eventbus.Bus
import com.syvobex.kinderparents.eventbus.Event
import com.syvobex.kinderparents.extension.hideKeyboard
import com.syvobex.kinderparents.extension.launchActivity
import com.syvobex.kinderparents.extension.dismissDelayed
import com.syvobex.kinderparents.extension.savePref
import com.syvobex.kinderparents.extension.setAnimatedOnClickListener
import com.syvobex.kinderparents.extension.showCustomDialog
import com.syvobex.kinderparents.helper.DialogBuilder
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.helper.PrefsHelper
import com.syvobex.kinderparents.listener.DialogBntClickListener
import com.syvobex.kinderparents.utils.Utils
import com.syvobex.kinderparents.viewmodel.LoginApisViewModel
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference

class LoginActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Subscription to the old-version bus event, held so onDestroy can dispose it.
     */
    private var disposableData: Disposable? = null
    /**
     * Gate for onClick: while true, login and forgot-password taps do nothing, so a second request
     * cannot start while one is in flight.
     */
    private var isCallRunning: Boolean = false
    lateinit var loginApiViewModel:LoginApisViewModel

    /**
     * Called from the callRunning observer with the view model's isRunning value.
     */
    fun setCallRunning(isCallRunning: Boolean) {
        this.isCallRunning = isCallRunning
    }

    /**
     * Dispatches by view id. A null view or any other id falls through the when with no effect.
     * Login validates and sends its request before the keyboard is hidden.
     */
    override fun onClick(v: View?) {
        if (!isCallRunning) {
            when (v?.id) {
                R.id.btnLogin -> {
                    apiCallLogin()
                    hideKeyboard()
                }
                R.id.tvForgotPassword -> {
                    showForgotPassDialog()
                }
            }
        }
    }

    private fun onClickListener() {

        // The login button goes through setAnimatedOnClickListener and the forgot-password text
        // through the plain listener, but both end up in onClick.
        findViewById<MaterialButton>(R.id.btnLogin).setAnimatedOnClickListener(this)
        findViewById<View>(R.id.tvForgotPassword).setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the bus subscription only if it is still live, then releases the
        // currentActivity slot in case onPause has not already done so.
        disposableData?.let {
            if (!it.isDisposed)
                it.dispose()
        }
        clearReferences()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // The view model is scoped to this activity and must be assigned before init, because
        // initObservation and both API calls read it.
        loginApiViewModel=ViewModelProvider(this).get(LoginApisViewModel::class.java)
        init()
    }

    override fun onResume() {
        super.onResume()
        // Registers this screen as the current one. The weak reference does not keep a finished
        // activity alive.
        KinderLinkParent.currentActivity = WeakReference(this)
    }

    override fun onPause() {
        clearReferences()
        super.onPause()
    }

    private fun clearReferences() {
        KinderLinkParent.currentActivity?.let {
            // Clears the slot only when it still points to this instance, so a newer activity that
            // registered in its own onResume is not wiped out.
            if (this == it.get())
                KinderLinkParent.currentActivity = null
        }
    }

    private fun init() {

        onClickListener()
        listenEvents()
        addAutoFill()
        setVersionNumber()
        // Both fields are emptied on every create, so no earlier text is shown when the screen
        // opens.
        findViewById<AppCompatEditText>(R.id.etEmail).setText("")
        findViewById<AppCompatEditText>(R.id.etPassword).setText("")
        initObservation()
    }

    private fun initObservation() {
        // apiId identifies which request the running state belongs to. Id 1 is the login request
        // from apiCallLogin and is passed with isRunning to showCustomDialog. The forgot-password
        // request is keyed by the pbLoadingForgot view id and toggles that progress bar. In both
        // cases the click gate follows isRunning.
        loginApiViewModel.callRunning.observe(this,Observer{
model->
            model?.let {
                setCallRunning(model.isRunning)
                if(model.apiId==1)
                    showCustomDialog(this,model.isRunning)
                if(model.apiId==R.id.pbLoadingForgot)
                    findViewById<ProgressBar>(R.id.pbLoadingForgot).visibility=if (model.isRunning) View.VISIBLE else View.GONE
            }
        })
        // Acts only when show is true. It first calls showCustomDialog with false, then opens the
        // alert and resets show, so the same value delivered again does not reopen it.
        loginApiViewModel.dialog.observe(this,Observer{   model->
        if(model.show){
            showCustomDialog(this,false)
            showOkAlertDialog(model.title,model.msg,model.titleColor,model.btnColor)
            model.show=false
        }
        })
    }

    private fun listenEvents() {

        disposableData = Bus.listen(Event.ShowOldVersionDialog::class.java).subscribe { data ->
            Logger.e("old api version==>" + data.data)
            // A payload that is empty or only whitespace falls back to a fixed update prompt.
            val msg = if (data.data.isEmpty() || data.data.isBlank()) {
                "Please update app to new version"
            } else {
                data.data
            }
            val dialog = DialogBuilder(this)
                .setTitle(title = " ")
                .setMessage(message = msg)
                .setCustomPositiveBtn(R.string.btn_ok, object : DialogBntClickListener {
                    override fun onSubmitClicked(data: String, dialog: AlertDialog) {
                        val appPackageName = packageName
                        // Opens the store listing through the market scheme. If no app handles
                        // that intent, a toast is shown instead. The dialog is not cancellable, so
                        // OK is the only way out.
                        try {
                            val intent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=$appPackageName")
                            )
                            startActivity(intent)

                        } catch (ex: ActivityNotFoundException) {
                            Toast.makeText(
                                this@LoginActivity,
                                " unable to find market app", Toast.LENGTH_LONG
                            ).show();
                        }
                    }
                })
                .setTitleColor(R.color.title_blue)
                .setPosBtnColor(R.color.title_green)
                .setCancellable(false)
                .createCustomOkAlert()
            dialog.show()
            // Clears the click gate so the screen accepts taps again once the update prompt is up.
            isCallRunning = false

        }

    }

    private fun addAutoFill() {
        // AutofillManager is only queried from API level O upward; on older devices this does
        // nothing. The method just logs whether autofill is enabled.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val autofillManager = this.getSystemService(AutofillManager::class.java)
            if (autofillManager.isEnabled) {
                Logger.d("autofill enabled")
            } else {
                Logger.d("autofill disabled")
            }
        }
    }

    private fun setVersionNumber() {
        // If the package lookup fails, the version falls back to an empty string, which is both
        // displayed and saved under appVersion.
        val version = try {
            packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
        findViewById<AppCompatTextView>(R.id.tvVersionName).setText(getString(R.string.lbl_version,version))
        savePref(this,"appVersion",version)

    }

    /**
     * Used by the dialog observer. Pressing OK dismisses the alert and calls showCustomDialog with
     * false again.
     */
    private fun showOkAlertDialog(title: String, message: String, titleColor: Int, btnColor: Int) {
        val dialog = DialogBuilder(this)
            .setTitle(title = title)
            .setMessage(message = message)
            .setCustomPositiveBtn(R.string.btn_ok, object : DialogBntClickListener {
                override fun onSubmitClicked(data: String, dialog: AlertDialog) {
                    dialog.dismiss()
                    showCustomDialog(this@LoginActivity,false)
                }
            })
            .setTitleColor(titleColor)
            .setPosBtnColor(btnColor)
            .setCancellable(false)
            .createCustomOkAlert()
        dialog.show()
    }

    /**
     * Prefills the dialog with the current email field. Submit sends the dialog's own data string,
     * which the user may have edited, to apiCallForgotPassword. Cancel only hides the keyboard.
     * Both buttons close the dialog through dismissDelayed.
     */
    private fun showForgotPassDialog() {
        val dialog = DialogBuilder(this@LoginActivity)
            .setData(findViewById<AppCompatEditText>(R.id.etEmail).text.toString())
            .setBtnClick(object : DialogBntClickListener {
                override fun onSubmitClicked(data: String, dialog: AlertDialog) {
                    Logger.i("Submit Cliked : " + data)
                    hideKeyboard(dialog)
                    apiCallForgotPassword(data)
                    dismissDelayed(dialog)
                }

                override fun onCancelClicked(data: String, dialog: AlertDialog) {
                    hideKeyboard(dialog)
                    dismissDelayed(dialog)
                }
            }).setCancellable(false)
            .createForgotPassDialog()
        dialog.show()
    }


    private fun doNavigate() {
        // Reached only after a successful login has stored the token.
        launchActivity(this,MainActivity::class.java,null,true)
    }

    private fun apiCallLogin() {
        // Both fields are validated so each one shows its own error
        val etEmail = findViewById<AppCompatEditText>(R.id.etEmail)
        val isEmailValid = Utils.isNotEmpty(etEmail, getString(R.string.err_valid_email))
        val etPassword = findViewById<AppCompatEditText>(R.id.etPassword)
        val isPasswordValid = Utils.isNotEmpty(etPassword, getString(R.string.err_valid_password))
        // Both checks run before either result is used. For example, an empty email with a filled
        // password shows the email error and sends no request.
        if (isEmailValid && isPasswordValid) {
            val email = etEmail.text.toString()
            val password = etPassword.text.toString()
            // Each login attempt attaches a new observer to the LiveData that call returns. Only
            // success == true proceeds, so a null or false result leaves the user on this screen.
            loginApiViewModel.login(email,password,this@LoginActivity,1).observe(this@LoginActivity,Observer{
            model ->
                    model?.let {
                        if(it.success == true) {
                            PrefsHelper.putValue(
                                "token",
                                model.data
                            )
                            // With the box checked, the flag and the encrypted email and password
                            // are stored. Unchecked, nothing is written, so any values saved
                            // earlier stay as they were.
                            if (findViewById<AppCompatCheckBox>(R.id.cbRemember).isChecked) {
                                PrefsHelper.putValue("remember_me", true)
                                PrefsHelper.putValue(
                                    "u_email",
                                    Utils.encryptIt(email)
                                )
                                PrefsHelper.putValue(
                                    "u_pass",
                                    Utils.encryptIt(password)
                                )
                            }
                            doNavigate()
                        }
                    }
            })
        }
    }

    /**
     * Called from the forgot-password dialog's submit handler. Progress for this request arrives
     * through callRunning under the pbLoadingForgot id.
     */
    fun apiCallForgotPassword(email: String) {

        loginApiViewModel.forgotPassword(email,this@LoginActivity)
    }

}
