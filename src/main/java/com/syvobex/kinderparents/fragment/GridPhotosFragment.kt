/*
 * Shows a three-column photo grid for one month or one whole year, loaded through
 * PhotosApisViewModel. Once the view exists, init builds the adapter over listSourceData, attaches
 * it to the grid, watches the view model's running flag to toggle a dialog, works out the date
 * range from the arguments and requests the photos. The response's SourceData JSON array is parsed
 * into that shared list, and either the grid or the empty-state text is shown. Tapping a photo
 * opens ContainerActivity with the whole list and the tapped position.
 */
package com.syvobex.kinderparents.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.ContainerActivity
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.adapter.PhotosGridAdapter
import com.syvobex.kinderparents.extension.launchActivity
import com.syvobex.kinderparents.extension.removePref
import com.syvobex.kinderparents.extension.showCustomDialog
import com.syvobex.kinderparents.helper.Logger
import com.syvobex.kinderparents.listener.OnRecyclerItemClick
import com.syvobex.kinderparents.model.photos.PhotosDataModel
import com.syvobex.kinderparents.model.photos.SourceDataItem
import com.syvobex.kinderparents.viewmodel.PhotosApisViewModel
import io.reactivex.disposables.Disposable
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar

class GridPhotosFragment : Fragment(), OnRecyclerItemClick {

    companion object {
        /**
         * The month value goes straight into Calendar.MONTH, so it counts from zero (1 means
         * February), and -1 asks for the whole year.
         */
        fun newInstance(year: Int, month: Int): GridPhotosFragment {
            val bundle: Bundle = Bundle()
            bundle.putInt("YearIndex", year)
            bundle.putInt("MonthIndex", month)

            val fragment = GridPhotosFragment()
            fragment.arguments = bundle
            return fragment
        }
    }


    private var disposableData: Disposable? = null
    lateinit var photosApisViewModel: PhotosApisViewModel
    private lateinit var photosAdapter: PhotosGridAdapter

    /**
     * The adapter holds this same list object, so setMedia refills it with clear and addAll;
     * assigning a new list here would leave the adapter showing the old items.
     */
    private var listSourceData = ArrayList<SourceDataItem>()

    private var cStart = Calendar.getInstance()
    private var cEnd = Calendar.getInstance()

    /**
     * This value reaches the adapter on the next setMedia call only, and is then cleared so later
     * loads don't reuse it.
     */
    private var selectedPhoto: String? = null

    fun setSelectedPhoto(selectedPhoto: String?) {
        this.selectedPhoto = selectedPhoto
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (disposableData != null) {
            if (!disposableData!!.isDisposed)
                disposableData!!.dispose()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_grid_photos, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        init()
    }

    /**
     * The steps run in this order because setRecycler needs the adapter, and apiCallGetMedia needs
     * the view model and the dates set just before it.
     */
    private fun init() {
        photosAdapter = PhotosGridAdapter(listSourceData, activity!!, this@GridPhotosFragment)
        photosApisViewModel = ViewModelProvider(this).get(PhotosApisViewModel::class.java)
        setRecycler()
        observingAPI()
        setStartEndDate()
        apiCallGetMedia()
    }

    /**
     * Month -1 gives 1 January to 31 December of the given year; month 1 in a non-leap year gives
     * the 1st to the 28th. The time of day stays at the current time, but the request formatter
     * drops it.
     */
    private fun setStartEndDate() {
        cStart = Calendar.getInstance()
        cEnd = Calendar.getInstance()
        // Avoid rolling into the next month when today's day doesn't exist in the chosen month
        cEnd.set(Calendar.DAY_OF_MONTH, 1)

        if (arguments != null) {
            val year = arguments!!.getInt("YearIndex")
            cStart.set(Calendar.YEAR, year)
            cEnd.set(Calendar.YEAR, year)
        }

        if (arguments != null) {
            val month = arguments!!.getInt("MonthIndex")

            if (month != -1) {
                cStart.set(Calendar.MONTH, month)
                cEnd.set(Calendar.MONTH, month)
            } else {
                cStart.set(Calendar.MONTH, 0) //Start with the "First Month"
                cEnd.set(Calendar.MONTH, 11)//End with the "Last month"
            }
        }

        cStart[Calendar.DAY_OF_MONTH] = 1 //Let's start with the first day of the month
        // getActualMaximum depends on the year and month set above, so this line must come after
        // them.
        cEnd[Calendar.DAY_OF_MONTH] = cEnd.getActualMaximum(Calendar.DAY_OF_MONTH) //will set for last day of month

    }

    /**
     * Gson returns null for a null or "null" input; orEmpty turns that into an empty array, so the
     * empty-state text shows instead of a crash.
     */
    private fun setMedia(sourceData: String?) {
        val gson = Gson()
        listSourceData.clear()

        listSourceData.addAll(ArrayList(gson.fromJson(sourceData, Array<SourceDataItem>::class.java).orEmpty().toList()))

        if (listSourceData.isEmpty()) {
            requireView().findViewById<AppCompatTextView>(R.id.tvNoPhotos).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rvMedia).visibility = View.GONE
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tvNoPhotos).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rvMedia).visibility = View.VISIBLE
        }

        photosAdapter.selectedPhoto = selectedPhoto
        photosAdapter.notifyDataSetChanged()

        selectedPhoto = null
    }

    override fun onResume() {
        super.onResume()
        if (isAdded && activity != null) (activity as MainActivity).showActionIcon(
            View.GONE
        )
    }

    /**
     * The whole list and the position are passed, so the preview can start at the tapped photo and
     * still reach the others.
     */
    override fun onItemClick(v: View, position: Int, type: String) {
            removePref("studentMediaID")

          val bundle: Bundle = Bundle()
            bundle.putBoolean("fromContainer", true)
            bundle.putInt("mediaPosition", position)
            bundle.putSerializable("MediaData", listSourceData)
            bundle.putSerializable("ShowFragment", "com.syvobex.kinderparents.fragment.MediaPreviewFragment")
            launchActivity(activity as AppCompatActivity, ContainerActivity::class.java, bundle, false)
    }

    private fun setRecycler() {
        val gridLayoutManager = GridLayoutManager(activity, 3)
        requireView().findViewById<RecyclerView>(R.id.rvMedia).layoutManager = gridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rvMedia).adapter = photosAdapter
    }

    /**
     * Null states are skipped; otherwise the dialog is shown while a call runs and hidden when it
     * stops.
     */
    private fun observingAPI() {
        val callRunning = photosApisViewModel.callRunning

        callRunning.observe(this) {
            if (it != null) {
                showCustomDialog(it.isRunning)
            }
        }
    }

    /**
     * Each call formats the range as yyyy/MM/dd and adds a new observer, tied to this fragment, on
     * the LiveData the view model returns. isLatest is passed through unchanged.
     */
    fun apiCallGetMedia(isLatest: Boolean = false) {
        Logger.v("GET Photos")
        val formatter = SimpleDateFormat("yyyy/MM/dd")
        val startDate = formatter.format(cStart.time)
        val endDate = formatter.format(cEnd.time)
        val loaderId = 45

        photosApisViewModel.getPhotos(loaderId, startDate, endDate, isLatest)
            .observe(this, Observer { res ->
                showCustomDialog(false)

                // The result is only used when success is true; on failure the dialog is closed
                // and the list stays as it was.
                if (res.success != null && res.success == true && res.success == true) {
                    val dataModel = Gson().fromJson(res.data, PhotosDataModel::class.java)
                    // SourceData is taken out as a raw string because setMedia parses it on its
                    // own as an array; if the key is missing, nothing changes.
                    val jsonData = JSONObject(res.data)
                    if (jsonData.has("SourceData")) {
                        jsonData.getString("SourceData")?.let {
                            dataModel.sourceData = it
                            setMedia(it)
                        }
                    }
                }
            })
    }

}
