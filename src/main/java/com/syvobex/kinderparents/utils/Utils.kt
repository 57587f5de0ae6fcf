/*
 * Shared helpers for the parent app: a connectivity check, form-field validation, AES text
 * encryption with a random IV, conversion of API timestamps to display strings, dp-to-pixel
 * conversion and badge drawing, and the image pick, crop, compress and deliver flow. The object
 * keeps no mutable state, and its methods work on their arguments plus the application context
 * reached through KinderLinkParent. Image handling runs in a set order: EasyImage's pick result
 * starts a crop on the same file, and the crop's own activity result, passed back into
 * handleOnActivityResult, is compressed and handed to whichever screen is shown. encryptIt and
 * decryptIt share one fixed key and one layout, IV first, so only strings produced by encryptIt
 * decrypt.
 */
package com.syvobex.kinderparents.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.Uri
import android.util.Base64
import android.util.Base64OutputStream
import android.util.DisplayMetrics
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import cn.nekocode.badge.BadgeDrawable
import com.syvobex.kinderparents.R
import com.syvobex.kinderparents.activity.MainActivity
import com.syvobex.kinderparents.application.KinderLinkParent
import com.syvobex.kinderparents.extension.currentFragmentInstance
import com.syvobex.kinderparents.fragment.EditProfileFragment
import com.syvobex.kinderparents.fragment.MedicationDetail
import com.syvobex.kinderparents.fragment.Message.MedicationFragment
import com.syvobex.kinderparents.fragment.Message.PickupDropoffPerson
import com.syvobex.kinderparents.fragment.PersonalFragment
import com.syvobex.kinderparents.fragment.PickupDropOffPersonDetail
import com.syvobex.kinderparents.helper.Logger
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import id.zelory.compressor.Compressor
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.nio.charset.Charset
import java.security.SecureRandom
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.math.floor
import pl.aprilapps.easyphotopicker.EasyImage

object Utils {
    /**
     * The AES key is the UTF-8 bytes of this string. Its byte length must be 16, 24 or 32, or
     * cipher.init throws, and encryptIt and decryptIt then return their input unchanged.
     */
    private val cryptoPass = "REPLACE_ME_16CHR"

    /**
     * Returns true only when an active network exists and reports itself connected. Any exception,
     * such as a failed cast of the system service, is printed and gives false.
     */
    fun isInternetConnected(): Boolean {
        try {
            val connectivityManager = KinderLinkParent.instance
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetInfo = connectivityManager.activeNetworkInfo
            return activeNetInfo != null && activeNetInfo.isConnected
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * The error is set on the field itself. The email format check runs only when the view's id is
     * R.id.etEmail.
     */
    fun isNotEmpty(view: AppCompatEditText, error: String): Boolean {
        // Because of trim, text made only of spaces counts as empty and gets the error.
        if (view.text.toString().trim().isEmpty()) {
            view.error = error
            return false
        }
        if (view.id == R.id.etEmail) {
            if (!isEmailValid(view.text.toString())) {
                view.error = KinderLinkParent.context.getString(R.string.err_valid_email_address)
                return false
            }
        }
        return true
    }

    /**
     * Runs the same two checks as isNotEmpty on a button's label. The email check runs only if the
     * button carries the etEmail id.
     */
    fun isNotEmptyButton(view: AppCompatButton, error: String): Boolean {
        if (view.text.toString().trim().isEmpty()) {
            view.error = error
            return false
        }
        if (view.id == R.id.etEmail) {
            if (!isEmailValid(view.text.toString())) {
                view.error = KinderLinkParent.context.getString(R.string.err_valid_email_address)
                return false
            }
        }
        return true
    }

    private fun isEmailValid(s: String): Boolean {
        val EMAIL_PATTERN =
            "^[\\w.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$"
        return Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE).matcher(s).matches()
    }

    /**
     * Each call draws a fresh 16-byte IV, so the same text encrypts differently every time. The
     * output is NO_WRAP Base64 of IV followed by ciphertext. For example, 5 bytes of text pad to a
     * 16-byte block, giving 32 combined bytes and 44 Base64 characters. On any exception the input
     * comes back as is, so callers can't tell a failure from a result.
     */
    fun encryptIt(data: String): String {
        try {
            val ivByteArray = ByteArray(16)
            SecureRandom().nextBytes(ivByteArray)
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            val keySpec = SecretKeySpec(cryptoPass.toByteArray(Charset.forName("utf-8")), "AES")
            cipher.init(
                Cipher.ENCRYPT_MODE,
                keySpec,
                IvParameterSpec(ivByteArray)
            )
            val cipherText = cipher.doFinal(data.toByteArray(Charset.forName("utf-8")))
            return Base64.encodeToString(getCombinedArray(ivByteArray, cipherText), Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return data
    }

    /**
     * Reverses encryptIt by taking the first 16 decoded bytes as the IV and the rest as
     * ciphertext. Input that isn't Base64, decodes to fewer than 16 bytes, or fails padding under
     * this key throws inside the try, and the input is returned unchanged.
     */
    fun decryptIt(data: String): String {
        try {
            val decode = Base64.decode(data, Base64.NO_WRAP)
            val ivByteArray = decode.copyOfRange(0, 16)
            val cipherText = decode.copyOfRange(16, decode.size)

            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            val keySpec = SecretKeySpec(cryptoPass.toByteArray(Charset.forName("utf-8")), "AES")
            cipher.init(
                Cipher.DECRYPT_MODE,
                keySpec,
                IvParameterSpec(ivByteArray)
            )
            val decryptedByte = cipher.doFinal(cipherText)
            return String(decryptedByte, Charset.forName("utf-8"))

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return data
    }

    /**
     * Concatenates the two arrays. Indices below one.size read from one, and the rest are shifted
     * back by that size. With a 16-byte IV, index 20 reads two[4].
     */
    private fun getCombinedArray(one: ByteArray, two: ByteArray): ByteArray {
        val combined = ByteArray(one.size + two.size)
        for (i in combined.indices) {
            combined[i] = if (i < one.size) one[i] else two[i - one.size]
        }
        return combined
    }

    /**
     * context is not read. US symbols fix the comma grouping and the dot decimal point whatever
     * the device locale, and exactly two decimals are always shown, so 1234.5 becomes "1,234.50".
     * DecimalFormat's default rounding is half-even.
     */
    fun formatDecimal(context: Context, balanceAmt: Double): String {
        val otherSymbols = DecimalFormatSymbols.getInstance(Locale.US)
        val decimalFormat = DecimalFormat("#,###,###,##0.00", otherSymbols)
        return decimalFormat.format(balanceAmt)
    }

    /**
     * Parses with apiFormat and reformats with format, both pinned to US. Text without a zone is
     * read in the device's default time zone. parse stops after the pattern, so trailing text such
     * as fractional seconds is ignored, while a string that doesn't fit the pattern throws
     * ParseException to the caller.
     */
    fun formatDate(
        format: String,
        timeStamp: String,
        apiFormat: String = "yyyy-MM-dd'T'HH:mm:ss"
    ): String {
        //yyyy-MM-dd'T'HH:mm:ss
        val sdf = SimpleDateFormat(apiFormat, Locale.US)
        val date = sdf.parse(timeStamp)
        val formatter = SimpleDateFormat(format, Locale.US)
        return formatter.format(date)
    }

    /**
     * Same parsing as formatDate but returns the Date itself. A mismatch throws the declared
     * ParseException.
     */
    @Throws(ParseException::class)
    fun formatToDate(timeStamp: String, apiFormat: String): Date {
        val sdf = SimpleDateFormat(apiFormat, Locale.US)
        return sdf.parse(timeStamp)
    }

    /**
     * Behaves like formatDate with its default API pattern, which is fixed here.
     */
    fun formatDateTime(format: String, timeStamp: String): String {
        //yyyy-MM-dd'T'HH:mm:ss
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        val date = sdf.parse(timeStamp)
        val formatter = SimpleDateFormat(format, Locale.US)
        return formatter.format(date)
    }

    /**
     * Divides the elapsed milliseconds by an average year of 365.25 days, then turns the
     * fractional year into whole months. At 2.5 years this gives "2.6". The result is years and
     * months joined by a dot, so ten months reads as "3.10", not as a decimal.
     */
    fun findAge(timeStamp: String, apiFormat: String = "yyyy-MM-dd'T'HH:mm:ss"): String {
        val sdf = SimpleDateFormat(apiFormat, Locale.US)
        val date = sdf.parse(timeStamp)
        val d = date!!.time
        val diff = Date().time - d
        val diffYears =
            (diff / (1000.0 * 60.0 * 60.0 * 24.0 * 365.25)) //divide ms/s/m/h/d/y = age in years
        val months = (diffYears - floor(diffYears).toInt()) * 12
        return String.format("%d.%d", floor(diffYears).toInt(), floor(months).toInt())
    }

    /**
     * Same as formatDate but with apiFormat required.
     */
    fun formatTime(format: String, timeStamp: String, apiFormat: String): String {
        val sdf = SimpleDateFormat(apiFormat, Locale.US)
        val date = sdf.parse(timeStamp)
        val formatter = SimpleDateFormat(format, Locale.US)
        return formatter.format(date)
    }

    /**
     * value is epoch milliseconds, shown in the device's default time zone.
     */
    fun formatDateTime(format: String, value: Long): String {
        val sdf = SimpleDateFormat(format, Locale.US)
        val netDate = Calendar.getInstance(Locale.US)
        netDate.timeInMillis = value
        return sdf.format(netDate.time)
    }

    /**
     * Strictly earlier than now gives true, and a moment equal to now gives false. The parse
     * errors of formatDate apply here too.
     */
    fun compareWithCurrentDate(
        timeStamp: String,
        apiFormat: String = "yyyy-MM-dd'T'HH:mm:ss"
    ): Boolean {
        val sdf = SimpleDateFormat(apiFormat, Locale.US)
        val date = sdf.parse(timeStamp)
        return date.before(Calendar.getInstance(Locale.US).time)
    }


    /**
     * Scales by densityDpi over 160 and rounds to a whole pixel. 8dp at 480 dpi gives 24.0, and
     * 1.5dp at 240 dpi gives 2.25, which rounds to 2.0.
     */
    fun convertDpToPixel(dp: Float): Float {
        val resources: Resources = KinderLinkParent.context.resources
        val metrics: DisplayMetrics = resources.displayMetrics
        return Math.round(dp * (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)).toFloat()
    }

    /**
     * The "00" pattern pads to at least two digits, so 5 shows as "05" and 123 stays "123".
     */
    fun generateBadge(count: Int): BadgeDrawable {
        val formatter = DecimalFormat("00")
        return BadgeDrawable.Builder()
            .type(2)
            .textSize(12f)
            .padding(4f, 4f, 4f, 4f, 0f)
            .cornerRadius(25f)
            .text1(String.format("%s", formatter.format(count)))
            .build()
    }


    /**
     * Meant to receive every onActivityResult call. EasyImage acts only on its own request codes,
     * and the crop result is handled below, so the same entry point serves both stages.
     */
    fun handleOnActivityResult(
        mActivity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        EasyImage.handleActivityResult(
            requestCode,
            resultCode,
            data,
            mActivity,
            object : EasyImage.Callbacks {
                override fun onImagesPicked(imageFiles: List<File>, source: EasyImage.ImageSource?, type: Int) {
                    // Only the first picked file is used.
                    Logger.e("TAG img path=" + imageFiles[0])
                    val imageUri = Uri.fromFile(imageFiles[0])

                    // The output Uri equals the input, so the crop overwrites the picked file. The
                    // crop result arrives at mActivity's onActivityResult with
                    // CROP_IMAGE_ACTIVITY_REQUEST_CODE and has to be routed back here.
                    CropImage.activity(imageUri)
                        .setOutputUri(imageUri)
                        .setFixAspectRatio(false)
                        .setGuidelines(CropImageView.Guidelines.ON_TOUCH)
                        .start(mActivity)
                }

                override fun onImagePickerError(e: Exception, source: EasyImage.ImageSource, type: Int) {
                    Logger.e("TAG Image error=" + e.message)
                    Toast.makeText(mActivity, "Failed to get image", Toast.LENGTH_SHORT).show()
                }

                override fun onCanceled(source: EasyImage.ImageSource, type: Int) {
                    Logger.d("Image onCanceled")
                    //Cancel handling, you might wanna remove taken photo if it was canceled
                    if (source != EasyImage.ImageSource.GALLERY && source != EasyImage.ImageSource.DOCUMENTS) {
                        EasyImage.lastlyTakenButCanceledPhoto(mActivity)?.delete()
                    }
                }
            })
        Logger.e("Result Code== $requestCode")
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // result is read before the result code is checked, because the error branch needs it
            // too.
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.uri

                // Screens receive the compressed file returned by Compressor, not the crop output
                // itself.
                val actualImage = File(resultUri.path)
                val imageFile = Compressor(mActivity)
                    .compressToFile(actualImage)
                Logger.e("FILE==$imageFile")
                // mActivity must be an AppCompatActivity. The cropped file goes to the fragment
                // shown last, found by the id of the container it was added to.
                val shownId = currentFragmentInstance(mActivity as AppCompatActivity)?.id ?: R.id.container
                // The shown fragment's type is tested in a fixed order, and the first match
                // receives showImage.
                if (mActivity.supportFragmentManager.findFragmentById(
                        shownId
                    ) is MedicationFragment
                ) {
                    val fragment =
                        mActivity.supportFragmentManager.findFragmentById(
                            shownId
                        ) as MedicationFragment
                    fragment.showImage(imageFile)
                } else if (mActivity.supportFragmentManager.findFragmentById(shownId) is MedicationDetail) {
                    val fragment =
                        mActivity.supportFragmentManager.findFragmentById(
                            shownId
                        ) as MedicationDetail
                    fragment.showImage(imageFile)
                } else if (mActivity.supportFragmentManager.findFragmentById(shownId) is EditProfileFragment) {
                    val fragment =
                        mActivity.supportFragmentManager.findFragmentById(
                            shownId
                        ) as EditProfileFragment
                    fragment.showImage(imageFile)
                } else if (mActivity.supportFragmentManager.findFragmentById(shownId) is PickupDropoffPerson) {
                    val fragment =
                        mActivity.supportFragmentManager.findFragmentById(
                            shownId
                        ) as PickupDropoffPerson
                    fragment.showImage(imageFile)
                } else if (mActivity.supportFragmentManager.findFragmentById(shownId) is PickupDropOffPersonDetail) {
                    val fragment =
                        mActivity.supportFragmentManager.findFragmentById(
                            shownId
                        ) as PickupDropOffPersonDetail
                    fragment.showImage(imageFile)
                } else if (mActivity.supportFragmentManager.findFragmentById(shownId) is PersonalFragment) {
                    val fragment =
                        mActivity.supportFragmentManager.findFragmentById(
                            shownId
                        ) as PersonalFragment
                    fragment.showImage(imageFile)
                } else {
                    // Only when none of these screens is shown does the image go to
                    // MainActivity.showImage, and mActivity must then be a MainActivity.
                    val activity: MainActivity = mActivity as MainActivity
                    activity.showImage(imageFile)
                }

                Logger.d("cropped image=" + imageFile.absolutePath)

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A crop error is only logged, with no message to the user. Any other result code,
                // such as a cancelled crop, does nothing.
                val ex = result.error
                Logger.d("crop error=" + ex.message)
            }
        }
    }

    /**
     * Reads the whole file into memory as Base64. DEFAULT flags wrap lines, unlike the NO_WRAP
     * output of encryptIt.
     */
    fun getBase64Media(imageFile: File): String {
        return FileInputStream(imageFile).use { inputStream ->
            ByteArrayOutputStream().use { outputStream ->
                Base64OutputStream(
                    outputStream,
                    Base64.DEFAULT
                ).use { base64FilterStream ->
                    inputStream.copyTo(base64FilterStream)
                    // Closed, not flushed: the encoder writes the last one or two bytes and the
                    // padding only on close.
                    base64FilterStream.close()
                    // The labelled return leaves all three use blocks, and each of them still
                    // closes its stream on the way out.
                    return@getBase64Media outputStream.toString() }
            }
        }
    }

    /**
     * Input holds a time only, and the date part is the parser's default. With format "hh:mm a",
     * "14:05:00" becomes "02:05 PM".
     */
    fun formatTime(format: String, timeStamp: String): String {
        val sdf = SimpleDateFormat("HH:mm:ss", Locale.US)
        val date = sdf.parse(timeStamp)
        val formatter = SimpleDateFormat(format, Locale.US)
        return formatter.format(date)
    }

    /**
     * value is elapsed milliseconds, and time is read only past 72 hours. At 45 minutes it gives
     * "45 minutes ago", and from 50 to 90 minutes "an hour ago". At 20 hours it gives "20 hours
     * ago". Between 48 and 72 hours the day count is always 2. The last branch uses the device
     * locale for the month name, unlike the US-pinned formats above.
     */
    fun getTimeString(value: Long, time: Date): String {
        return if (value < 15000) {
            "just now"
        } else if (value < 60 * 1000) {
            "few seconds ago"
        } else if (value < 2 * 60 * 1000) {
            "a minute ago"
        } else if (value < 50 * 60 * 1000) {
            val minutes = value / 1000 / 60
            minutes.toString() + " minutes ago"
        } else if (value < 90 * 60 * 1000) {
            "an hour ago"
        } else if (value < 24 * 60 * 60 * 1000) {
            val hours = value / 1000 / 3600
            hours.toString() + " hours ago"
        } else if (value < 48 * 60 * 60 * 1000) {
            "yesterday"
        } else if (value < 72 * 60 * 60 * 1000) {
            val days = value / 1000 / 3600 / 24
            days.toString() + " days ago"
        } else {
            SimpleDateFormat("MMM dd").format(time)
        }
    }

    /**
     * A second call while the view is disabled returns early, so only one re-enable is ever
     * pending.
     */
    fun avoidDoubleClicks(view: View) {
        if (!view.isClickable) {
            return
        }

        view.isClickable = false
        // For 400 ms the view is not clickable, so taps in that window don't become clicks.
        view.postDelayed({ view.isClickable = true }, 400)
    }

    /**
     * Read as Utils.currentMonth, so these are properties; each read takes the month and year
     * afresh.
     */
    val currentMonth: Int
        get() {
            // Calendar.MONTH is zero-based: January is 0.
            val cal = Calendar.getInstance()
            return cal[Calendar.MONTH]
        }

    val currentYear: Int
        get() {
            val cal = Calendar.getInstance()
            // Read in the device's default time zone and locale calendar.
            return cal[Calendar.YEAR]
        }
}
