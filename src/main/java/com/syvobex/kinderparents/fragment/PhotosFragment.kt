/*
 * Shows one student's photos and videos as a horizontal thumbnail strip above a large preview,
 * with buttons to download, open externally, favourite, share to Instagram, Facebook or Twitter,
 * and view parent action details. Cached data from MainActivity.photoViewModel arrives as a JSON
 * string; setMedia parses it into two parallel lists, and setPreviewImage picks an index, loads
 * the image, marks the actions already taken and reports the item as seen. The loaded bitmap is
 * written to a cache JPEG and turned into a content uri, which photo shares need. Each server
 * action ends in apiCallGetMedia, whose result is stored in the shared view model and comes back
 * through the setData observer. A static flag on MainActivity and several preferences
 * ("studentMediaID", "hasPhotos", "showPhotosNotifications") are state shared with code outside
 * this fragment.
 */
package com.syvobex.kinderparents.fragment

import android.Manifest
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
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
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.adapter.PhotosAdapter
import com.syvobex.kinderparents.eventbus.Bus
import com.syvobex.kinderparents.eventbus.Event
import com.syvobex.kinderparents.extension.currentFragment
import com.syvobex.kinderparents.extension.getPref
import com.syvobex.kinderparents.extension.loadImageBitmap
import com.syvobex.kinderparents.extension.removePref
import com.syvobex.kinderparents.extension.savePref
import com.syvobex.kinderparents.extension.showCustomDialog
import com.syvobex.kinderparents.extension.showSettingsDialog
import com.syvobex.kinderparents.helper.DialogBuilder
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.listener.DialogBntClickListener
import com.syvobex.kinderparents.listener.OnImageLoadBitmap
import com.syvobex.kinderparents.listener.OnRecyclerItemClick
import com.syvobex.kinderparents.model.StudentModel
import com.syvobex.kinderparents.model.photos.Media
import com.syvobex.kinderparents.model.photos.PhotosDataModel
import com.syvobex.kinderparents.model.photos.SourceDataItem
import com.syvobex.kinderparents.utils.SocialHelper
import com.syvobex.kinderparents.viewmodel.PhotosApisViewModel
import io.reactivex.disposables.Disposable
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URL
import java.net.URLConnection
import org.json.JSONObject

/**
 * Implements the item click, button click and bitmap load callback interfaces so that the adapter,
 * the seven action icons and the image loader all report back to this one fragment.
 */
class PhotosFragment : Fragment(), OnRecyclerItemClick, View.OnClickListener, OnImageLoadBitmap {

    /**
     * Kept parallel with listMedia: listMedia[i] is listSourceData[i].media, and position indexes
     * both lists, so both are only ever rebuilt together in setMedia.
     */
    private val listSourceData = ArrayList<SourceDataItem>()
    /**
     * Entries may be null when a source item has no media. This same list instance is passed to
     * PhotosAdapter, so clearing and refilling it and then calling notifyDataSetChanged refreshes
     * the strip.
     */
    private val listMedia = ArrayList<Media?>()
    private lateinit var photosAdapter: PhotosAdapter

    private var videoDownloadTask: VideoDownloadTask? = null
    private var writeBitmapTask: WriteBitmapTask? = null
    private val photoMediaTypeId = 2
    private val MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE = 12665

    private var hadPhotosApiCalled = false
    /**
     * Set by both update calls so that the refresh they trigger re-previews the current item
     * instead of jumping back to index 0 in setMedia.
     */
    private var isMediaUpdating = false
    private var isCallRunning = false
    /**
     * Index of the previewed item in both lists; -1 until setPreviewImage first runs. Each action
     * handler checks it against the list size before using it.
     */
    private var position = -1
    private var studentData = StudentModel()
    private var mUrl = " "

    /**
     * These three are filled in this order: bitmap from the image loader, then file from
     * WriteBitmapTask, then uri in its onPostExecute. Photo shares do nothing while the one they
     * need is still null.
     */
    private var currentFile: File? = null
    private var currBitmap: Bitmap? = null
    private var myImageUri: Uri? = null
    /**
     * True while a forced notification check is in progress, so repeated bus events don't start a
     * second one.
     */
    private var isShowingNotification = false

    /**
     * Bus subscription from listenPhotoEvents; it is disposed in onDestroyView.
     */
    private var disposableData: Disposable? = null
    lateinit var photosApisViewModel: PhotosApisViewModel

    /**
     * Download goes through the no-argument permission overload, which leads to downloadImage; the
     * overload taking a url is only used for the Instagram video share.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivDownload -> {
                requestStoragePermission()
            }
            R.id.ivPreviewMedia -> previewMedia()
            R.id.ivFavo -> updateMediaFavouriteState()
            R.id.ivInsta -> handleInstaShare()
            R.id.ivFb -> handleFbShare()
            R.id.ivTwitter -> handleTwitterShare()
            R.id.ivInfo -> showImageInfo()
        }
    }

    /**
     * Needs the inflated view, so it can run only after onCreateView has returned.
     */
    private fun setOnClick() {
        requireView().findViewById<AppCompatImageView>(R.id.ivDownload).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.ivPreviewMedia).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.ivFavo).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.ivInsta).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.ivFb).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.ivTwitter).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.ivInfo).setOnClickListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Disposing here stops bus events from reaching checkNotification once the view is gone; that
     * path observes with viewLifecycleOwner, which throws when there is no view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposableData?.let {
            if (!it.isDisposed) it.dispose()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_photos, container, false)
    }

    /**
     * Setup runs here rather than in onCreateView because every step uses requireView or
     * viewLifecycleOwner.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        init()
    }

    /**
     * Order matters: the adapter has to exist before setRecycler attaches it and before the
     * setData observer, which may deliver at once and call setMedia, notifies it. The view model
     * has to exist before observingAPI and the API calls. The first notification check is not
     * forced.
     */
    private fun init() {
        photosAdapter = PhotosAdapter(listMedia, requireActivity(), this)
        photosApisViewModel = ViewModelProvider(this).get(PhotosApisViewModel::class.java)
        setOnClick()
        setRecycler()
        setData()
        observingAPI()
        observeStudentChange()
        checkNotification(false)
        listenPhotoEvents()
    }

    /**
     * An event starts a forced notification check only when no check is already in progress here
     * or in MainActivity. The local flag is set before the call, so further events that arrive
     * before the result are ignored.
     */
    private fun listenPhotoEvents() {
        disposableData = Bus.listen(Event.ShowPhotosNotificationAgain::class.java)
            .subscribe {
                Logger.e("on photo clicked event==>${it.data} & isShowingNotification ==> $isShowingNotification")

                if (!isShowingNotification && !MainActivity.isNotificationCallRunning) {
                    isShowingNotification = true
                    checkNotification(true)
                }
            }
    }

    /**
     * Linear scan that returns the first index whose studentMediaId matches, or -1 when nothing
     * matches or the list is empty. With ids [a, b, c], "b" gives 1. The return inside
     * forEachIndexed is a non-local return from the whole function.
     */
    private fun getPositionFromId(id: String): Int {
        if (listSourceData.isNotEmpty()) {
            listSourceData.forEachIndexed { index, sourceData ->
                if (sourceData.studentMediaId == id) {
                    return index
                }
            }
        }
        return -1
    }

    /**
     * Lets code outside the fragment clear or set the guard that listenPhotoEvents checks.
     */
    fun setShowingNotification(showingNotification: Boolean) {
        isShowingNotification = showingNotification
    }

    /**
     * A false "hasPhotos" preference marks the media as stale after a student change. The fragment
     * then blanks the preview, refetches, and writes the preference back to true so later
     * emissions don't refetch. Because the default is true, a missing preference causes no fetch.
     */
    private fun observeStudentChange() {
        MainActivity.photoViewModel.checkStudentChange().observe(viewLifecycleOwner, {
            if (it != null) {
                studentData = it
            }
            if (!getPref("hasPhotos", true)) {
                hadPhotosApiCalled = true
                requireView().findViewById<AppCompatImageView>(R.id.ivPreviewMedia).setImageResource(R.drawable.no_image)
                apiCallGetMedia()
                savePref("hasPhotos", true)
            }
        })
    }

    /**
     * Fires for the cached value and again each time apiCallGetMedia stores fresh data, so every
     * server action ends with the lists being rebuilt here.
     */
    private fun setData() {
        MainActivity.photoViewModel.getPhotosData().observe(viewLifecycleOwner, {
            if (it?.sourceData != null) {
                setMedia(it.sourceData!!)
            }
        })
    }

    /**
     * Gson can return null for blank or "null" input; orEmpty turns that into an empty list, so no
     * media shows the empty state rather than crashing.
     */
    private fun setMedia(photosData: String) {
        val json = Gson()
        listSourceData.clear()
        listSourceData.addAll(json.fromJson(photosData, Array<SourceDataItem>::class.java).orEmpty().toList())

        listMedia.clear()
        listSourceData.forEach { source ->
            listMedia.add(source.media)
        }

        if (listMedia.isEmpty()) {
            requireView().findViewById<AppCompatTextView>(R.id.tvNoPhotos).visibility = View.VISIBLE
            setViewsVisibility(View.GONE)
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tvNoPhotos).visibility = View.GONE
            setViewsVisibility(View.VISIBLE)
        }
        // When opened from the home screen with a chosen index, that item is previewed once. The
        // arguments are then cleared so that later refreshes fall through to the else branch.
        if (arguments != null && requireArguments().getBoolean("fromHomeMedia")) {
            val mediaPosition = requireArguments().getInt("mediaPosition")
            setPreviewImage(mediaPosition)
            requireView().findViewById<RecyclerView>(R.id.rvMedia).smoothScrollToPosition(mediaPosition)
            arguments?.clear()
        } else {
            // For example, after favouriting item 3 the refresh previews 3 again; on a first load
            // it previews 0. Either choice can still be overridden by a saved "studentMediaID" in
            // setPreviewImage.
            if (isMediaUpdating) {
                setPreviewImage(position)
            } else {
                setPreviewImage(0)
            }
        }
        photosAdapter.notifyDataSetChanged()
    }

    /**
     * A saved "studentMediaID" preference wins over the passed index when it is found within
     * range. With passed 0 and a saved id at index 4 of 6 items, item 4 is previewed.
     */
    private fun setPreviewImage(passedPosition: Int) {
        var pos = passedPosition
        val studentMediaId = getPref("studentMediaID", "")
        if (!studentMediaId.isNullOrEmpty()) {
            val p = getPositionFromId(studentMediaId)
            if (p >= 0 && p < listMedia.size) {
                pos = p
            }
        }

        // Clears the previous item's highlights; only the actions recorded for the new item are
        // switched back on below.
        requireView().findViewById<AppCompatImageView>(R.id.ivFavo).isSelected = false
        requireView().findViewById<AppCompatImageView>(R.id.ivFb).isSelected = false
        requireView().findViewById<AppCompatImageView>(R.id.ivTwitter).isSelected = false
        requireView().findViewById<AppCompatImageView>(R.id.ivInsta).isSelected = false

        // An out-of-range pos leaves the preview as it was, but position is still set to pos
        // further down; the action handlers check it again before use.
        if (listMedia.isNotEmpty() && listMedia.size > pos && pos >= 0) {
            val media = listMedia[pos]
            media?.url?.let {
                mUrl = it
                // The bitmap, cache file and share uri of the previous item are dropped.
                // imageLoadBitmapConvert refills them once this url has loaded.
                currBitmap = null
                myImageUri = null
                currentFile = null
                requireView().findViewById<AppCompatImageView>(R.id.ivPreviewMedia).setImageResource(R.drawable.no_image)
                requireView().findViewById<AppCompatImageView>(R.id.ivPreviewMedia).loadImageBitmap(
                    requireActivity(),
                    it, R.drawable.no_image, R.drawable.no_image, this
                )
                requireView().findViewById<RecyclerView>(R.id.rvMedia).smoothScrollToPosition(pos + 1)
                showCustomDialog(false)
                // The play overlay appears over the preview for any item that is not a photo.
                if (media?.mediaTypeId == photoMediaTypeId) {
                    requireView().findViewById<AppCompatImageView>(R.id.ivThumbVideo).visibility = View.GONE
                } else {
                    requireView().findViewById<AppCompatImageView>(R.id.ivThumbVideo).visibility = View.VISIBLE
                }
            }
        }

        // The seen report is sent every time an item is previewed, including re-previews after
        // each refresh.
        if (listSourceData.isNotEmpty() && listSourceData.size > pos && pos >= 0) {
            val sourceData = listSourceData[pos]
            if (!sourceData.studentMediaId.isNullOrBlank()) {
                updateMediaSeen(listOf(sourceData.studentMediaId))
            }
            if (sourceData.studentDetails != null) {
                if (!sourceData.studentDetails.actionTaken.isNullOrEmpty()) {
                    // 1 = favourite, 2 = Facebook, 3 = Twitter, 4 = Instagram
                    for (action in sourceData.studentDetails.actionTaken) {
                        when (action?.studentMediaActionId) {
                            1 -> requireView().findViewById<AppCompatImageView>(R.id.ivFavo).isSelected = true
                            2 -> requireView().findViewById<AppCompatImageView>(R.id.ivFb).isSelected = true
                            3 -> requireView().findViewById<AppCompatImageView>(R.id.ivTwitter).isSelected = true
                            4 -> requireView().findViewById<AppCompatImageView>(R.id.ivInsta).isSelected = true
                        }
                    }
                }
            }
        }

        // Stored last so that the download, share, favourite and info handlers all act on the item
        // now on screen.
        position = pos


        // The title uses the "kidName" preference. The cast assumes the host is MainActivity, as
        // in onResume and updateMediaSeen.
        val title: String = getString(R.string.title_photos, getPref("kidName", " "))
        if (isAdded && activity != null) {
            (activity as MainActivity).setToolBarTitle(title)
        }
    }

    /**
     * Runs on each resume, so the host's action icon stays hidden whenever this screen is shown
     * again.
     */
    override fun onResume() {
        super.onResume()
        if (isAdded && activity != null) {
            (activity as MainActivity).showActionIcon(View.GONE)
        }
    }

    /**
     * The saved id is dropped first; otherwise setPreviewImage would replace the tapped index with
     * the stored item.
     */
    override fun onItemClick(view: View, position: Int, type: String) {
        //set the media position on the top
        removePref("studentMediaID")
        setPreviewImage(position)
    }

    private fun setRecycler() {
        val horizontalLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvMedia).layoutManager = horizontalLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rvMedia).adapter = photosAdapter
    }

    /**
     * Used with GONE when there is no media, so the action icons can't fire on empty lists, and
     * with VISIBLE once items exist.
     */
    private fun setViewsVisibility(viewVisible: Int) {
        requireView().findViewById<AppCompatImageView>(R.id.ivPreviewMedia).visibility = viewVisible
        requireView().findViewById<AppCompatImageView>(R.id.ivThumbVideo).visibility = viewVisible
        requireView().findViewById<AppCompatImageView>(R.id.ivFavo).visibility = viewVisible
        requireView().findViewById<AppCompatImageView>(R.id.ivFb).visibility = viewVisible
        requireView().findViewById<AppCompatImageView>(R.id.ivTwitter).visibility = viewVisible
        requireView().findViewById<AppCompatImageView>(R.id.ivInsta).visibility = viewVisible
        requireView().findViewById<AppCompatImageView>(R.id.ivInfo).visibility = viewVisible
        requireView().findViewById<AppCompatImageView>(R.id.ivDownload).visibility = viewVisible
        requireView().findViewById<RecyclerView>(R.id.rvMedia).visibility = viewVisible
    }

    /**
     * Shows a non-cancellable wait dialog, then queues the current item with the system
     * DownloadManager. The download continues outside the fragment and reports completion in a
     * notification. The file is named from mediaId plus an extension; for example, photo 57
     * becomes Downloads/KinderLink/57.jpg.
     */
    private fun downloadImage() {
        // Create a basic alert
        DialogBuilder(requireActivity() as AppCompatActivity)
            .setTitle(R.string.title_wait)
            .setMessage(message = getString(R.string.lbl_downloading))
            .setPositiveBtn(R.string.btn_ok) { dialogInterface, _ -> dialogInterface.dismiss() }
            .setCancellable(false)
            .createOkAlert()
            .show()

        if (position != -1 && listMedia.size > position) {
            val media = listMedia[position]
            if (media != null) {
                val root = Environment.getExternalStorageDirectory().toString() + "/KinderLink"
                val myDir = File(root)
                if (!myDir.exists()) {
                    myDir.mkdirs()
                }
                val extension = if (media.mediaTypeId == photoMediaTypeId) ".jpg" else ".mp4"
                val filename = "${media.mediaId}$extension"
                Logger.d("download url=${media}.url")
                //  Create a DownloadManager.Request with all the information necessary to start the download
                val downloadManager = activity?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                val uri = Uri.parse(media.url)
                val request = DownloadManager.Request(uri).apply {
                    setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
                    setAllowedOverRoaming(true)
                    setTitle(getString(R.string.app_name))
                    setDescription(getString(R.string.msg_downloading))
                    // The first argument must be a standard directory type: a full path is refused
                    // ("Not one of standard directories") from Android 10 on.
                    setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "KinderLink/$filename")
                    setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                }
                // Enqueue a new download
                downloadManager.enqueue(request)
            }

        }
    }

    private fun previewMedia() {
        if (position != -1 && listMedia.size > position) {
            val media = listMedia[position]
            val mediaUrl = media?.url

            if (media != null && !mediaUrl.isNullOrEmpty()) {
                if (media.mediaTypeId == photoMediaTypeId) {
                    //preview image
                    val intent = Intent(Intent.ACTION_VIEW)
                    val uri = Uri.parse(mediaUrl)
                    intent.setDataAndType(uri, "image/*")
                    startActivity(Intent.createChooser(intent, getString(R.string.msg_view_photo_with)))
                } else {
                    val intent = Intent(Intent.ACTION_VIEW)
                    val uri = Uri.parse(mediaUrl)
                    intent.setDataAndType(uri, "video/*")
                    startActivity(Intent.createChooser(intent, getString(R.string.msg_play_video_with)))
                }
            }
        }
    }

    /**
     * Flips the icon right away and sends the new state with action id "1". apiCallUpdateMedia
     * reverts the icon if the server reports failure. The id is the empty string when no valid
     * item is selected.
     */
    private fun updateMediaFavouriteState() {
        val studentMediaID = getStudentMediaId()

        val ivFavo = requireView().findViewById<AppCompatImageView>(R.id.ivFavo)
        if (ivFavo.isSelected) {
            ivFavo.isSelected = false
            apiCallUpdateMedia(studentMediaID, "1", false)
        } else {
            ivFavo.isSelected = true
            apiCallUpdateMedia(studentMediaID, "1", true)
        }
    }

    /**
     * A video is first downloaded to a local file after the storage permission is granted, and
     * VideoDownloadTask then shares it. A photo uses the cached content uri and does nothing until
     * WriteBitmapTask has produced it.
     */
    private fun handleInstaShare() {
        val studentMediaID = getStudentMediaId()
        if (position != -1 && listMedia.size > position) {
            val media = listMedia[position]
            val mediaUrl = media?.url
            if (media != null && !mediaUrl.isNullOrEmpty()) {
                if (media.mediaTypeId != photoMediaTypeId) {
                    Uri.parse(mediaUrl)
                    requestStoragePermission(mediaUrl, studentMediaID)
                } else {
                    myImageUri?.let {
                        val activity = requireActivity() as AppCompatActivity
                        SocialHelper.performInstagramShare(activity, socialCallback, studentMediaID, it, true)
                    }
                }
            }
        }
    }

    /**
     * doInBackground runs downloadFile off the main thread; onPreExecute and onPostExecute run on
     * the main thread around it. An empty result means the download failed, and no share is
     * started.
     */
    inner class VideoDownloadTask(private val urlWeb: String, private val student_Media_ID: String) : AsyncTask<String, String, String>() {

        override fun doInBackground(vararg params: String?): String? {
            return downloadFile(urlWeb)
        }

        override fun onPreExecute() {
            super.onPreExecute()
            showCustomDialog(true)
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            showCustomDialog(false)
            Logger.e("path==>$result")
            if (!result.isNullOrEmpty()) {
                val activity = requireActivity() as AppCompatActivity
                SocialHelper.performInstagramShare(activity, socialCallback, student_Media_ID, Uri.parse(result), false)
            }
        }
    }


    /**
     * Streams the URL into a file named after the text after its last "/", under KinderLink on
     * external storage, and returns the absolute path, or "" on an IOException. For
     * ".../v/clip.mp4" the file is KinderLink/clip.mp4. If the file already exists, createNewFile
     * leaves it and FileOutputStream overwrites it.
     */
    private fun downloadFile(fileUrl: String): String {
        var outputStream: OutputStream? = null
        var instream: InputStream? = null
        var filePath: String = ""
        try {
            val DESTINATION_DIRECTORY_PATH = Environment.getExternalStorageDirectory().toString() + "/KinderLink"
            val myDir = File(DESTINATION_DIRECTORY_PATH)

            if (!myDir.exists()) {
                myDir.mkdirs()
            }
            val fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1)
            Logger.d("filename=${fileName}")

            // The last four characters of the name, such as ".mp4"; the value is only logged.
            val ext = fileName.substring(fileName.length - 4)
            Logger.d("ext=${ext}")
            val url = URL(fileUrl)
            val conn: URLConnection = url.openConnection()
            // Both connecting and each read give up after 30 seconds and end in the IOException
            // branch.
            conn.setConnectTimeout(30000)
            conn.setReadTimeout(30000)
            conn.connect()

            instream = BufferedInputStream(conn.getInputStream(), 8192)

            val mFile = File(DESTINATION_DIRECTORY_PATH, fileName)
            mFile.parentFile.mkdirs()
            mFile.createNewFile()

            outputStream = FileOutputStream(mFile)
            val buffer = ByteArray(1024)
            var byteRead = 0

            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while (instream.read(buffer).also {
                    byteRead = it
                } > 0) {
                outputStream.write(buffer, 0, byteRead)
            }
            filePath = mFile.absolutePath
        } catch (e: IOException) {
            // On failure the output stream is closed here and the input stream in finally, and the
            // empty result tells VideoDownloadTask to skip sharing.
            Logger.e(e.printStackTrace().toString())
            runCatching { outputStream?.close() }
            return ""
        } finally {
            runCatching { instream?.close() }
        }

        // The output stream is closed only after a full copy; the path is returned even if closing
        // fails.
        return try {
            outputStream?.close()
            filePath
        } catch (e: IOException) {
            Logger.e(e.printStackTrace().toString())
            filePath
        }
    }

    /**
     * For a video, the remote URL is shared directly. For a photo, the branch is gated on
     * currBitmap being ready and passes it.
     */
    private fun handleFbShare() {
        val studentMediaID = getStudentMediaId()
        if (position != -1 && listMedia.size > position) {
            val media = listMedia[position]

            val mediaUrl = media?.url
            if (media != null && !mediaUrl.isNullOrEmpty()) {
                if (media.mediaTypeId != photoMediaTypeId) {
                    val uri = Uri.parse(mediaUrl)
                    val activity = requireActivity() as AppCompatActivity
                    SocialHelper.videoFacebookShare(activity, socialCallback, studentMediaID, uri, MainActivity.callbackManager)
                } else {
                    currBitmap?.let {
                        val activity = requireActivity() as AppCompatActivity
                        SocialHelper.performFacebookShare(activity, socialCallback, studentMediaID, it, MainActivity.callbackManager)
                    }
                }
            }
        }
    }

    /**
     * Same gating as the Facebook share: a video shares its remote URL, and a photo shares the
     * cached content uri only once it exists. The last argument marks which of the two it is.
     */
    private fun handleTwitterShare() {
        val studentMediaID = getStudentMediaId()
        if (position != -1 && listMedia.size > position) {
            val media = listMedia[position]
            val mediaUrl = media?.url
            if (media != null && !mediaUrl.isNullOrEmpty()) {
                if (media.mediaTypeId != photoMediaTypeId) {
                    val uri = Uri.parse(mediaUrl)
                    val activity = requireActivity() as AppCompatActivity
                    SocialHelper.performTwitterShare(activity, socialCallback, studentMediaID, uri, false)
                } else {
                    myImageUri?.let {
                        val activity = requireActivity() as AppCompatActivity
                        SocialHelper.performTwitterShare(activity, socialCallback, studentMediaID, it, true)
                    }
                }
            }
        }
    }

    /**
     * Shows the current item's parent action details as JSON; the data is the empty string when
     * the item has none.
     */
    private fun showImageInfo() {
        val data = getParentActionData()
        if (isAdded && activity != null) {
            DialogBuilder(requireActivity() as AppCompatActivity)
                .setData(data)
                .setCustomPositiveBtn(R.string.btn_ok, object : DialogBntClickListener {
                    override fun onCancelClicked(data: String, dialog: AlertDialog) {
                        dialog.dismiss()
                    }
                })
                .setCancellable(false)
                .createCustomParentActionAlert()
                .show()
        }
    }

    /**
     * Each grant starts a new VideoDownloadTask, because an AsyncTask can run only once. A
     * permanent denial opens the settings dialog, a plain denial does nothing, and when a
     * rationale is due the request continues with no extra explanation.
     */
    private fun requestStoragePermission(url: String, student_Media_ID: String) {
        Dexter.withActivity(activity)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(object : PermissionListener {
                    override fun onPermissionGranted(response: PermissionGrantedResponse) {
                        videoDownloadTask = VideoDownloadTask(url, student_Media_ID)
                        videoDownloadTask?.execute()
                    }

                    override fun onPermissionDenied(response: PermissionDeniedResponse) {
                        // check for if denied
                        if (response.isPermanentlyDenied) {
                            showSettingsDialog(this@PhotosFragment)
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest, token: PermissionToken) {
                        token.continuePermissionRequest()
                    }
                }).check()
    }

    /**
     * Same permission flow as the overload above, but a grant leads to downloadImage.
     */
    private fun requestStoragePermission() {
        Dexter.withActivity(activity)
            .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(object : PermissionListener {
                override fun onPermissionGranted(response: PermissionGrantedResponse) {
                    downloadImage()
                }

                override fun onPermissionDenied(response: PermissionDeniedResponse) {
                    // check for if denied
                    if (response.isPermanentlyDenied) {
                        showSettingsDialog(this@PhotosFragment)
                    }
                }

                override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest, token: PermissionToken) {
                    token.continuePermissionRequest()
                }
            }).check()
    }

    /**
     * Called by loadImageBitmap for the previewed URL. The bitmap is kept for the Facebook share,
     * and writing it to a file begins at once so the content uri is ready for the Instagram and
     * Twitter photo shares.
     */
    override fun imageLoadBitmapConvert(bitmap: Bitmap) {
        currBitmap = bitmap
        writeBitmapTask = WriteBitmapTask(currBitmap)
        writeBitmapTask!!.execute()
    }

    /**
     * Every run writes to the same "myCache.jpg" in the external cache directory, so only the
     * latest preview is kept. currentFile is set on the background thread and read in
     * onPostExecute on the main thread.
     */
    inner class WriteBitmapTask(private val currBitmap: Bitmap?) : AsyncTask<Void, Void, String>() {

        override fun doInBackground(vararg params: Void?): String? {
            try {
                if (isAdded && activity != null) {
                    val outputDir = (activity as AppCompatActivity).externalCacheDir
                    currentFile = File(outputDir, "myCache.jpg")

                    val fOut = FileOutputStream(currentFile)
                    // JPEG at quality 100. If the bitmap is null, the file is still created but
                    // left empty.
                    currBitmap?.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
                    fOut.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

            return null
        }

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            currentFile?.let {
                if (isAdded && activity != null) {
                    // The authority string has to match a FileProvider declared in the app
                    // manifest, or getUriForFile throws.
                    myImageUri = FileProvider.getUriForFile(
                        requireActivity() as AppCompatActivity, "com.syvobex.kinderparents.provider", it
                    )
                }
            }
        }
    }

    /**
     * Maps each share type to the action ids used in setPreviewImage (Facebook 2, Twitter 3,
     * Instagram 4); an unknown type gives "". A success with a non-empty media id records the
     * action, which then refreshes the media.
     */
    private val socialCallback = object : SocialHelper.SocialCallback {
        override fun onSuccess(socialType: String, socialMediaId: String) {
            if (socialMediaId.isNotEmpty()) {
                val socialTypeId = when (socialType) {
                    SocialHelper.SOCIAL_TYPE_FB -> "2"
                    SocialHelper.SOCIAL_TYPE_TW -> "3"
                    SocialHelper.SOCIAL_TYPE_INSTA -> "4"
                    else -> ""
                }
                apiCallUpdateMediaAction(socialMediaId, socialTypeId, true)
            }
        }

        // Shows the error text and turns the three share icons back on.
        override fun onFail(socialType: String, errorMsg: String?) {
            if (isAdded && activity != null) {
                Toast.makeText(activity as AppCompatActivity, errorMsg, Toast.LENGTH_SHORT).show()
            }
            buttonAvailability(true)
        }
    }

    /**
     * Sets both enabled and clickable on the Twitter, Facebook and Instagram icons together.
     */
    private fun buttonAvailability(yes: Boolean) {
        requireView().findViewById<AppCompatImageView>(R.id.ivTwitter).isEnabled = yes
        requireView().findViewById<AppCompatImageView>(R.id.ivFb).isEnabled = yes
        requireView().findViewById<AppCompatImageView>(R.id.ivInsta).isEnabled = yes
        requireView().findViewById<AppCompatImageView>(R.id.ivTwitter).isClickable = yes
        requireView().findViewById<AppCompatImageView>(R.id.ivFb).isClickable = yes
        requireView().findViewById<AppCompatImageView>(R.id.ivInsta).isClickable = yes

    }

    /**
     * Returns the studentMediaId at the current position, or "" when the list is empty or the id
     * is null or empty.
     */
    private fun getStudentMediaId(): String {
        if (listSourceData.isNotEmpty() && listSourceData.size > position) {
            if (!listSourceData[position].studentMediaId.isNullOrEmpty()) {
                listSourceData[position].studentMediaId?.let {
                    return it
                }
            }
        }
        return ""
    }

    /**
     * Serialises the current item's parentDetails to JSON for the info dialog, or returns "" when
     * there are none.
     */
    private fun getParentActionData(): String {
        if (listSourceData.isNotEmpty() && listSourceData.size > position) {
            if (!listSourceData[position].studentDetails?.parentDetails.isNullOrEmpty()) {
                val json = Gson()
                return json.toJson(listSourceData[position].studentDetails?.parentDetails)
            }
        }
        return ""
    }

    /**
     * API CALL sections
     */
    fun checkNotification(forced: Boolean) {
        // Runs only when the "showPhotosNotifications" preference is true. The shared MainActivity
        // flag is set before the call so other triggers hold off, and every result branch of
        // apiCallGetPhotosNotification clears it.
        if (getPref("showPhotosNotifications", false)) {
            MainActivity.isNotificationCallRunning = true
            apiCallGetPhotosNotification(forced)
        }
    }

    /**
     * The dialog appears only when this fragment is added and visible, the data is not an empty
     * JSON array and the host reports AllMediaFragment as current. Otherwise the flags are just
     * cleared. Removing the saved id means the next preview uses the index it is given.
     */
    private fun showNotifications(data: String) {
        //set the media position on the top
        removePref("studentMediaID")

        if (isAdded && isVisible && activity != null && data != "[]" && currentFragment(activity as MainActivity) == "com.syvobex.kinderparents.fragment.AllMediaFragment") {
            DialogBuilder(requireActivity() as AppCompatActivity)
                .setData(data)
                .setCustomPositiveBtn(R.string.btn_ok, object : DialogBntClickListener {
                    override fun onCancelClicked(data: String, dialog: AlertDialog) {
                        isShowingNotification = false
                        setNotification(false)
                        dialog.dismiss()
                    }
                })
                .setCancellable(false)
                .createPhotosNotificationDialog()
                .show()
        } else {
            isShowingNotification = false
            setNotification(false)
        }
    }

    /**
     * Ties the progress dialog to the view model's running state for the whole lifetime of the
     * view.
     */
    private fun observingAPI() {
        photosApisViewModel.callRunning.observe(viewLifecycleOwner, {
            if (it != null) {
                showCustomDialog(it.isRunning)
            }
        })
    }

    /**
     * The response is parsed twice: Gson builds the model, and org.json pulls "SourceData" out as
     * raw text, because setMedia later parses that string itself. The model is stored only when
     * the key is present, and storing it fires the setData observer.
     */
    private fun apiCallGetMedia() {
        Logger.v("GET Photos")
        photosApisViewModel.getPhotos(45).observe(viewLifecycleOwner,

            Observer {
                showCustomDialog(false)
                if (it.success == true) {
                    val json = Gson()
                    val photosDataModel = json.fromJson(it.data, PhotosDataModel::class.java)

                    val jsonData = JSONObject(it.data)
                    if (jsonData.has("SourceData")) {
                        jsonData.getString("SourceData")?.let {
                            photosDataModel.sourceData = it
                        }
                        photosDataModel?.let {
                            MainActivity.photoViewModel.insertPhotosData(it)
                        }
                    }
                }
            })
    }

    /**
     * Observed with the fragment itself rather than the view as lifecycle owner. On failure the
     * icon goes back to its state before the tap: a tap that set favourite (true) that then fails
     * leaves it unselected. On success the media is refetched.
     */
    private fun apiCallUpdateMedia(studentMediaID: String, actionID: String, actionMode: Boolean) {
        isMediaUpdating = true
        photosApisViewModel.updateMediaAction(studentMediaID, actionID, actionMode.toString(), 18).observe(this@PhotosFragment,

            Observer {
                showCustomDialog(false)
                if (it.success == true) {
                    apiCallGetMedia()
                } else {
                    requireView().findViewById<AppCompatImageView>(R.id.ivFavo).isSelected = !actionMode
                }
            })
    }

    /**
     * Records a share action. Unlike the favourite update, there is no icon to revert on failure;
     * only success refetches the media.
     */
    private fun apiCallUpdateMediaAction(studentMediaID: String, actionID: String, actionMode: Boolean) {
        isMediaUpdating = true
        photosApisViewModel.updateMediaAction(studentMediaID, actionID, actionMode.toString()).observe(this@PhotosFragment, Observer {
            showCustomDialog(false)
            if (it.success == true) {
                apiCallGetMedia()
            }
        })
    }

    /**
     * Every branch clears isShowingNotification and the shared flag. In the success path this
     * happens right after showNotifications returns, while its dialog may still be open.
     */
    private fun apiCallGetPhotosNotification(forced: Boolean) {
        photosApisViewModel.getPhotosNotifications(19, forced)
            .observe(viewLifecycleOwner) { it ->
                if (it.success == true) {
                    showCustomDialog(false)
                    val jsonData = JSONObject(it.data)
                    if (jsonData.has("SourceData")) {
                        jsonData.getString("SourceData")?.let {
                            if (isAdded && activity != null && currentFragment(activity as MainActivity) == "com.syvobex.kinderparents.fragment.AllMediaFragment") {
                                showNotifications(it)
                            }
                            isShowingNotification = false
                            setNotification(false)
                        } ?: kotlin.run {
                            isShowingNotification = false
                            setNotification(false)
                        }
                    } else {
                        isShowingNotification = false
                        setNotification(false)
                    }
                } else {
                    setNotification(false)
                    isShowingNotification = false
                    showCustomDialog(false)
                }
            }
    }

    /**
     * Writes the static MainActivity flag that listenPhotoEvents and checkNotification rely on.
     */
    private fun setNotification(showing: Boolean) {
        MainActivity.isNotificationCallRunning = showing
    }

    /**
     * On success the host refreshes its photo count and unread count, so badges drop once an item
     * has been previewed.
     */
    private fun updateMediaSeen(mediaIds: List<String>) {
        photosApisViewModel.updateMediaSeen(mediaIds, 20).observe(viewLifecycleOwner) {
            showCustomDialog(false)
            if (it.success == true) {
                if (isAdded && activity != null) {
                    (activity as MainActivity).updatePhotosCount()
                    (activity as MainActivity).apiGetUnReadCount()
                }
            }
        }
    }
}
