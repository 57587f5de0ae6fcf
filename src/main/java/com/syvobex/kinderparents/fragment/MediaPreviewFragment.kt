/*
 * Shows a horizontal strip of media thumbnails with a large preview of the selected item, and lets
 * the user open, download, share, favourite or inspect that item. Items arrive as SourceDataItem
 * lists from fragment arguments, from MainActivity.photoViewModel, or from RefreshPreviewPhotos
 * bus events. setMedia copies them into two index-aligned lists, and setPreviewImage picks the
 * item to show and stores its index in position. Every click handler reads position. Loading the
 * preview bitmap starts WriteBitmapTask, which writes a cache JPEG and sets myImageUri for
 * sharing. Favourite changes go through apiCallUpdateMedia, which refetches the media list.
 */
package com.syvobex.kinderparents.fragment

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.ContainerActivity
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.adapter.PhotosAdapter
import com.syvobex.kinderparents.eventbus.Bus
import com.syvobex.kinderparents.eventbus.Event
import com.syvobex.kinderparents.extension.getPref
import com.syvobex.kinderparents.extension.loadImageBitmap
import com.syvobex.kinderparents.extension.removePref
import com.syvobex.kinderparents.extension.showCustomDialog
import com.syvobex.kinderparents.extension.showSettingsDialog
import com.syvobex.kinderparents.helper.DialogBuilder
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.listener.DialogBntClickListener
import com.syvobex.kinderparents.listener.OnImageLoadBitmap
import com.syvobex.kinderparents.listener.OnRecyclerItemClick
import com.syvobex.kinderparents.model.photos.Media
import com.syvobex.kinderparents.model.photos.PhotosDataModel
import com.syvobex.kinderparents.model.photos.SourceDataItem
import com.syvobex.kinderparents.viewmodel.PhotosApisViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL

import kotlinx.android.synthetic.main.fragment_media_preview.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Implements the adapter's item-click callback, the view click listener for the action icons, and
 * the image-loader callback that delivers the preview bitmap.
 */
class MediaPreviewFragment : Fragment(), OnRecyclerItemClick, View.OnClickListener,
    OnImageLoadBitmap {
    /**
     * Subscription to RefreshPreviewPhotos events; it is disposed in onDestroyView.
     */
    private var disposableData: Disposable? = null
    /**
     * listSourceData and listMedia are kept index-aligned: entry i of listMedia is the media of
     * entry i of listSourceData, and it is null when that item has none.
     */
    private val listSourceData = ArrayList<SourceDataItem>()
    /**
     * This same list instance is handed to PhotosAdapter in init, so setMedia clears and refills
     * it in place instead of replacing it.
     */
    private val listMedia = ArrayList<Media?>()
    private lateinit var photosAdapter: PhotosAdapter
    /**
     * Index of the shown item, -1 until setPreviewImage runs; the download, open and info handlers
     * compare it with the list size before indexing.
     */
    private var position = -1

    /**
     * currBitmap, currentFile and myImageUri describe the shown image's share copy;
     * setPreviewImage resets them to null before loading the next image.
     */
    private var currBitmap: Bitmap? = null
    private var currentFile: File? = null
    private var writeBitmapTask: WriteBitmapTask? = null
    private var myImageUri: Uri? = null
    private var mUrl: String = " "
    /**
     * Decides in apiCallGetMedia whether a refresh reloads through the view model or publishes
     * RefreshPhoto on the bus.
     */
    private var isFromHomeMedia = false
    lateinit var photosApisViewModel: PhotosApisViewModel
    /**
     * Set by apiCallUpdateMedia and not cleared in this class, so later setMedia calls without
     * home/container arguments keep the current position instead of returning to item 0.
     */
    private var isMediaUpdating = false

    companion object {
        private const val TAG = "MediaPreviewFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_media_preview, container, false)
    }

    /**
     * The synthetic view references used by init exist only once the view is created, so setup
     * starts here rather than in onCreate.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        init()
    }

    /**
     * Runs on the main thread through observeOn. SourceData is a JSON string nested in the
     * payload, so it is read as a string and parsed a second time; a null array becomes an empty
     * list. The Handler posts setMedia to a later pass of the main looper.
     */
    private fun listenRefreshData() {
        disposableData = Bus.listen(Event.RefreshPreviewPhotos::class.java)
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                Logger.v("**RefreshPreviewPhotos Listener")
                val data = it.data
                if (data.success != null && data.success) {
                    val gson = Gson()
                    val dataModel = gson.fromJson(data.data, PhotosDataModel::class.java)

                    val json = JSONObject(data.data)
                    if (json.has("SourceData")) {
                        val sourceData = json.getString("SourceData")
                        if (sourceData != null) {
                            dataModel.sourceData = sourceData
                            val handler = Handler()
                            handler.post {
                                val listSourceData = gson.fromJson(sourceData, Array<SourceDataItem>::class.java).orEmpty().toList()
                                setMedia(listSourceData.toCollection(ArrayList()))
                            }
                        }
                    }
                }
            }
    }

    /**
     * Order matters: the adapter must exist before setRecycler attaches it and before setMedia
     * notifies it, and the view model must exist before observingAPI and the API calls use it.
     */
    private fun init() {
        val context = activity as Context
        photosAdapter = PhotosAdapter(listMedia, context, this)
        photosApisViewModel = ViewModelProvider(this).get(PhotosApisViewModel::class.java)
        setOnClick()
        setRecycler()
        setData()
        observingAPI()
        listenRefreshData()
    }

    /**
     * Linear scan returning the index of the first item with a matching studentMediaId, or -1 when
     * nothing matches or the list is empty; for ids [a, b, c] and "c" it returns 2.
     */
    private fun getPositionFromId(studentMediaId: String): Int {
        var position = -1
        var index = 0
        if (listSourceData.isNotEmpty())
            for (sourceData in listSourceData) {
                if (sourceData.studentMediaId == studentMediaId) {
                    position = index
                    break
                }
                index++
            }
        return position
    }

    /**
     * The home path observes shared photo data, so setMedia runs again whenever that data changes,
     * for example after apiCallGetMedia stores a new result. Any other caller passes the list
     * itself under "MediaData".
     */
    private fun setData() {

        val arguments = arguments
        if (arguments != null && arguments.getBoolean("fromHomeMedia")) {
            isFromHomeMedia = arguments.getBoolean("fromHomeMedia")
            MainActivity.photoViewModel.getPhotosData().observe(this, { photos ->
                if (photos?.sourceData != null) {
                    val gson = Gson()
                    // SourceData JSON converted to a SourceDataItem list
                    var listSourceData =
                        gson.fromJson(photos.sourceData, Array<SourceDataItem>::class.java).orEmpty().toList()
                            .toCollection(ArrayList())
                    // The home path shows at most the first 10 items: 7 items are shown as they
                    // are, while 25 items are cut to indices 0 through 9.
                    if (listSourceData.size < 10) {
                        setMedia(listSourceData)
                    } else {
                        val tempSourceData = ArrayList<SourceDataItem>()
                        for (i in 0..9) {
                            tempSourceData.add(listSourceData[i])
                        }
                        setMedia(tempSourceData)
                    }
                }
            })

        } else
            if (this.arguments != null) {
                setMedia(arguments?.getSerializable("MediaData") as ArrayList<SourceDataItem>)
            }

    }

    /**
     * Selection rule: a home or container launch uses the mediaPosition argument; a list reloaded
     * after a favourite update keeps position; otherwise item 0 is shown.
     */
    private fun setMedia(listData: ArrayList<SourceDataItem>) {
        listSourceData.clear()
        listSourceData.addAll(listData)

        listMedia.clear()

        for (item in listSourceData) {
            listMedia.add(item.media)

        }

        // An empty list shows the no-photos label and hides the preview, the action icons and the
        // strip.
        if (listMedia.isEmpty()) {
            tvNoPhotos.visibility = View.VISIBLE
            setViewsVisibility(View.GONE)
        } else {
            tvNoPhotos.visibility = View.GONE
            setViewsVisibility(View.VISIBLE)
        }


        val arguments = arguments
        if (arguments != null && (arguments.getBoolean("fromHomeMedia") || arguments.getBoolean("fromContainer"))) {
            val pos = arguments.getInt("mediaPosition")
            setPreviewImage(pos)
            rvMedia.smoothScrollToPosition(pos)
            // Clearing the arguments makes later setMedia calls from refreshes fall through to the
            // isMediaUpdating or item-0 branches instead of reapplying the launch position.
            this.arguments?.clear()
            photosAdapter.selectedPosition = pos
        } else if (isMediaUpdating) {
            setPreviewImage(position)
            photosAdapter.selectedPosition = position

        } else {
            setPreviewImage(0)
            photosAdapter.selectedPosition = 0
        }
        photosAdapter.notifyDataSetChanged()
    }

    /**
     * A stored studentMediaID pref overrides the requested index when that id is in the list: a
     * request for 3 whose pref matches the item at index 5 shows 5. onItemClick removes the pref
     * first, so a tapped thumbnail wins.
     */
    private fun setPreviewImage(position1: Int) {
        var position = position1
        val studentMediaId = getPref("studentMediaID", "")

        if (!studentMediaId.isNullOrEmpty()) {
            val mediaPosition = getPositionFromId(studentMediaId)

            if (mediaPosition >= 0 && mediaPosition < listMedia.size) {
                position = mediaPosition
            }
        }

        // Both icons start unselected; the favourite state is set again below from the item's
        // actions.
        ivFavo.isSelected = false
        ivShare.isSelected = false

        if (listMedia.isNotEmpty() && listMedia.size > position && position >= 0) {
            val media = listMedia[position]
            if (media != null && media.url != null) {
                val url = media.url
                mUrl = url!!
                // The old share data is cleared so that a share tapped before the new image is
                // written does not send the previous item.
                currBitmap = null
                currentFile = null
                myImageUri = null
                ivPreviewMedia.setImageResource(R.drawable.no_image)
                // The fragment passes itself as the OnImageLoadBitmap listener, so the loaded
                // bitmap comes back through imageLoadBitmapConvert.
                ivPreviewMedia.loadImageBitmap(
                    requireActivity(),
                    url,
                    R.drawable.no_image,
                    R.drawable.no_image,
                    this
                )


                // Scrolls the strip to the index after the selected item, so that thumbnail comes
                // into view as well.
                rvMedia.smoothScrollToPosition(position + 1)
                showCustomDialog(false)
                // Type 2 is treated as an image here, in downloadVideoAndImage and in
                // previewMedia; any other or a null type is handled as video, so the play overlay
                // is shown.
                if (media.mediaTypeId != null && media.mediaTypeId == 2)
                    ivThumbVideo.visibility = View.GONE
                else
                    ivThumbVideo.visibility = View.VISIBLE
            }
        }


        if (listSourceData.isNotEmpty() && listSourceData.size > position && position >= 0) {
            val sourceData = listSourceData[position]
            val studentId = sourceData.studentMediaId
            if (!studentId.isNullOrBlank()) {
                // Each item shown with a non-blank id is reported as seen, one id per request.
                updateMediaSeen(listOf(sourceData.studentMediaId!!))
            }
            if (sourceData.caption != null) {
                if (!sourceData.caption.isNullOrBlank()) {
                    txtCaption.visibility = View.VISIBLE
                    txtCaption.text = sourceData.caption
                } else {
                    txtCaption.visibility = View.GONE
                }
            } else {
                txtCaption.visibility = View.GONE
            }
            // An action with studentMediaActionId 1 marks the item as a favourite; it is the same
            // action id "1" that updateMediaFavouriteState sends.
            if (sourceData.actionTaken != null && sourceData.actionTaken.isNotEmpty())
                for (actionTaken in sourceData.actionTaken) {
                    if (actionTaken?.studentMediaActionId == 1) {
                        ivFavo.isSelected = true
                    }
                }
        }

        // Stores the index after the pref override, so the handlers act on the item actually
        // shown.
        this.position = position
        // The title includes the kidName pref, and the host activity is cast to ContainerActivity,
        // so the fragment must be hosted there.
        val title = getString(R.string.title_photos, getPref("kidName", " "))
        if (isAdded && activity != null) {
            (activity as ContainerActivity).setTitle(title)
        }
    }

    /**
     * Removing the pref stops setPreviewImage from replacing the tapped index with the stored
     * media id.
     */
    override fun onItemClick(v: View, pos: Int, type: String) {
        removePref("studentMediaID")
        setPreviewImage(pos)
        photosAdapter.selectedPosition = pos
        photosAdapter.notifyDataSetChanged()
    }

    private fun setOnClick() {
        ivDownload.setOnClickListener(this)
        ivPreviewMedia.setOnClickListener(this)
        ivFavo.setOnClickListener(this)
        ivShare.setOnClickListener(this)
        ivInfo.setOnClickListener(this)
    }

    /**
     * Disposing stops bus events from reaching setMedia after the views it touches are gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposableData?.run {
            if (!isDisposed) dispose()
        }
    }

    private fun setRecycler() {
        val layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        rvMedia.layoutManager = layoutManager
        rvMedia.adapter = photosAdapter
    }

    private fun setViewsVisibility(visibility: Int) {
        ivPreviewMedia.visibility = visibility
        ivThumbVideo.visibility = visibility
        ivFavo.visibility = visibility
        ivShare.visibility = visibility
        ivInfo.visibility = visibility
        ivDownload.visibility = visibility
        rvMedia.visibility = visibility
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivPreviewMedia -> previewMedia()
            R.id.ivDownload -> requestStoragePermission()
            R.id.ivFavo -> updateMediaFavouriteState()
            R.id.ivShare -> handleShare()
            R.id.ivInfo -> showImageInfo()
        }
    }

    /**
     * Shares myImageUri, which WriteBitmapTask fills in after the preview bitmap has been written;
     * until then the stream extra is null.
     */
    private fun handleShare() {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_STREAM, myImageUri)
        intent.type = "image/jpeg"
        startActivity(Intent.createChooser(intent, null))
    }

    /**
     * Connection and read timeouts in milliseconds, used by the downloading overload below.
     */
    private val TIMEOUT_CONNECTION = 5000//5sec
    private val TIMEOUT_SOCKET = 30000//30sec
    /**
     * The blocking download runs on the IO dispatcher and is awaited from a Main-scope coroutine,
     * so the result toast is shown on the main thread.
     */
    private fun downloadVideoAndImage() {
        try {
            if (position != -1 && listMedia.size > position) {
                val media = listMedia[position]
                if (media != null && media.url != null) {
                    CoroutineScope(Dispatchers.Main).launch {

                        val isDownLoadSuccess = CoroutineScope(Dispatchers.IO).async {
                            downloadVideoAndImage(media)
                        }.await()

                        if (isDownLoadSuccess) {
                            Toast.makeText(context, "Download Success", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(context, "Download Failed", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }

        } catch (e: Exception) {
            Toast.makeText(context, "Image download Failed.", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }

    /**
     * Streams the file at media.url into a KinderParent folder under the public Pictures directory
     * (type 2) or Movies directory (any other type). It returns true after a full copy and false
     * on any exception.
     */
    private fun downloadVideoAndImage(media: Media): Boolean {
        try {
            val url = URL(media.url)
            val startTime = System.currentTimeMillis()

            Log.d(TAG, "downloading image started: $url")
            /* Open a connection to that URL. */
            val connection = url.openConnection()
            connection.readTimeout = TIMEOUT_SOCKET
            connection.connectTimeout = TIMEOUT_CONNECTION
            val `is` = connection.getInputStream()
            val input = BufferedInputStream(`is`, 5 * 1024)

            // The file name is the text after the last slash: ".../files/photo1.jpg" gives
            // "photo1.jpg".
            val filename = media.url?.substring(media.url!!.lastIndexOf("/") + 1)
            Log.d(TAG, "filename: $filename ")

            // Images go to Pictures, everything else to Movies
            val path: File = if (media.mediaTypeId == 2) {
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            } else {
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
            }
            val file = File(path, "/KinderParent/")
            if (!file.exists()) {
                file.mkdirs()
            }
            val targetFile = File(path, "/KinderParent/$filename")
            val data = ByteArray(5 * 1024)
            var count = -1
            var completed = false
            try {
                input.use {
                    val fos = FileOutputStream(targetFile)
                    fos.use {
                        // Copies in 5 KB chunks until read returns -1 at the end of the stream;
                        // count is the number of bytes in the current chunk.
                        while (input.read(data).also { count = it } != -1) {
                            fos.write(data, 0, count)
                        }
                        fos.flush()
                    }
                }
                completed = true
            } finally {
                // A partly written file is deleted when the copy throws, and the exception then
                // reaches the outer catch, which returns false.
                if (!completed) targetFile.delete()
            }
            val endTime = System.currentTimeMillis()
            Log.d(TAG, "download completed in " + (endTime - startTime) / 1000 + " sec")
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Opens the current item's URL in an external app through a chooser, with an image MIME type
     * for type 2 and a video type otherwise.
     */
    private fun previewMedia() {
        if (position != -1 && listMedia.size > position) {
            val media = listMedia[position]
            val path = media?.url
            if (media != null && path != null && path.isNotEmpty()) {
                if (media.mediaTypeId == null || media.mediaTypeId != 2) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(Uri.parse(path), "video/*")
                    startActivity(Intent.createChooser(intent, getString(R.string.msg_play_video_with)))
                } else {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(Uri.parse(path), "image/*")
                    startActivity(Intent.createChooser(intent, getString(R.string.msg_view_photo_with)))

                }

            }
        }
    }

    /**
     * The icon is flipped before the request is sent, and apiCallUpdateMedia flips it back if the
     * update fails.
     */
    private fun updateMediaFavouriteState() {
        val studentMediaID = getStudentMediaId()
        if (ivFavo.isSelected) {
            ivFavo.isSelected = false
            apiCallUpdateMedia(studentMediaID, "1", false)

        } else {
            ivFavo.isSelected = true
            apiCallUpdateMedia(studentMediaID, "1", true)

        }
    }

    private fun showImageInfo() {
        val studentMediaID = getStudentMediaId()
        apiCallGetActivityDetails(studentMediaID)
    }

    /**
     * Returns the current item's studentMediaId, or an empty string when the list is empty,
     * position is past its end, or the id is null or empty.
     */
    private fun getStudentMediaId(): String {
        var streamMediaId: String? = ""
        if (listSourceData.isNotEmpty() && listSourceData.size > position) {
            if (!listSourceData[position].studentMediaId.isNullOrEmpty())
                streamMediaId = listSourceData[position].studentMediaId
        }
        return streamMediaId!!
    }

    private fun requestStoragePermission() {

        // Above Android 10 (API 29) the download starts without asking for WRITE_EXTERNAL_STORAGE;
        // on older versions Dexter requests it first.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            downloadVideoAndImage()
        } else {
            Dexter.withActivity(activity).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(object : PermissionListener {
                    override fun onPermissionGranted(response: PermissionGrantedResponse) { // permission is granted, start the download
                        downloadVideoAndImage()
                    }

                    override fun onPermissionDenied(response: PermissionDeniedResponse) { // check for permanent denial of permission
                        // Only a permanent denial opens the settings dialog; an ordinary denial
                        // does nothing.
                        if (response.isPermanentlyDenied) { // navigate user to app settings
                            showSettingsDialog(this@MediaPreviewFragment)
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(
                        permission: PermissionRequest, token: PermissionToken
                    ) {
                        // Continues the request without showing an explanation first.
                        token.continuePermissionRequest()
                    }

                }).check()

        }

    }

    /**
     * Compresses the bitmap as a JPEG at quality 100 into externalCacheDir/myCache.jpg,
     * overwriting the previous copy each time, then on the main thread turns that file into a
     * content URI through the FileProvider authority for handleShare.
     */
    inner class WriteBitmapTask internal constructor(private val currBitmap: Bitmap?) :
        AsyncTask<Void?, Void?, String?>() {
        /**
         * Writes the outer currentFile field; isAdded and activity are checked because the task
         * can still be running after the fragment is detached.
         */
        override fun doInBackground(vararg p0: Void?): String? {
            try {
                if (isAdded && activity != null) {
                    currentFile =
                        File(
                            (activity as AppCompatActivity).externalCacheDir,
                            "myCache.jpg"
                        )
                    val output = FileOutputStream(currentFile)
                    currBitmap?.compress(Bitmap.CompressFormat.JPEG, 100, output)
                    output.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return null
        }

        override fun onPostExecute(s: String?) {
            super.onPostExecute(s)
            if (currentFile != null && isAdded && activity != null)
                myImageUri = FileProvider.getUriForFile(
                    activity as AppCompatActivity,
                    "com.syvobex.kinderparents.provider",
                    currentFile!!
                )
        }

    }

    /**
     * Each loaded preview stores its bitmap and starts a new write task, which replaces the cached
     * share file.
     */
    override fun imageLoadBitmapConvert(bitmap: Bitmap) {
        currBitmap = bitmap
        writeBitmapTask = WriteBitmapTask(bitmap)
        writeBitmapTask!!.execute()
    }

    /**
     * Shows or hides the loading dialog whenever the view model reports a call starting or
     * finishing.
     */
    private fun observingAPI() {
        photosApisViewModel.callRunning.observe(this, Observer {
            if (it != null) {
                showCustomDialog(it.isRunning)
            }
        }
        )
    }
    /**
     * On the home path it fetches photos with id 45 and stores the result in
     * MainActivity.photoViewModel; the observer registered in setData then passes the new list to
     * setMedia.
     */
    private fun apiCallGetMedia() {
        if (isFromHomeMedia) {
            Logger.v("GET Photos")
            photosApisViewModel.getPhotos(45).observe(this, Observer {
                showCustomDialog(false)
                if (it.success != null && it.success) {
                    var photosDataModel: PhotosDataModel? = null
                    val gson = Gson()
                    photosDataModel = gson.fromJson(it.data, PhotosDataModel::class.java)
                    // As in listenRefreshData, SourceData is copied as a raw JSON string onto the
                    // model before it is stored.
                    val json = JSONObject(it.data)
                    if (json.has("SourceData")) {
                        val sourceData = json.getString("SourceData")
                        if (sourceData != null) {
                            photosDataModel.sourceData = sourceData
                        }
                        if (photosDataModel != null)
                            MainActivity.photoViewModel.insertPhotosData(photosDataModel!!)
                    }
                }
            })
        } else {
            Bus.publish(Event.RefreshPhoto(""))
        }
    }

    /**
     * Requests action 101 for the item and shows the ParentDetails string in a dialog that cannot
     * be cancelled and closes only with the OK button.
     */
    private fun apiCallGetActivityDetails(studentMediaID: String) {
        Logger.v("GET Activity")
        photosApisViewModel.getPhotoAction(101, studentMediaID)
            .observe(this, Observer {
                showCustomDialog(false)
                if (it.success != null && it.success) {
                    val data = it.data
                    val json = JSONObject(data)
                    if (json.has("ParentDetails")) {
                        val parentData = json.getString("ParentDetails")
                        if (parentData != null && isAdded && activity != null) {
                            DialogBuilder(
                                activity as AppCompatActivity
                            )
                                .setData(parentData)
                                .setCustomPositiveBtn(
                                    R.string.btn_ok,
                                    object : DialogBntClickListener {
                                        override fun onCancelClicked(
                                            data: String,
                                            dialog: AlertDialog
                                        ) {
                                            dialog.dismiss()
                                        }
                                    }).setCancellable(false).createCustomParentActionAlert().show()
                        }
                    }

                }
            })
    }

    /**
     * isMediaUpdating is set before the request so that the list reloaded on success keeps the
     * current position. On failure the icon returns to its state before the tap (!flag).
     */
    private fun apiCallUpdateMedia(mediaId: String, actionkId: String, flag: Boolean) {
        isMediaUpdating = true
        photosApisViewModel.updateMediaAction(mediaId, actionkId, flag.toString(), 18)
            .observe(this, Observer {
                showCustomDialog(false)
                if (it.success != null && it.success) {
                    apiCallGetMedia()
                } else {
                    if (18 == 18) {
                        ivFavo.isSelected = !flag
                    }
                }
            }
            )
    }

    /**
     * The isAdded check guards the response, which can arrive after the fragment has left its
     * activity; on success a RefreshPhotoCount event is published.
     */
    private fun updateMediaSeen(ids: List<String>) {
        photosApisViewModel.updateMediaSeen(ids, 20).observe(this,
            Observer {
                showCustomDialog(false)
                if (it.success != null && it.success && isAdded && activity != null)
                    Bus.publish(Event.RefreshPhotoCount(""))
            })
    }
}
