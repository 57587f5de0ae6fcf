/*
 * Shows one lesson plan entry that arrives as JSON in the fragment arguments, and lets the parent
 * mark its first photo as a favorite or share it to Facebook, Twitter or Instagram. init parses
 * the arguments into lessonPlanModel, and updateView then fills in the texts, colours and images.
 * Loading the first photo's bitmap calls back imageLoadBitmapConvert, which runs WriteBitmapTask
 * to save a JPEG in the external cache and turn it into a FileProvider Uri. The Facebook share
 * uses currBitmap, while the Twitter and Instagram shares use myImageUri. Every action response
 * goes through updateParentActionData, which resets the icon states.
 */
package com.syvobex.kinderparents.fragment.lessonplan

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.extension.loadImageBitmap
import com.syvobex.kinderparents.extension.loadImageFromURL
import com.syvobex.kinderparents.extension.showCustomDialog
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.listener.OnImageLoadBitmap
import com.syvobex.kinderparents.model.lessonplan.LessonPlanModel
import com.syvobex.kinderparents.model.photos.SourceDataItem
import com.syvobex.kinderparents.rxevent.RxBus
import com.syvobex.kinderparents.rxevent.RxEventLessonDetail
import com.syvobex.kinderparents.utils.SocialHelper
import com.syvobex.kinderparents.utils.Utils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class LessonPlanDetailFragment : Fragment(), View.OnClickListener, OnImageLoadBitmap {
    /**
     * Set only in init when arguments exist; every later method reads it and assumes it has been
     * initialised.
     */
    private lateinit var lessonPlanModel: LessonPlanModel
    /**
     * Taken from the "dateposition" argument and published unchanged in the RxBus event after each
     * parent action.
     */
    private lateinit var positionDate : String
    /**
     * Null until the first photo's bitmap arrives through imageLoadBitmapConvert; the Facebook
     * share does nothing while it is null.
     */
    private  var currBitmap: Bitmap? =null
    /**
     * Written on the background thread of WriteBitmapTask and read in its onPostExecute to build
     * myImageUri.
     */
    private  var currentFile: File? = null
    /**
     * Content Uri of the cached JPEG, which the Twitter and Instagram shares need; it stays null
     * until WriteBitmapTask finishes, or if writing failed.
     */
    private var myImageUri: Uri? = null
    private var writeBitmapTask : WriteBitmapTask? = null
   /**
    * studentMediaId of the first photo as a string, empty until updateView finds a photo; sent as
    * the media id for favorites and shares.
    */
   private var socialSharingID : String =""
    /**
     * Passed as the last argument of updateMediaAction, and only by the favorite toggle.
     */
    private val photoScreen: Int = 3
    private var checkShare : Boolean=false


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_lesson_plan_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    /**
     * The casts assume the host activity is MainActivity; the toolbar gets a back button and the
     * action icon is hidden each time the fragment resumes.
     */
    override fun onResume() {
        super.onResume()
        if (isAdded && activity != null) {
            (activity as MainActivity).setBackButton(true)
            (activity as MainActivity).showActionIcon(View.GONE)
        }
    }

    /**
     * Without arguments, lessonPlanModel stays unset and updateView is skipped, but the click
     * listeners are still attached.
     */
    private fun init() {
        arguments?.let {
            val bundleData = it.getString("lessonplanPosition")
            // A missing "dateposition" becomes the text "null" through toString.
            positionDate = it.getString("dateposition").toString()
            val gson = Gson()
            lessonPlanModel = gson.fromJson(bundleData, LessonPlanModel::class.java)
            updateView()
        }
        requireView().findViewById<AppCompatImageView>(R.id.ivFavo).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.ivFb).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.ivTw).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.ivInsta).setOnClickListener(this)
    }

    private fun updateView() {
        lessonPlanModel.activityDetail?.let {
            if (it.name != null) {
                (activity as MainActivity).setToolBarTitle(it.name!!)
            }
        }
        // A colour code, when present, must be a string Color.parseColor accepts, such as "#RRGGBB". The same
        // colour tints the icon background and the three section titles.
        val activityColor = lessonPlanModel.activityDetail?.colorCode?.let { Color.parseColor(it) }
            ?: requireView().findViewById<AppCompatTextView>(R.id.txtDescTitle).currentTextColor
        val drawable: Drawable =
            requireView().findViewById<AppCompatImageView>(R.id.ivActivity).background
        (drawable as GradientDrawable).setColor(activityColor)   // set your color here


        // pngImageUrl is a relative path appended to a fixed API base URL.
        if (lessonPlanModel.activityDetail?.pngImageUrl != null && activity != null) {
            requireView().findViewById<AppCompatImageView>(R.id.ivActivity).loadImageFromURL(
                activity!!,
                "https://www.lessonhost.example/api" + lessonPlanModel.activityDetail?.pngImageUrl,
                R.drawable.no_image,
                R.drawable.no_image
            )
        }
        // Only the first photo is shown and shared; the photo block becomes visible only when
        // there is at least one photo.
        if (lessonPlanModel.photos != null && lessonPlanModel.photos?.size!! > 0) {
            requireView().findViewById<RelativeLayout>(R.id.rlLayout).visibility = View.VISIBLE
            if (activity != null) {
                requireView().findViewById<AppCompatImageView>(R.id.ivThumb).loadImageFromURL(
                    activity!!,
                    lessonPlanModel.photos!![0]?.media?.url.toString(),
                    R.drawable.no_image,
                    R.drawable.no_image
                )
            }
            // Delivers the decoded bitmap to imageLoadBitmapConvert on this fragment, which starts
            // the cache write needed by the Uri-based shares.
            loadImageBitmap(
                requireActivity(),
                lessonPlanModel.photos!![0]?.media?.url.toString(),
                R.drawable.no_image,
                R.drawable.no_image,
                this
            )

        }
        // A null startTime leaves the time text empty; otherwise Utils.formatTime gets the
        // "hh:mm:ss" pattern and the raw value.
        requireView().findViewById<TextView>(R.id.txtTime).text = lessonPlanModel.startTime?.let {
            Utils.formatTime("hh:mm:ss", it)
        }
        requireView().findViewById<AppCompatTextView>(R.id.txtDescTitle)
            .setTextColor(activityColor)
        requireView().findViewById<TextView>(R.id.txtDescText).text =
            lessonPlanModel.scheduleLogDetail?.description ?: ""
        requireView().findViewById<AppCompatTextView>(R.id.txtObjTitle)
            .setTextColor(activityColor)

        // Null or empty objectives set an empty string, so the field never shows stale text.
        if (!lessonPlanModel.scheduleLogDetail?.objectives.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.txtObjText).text =
                lessonPlanModel.scheduleLogDetail?.objectives
        }else{
            requireView().findViewById<AppCompatTextView>(R.id.txtObjText).text = ""
        }

        requireView().findViewById<AppCompatTextView>(R.id.txtMaterialTitle)
            .setTextColor(activityColor)

        if (!lessonPlanModel.scheduleLogDetail?.materialUsed.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.txtMaterialText).text =
                lessonPlanModel.scheduleLogDetail?.materialUsed
        }else{
            requireView().findViewById<AppCompatTextView>(R.id.txtMaterialText).text = ""
        }
        // Preselects the action icons from the parent actions already stored on the first photo.
        setupMediaActionView()

        lessonPlanModel.photos?.let {
            if (it.size> 0){
                socialSharingID = "${it[0]?.studentMediaId}"
            }

        }

    }

    override fun onClick(view: View) {
        when (view.id) {
            // The icon is toggled before the server call; pictureFav restores the previous state
            // if the request fails.
            R.id.ivFavo -> {
                if (view.isSelected) {
                    view.isSelected = false
                    pictureFav(false)
                } else {
                    view.isSelected = true
                    pictureFav(true)
                }

            }
            R.id.ivFb -> {
                // With a bitmap ready, the share icons are disabled until onFail or the action
                // update re-enables them; without one they stay enabled and nothing is shared.
                buttonAvilabilty(currBitmap == null)
                currBitmap?.let {
                    SocialHelper.performFacebookShare(
                        requireActivity() as AppCompatActivity,
                        socialCallback,
                        socialSharingID,
                        it,
                        MainActivity.callbackManager
                    )
                }

            }
            // Twitter and Instagram share the cached file Uri, so they act only after
            // WriteBitmapTask has produced one.
            R.id.ivTw -> {
                buttonAvilabilty(myImageUri == null)
                myImageUri?.let {
                    SocialHelper.performTwitterShare(
                        requireActivity() as AppCompatActivity,
                        socialCallback,
                        socialSharingID,
                        it,true
                    )
                }
            }
            R.id.ivInsta -> {
                buttonAvilabilty(myImageUri == null)
                myImageUri?.let {
                    SocialHelper.performInstagramShare(
                        requireActivity() as AppCompatActivity,
                        socialCallback,
                        socialSharingID,
                        it,true
                    )
                }
            }
        }
    }

    /**
     * Sends action id "1" with "true" or "false"; on success the data JSON is parsed as a
     * SourceDataItem and applied, otherwise ivFavo goes back to its previous state.
     */
    private fun pictureFav(isFavorite: Boolean) {
        MainActivity.photosApisViewModel.updateMediaAction(
            socialSharingID,"1",isFavorite.toString(),photoScreen).observe(this){
            if (it.success == true){
                val gson = Gson()
                val updatedModel = gson.fromJson(it.data, SourceDataItem::class.java)
                updateParentActionData(updatedModel)
                Logger.e("fragment success==>"+it.success)

            }else{
                requireView().findViewById<AppCompatImageView>(R.id.ivFavo).isSelected = !isFavorite
            }

        }
    }
    /**
     * Asks MainActivity to reload media, publishes positionDate, then copies the returned parent
     * actions onto the first photo and redraws the icons.
     */
    fun updateParentActionData(actionmodel: SourceDataItem) {
        if (isAdded && activity != null) {
            (activity as MainActivity).apiCallGetMedia()
        }
        RxBus.publish(
            RxEventLessonDetail.EventLessonDetailPosition(positionDate)
        )
        val parentActions = ArrayList<LessonPlanModel.ParentAction>()
        parentActions.clear()
        // The !! throws a NullPointerException if the response has no studentDetails or no
        // parentActions.
        for (i in actionmodel.studentDetails?.parentActions!!) {
            parentActions.add(
                LessonPlanModel.ParentAction(
                    studentMediaActionId = i?.studentMediaActionId,
                    name = i?.name
                )
            )
        }
        // Only the first parentDetails entry of the first photo is replaced; if either is missing,
        // the safe calls skip the assignment.
        lessonPlanModel.photos?.get(0)?.parentDetails?.get(0)?.parentActions = parentActions

        setupMediaActionView()

    }

    /**
     * With action ids [1, 3], ivFavo and ivTw end up selected and ivFb and ivInsta cleared.
     */
    private fun setupMediaActionView() {
        if (lessonPlanModel.photos.isNullOrEmpty() || lessonPlanModel.photos?.size == 0) {
            return
        }
        // All four icons are cleared first, so actions missing from the new list do not stay
        // highlighted.
        requireView().findViewById<AppCompatImageView>(R.id.ivFavo).isSelected = false
        requireView().findViewById<AppCompatImageView>(R.id.ivFb).isSelected = false
        requireView().findViewById<AppCompatImageView>(R.id.ivTw).isSelected = false
        requireView().findViewById<AppCompatImageView>(R.id.ivInsta).isSelected = false
        if (lessonPlanModel.photos!![0]?.parentDetails?.get(0)?.parentActions.isNullOrEmpty() || lessonPlanModel.photos!![0]?.parentDetails?.get(
                0
            )?.parentActions?.size == 0
        ) {
            return
        }
        for (action in lessonPlanModel.photos!![0]?.parentDetails?.get(0)?.parentActions!!) {

            // Action ids map to icons: 1 favorite, 2 Facebook, 3 Twitter, 4 Instagram.
            if (action?.studentMediaActionId == 1) {
                // Favorite
                requireView().findViewById<AppCompatImageView>(R.id.ivFavo).isSelected = true
            }
            if (action?.studentMediaActionId == 2) {
                //FB
                requireView().findViewById<AppCompatImageView>(R.id.ivFb).isSelected = true
            }
            if (action?.studentMediaActionId == 3) {
                // TW
                requireView().findViewById<AppCompatImageView>(R.id.ivTw).isSelected = true
            }
            if (action?.studentMediaActionId == 4) {
                // INSTA
                requireView().findViewById<AppCompatImageView>(R.id.ivInsta).isSelected = true
            }

        }
    }
    /**
     * Receives share results from SocialHelper and records successful shares on the server.
     */
    private val socialCallback = object : SocialHelper.SocialCallback {
        override fun onSuccess(socialType: String, socialMediaId: String) {
            // An empty socialMediaId records nothing and leaves the buttons in their current
            // state.
            if (socialMediaId.isNotEmpty()) {

                // An unknown social type leaves the id empty, and doMediaActionTask still sends
                // it.
                var socialTypeId = ""

                if (socialType == SocialHelper.SOCIAL_TYPE_FB) {
                    socialTypeId = "2"
                } else if (socialType == SocialHelper.SOCIAL_TYPE_TW) {
                    socialTypeId = "3"
                } else if (socialType == SocialHelper.SOCIAL_TYPE_INSTA) {
                    socialTypeId = "4"
                }
                doMediaActionTask(socialMediaId, socialTypeId, true)
            }
        }

        // The toast is shown only while the fragment is attached; the share icons are re-enabled
        // in every case.
        override fun onFail(socialType: String, message: String?) {
            if (isAdded && activity != null) {
                Toast.makeText(requireActivity() as AppCompatActivity, message, Toast.LENGTH_SHORT).show()
            }
            buttonAvilabilty(true)
        }
    }
    /**
     * Each bitmap delivery starts a new WriteBitmapTask; the task keeps its own reference to the
     * bitmap.
     */
    override fun imageLoadBitmapConvert(bitmap: Bitmap) {
        currBitmap = bitmap
        writeBitmapTask = WriteBitmapTask(currBitmap)
        writeBitmapTask?.execute()
    }
    /**
     * Shows the dialog before writing, saves the bitmap as a quality-100 JPEG named "myCache.jpg"
     * that overwrites any earlier one, and hides the dialog afterwards. The FileProvider authority
     * must match a provider declared in the manifest.
     */
    inner class WriteBitmapTask(private var currBitmap: Bitmap?) :
        AsyncTask<Void, Void, String>() {
        override fun onPreExecute() {
            super.onPreExecute()
            showCustomDialog(true)
        }
        override fun doInBackground(vararg params: Void?): String? {
            try {
                // Without an external cache dir, for example once the fragment is detached, it
                // returns early and currentFile keeps its earlier value.
                val dir = activity?.externalCacheDir ?: return null
                currentFile = File(dir, "myCache.jpg")
                val fOut = FileOutputStream(currentFile)
                currBitmap?.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
                fOut.close()
            } catch (e: IOException) {
                e.printStackTrace()
                // Clearing the file makes onPostExecute set myImageUri to null.
                currentFile = null
            }
            // The result is always null; the outcome is passed on through currentFile.
            return null
        }
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            showCustomDialog(false)
            if (currentFile != null && activity != null) {
                myImageUri =
                    FileProvider.getUriForFile(
                        requireActivity() as AppCompatActivity,
                        "com.syvobex.kinderparents.provider",
                        currentFile!!
                    )
            } else {
                myImageUri = null
            }
        }
    }
    /**
     * Mirrors the view model's callRunning flag in the progress dialog, then records the share
     * action and re-enables the share icons on success or failure.
     */
    private fun doMediaActionTask(
        socialMediaId: String,
        socialTypeId: String,
        action: Boolean
    ) {

        MainActivity.photosApisViewModel.callRunning.observe(this@LessonPlanDetailFragment) {
            if (it != null)
                showCustomDialog(
                    it.isRunning
                )

        }

        MainActivity.photosApisViewModel.updateMediaAction(socialMediaId,socialTypeId,action.toString()).observe(this){
            // The !! throws if the response carries no success flag.
            if (it.success!!){
                val gson = Gson()
                val updatedModel = gson.fromJson(it.data, SourceDataItem::class.java)
                updateParentActionData(updatedModel)
                buttonAvilabilty(true)
            }else{
                buttonAvilabilty(true)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
    /**
     * true enables the Twitter, Facebook and Instagram icons and makes them clickable, false does
     * the opposite; the favorite icon is never affected.
     */
    private fun buttonAvilabilty(visibility : Boolean) {
        requireView().findViewById<AppCompatImageView>(R.id.ivTw).isEnabled = visibility
        requireView().findViewById<AppCompatImageView>(R.id.ivFb).isEnabled = visibility
        requireView().findViewById<AppCompatImageView>(R.id.ivInsta).isEnabled = visibility
        requireView().findViewById<AppCompatImageView>(R.id.ivTw).isClickable = visibility
        requireView().findViewById<AppCompatImageView>(R.id.ivFb).isClickable = visibility
        requireView().findViewById<AppCompatImageView>(R.id.ivInsta).isClickable = visibility
    }
}
