/*
 * Builds the app's alert dialogs from one set of chained options. Setters store a title, message,
 * button labels, colour resources, a cancellable flag, a data string and a click listener. Each
 * create method reads those fields to inflate a layout, fill it and return a created but not yet
 * shown AlertDialog, so setters must run before the create call. The fields persist, so one
 * builder can produce several dialogs with the same options. The list dialogs parse the data
 * string with Gson as a JSON array for a RecyclerView adapter, and the custom dialogs pass each
 * button tap to the DialogBntClickListener together with the dialog, leaving any dismissal to that
 * listener.
 */
package com.syvobex.kinderparents.helper

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.adapter.ParentActionAdapter
import com.syvobex.kinderparents.adapter.PhotosNotificationDialogAdapter
import com.syvobex.kinderparents.adapter.ProfileNotificationDialogAdapter
import com.syvobex.kinderparents.adapter.ReportsNotificationDialogAdapter
import com.syvobex.kinderparents.adapter.SwitchSchoolDialogAdapter
import com.syvobex.kinderparents.application.KinderLinkParent
import com.syvobex.kinderparents.extension.setAnimatedOnOkClickListener
import com.syvobex.kinderparents.listener.DialogAnimatedClickListener
import com.syvobex.kinderparents.listener.DialogBntClickListener
import com.syvobex.kinderparents.model.Profile.ProfileNotificationDialogResponse
import com.syvobex.kinderparents.model.photos.ParentDetailsItem
import com.syvobex.kinderparents.model.photos.PhotosNotificationDialogResponse
import com.syvobex.kinderparents.model.report.ReportsNotificationResponse
import com.syvobex.kinderparents.model.switchschool.SwitchSchoolResponse
import com.syvobex.kinderparents.utils.Utils

import java.util.Calendar

/**
 * Dialog builder bound to one activity. Every setter returns this so calls can be chained, and
 * most create methods dereference the activity with !!, so it must be non-null when they run.
 */
class DialogBuilder(context: AppCompatActivity?) {
    /**
     * The custom layouts call trim on this with !!, so it needs a non-null value before those
     * create methods run; setTitle stores "" when called with no arguments.
     */
    private var title: String? = null
    private var message: String? = null
    /**
     * Labels are resolved from string resources when set, not when a dialog is created.
     */
    private var positiveBtnTitle: String? = null
    private var negativeBtnTitle: String? = null
    /**
     * Only createOkAlert uses this; the custom layouts report taps through onViewClick instead.
     */
    private var positiveBtnListener: DialogInterface.OnClickListener? = null
    private var negativeBtnListener: DialogInterface.OnClickListener? = null
    private var context: AppCompatActivity? = null
    /**
     * Passed to setCancelable on each created dialog; it stays false unless setCancellable is
     * called.
     */
    private var cancellable = false
    /**
     * The colour fields hold color resource ids resolved with ContextCompat.getColor; 0 means the
     * layout's own colour is left in place.
     */
    private var btnColor = 0
    private var btnColorCancel = 0
    private var positiveBtnColor = 0
    private var negativeBtnColor = 0
    private var showIcon = false
    private var titleColor: Int = 0

    /**
     * Holds the JSON array text parsed by the list dialogs, or the email prefilled in the
     * forgot-password dialog. It starts as a single space, not as an empty string.
     */
    private var data = " "

    /**
     * Takes a color resource id, such as a value from R.color, not a packed ARGB value, because
     * the create methods pass it to ContextCompat.getColor.
     */
    fun setTitleColor(titleColor: Int): DialogBuilder {
        this.titleColor = titleColor;
        return this
    }

    /**
     * In createCustomOkAlert this colours btnCancel, which is the single button carrying
     * positiveBtnTitle.
     */
    fun setPosBtnColor(positiveBtnColor: Int): DialogBuilder {
        this.positiveBtnColor = positiveBtnColor;
        return this
    }

    /**
     * Colours btnCancel in the confirmation and year-selection dialogs.
     */
    fun setBtnCancelColor(btnCancelColor: Int): DialogBuilder {
        this.btnColorCancel = btnCancelColor;
        return this
    }

    /**
     * The string is only stored here; it is parsed later by whichever create method runs, so its
     * JSON must match that method's item type, for example an array of SwitchSchoolResponse for
     * createSwitchSchoolDialog.
     */
    fun setData(data: String): DialogBuilder {
        this.data = data;
        return this
    }

    /**
     * Receives submit and cancel taps from the custom layouts, each with the AlertDialog that
     * raised it. Most create methods call it with !!, so it must be set before a button is tapped;
     * createCustomAlert skips the call when it is null.
     */
    var onViewClick: DialogBntClickListener? = null

    /**
     * The constructor argument is copied into the nullable context field that all setters and
     * create methods read.
     */
    init {
        this.context = context
    }

    /**
     * setCustomNegativePositiveBtn and setCustomPositiveBtn write the same field, so whichever of
     * the three runs last wins.
     */
    fun setBtnClick(listener: DialogBntClickListener): DialogBuilder {
        onViewClick = listener
        return this;
    }

    /**
     * Set the Dialog title from a string resource, or from text when no resource is given
     * @param titleRes
     * *
     * @param title
     * *
     * @return
     */
    @SuppressLint("SuspiciousIndentation")
    fun setTitle(@StringRes titleRes: Int = 0, title: String? = ""): DialogBuilder {
        // A non-zero resource id wins over the text argument. setTitle(titleRes = R.string.x,
        // title = "Hi") stores the resource text, while setTitle(title = "Hi") stores "Hi".
        if (titleRes != 0)
            this.title = context!!.getString(titleRes)
        else
            this.title = title
        return this
    }

    /**
     * Set the Dialog message from a string resource, or from text when no resource is given
     * @param messageRes
     * *
     * @param message
     * *
     * @return
     */
    fun setMessage(@StringRes messageRes: Int = 0, message: String? = ""): DialogBuilder {

        // Follows the same rule as setTitle; with no arguments the message becomes "".
        if (messageRes != 0)
            this.message = context!!.getString(messageRes)
        else
            this.message = message
        return this
    }

    /**
     * Set a custom button resource and listener on the dialog
     * @param positiveBtnTitle
     * *
     * @param negativeButtonTitle
     * *
     * @return
     */
    fun setCustomNegativePositiveBtn(
        @StringRes positiveBtnTitle: Int,
        @StringRes negativeButtonTitle: Int,
        listener: DialogBntClickListener
    ): DialogBuilder {
        // Both strings are looked up immediately with !!, so the activity must be non-null here.
        // In createCustomOkcancelAlert the first label's button reports onSubmitClicked and the
        // second label's button reports onCancelClicked.
        this.positiveBtnTitle = context!!.getString(positiveBtnTitle)
        this.negativeBtnTitle = context!!.getString(negativeButtonTitle)
        this.onViewClick = listener
        return this
    }

    /**
     * Set a positive button resource and listener on the dialog
     * @param positiveBtnTitle
     * *
     * @param listener
     * *
     * @return
     */
    fun setPositiveBtn(
        @StringRes positiveBtnTitle: Int,
        listener: DialogInterface.OnClickListener
    ): DialogBuilder {
        // Stores a platform DialogInterface listener, which only createOkAlert hands to
        // AlertDialog.Builder.
        this.positiveBtnTitle = context!!.getString(positiveBtnTitle)
        this.positiveBtnListener = listener
        return this
    }

    /**
     * With a null context the ?. call leaves the label null rather than throwing, unlike the other
     * label setters.
     */
    fun setCustomPositiveBtn(@StringRes positiveBtnTitle: Int, listener: DialogBntClickListener): DialogBuilder {
        this.positiveBtnTitle = context?.getString(positiveBtnTitle)
        this.onViewClick = listener
        return this
    }

    /**
     * Set whether or not dialog is cancelable
     * @param cancellable
     * *
     * @return
     */
    fun setCancellable(cancellable: Boolean): DialogBuilder {
        this.cancellable = cancellable
        return this
    }


    /**
     * Uses the platform dialog's built-in title, message and single positive button, styled with
     * MyAlertDialogTheme. The button tap goes to positiveBtnListener, not to onViewClick.
     */
    fun createOkAlert(): AlertDialog {

        val dialog = AlertDialog.Builder(context, R.style.MyAlertDialogTheme)
        dialog.setTitle(title)
        dialog.setMessage(message)

        // set dialog message
        dialog.setMessage(message)
        dialog.setPositiveButton(positiveBtnTitle, positiveBtnListener)


        val alertDialog = dialog.create()
        alertDialog.setCancelable(cancellable)
        return alertDialog
    }


    /**
     * Single-button custom alert built from dialog_ok_alert. The title, message and
     * positiveBtnTitle are written into tvTitle, tvMsg and btnCancel, and tapping that button
     * reports onSubmitClicked.
     */
    fun createCustomOkAlert(): AlertDialog {

        val dialog = AlertDialog.Builder(context!!)
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.dialog_ok_alert, null)

        // Colour overrides run only for non-zero resource ids; otherwise the layout's defaults
        // stay.
        if (titleColor != 0)
            view.findViewById<AppCompatTextView>(R.id.tvTitle)
                .setBackgroundColor(ContextCompat.getColor(context!!, titleColor))

        if (positiveBtnColor != 0)
            view.findViewById<MaterialButton>(R.id.btnCancel)
                .setBackgroundColor(ContextCompat.getColor(context!!, positiveBtnColor))

        dialog.setView(view)

        // A blank or whitespace-only title keeps the text the layout defines for tvTitle, and a
        // null title throws at the !!.
        if (title?.trim()?.isNotEmpty()!!)
            view.findViewById<AppCompatTextView>(R.id.tvTitle).text = title

        view.findViewById<AppCompatTextView>(R.id.tvMsg)!!.text = message

        view.findViewById<MaterialButton>(R.id.btnCancel)!!.text = positiveBtnTitle

        // The dialog is created before the click listener is attached, so the lambda can pass this
        // same instance to the callback.
        val alertDialog = dialog.create()
        alertDialog.setCancelable(cancellable)

        // The tap calls onSubmitClicked with an empty string, so onViewClick must already be set,
        // for example through setCustomPositiveBtn.
        view.findViewById<MaterialButton>(R.id.btnCancel).setOnClickListener(View.OnClickListener {
            onViewClick!!.onSubmitClicked("", dialog = alertDialog)
        })

        return alertDialog
    }


    /**
     * Two-button confirmation built from dialog_confirmation. btnok shows positiveBtnTitle and
     * reports onSubmitClicked, and btnCancel shows negativeBtnTitle and reports onCancelClicked,
     * both with an empty string and the dialog.
     */
    fun createCustomOkcancelAlert(): AlertDialog {

        val dialog = AlertDialog.Builder(context)
        val inflater = LayoutInflater.from(context)

        val view = inflater.inflate(R.layout.dialog_confirmation, null)

        if (titleColor != 0)
            view.findViewById<AppCompatTextView>(R.id.tvTitle)
                .setBackgroundColor(ContextCompat.getColor(context!!, titleColor))

        if (btnColor != 0)
            view.findViewById<MaterialButton>(R.id.btnok)
                .setBackgroundColor(ContextCompat.getColor(context!!, btnColor))


        if (btnColorCancel != 0)
            view.findViewById<MaterialButton>(R.id.btnCancel)
                .setBackgroundColor(ContextCompat.getColor(context!!, btnColorCancel))

        dialog.setView(view)

        if (title?.trim()?.isNotEmpty()!!)
            view.findViewById<AppCompatTextView>(R.id.tvTitle).text = title

        view.findViewById<AppCompatTextView>(R.id.tvMsg)!!.text = message

        view.findViewById<MaterialButton>(R.id.btnok)!!.text = positiveBtnTitle
        view.findViewById<MaterialButton>(R.id.btnCancel)!!.text = negativeBtnTitle

        val alertDialog = dialog.create()
        alertDialog.setCancelable(cancellable)


        // setAnimatedOnOkClickListener comes from the app's extension functions. The override
        // calls super.onClicked first, so the interface's default behaviour runs before the
        // callback.
        view.findViewById<MaterialButton>(R.id.btnok).setAnimatedOnOkClickListener(object : DialogAnimatedClickListener {
            override fun onClicked(view: View) {
                super.onClicked(view)
                onViewClick!!.onSubmitClicked("", dialog = alertDialog)
            }

        })

        // btnCancel uses the same animated listener type as btnok; only the callback method
        // differs.
        view.findViewById<MaterialButton>(R.id.btnCancel).setAnimatedOnOkClickListener(object : DialogAnimatedClickListener {
            override fun onClicked(view: View) {
                super.onClicked(view)
                onViewClick!!.onCancelClicked("", dialog = alertDialog)

            }
        })

        return alertDialog

    }


    /**
     * Shows a list of ParentDetailsItem parsed from data in rvParentAction of
     * dialg_parent_action_info. A single btnCancel reports onCancelClicked, and the title and
     * message fields are not used.
     */
    fun createCustomParentActionAlert(): AlertDialog {

        val dialog = AlertDialog.Builder(context)
        val inflater = LayoutInflater.from(context)

        val view = inflater.inflate(R.layout.dialg_parent_action_info, null)

        dialog.setView(view)

        val alertDialog = dialog.create()
        alertDialog.setCancelable(cancellable)

        val gson = Gson()

        // An empty data string skips parsing and leaves the RecyclerView without an adapter or
        // layout manager.
        if (data!!.isNotEmpty()) {

            // Gson maps the whole string to a JSON array of items; text that is not valid JSON
            // makes fromJson throw.
            val obj = gson.fromJson(data, Array<ParentDetailsItem?>::class.java)

            val priceList: List<ParentDetailsItem?> = obj.toList()
            priceList.let {
                // ParentActionAdapter receives the items and the activity; unlike the notification
                // adapters, it is not given the dialog.
                val adapter = ParentActionAdapter(ArrayList(it) as ArrayList<ParentDetailsItem>, context!!)
                val layoutManager = LinearLayoutManager(
                    context, LinearLayoutManager.VERTICAL, false
                )


                // A vertical, non-reversed LinearLayoutManager stacks the items from top to
                // bottom.
                view.findViewById<RecyclerView>(R.id.rvParentAction).layoutManager = layoutManager
                view.findViewById<RecyclerView>(R.id.rvParentAction).adapter = adapter
            }

        }


        // This is the dialog's only button, so closing goes through onCancelClicked.
        view.findViewById<MaterialButton>(R.id.btnCancel).setAnimatedOnOkClickListener(object : DialogAnimatedClickListener {
            override fun onClicked(view: View) {
                super.onClicked(view)
                onViewClick!!.onCancelClicked("", dialog = alertDialog)

            }
        })


        return alertDialog

    }

    /**
     * Reuses the parent-action layout for photo notifications, replacing its tvTitle text with
     * lbl_notifications before the list is filled.
     */
    fun createPhotosNotificationDialog(): AlertDialog {

        val dialog = AlertDialog.Builder(context)
        val inflater = LayoutInflater.from(context)

        val view = inflater.inflate(R.layout.dialg_parent_action_info, null)

        dialog.setView(view)

        val alertDialog = dialog.create()
        alertDialog.setCancelable(cancellable)

        view.findViewById<TextView>(R.id.tvTitle).text = context!!.getString(R.string.lbl_notifications)


        val gson = Gson()

        if (data!!.isNotEmpty()) {

            val obj = gson.fromJson(data, Array<PhotosNotificationDialogResponse?>::class.java)

            val priceList: List<PhotosNotificationDialogResponse?> = obj.toList()
            priceList.let {
                // Unlike the parent-action list, this adapter receives alertDialog along with the
                // items and the activity.
                val adapter = PhotosNotificationDialogAdapter(ArrayList(it) as ArrayList<PhotosNotificationDialogResponse>, context!!, alertDialog)
                val layoutManager = LinearLayoutManager(
                    context, LinearLayoutManager.VERTICAL, false
                )


                view.findViewById<RecyclerView>(R.id.rvParentAction).layoutManager = layoutManager
                view.findViewById<RecyclerView>(R.id.rvParentAction).adapter = adapter


                // When the array parsed to zero items, dismiss is called on the dialog that was
                // just created, before the caller shows it.
                if (it.isEmpty())
                    alertDialog.dismiss()


                // The divider takes the list's own context and the layout manager's orientation,
                // so lines are drawn between vertical rows.
                val dividerItemDecoration = DividerItemDecoration(
                    view.findViewById<RecyclerView>(R.id.rvParentAction).getContext(),
                    layoutManager.getOrientation()
                )

                view.findViewById<RecyclerView>(R.id.rvParentAction).addItemDecoration(dividerItemDecoration)
            }

        }


        view.findViewById<MaterialButton>(R.id.btnCancel).setAnimatedOnOkClickListener(object : DialogAnimatedClickListener {
            override fun onClicked(view: View) {
                super.onClicked(view)
                onViewClick!!.onCancelClicked("", dialog = alertDialog)

            }
        })


        return alertDialog

    }

    /**
     * Follows the same flow as the photos dialog for ReportsNotificationResponse items, but the
     * list is not checked for being empty.
     */
    fun createReportsNotificationDialog(): AlertDialog {

        val dialog = AlertDialog.Builder(context)
        val inflater = LayoutInflater.from(context)

        val view = inflater.inflate(R.layout.dialg_parent_action_info, null)

        dialog.setView(view)

        val alertDialog = dialog.create()
        alertDialog.setCancelable(cancellable)

        view.findViewById<TextView>(R.id.tvTitle).text = context!!.getString(R.string.lbl_notifications)


        val gson = Gson()

        if (data!!.isNotEmpty()) {

            // The array type here is non-nullable, so the list reaches
            // ReportsNotificationDialogAdapter without a cast.
            val obj = gson.fromJson(data, Array<ReportsNotificationResponse>::class.java)

            val itemList: List<ReportsNotificationResponse> = obj.toList()
            itemList.let {
                val adapter = ReportsNotificationDialogAdapter(ArrayList(it), context!!, alertDialog)
                val layoutManager = LinearLayoutManager(
                    context, LinearLayoutManager.VERTICAL, false
                )


                view.findViewById<RecyclerView>(R.id.rvParentAction).layoutManager = layoutManager
                view.findViewById<RecyclerView>(R.id.rvParentAction).adapter = adapter

                val dividerItemDecoration = DividerItemDecoration(
                    view.findViewById<RecyclerView>(R.id.rvParentAction).getContext(),
                    layoutManager.getOrientation()
                )

                view.findViewById<RecyclerView>(R.id.rvParentAction).addItemDecoration(dividerItemDecoration)
            }

        }

        view.findViewById<MaterialButton>(R.id.btnCancel).setAnimatedOnOkClickListener(object : DialogAnimatedClickListener {
            override fun onClicked(view: View) {
                super.onClicked(view)
                onViewClick!!.onCancelClicked("", dialog = alertDialog)

            }
        })


        return alertDialog

    }

    /**
     * Follows the same flow as the photos dialog for ProfileNotificationDialogResponse items,
     * including the dismiss call when the list is empty.
     */
    fun createProfileNotificationDialog(): AlertDialog {

        val dialog = AlertDialog.Builder(context)
        val inflater = LayoutInflater.from(context)

        val view = inflater.inflate(R.layout.dialg_parent_action_info, null)

        dialog.setView(view)

        val alertDialog = dialog.create()
        alertDialog.setCancelable(cancellable)

        view.findViewById<TextView>(R.id.tvTitle).text = context!!.getString(R.string.lbl_notifications)


        val gson = Gson()

        if (data!!.isNotEmpty()) {

            val obj = gson.fromJson(data, Array<ProfileNotificationDialogResponse?>::class.java)

            val itemList: List<ProfileNotificationDialogResponse?> = obj.toList()
            itemList.let {
                val adapter = ProfileNotificationDialogAdapter(ArrayList(it), context!!, alertDialog)
                val layoutManager = LinearLayoutManager(
                    context, LinearLayoutManager.VERTICAL, false
                )


                view.findViewById<RecyclerView>(R.id.rvParentAction).layoutManager = layoutManager
                view.findViewById<RecyclerView>(R.id.rvParentAction).adapter = adapter


                if (it.isEmpty())
                    alertDialog.dismiss()


                val dividerItemDecoration = DividerItemDecoration(
                    view.findViewById<RecyclerView>(R.id.rvParentAction).getContext(),
                    layoutManager.getOrientation()
                )

                view.findViewById<RecyclerView>(R.id.rvParentAction).addItemDecoration(dividerItemDecoration)
            }

        }


        view.findViewById<MaterialButton>(R.id.btnCancel).setAnimatedOnOkClickListener(object : DialogAnimatedClickListener {
            override fun onClicked(view: View) {
                super.onClicked(view)
                onViewClick!!.onCancelClicked("", dialog = alertDialog)

            }
        })


        return alertDialog

    }


    /**
     * Lists SwitchSchoolResponse items in rvSchools of dialog_switch_school. There is no button;
     * the close icon ivClose reports onCancelClicked with the dialog.
     */
    fun createSwitchSchoolDialog(): AlertDialog {

        val dialog = AlertDialog.Builder(context)
        val inflater = LayoutInflater.from(context)

        val view = inflater.inflate(R.layout.dialog_switch_school, null)

        dialog.setView(view)

        val alertDialog = dialog.create()
        alertDialog.setCancelable(cancellable)

        val gson = Gson()

        if (data!!.isNotEmpty()) {

            val obj = gson.fromJson(data, Array<SwitchSchoolResponse>::class.java)

            val itemList: List<SwitchSchoolResponse> = obj.toList()
            itemList.let {
                val adapter = SwitchSchoolDialogAdapter(ArrayList(it), context!!, alertDialog)
                val layoutManager = LinearLayoutManager(
                    context, LinearLayoutManager.VERTICAL, false
                )


                view.findViewById<RecyclerView>(R.id.rvSchools).layoutManager = layoutManager
                view.findViewById<RecyclerView>(R.id.rvSchools).adapter = adapter


                val dividerItemDecoration = DividerItemDecoration(
                    view.findViewById<RecyclerView>(R.id.rvSchools).getContext(),
                    layoutManager.getOrientation()
                )

                view.findViewById<RecyclerView>(R.id.rvSchools).addItemDecoration(dividerItemDecoration)
            }

        }


        // Uses a plain click listener, not the animated one used on the buttons in the other
        // dialogs.
        view.findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
            onViewClick!!.onCancelClicked("", dialog = alertDialog)

        }


        return alertDialog

    }

    /**
     * Two-button alert built from dialog_alert. btnSubmit reports onSubmitClicked and btnCancel
     * reports onCancelClicked, each with only the dialog argument, and both calls are skipped when
     * no listener is set.
     */
    fun createCustomAlert(): AlertDialog {

        val dialog = AlertDialog.Builder(context)
        val inflater = LayoutInflater.from(context)

        val view = inflater.inflate(R.layout.dialog_alert, null)

        if (titleColor != 0)
            view.findViewById<AppCompatTextView>(R.id.tvTitle)
                .setBackgroundColor(ContextCompat.getColor(context!!, titleColor))

        if (positiveBtnColor != 0)
            view.findViewById<MaterialButton>(R.id.btnCancel)
                .setBackgroundColor(ContextCompat.getColor(context!!, positiveBtnColor))

        if (negativeBtnColor != 0)
            view.findViewById<MaterialButton>(R.id.btnCancel)
                .setBackgroundColor(ContextCompat.getColor(context!!, negativeBtnColor))

        dialog.setView(view)

        if (title?.trim()?.isNotEmpty()!!)
            view.findViewById<AppCompatTextView>(R.id.tvTitle).text = title

        // Each label replaces the layout's text only when it is non-null and non-empty.
        if (!positiveBtnTitle.isNullOrEmpty())
            view.findViewById<MaterialButton>(R.id.btnCancel).text = positiveBtnTitle

        if (!negativeBtnTitle.isNullOrEmpty())
            view.findViewById<MaterialButton>(R.id.btnSubmit).text = negativeBtnTitle


        view.findViewById<AppCompatTextView>(R.id.tvMsg)!!.text = message

        val alertDialog = dialog.create()
        alertDialog.setCancelable(cancellable)


        view.findViewById<MaterialButton>(R.id.btnSubmit).setAnimatedOnOkClickListener(object : DialogAnimatedClickListener {
            override fun onClicked(view: View) {
                super.onClicked(view)

                // The call omits the string argument, so it relies on a default value declared in
                // DialogBntClickListener.
                onViewClick?.onSubmitClicked(dialog = alertDialog)

            }

        })

        view.findViewById<MaterialButton>(R.id.btnCancel).setAnimatedOnOkClickListener(object : DialogAnimatedClickListener {
            override fun onClicked(view: View) {
                super.onClicked(view)
                onViewClick?.onCancelClicked(dialog = alertDialog)


            }
        })

        return alertDialog

    }

    /**
     * Asks for an email address in dialog_forgot_pass_alert, prefilled from data. Submit passes
     * the typed text to onSubmitClicked, and cancel passes a single space to onCancelClicked.
     */
    fun createForgotPassDialog(): AlertDialog {

        val dialog = AlertDialog.Builder(context)
        val inflater = LayoutInflater.from(context)

        val view = inflater.inflate(R.layout.dialog_forgot_pass_alert, null)
        dialog.setView(view)

        // setText receives data as stored by setData, so the field starts with a single space
        // unless setData was called.
        view.findViewById<TextInputEditText>(R.id.etEmail).setText(data)

        val alertDialog = dialog.create()
        alertDialog.setCancelable(cancellable)

        view.findViewById<MaterialButton>(R.id.btnSubmit).setAnimatedOnOkClickListener(object : DialogAnimatedClickListener {
            override fun onClicked(view: View) {
                super.onClicked(view)
                // The field is read from the dialog at tap time, so the check and the callback
                // both see the current text. onSubmitClicked runs only when Utils.isNotEmpty
                // returns true, with err_valid_email passed as the message; that string is read
                // through the application-level context rather than the activity.
                if (Utils.isNotEmpty(
                        alertDialog.findViewById<TextInputEditText>(R.id.etEmail),
                        KinderLinkParent.context.getString(R.string.err_valid_email)
                    )
                )

                    // The text is passed on exactly as typed, without trimming.
                    onViewClick!!.onSubmitClicked(alertDialog.findViewById<TextInputEditText>(R.id.etEmail).text.toString(),
                        dialog = alertDialog)

            }

        })

        view.findViewById<MaterialButton>(R.id.btnCancel).setAnimatedOnOkClickListener(object : DialogAnimatedClickListener {
            override fun onClicked(view: View) {
                super.onClicked(view)
                // Cancel passes a single space, not an empty string, as its first argument.
                onViewClick!!.onCancelClicked(" ", dialog = alertDialog)

            }
        })

        return alertDialog

    }

    /**
     * Builds and returns a confirmation dialog from dialog_inputtext_confirmation with a text
     * field edtComment. btnok submits the comment text and btnCancel reports onCancelClicked with
     * a single space. Only the positive label is applied, so btnCancel keeps its layout text.
     */
    fun setCustomNegativePositiveWithUserInputBtn(): AlertDialog {

        val dialog = AlertDialog.Builder(context)
        val inflater = LayoutInflater.from(context)

        val view = inflater.inflate(R.layout.dialog_inputtext_confirmation, null)


        dialog.setView(view)
        // The dialog is created before the texts are filled in. This works because the inflated
        // view passed to setView is the same object that receives the title, message and label.
        val alertDialog = dialog.create()

        if (title?.trim()?.isNotEmpty()!!)
            view.findViewById<AppCompatTextView>(R.id.tvTitle).text = title

        view.findViewById<AppCompatTextView>(R.id.tvMsg)!!.text = message

        view.findViewById<MaterialButton>(R.id.btnok)!!.text = positiveBtnTitle

        alertDialog.setCancelable(cancellable)


        view.findViewById<MaterialButton>(R.id.btnok).setAnimatedOnOkClickListener(object : DialogAnimatedClickListener {
            override fun onClicked(view: View) {
                super.onClicked(view)
                // Uses the same guard as the forgot-password dialog: the callback gets the comment
                // only when Utils.isNotEmpty accepts edtComment, with str_stop_medication_reason
                // as the message.
                if (Utils.isNotEmpty(
                        alertDialog.findViewById<AppCompatEditText>(R.id.edtComment),
                        KinderLinkParent.context.getString(R.string.str_stop_medication_reason)
                    )
                )
                    onViewClick!!.onSubmitClicked(alertDialog.findViewById<AppCompatEditText>(R.id.edtComment).text.toString(),
                        dialog = alertDialog)

            }

        })

        view.findViewById<MaterialButton>(R.id.btnCancel).setAnimatedOnOkClickListener(object : DialogAnimatedClickListener {
            override fun onClicked(view: View) {
                super.onClicked(view)
                onViewClick!!.onCancelClicked(" ", dialog = alertDialog)

            }
        })

        return alertDialog
    }


    /**
     * Year chooser built from dialog_year_selection. A NumberPicker spans 2017 to the current
     * calendar year and starts at year. btnok reports the chosen year as a decimal string, and
     * btnCancel reports onCancelClicked.
     */
    fun createCustomYearSelectionAlert(year: Int): AlertDialog {

        val dialog = AlertDialog.Builder(context)
        val inflater = LayoutInflater.from(context)

        val view = inflater.inflate(R.layout.dialog_year_selection, null)

        if (titleColor != 0)
            view.findViewById<AppCompatTextView>(R.id.tvTitle)
                .setBackgroundColor(ContextCompat.getColor(context!!, titleColor))

        if (btnColor != 0)
            view.findViewById<MaterialButton>(R.id.btnok)
                .setBackgroundColor(ContextCompat.getColor(context!!, btnColor))


        if (btnColorCancel != 0)
            view.findViewById<MaterialButton>(R.id.btnCancel)
                .setBackgroundColor(ContextCompat.getColor(context!!, btnColorCancel))

        dialog.setView(view)


        // Read from the device clock in the default time zone each time the dialog is built, so
        // the upper bound moves forward with the date.
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)


        // minValue and maxValue are set before value, and NumberPicker keeps the value inside that
        // range, so a year outside it is not shown as given.
        view.findViewById<NumberPicker>(R.id.yearPicker)!!.minValue = 2017
        view.findViewById<NumberPicker>(R.id.yearPicker)!!.maxValue = currentYear
        view.findViewById<NumberPicker>(R.id.yearPicker)!!.value = year


        // Labels come from setCustomNegativePositiveBtn or setCustomPositiveBtn; if they were
        // never set, the buttons receive null text.
        view.findViewById<MaterialButton>(R.id.btnok)!!.text = positiveBtnTitle
        view.findViewById<MaterialButton>(R.id.btnCancel)!!.text = negativeBtnTitle

        val alertDialog = dialog.create()
        alertDialog.setCancelable(cancellable)


        // If the picker shows 2021, the listener receives "2021", built by concatenating the int
        // with an empty string.
        view.findViewById<MaterialButton>(R.id.btnok).setAnimatedOnOkClickListener(object : DialogAnimatedClickListener {
            override fun onClicked(clickedView: View) {
                super.onClicked(clickedView)
                // The picker is looked up in the dialog layout, not in the clicked button
                onViewClick!!.onSubmitClicked("" + view.findViewById<NumberPicker>(R.id.yearPicker)!!.value,
                    dialog = alertDialog)

            }

        })

        // A cancel tap reports onCancelClicked with an empty string; the picker value is not
        // passed.
        view.findViewById<MaterialButton>(R.id.btnCancel).setAnimatedOnOkClickListener(object : DialogAnimatedClickListener {

            override fun onClicked(view: View) {
                super.onClicked(view)
                onViewClick!!.onCancelClicked("", dialog = alertDialog)

            }
        })

        return alertDialog
    }

}
