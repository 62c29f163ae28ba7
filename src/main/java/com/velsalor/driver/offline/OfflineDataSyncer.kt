/*
 * Sends the changes a driver recorded while offline to the server once a network is available:
 * delivery status changes, failed deliveries, cash tips and proof-of-delivery (POD) files. start
 * checks connectivity and a shared running flag, then refreshList fetches the assigned deliveries.
 * deliveryListSuccess drops queued entries for deliveries no longer assigned, and checkForDataSync
 * fires one request per queued item. All queues live on the driver object held by DataSource. Each
 * entry leaves its queue on a successful response, and failed tip and POD uploads raise a retry
 * count. POD files are uploaded one by one before their file names are posted.
 */
package com.velsalor.driver.offline

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.velsalor.driver.DeliveryApplication
import com.velsalor.driver.authentication.SessionManager
import com.velsalor.driver.data.CashTipData
import com.velsalor.driver.data.DataSource
import com.velsalor.driver.data.Delivery
import com.velsalor.driver.data.PodData
import com.velsalor.driver.data.StatusData
import com.velsalor.driver.service.DeliveryResponse
import com.velsalor.driver.service.PicuploadResponse
import com.velsalor.driver.service.ResponseObserver
import com.velsalor.driver.service.StandardResponse
import com.velsalor.driver.util.Function
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * The only state shared between instances is the companion flag, so separate instances still keep
 * each other from starting a second sync.
 */
class OfflineDataSyncer(val context: Context) {
    /**
     * Used as a set of the delivery ids in the last assigned list; the values are always true. It
     * is cleared on every list response, so a refused list leaves it empty.
     */
    private val mDeliveries = HashMap<Long, Boolean>()
    private val sessionManager = SessionManager(context)
    private val app = context.applicationContext as DeliveryApplication

    companion object {
        /**
         * Process-wide flag read and written by start, by the list request's callbacks and by the
         * delayed release. It is cleared when the list response has been handled, when the request
         * fails, or when building it throws.
         */
        var isDataSyncerRunning: Boolean = false
    }

    /**
     * Does nothing without a network. While a sync is flagged as running, a call starts nothing
     * new and only schedules the flag's release, so a later call can go ahead. Each such call
     * posts its own release.
     */
    fun start(){
        if (Function.isNetworkAvailable(context)){
            if (isDataSyncerRunning){
                prepareTimeOut()
                return
            }
            isDataSyncerRunning = true
            // A missing driver makes every safe call yield null, which isNullOrEmpty treats as
            // empty. So with no driver or four empty queues, no request is made and the flag is
            // dropped at once.
            if (DataSource.getInstance().driver?.offlineChangedDeliveries.isNullOrEmpty()
                            && DataSource.getInstance().driver?.offlinePODs.isNullOrEmpty()
                            && DataSource.getInstance().driver?.offlineCashTips.isNullOrEmpty()
                            && DataSource.getInstance().driver?.offlineFailedDeliveries.isNullOrEmpty()){
                isDataSyncerRunning = false
                return
            }
            refreshList()
        }
    }

    // Releases the running flag after a minute in case a previous sync got stuck
    private fun prepareTimeOut() {
        // The release runs on the main thread, the same thread on which the request callbacks
        // below run, so the flag is only ever changed from there.
        Handler(Looper.getMainLooper()).postDelayed({
            isDataSyncerRunning = false
        }, 60000)
    }

    private fun refreshList() {
        try {
            val driverDeliveryService = app.service
            // The list is fetched on the io scheduler, and the result is handled on the main
            // thread.
            driverDeliveryService.assignedDeliveryList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ResponseObserver<DeliveryResponse>(context.applicationContext) {
                    override fun onNext(data: DeliveryResponse) {
                        try {
                            // Pruning must come before dispatching so that no request is sent for
                            // a delivery that was dropped from the list.
                            deliveryListSuccess(data)
                            checkForDataSync()
                        } catch (e: Exception){

                        }
                        // Reached even when pruning or dispatching threw, because the catch above
                        // swallows the exception.
                        isDataSyncerRunning = false
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        isDataSyncerRunning = false
                    }
                })
        } catch (e: Exception){
            // Covers a throw while building or subscribing to the request; without it the flag
            // would stay set until a later start schedules its release.
            isDataSyncerRunning = false
        }
    }

    private fun deliveryListSuccess(value: DeliveryResponse){
        // Set assignedDeliveries. A refused list tells nothing about what is assigned, so nothing
        // is dropped then.
        mDeliveries.clear()
        if (!value.isSuccessful) return
        value.deliveries.forEach {
            // Only the id of each converted delivery is kept.
            val delivery = it.toDelivery()
            mDeliveries[delivery.id] = true
        }
        // Drop offline entries of deliveries that are no longer assigned
        if (DataSource.getInstance().driver!=null && DataSource.getInstance().driver!!.offlineChangedDeliveries!=null){
            var needForStore = false
            // The keys are copied into an array first, so entries can be removed from the map
            // inside the loop. Example: queued ids {4, 7} and assigned {7} remove 4 and write the
            // store once.
            DataSource.getInstance().driver!!.offlineChangedDeliveries!!.keys.toLongArray().forEach {
                if (!mDeliveries.containsKey(it)){
                    DataSource.getInstance().driver?.offlineChangedDeliveries?.remove(it)
                    needForStore = true
                }
            }
            // The store is written at most once per map, and only if something was removed.
            if (needForStore){
                DataSource.getInstance().driver?.storeChangedDeliveriesOffline(context)
            }
        }
        // The same pruning for queued failed deliveries. Queued cash tips and PODs are not checked
        // against the list.
        if (DataSource.getInstance().driver!=null && DataSource.getInstance().driver!!.offlineFailedDeliveries!=null){
            var needForStore = false
            DataSource.getInstance().driver!!.offlineFailedDeliveries!!.keys.toLongArray().forEach {
                if (!mDeliveries.containsKey(it)){
                    DataSource.getInstance().driver?.offlineFailedDeliveries?.remove(it)
                    needForStore = true
                }
            }
            if (needForStore){
                DataSource.getInstance().driver?.storeOfflineFailedDelivery(context)
            }
        }
    }

    /**
     * Removes a POD from the offline queue and ignores any exception thrown while doing so.
     */
    private fun clearPod(context: Context, id: Long) {
        try {
            DataSource.getInstance().driver?.removeOfflinePod(context, id)
        } catch (_: Exception) {

        }
    }

    /**
     * Walks the four queues in a fixed order. Every call here is asynchronous, so responses may
     * come back in any order. A status entry is sent according to its status; entries with any
     * other status, or null values, stay queued untouched.
     */
    private fun checkForDataSync() {
        try {
            DataSource.getInstance().driver?.offlineChangedDeliveries?.let {
                if (it.isNotEmpty()) {
                    // The live map is iterated directly. This loop runs on the main thread, and so
                    // do the success callbacks that remove entries, so no entry is removed while
                    // the loop runs.
                    for ((_, value) in it) {
                        value?.let {statusData->
                            when(statusData.status){
                                Delivery.Status.PICKED_UP ->  {
                                    callForChangePickupToDelivery(statusData)
                                }

                                Delivery.Status.ARRIVED ->  {
                                    callForChangePickupToArrive(statusData)
                                }

                                Delivery.Status.COMPLETED ->  {
                                    callForCompleteDelivery(statusData)
                                }
                                else -> {

                                }
                            }
                        }
                    }
                }
            }
            DataSource.getInstance().driver?.offlineFailedDeliveries?.let { offlineFailedDeliveries ->
                if (offlineFailedDeliveries.isNotEmpty()) {
                    for ((key, value) in offlineFailedDeliveries) {
                        // Each queued failed delivery is sent once per sync. No retry count is
                        // checked or raised for these entries.
                        callForOfflineFailedDelivery(value)
                    }
                }
            }
            DataSource.getInstance().driver?.offlineCashTips?.let { offlineCashTips ->
                if (offlineCashTips.isNotEmpty()) {
                    // Iterates over a copy, because a tip over its retry limit is removed
                    // synchronously inside the loop.
                    for ((key, value) in offlineCashTips.toMap()) {
                        callForAddingCashTip(key, value)
                    }
                }
            }
            DataSource.getInstance().driver?.offlinePODs?.let {
                if (it.isNotEmpty()) {
                    // Iterates over a copy for the same reason: a POD over its limit is removed
                    // synchronously.
                    for ((key, value) in it.toMap()) {
                        callForPODUpload(value)
                    }
                }
            }
        } catch (_: Exception) {
            // An exception stops the remaining queues from being sent in this pass. Their entries
            // stay queued for the next sync.
            isDataSyncerRunning = false
        }
    }

    private fun callForPODUpload(value: PodData) {
        // Example: a count of 21 drops the POD without any upload, while 20 is still tried. The
        // count grows by one for each failed file upload, so a POD with several files can gain
        // several in one sync.
        if (value.count > 20){
            DataSource.getInstance().driver.removeOfflinePod(context, value.id)
            return
        }
        if (value.localImagePath1!=null) {
            // Each local path left starts its own upload, and these run concurrently.
            callForPODImageUpload(value.localImagePath1!!, value, PodData.POD_TYPE_IMAGE1)
        }
        if (value.localImagePath2!=null) {
            callForPODImageUpload(value.localImagePath2!!, value, PodData.POD_TYPE_IMAGE2)
        }
        if (value.localImagePath3!=null) {
            callForPODImageUpload(value.localImagePath3!!, value, PodData.POD_TYPE_IMAGE3)
        }
        if (value.localSignaturePath!=null) {
            callForPODImageUpload(value.localSignaturePath!!, value, PodData.POD_TYPE_SIGNATURE)
        }
        if (value.localScannedPath!=null) {
            callForPODImageUpload(value.localScannedPath!!, value, PodData.POD_TYPE_SCANNED)
        }
        if (value.localFailedImagePath!=null) {
            callForPODImageUpload(value.localFailedImagePath!!, value, PodData.POD_TYPE_FAILED_IMAGE)
        }
        // This covers the case where no local file is left, for example when every file was
        // uploaded in an earlier sync but posting the names failed. If uploads are still pending,
        // the check does nothing here, and each upload's success callback runs it again.
        checkIfEverythingUploaded(value)
    }

    private fun callForAddingCashTip(key: Long, value: CashTipData) {
        // Example: a count of 6 drops the tip unsent, while 5 is still sent.
        if (value.count > 5) {
            DataSource.getInstance().driver.removeOfflineCashTip(context, key)
            return
        }
        try {
            // The map key is passed as the first argument of addTip.
            app.service
                    .addTip(key, value.cashTip)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : ResponseObserver<StandardResponse>(context) {
                        override fun onNext(data: StandardResponse) {
                            // A refused response leaves the tip queued without raising its count.
                            // Only errors and exceptions count as attempts.
                            if (data.isSuccessful) {
                                DataSource.getInstance().driver.removeOfflineCashTip(context, key)
                            }
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            value.count++
                            DataSource.getInstance().driver.updateOfflineCashTip(
                                    context,
                                    value
                            )
                        }
                    })
        } catch (_: Exception) {
            // A throw while building the request also counts as one attempt and is stored.
            value.count++
            DataSource.getInstance().driver.updateOfflineCashTip(context, value)
        }
    }

    private fun callForOfflineFailedDelivery(value: PodData) {
        try {
            // A null failedDeliveryTime throws here. The exception is swallowed below, so no
            // request is made and the entry stays queued.
            val body = RequestBody.create(
                    "text/plain".toMediaType(),
                    value.failedDeliveryTime!!
            )
            app.service
                    .failedDeliveryOffline(value.id, body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : ResponseObserver<StandardResponse>(context) {
                        override fun onNext(data: StandardResponse) {
                            if (data.isSuccessful) {
                                DataSource.getInstance().driver.removeOfflineFailedDelivery(context, value.id)
                            }
                        }

                        // Errors are ignored, and the entry stays queued for the next sync.
                        override fun onError(e: Throwable) {

                        }
                    })
        } catch (_: java.lang.Exception) {}
    }

    private fun callForCompleteDelivery(value: StatusData) {
        // Sends all three stored times and the stored location. The entry is removed only on a
        // successful response; an IllegalStateException from the removal is swallowed.
        app.service
                .finishDeliveryCall(
                        value.id,
                        value.want_current_order_data,
                        value.latitude,
                        value.longitude,
                        value.pickupTime,
                        value.arrivedTime,
                        value.deliveryTime
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ResponseObserver<StandardResponse>(context) {
                    override fun onNext(data: StandardResponse) {
                        try {
                            if (data.isSuccessful){
                                DataSource.getInstance().driver.removeOfflineChangedDelivery(context, value.id)
                            }
                        } catch (e: IllegalStateException){

                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }
                })
    }

    private fun callForChangePickupToDelivery(value: StatusData) {
        // Sends only the pickup time with the location.
        app.service
                .pickedUpDeliveryCall(
                        value.id,
                        value.latitude,
                        value.longitude,
                        value.want_current_order_data,
                        value.pickupTime
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ResponseObserver<StandardResponse>(context) {
                    override fun onNext(data: StandardResponse) {
                        try {
                            if (data.isSuccessful){
                                DataSource.getInstance().driver.removeOfflineChangedDelivery(context, value.id)
                            }
                        } catch (e: IllegalStateException){

                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }
                })
    }

    private fun callForChangePickupToArrive(value: StatusData) {
        // Sends the pickup and arrival times with the location.
        app.service
                .arrivedAtDestinationCall(
                        value.id, value.latitude, value.longitude, value.want_current_order_data,
                        value.pickupTime, value.arrivedTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ResponseObserver<StandardResponse>(context) {
                    override fun onNext(data: StandardResponse) {
                        try {
                            if (data.isSuccessful){
                                DataSource.getInstance().driver.removeOfflineChangedDelivery(context, value.id)
                            }
                        } catch (e: IllegalStateException){

                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }
                })
    }

    private fun callForPODUrlsUpload(podData: PodData) {
        try {
            // The id is read before the request, and the success callback removes the POD by this
            // id.
            val id = podData.id
            app.service
                    .updatePODUrls(id, preparePODJson(podData))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : ResponseObserver<StandardResponse>(context) {
                        override fun onNext(data: StandardResponse) {
                            // The POD is removed only after its URLs are accepted. On error or
                            // refusal it stays queued without its count growing, and its URLs are
                            // sent again on a later sync.
                            if (data.isSuccessful) {
                                clearPod(context, id)
                            }
                        }

                        override fun onError(e: Throwable) {
                            e.printStackTrace()
                        }
                    })
        } catch (_: Exception) {

        }
    }

    /**
     * Example: with only the signature and image 1 uploaded and no note, it builds
     * {"deliveryNote":"", "signatureFileNames":[sig], "podFileNames":[img1]}. The POD file names
     * are added in the order image 1, image 2, image 3, failed image, scanned.
     */
    private fun preparePODJson(podData: PodData): JsonObject {
        val json = JsonObject()
        if (podData.deliveryNote!=null){
            json.addProperty("deliveryNote", podData.deliveryNote)
        } else {
            json.addProperty("deliveryNote", "")
        }

        val signatureFileNames = JsonArray()
        if (podData.uploadedSignaturePath!=null){
            signatureFileNames.add(podData.uploadedSignaturePath)
        }
        val podFileNames = JsonArray()
        if (podData.uploadedImagePath1!=null){
            podFileNames.add(podData.uploadedImagePath1)
        }
        if (podData.uploadedImagePath2!=null){
            podFileNames.add(podData.uploadedImagePath2)
        }
        if (podData.uploadedImagePath3!=null){
            podFileNames.add(podData.uploadedImagePath3)
        }
        if (podData.uploadedFailedImagePath!=null){
            podFileNames.add(podData.uploadedFailedImagePath)
        }
        if (podData.uploadedScannedPath!=null){
            podFileNames.add(podData.uploadedScannedPath)
        }
        json.add("signatureFileNames", signatureFileNames)
        json.add("podFileNames", podFileNames)
        return json
    }

    private fun callForPODImageUpload(path: String, podData: PodData, podType: String) {
        try {
            val file = File(path)
            val requestFile: RequestBody = RequestBody.create(
                    "multipart/form-data".toMediaTypeOrNull(),
                    file
            )
            val body = MultipartBody.Part.createFormData("picture", file.name, requestFile)
            // The same description text is sent for every file type. podType is only used locally
            // to choose which field receives the returned path.
            val descriptionString = "SIGNATURE_IMAGE"
            val description =
                    RequestBody.create("text/plain".toMediaTypeOrNull(), descriptionString)
            app.service.pictureUpload(description, body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : ResponseObserver<PicuploadResponse>(context) {
                        override fun onNext(data: PicuploadResponse) {
                            if (data.isSuccessful) {
                                // Any podType not matched above, including the scanned type, fills
                                // the scanned fields.
                                when (podType){
                                    PodData.POD_TYPE_IMAGE1 ->  {
                                        podData.localImagePath1 = null
                                        podData.uploadedImagePath1 = data.filePath
                                    }
                                    PodData.POD_TYPE_IMAGE2 ->  {
                                        podData.localImagePath2 = null
                                        podData.uploadedImagePath2 = data.filePath
                                    }
                                    PodData.POD_TYPE_IMAGE3 ->  {
                                        podData.localImagePath3 = null
                                        podData.uploadedImagePath3 = data.filePath
                                    }
                                    PodData.POD_TYPE_SIGNATURE ->  {
                                        podData.localSignaturePath = null
                                        podData.uploadedSignaturePath = data.filePath
                                    }
                                    PodData.POD_TYPE_FAILED_IMAGE ->  {
                                        podData.localFailedImagePath = null
                                        podData.uploadedFailedImagePath = data.filePath
                                    }
                                    else ->  {
                                        podData.localScannedPath = null
                                        podData.uploadedScannedPath = data.filePath
                                    }
                                }
                                // Each file's result is stored as soon as it arrives. A later sync
                                // then skips files already uploaded, because their local path is
                                // null, even if posting the names fails.
                                DataSource.getInstance().driver?.updateOfflinePod(context, podData)
                                // Callbacks run one at a time on the main thread. So only the
                                // callback that clears the last remaining local path finds all of
                                // them null and posts the names.
                                checkIfEverythingUploaded(podData)
                            }
                        }

                        override fun onError(e: Throwable) {
                            // A failed upload counts as one attempt for the whole POD and is
                            // stored. The local path stays set, so the file is uploaded again on a
                            // later sync.
                            podData.count++
                            DataSource.getInstance().driver?.updateOfflinePod(context, podData)
                        }
                    })
        } catch (_: java.lang.Exception) {
            podData.count++
            DataSource.getInstance().driver?.updateOfflinePod(context, podData)
        }
    }

    // Sends the POD urls once no local file is left to upload
    fun checkIfEverythingUploaded(podData: PodData) {
        // Every local path must be cleared, that is, every file uploaded, before anything is
        // posted.
        if (podData.localImagePath1 == null && podData.localImagePath2 == null && podData.localImagePath3 == null && podData.localSignaturePath == null && podData.localFailedImagePath == null && podData.localScannedPath == null){
            // At least one uploaded name or a note is also required; otherwise nothing is posted
            // and the POD stays queued.
            if (podData.uploadedImagePath1 != null || podData.uploadedImagePath2 != null || podData.uploadedImagePath3 != null || podData.uploadedSignaturePath != null || podData.uploadedFailedImagePath != null || podData.uploadedScannedPath != null || podData.deliveryNote != null){
                callForPODUrlsUpload(podData)
            }
        }
    }
}
