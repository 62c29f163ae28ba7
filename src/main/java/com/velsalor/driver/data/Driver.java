/*
 * Holds one driver's working state: the active delivery list, the pending offered items, the
 * finished deliveries in a general list and in today and yesterday lists, and four maps of changes
 * made while offline, each keyed by delivery id. Server data enters through updateDeliveries and
 * updatePendingItems, which rebuild the in-memory lists. Each change to an offline map is written
 * through to SessionManager as Gson JSON, and the restore methods read it back. The offline status
 * and failed-delivery maps decide which deliveries updateDeliveries keeps, so their contents at
 * the time of a rebuild shape the list. Changes are announced on the shared Otto bus from
 * DataSource, and each instance registers itself on that bus when it is constructed.
 */
package com.velsalor.driver.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsalor.driver.authentication.SessionManager;
import com.velsalor.driver.event.DeliveryListUpdateEvent;
import com.velsalor.driver.event.DeliveryStatusUpdateEvent;
import com.velsalor.driver.event.PendingDeliveryItemEvent;
import com.velsalor.driver.service.DeliveryData;
import com.velsalor.driver.service.DeliveryService;
import com.velsalor.driver.service.ResponseObserver;
import com.velsalor.driver.service.StandardResponse;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Driver {
    public final String id;
    public final String compnayId;
    public final String name;
    /**
     * Name of the SharedPreferences file that postPendingItems reads for the auto_accept_status
     * flag.
     */
    public final String MyPREFERENCES = "MyPrefs";
    public static final String FALSE = "false";
    public static final String TRUE = "true";
    public static final String NAME = "DRIVER_NAME";
    public static final String ID = "DRIVER_ID";
    public static final String COMPANYID = "COMPANY_ID";
    public static final String SHIFT_RUNNING = "DRIVER_SHIFT_RUNNING";
    public boolean isShiftRunning;

    /**
     * Active deliveries. updateDeliveries rebuilds this list in place. getDeliveries hands out
     * this same list, so callers see every later rebuild.
     */
    private final List<Delivery> mDeliveries;
    private final List<Delivery> mPendingItems;
    private List<Delivery> finished_deliveries;
    private List<Delivery> finished_deliveries_today;
    private List<Delivery> finished_deliveries_yesterday;
    private final Bus mEventBus;

    /**
     * Latest offline status change per delivery id. A new put replaces the earlier entry, and
     * StatusData reads that earlier entry to carry over its timestamps.
     */
    private HashMap<Long, StatusData> offlineChangedDeliveries = new HashMap<>();
    private HashMap<Long, PodData> offlinePODs = new HashMap<>();
    private HashMap<Long, CashTipData> offlineCashTips = new HashMap<>();
    /**
     * Any delivery id present here is left out of mDeliveries by updateDeliveries.
     */
    private HashMap<Long, PodData> offlineFailedDeliveries = new HashMap<>();

    public Driver(String companyId,String id, String name) {
        this.id = id;
        this.compnayId = companyId;
        this.name = name;
        mDeliveries = new ArrayList<>();
        mPendingItems = new ArrayList<>();
        finished_deliveries = new ArrayList<>();
        finished_deliveries_today = new ArrayList<>();
        finished_deliveries_yesterday = new ArrayList<>();
        mEventBus = DataSource.getInstance().eventBus;
        // Registration is what routes DeliveryStatusUpdateEvent posts to deliveryStatusUpdate
        // below.
        mEventBus.register(this);
    }
    public List<Delivery> getDeliveries() {
        return mDeliveries;
    }
    public List<Delivery> getPendingItems() {
        return mPendingItems;
    }
    /**
     * Linear search of the active list only. Returns null when the id is absent, including for
     * finished deliveries.
     */
    public Delivery getDelivery(final long deliveryId) {
        for (Delivery delivery : mDeliveries) {
            if (deliveryId == delivery.id) return delivery;
        }
        return null;
    }
    /**
     * Searches the general, today and yesterday lists in that order, and the first match wins.
     */
    public Delivery getFinishedDelivery(final long deliveryId) {
        for (Delivery delivery : finished_deliveries) {
            if (deliveryId == delivery.id) return delivery;
        }
        for (Delivery delivery : finished_deliveries_today) {
            if (deliveryId == delivery.id) return delivery;
        }
        for (Delivery delivery : finished_deliveries_yesterday) {
            if (deliveryId == delivery.id) return delivery;
        }
        return null;
    }
    public Delivery getFinishedDeliveryToday(final long deliveryId) {
        for (Delivery delivery : finished_deliveries_today) {
            if (deliveryId == delivery.id) return delivery;
        }
        return null;
    }
    public Delivery getFinishedDeliveryYestterday(final long deliveryId) {
        for (Delivery delivery : finished_deliveries_yesterday) {
            if (deliveryId == delivery.id) return delivery;
        }
        return null;
    }
    public void addfinishedorders(Delivery finished_delivery) {
        this.finished_deliveries.add(finished_delivery);
    }
    /**
     * The old list is emptied and then replaced by the caller's list itself, not a copy, so later
     * changes the caller makes to that list show up here.
     */
    public void updateFinishedDeliveriesToday(List<Delivery> fin_deliveries){
        this.finished_deliveries_today.clear();
        this.finished_deliveries_today = fin_deliveries;
    }
    public void updateFinishedDeliveriesYesterday(List<Delivery> fin_deliveries){
        this.finished_deliveries_yesterday.clear();
        this.finished_deliveries_yesterday = fin_deliveries;
    }
    /**
     * Removes elements one at a time from the front, which leaves the list empty just as clear()
     * would.
     */
    public void setfinishedorders() {
        while (this.finished_deliveries.size() > 0) {
            this.finished_deliveries.remove(0);
        }
    }
    public List<Delivery> getfinishedordersToday() {
        return this.finished_deliveries_today;
    }
    public List<Delivery> getfinishedordersYesterday() {
        return this.finished_deliveries_yesterday;
    }
    /**
     * Rebuilds the active list from server data. It snapshots the timings, clears the list, keeps
     * only the deliveries that pass the filter, stamps each one with the current start time, and
     * then restores the old timings for ids that were listed before.
     */
    public void updateDeliveries(List<DeliveryData> deliveries) {
        // The snapshot has to be taken before clear(), because the cleared Delivery objects are
        // the only place the previous timings live.
        List<Mydelivery> previousTimings = new ArrayList<>();
        for (int k=0; k<mDeliveries.size(); k++)
            previousTimings.add(new Mydelivery(mDeliveries.get(k).id , mDeliveries.get(k).ordertime, mDeliveries.get(k).starttime, mDeliveries.get(k).default_time));
        mDeliveries.clear();
        for (DeliveryData deliveryData : deliveries) {
            Delivery parsedDelivery = deliveryData.toDelivery();
            // A delivery is dropped if the server marks it COMPLETED, if its offline status entry
            // is COMPLETED, or if it has an offline failed record. A null value in the status map
            // counts as no offline change.
            if (parsedDelivery.status != Delivery.Status.COMPLETED &&
                    (!offlineChangedDeliveries.containsKey(parsedDelivery.id) || offlineChangedDeliveries.get(parsedDelivery.id) == null || (offlineChangedDeliveries.get(parsedDelivery.id).getStatus() != Delivery.Status.COMPLETED))
                    && !offlineFailedDeliveries.containsKey(parsedDelivery.id)) {
                // The start time is stored as minutes since local midnight, so 14:05 gives 14*60+5
                // = 845, and default_time is reset to 0. Only new ids keep these values, because
                // the loop below overwrites them for ids seen before.
                Calendar cal = Calendar.getInstance();
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);
                long s_time = hour * 60 + minute;
                parsedDelivery.setStarttime(s_time);
                parsedDelivery.setDefaultTime(0);
                mDeliveries.add(parsedDelivery);
            }
        }
        // carry the timing values over for deliveries that were already listed
        if( ! mDeliveries.isEmpty()){
            // Each snapshot entry is removed once it is matched. If the new list holds the same id
            // twice, only the first copy gets the old timings and the second keeps the fresh
            // stamp.
            for (int j=0; j<mDeliveries.size(); j++){
                for (int k=0; k<previousTimings.size(); k++) {
                    if (mDeliveries.get(j).id == previousTimings.get(k).id) {
                        mDeliveries.get(j).ordertime = previousTimings.get(k).o_time;
                        mDeliveries.get(j).starttime = previousTimings.get(k).s_time;
                        mDeliveries.get(j).default_time = previousTimings.get(k).d_time;
                        previousTimings.remove(k);
                        break;
                    }
                }
            }
        }

    }

    /**
     * When the list already held items, the event is posted only if the set of ids changes, so
     * order and repeats don't matter. An empty list followed by non-empty input always posts. A
     * non-empty list followed by empty input clears the list and also posts, because the id sets
     * differ. Empty followed by empty does nothing.
     */
    public void updatePendingItems(List<DeliveryData> pendingItems,
                                   Context context,
                                   DeliveryService deliveryService,
                                   Driver driver) {
        if (!mPendingItems.isEmpty()) {
            Set<Long> pendingOrdersInDb = new HashSet<>(mPendingItems.size());
            for (Delivery pendingItem : mPendingItems) {
                pendingOrdersInDb.add(pendingItem.id);
            }

            mPendingItems.clear();

            Set<Long> pendingOrdersInView = new HashSet<>(pendingItems.size());
            for (DeliveryData pendingItem : pendingItems) {
                pendingOrdersInView.add(pendingItem.id);
                mPendingItems.add(pendingItem.toDelivery());
            }

            if (!pendingOrdersInDb.equals(pendingOrdersInView)) {
                postPendingItems(context,deliveryService, driver);
            }
        } else if (!pendingItems.isEmpty()) {
            mPendingItems.clear();
            for (DeliveryData pendingItem : pendingItems) {
                mPendingItems.add(pendingItem.toDelivery());
            }
            postPendingItems(context,deliveryService, driver);
        }
    }

    /**
     * Unless auto-accept is on, this posts the first pending item, or null, at once. With
     * auto-accept on and items pending, it calls updateAllOrder on the io scheduler and posts only
     * after a successful response on the main thread. With auto-accept on and nothing pending, it
     * posts nothing.
     */
    private void postPendingItems(Context context,
                                  final DeliveryService deliveryService,
                                  final Driver driver) {
        try {
            Log.d("checkApiCallPending","postPendingItems: ");
            SharedPreferences prefs = context.getSharedPreferences(MyPREFERENCES,
                    Context.MODE_PRIVATE);
            // A missing key, or any value other than "1", counts as auto-accept off.
            if (!prefs.contains("auto_accept_status") || !prefs.getString("auto_accept_status","").equals("1")){
                mEventBus.post(new PendingDeliveryItemEvent(mPendingItems.isEmpty()?null:mPendingItems.get(0)));
            }else{
                if (mPendingItems.size()!=0){
                    deliveryService.updateAllOrder().
                            subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ResponseObserver<StandardResponse>(context){
                                @Override
                                public void onNext(StandardResponse standardResponse) {
                                    if(standardResponse.isSuccessful()){
                                        Log.d("checkRefreshCall","onNext: ");
                                        // The event is built when the response arrives, so it
                                        // reflects mPendingItems at that moment, not at the time
                                        // of the request.
                                        mEventBus.post(new PendingDeliveryItemEvent(mPendingItems.isEmpty()?null:mPendingItems.get(0)));
                                    }
                                }
                                @Override
                                public void onError(Throwable error) {
                                    super.onError(error);
                                }
                            });
                }
            }

        }
        catch(Exception e) {
            // Only exceptions thrown while setting up the call reach this toast. Failures of the
            // request itself go to the observer's onError.
            Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes only the first item whose id matches. The event is posted whether or not anything
     * matched, and it carries the new head of the list or null.
     */
    public void removePendingItem(long deliveryId) {
        Log.d("orders","removePendingItem: before loop : " + deliveryId);
        Iterator<Delivery> itr = mPendingItems.iterator();
        while (itr.hasNext()) {
            Delivery deliveryInList = itr.next();
            Log.d("orders","removePendingItem: before condition in loop : " + deliveryInList.id);
            if (deliveryInList.id == deliveryId) {
                Log.d("orders","removePendingItem: " + deliveryInList.id);
                Log.d("orders","removePendingItem: passed: " + deliveryId);
                itr.remove();
                break;
            }
        }
            mEventBus.post(new PendingDeliveryItemEvent(mPendingItems.isEmpty()?null:mPendingItems.get(0)));
    }

    @Subscribe
    public void deliveryStatusUpdate(DeliveryStatusUpdateEvent event) {
        Delivery delivery = getDelivery(event.deliveryId);
        if (delivery != null) {
            delivery.status = event.status;
            mEventBus.post(new DeliveryListUpdateEvent());
        }
    }

    private class DeliveryStateComparator implements Comparator<Delivery> {

        @Override
        public int compare(Delivery d1, Delivery d2) {
            return (int) (d2.id - d1.id);
        }
    }

    public void addOfflineFailedDelivery(Context context, PodData podData) {
        // The failed record is stored first, so the updateDeliveries call inside
        // removeDeliveryItemOffline already filters this id out of mDeliveries. Any pending status
        // change for the id is then dropped.
        offlineFailedDeliveries.put(podData.getId(), podData);
        storeOfflineFailedDelivery(context);
        removeDeliveryItemOffline(context, podData.getId());
        removeOfflineChangedDelivery(context, podData.getId());
    }

    public void removeOfflineChangedDelivery(Context context, long id) {
        // The whole map is written back even when the id was absent.
        offlineChangedDeliveries.remove(id);
        storeChangedDeliveriesOffline(context);
    }

    public void removeOfflineFailedDelivery(Context context, long id) {
        offlineFailedDeliveries.remove(id);
        storeOfflineFailedDelivery(context);
    }

    public void addOfflineCashTip(Context context, long orderNo, String cashTipAmount) {
        // Keyed by order number, so a second tip for the same order replaces the first.
        offlineCashTips.put(orderNo, new CashTipData(orderNo, cashTipAmount));
        storeOfflineCashTips(context);
    }

    public void updateOfflineCashTip(Context context, CashTipData cashTipData) {
        offlineCashTips.put(cashTipData.getId(), cashTipData);
        storeOfflineCashTips(context);
    }

    public void removeOfflineCashTip(Context context,long orderNo){
        offlineCashTips.remove(orderNo);
        storeOfflineCashTips(context);
    }

    public void addChangedDeliveriesOffline(Context context, StatusData statusData) {
        // One entry per delivery, so the latest status change replaces any earlier one.
        offlineChangedDeliveries.put(statusData.getId(), statusData);
        storeChangedDeliveriesOffline(context);
    }

    public void addOfflinePod(Context context, PodData podData) {
        // This behaves the same as updateOfflinePod, since put inserts or replaces by id.
        offlinePODs.put(podData.getId(), podData);
        storeUnSyncedPods(context);
    }

    public void updateOfflinePod(Context context, PodData podData) {
        offlinePODs.put(podData.getId(), podData);
        storeUnSyncedPods(context);
    }

    public void removeOfflinePod(Context context, long id) {
        offlinePODs.remove(id);
        storeUnSyncedPods(context);
    }

    /**
     * The whole map is serialized on every call. Gson writes the Long keys as JSON strings, and
     * the TypeToken in the restore method turns them back into Long.
     */
    public void storeChangedDeliveriesOffline(Context context) {
        SessionManager session = new SessionManager(context);
        Gson gson = new Gson();
        String json = gson.toJson(offlineChangedDeliveries);
        session.saveChangedDeliveryData(json);
    }

    /**
     * A null or empty stored string leaves the in-memory map as it is. JSON that parses to null
     * gives an empty map. The old map is cleared before the field is pointed at the parsed map, so
     * a map obtained earlier from the getter ends up empty.
     */
    public void restoreChangedDeliveriesOffline(Context context){
        SessionManager session = new SessionManager(context);
        String json = session.fetchChangedDeliveryData();
        Type type = new TypeToken<HashMap<Long, StatusData>>(){}.getType();
        if (json != null && !json.equals("")) {
            offlineChangedDeliveries.clear();
            offlineChangedDeliveries = new Gson().fromJson(json, type);
            if (offlineChangedDeliveries == null)
                offlineChangedDeliveries = new HashMap<>();
        }
    }

    public void storeDeliveriesOffline(SessionManager session, List<DeliveryData> deliveryDatas){
        Gson gson = new Gson();
        String json = gson.toJson(deliveryDatas);
        session.saveDeliveryData(json);
    }
    /**
     * The stored list goes through updateDeliveries, so the same filtering and time stamping
     * apply. The offline maps must be restored before this call for them to affect the result.
     */
    public void restoreDeliveriesOffline(SessionManager session){
        String deliveries_json = session.fetchDeliveryData();
        if (deliveries_json != null){
            Type type = new TypeToken<List<DeliveryData>>(){}.getType();
            List<DeliveryData> deliveryDatas = new Gson().fromJson(deliveries_json, type);
            updateDeliveries(deliveryDatas);
        }
    }

    /**
     * Persists the whole POD map, replacing whatever was stored before.
     */
    public void storeUnSyncedPods(Context context) {
        SessionManager session = new SessionManager(context);
        Gson gson = new Gson();
        String json = gson.toJson(offlinePODs);
        session.saveUnSyncedPodData(json);
    }

    /**
     * Works the same way as restoreChangedDeliveriesOffline: empty input keeps the current map,
     * and a null parse result becomes an empty map.
     */
    public void restoreUnSyncedPods(Context context){
        SessionManager session = new SessionManager(context);
        String json = session.fetchUnSyncedPodData();
        Type type = new TypeToken<HashMap<Long, PodData>>(){}.getType();
        if (json != null && !json.equals("")) {
            offlinePODs.clear();
            offlinePODs = new Gson().fromJson(json, type);
            if (offlinePODs == null)
                offlinePODs = new HashMap<>();
        }
    }

    /**
     * Persists the whole cash tip map.
     */
    public void storeOfflineCashTips(Context context) {
        SessionManager session = new SessionManager(context);
        Gson gson = new Gson();
        String json = gson.toJson(offlineCashTips);
        session.saveOfflineCashTips(json);
    }

    public void restoreOfflineCashTips(Context context) {
        SessionManager session = new SessionManager(context);
        String json = session.fetchOfflineCashTipsData();
        Type type = new TypeToken<HashMap<Long, CashTipData>>(){}.getType();
        if (json != null && !json.equals("")) {
            offlineCashTips.clear();
            offlineCashTips = new Gson().fromJson(json, type);
            if (offlineCashTips == null)
                offlineCashTips = new HashMap<>();
        }
    }

    /**
     * Persists the whole failed-delivery map, which updateDeliveries uses as its exclusion set.
     */
    public void storeOfflineFailedDelivery(Context context) {
        SessionManager session = new SessionManager(context);
        Gson gson = new Gson();
        String json = gson.toJson(offlineFailedDeliveries);
        session.saveOfflineFailedDeliveries(json);
    }

    public void restoreOfflineFailedDelivery(Context context) {
        SessionManager session = new SessionManager(context);
        String json = session.fetchOfflineFailedDeliveryData();
        Type type = new TypeToken<HashMap<Long, PodData>>(){}.getType();
        if (json != null && !json.equals("")) {
            offlineFailedDeliveries.clear();
            offlineFailedDeliveries = new Gson().fromJson(json, type);
            if (offlineFailedDeliveries == null)
                offlineFailedDeliveries = new HashMap<>();
        }
    }

    /**
     * Edits the stored server list and not mDeliveries directly. A COMPLETED delivery is removed,
     * and any other status is written back through reversStatus. The active list is then rebuilt
     * from the edited data, saved, and announced. An unknown id still triggers the rebuild and the
     * save, with the data unchanged.
     */
    public void updateDeliveryItemOffline(Context context, Delivery delivery) {
        SessionManager session = new SessionManager(context);
        String deliveriesJson = session.fetchDeliveryData();
        if (deliveriesJson != null){
            Type type = new TypeToken<List<DeliveryData>>(){}.getType();
            List<DeliveryData> deliveryDatas = new Gson().fromJson(deliveriesJson, type);
            for(DeliveryData data : deliveryDatas){
                if(data.id == delivery.id) {
                    if (delivery.status == Delivery.Status.COMPLETED) {
                        deliveryDatas.remove(data);
                    } else {
                            data.orderStatus = data.reversStatus(delivery.status);
                    }
                    // The break ends the for-each loop right after a removal; carrying on over the
                    // changed list would make its iterator throw ConcurrentModificationException.
                    break;
                }
            }
            updateDeliveries(deliveryDatas);
            storeDeliveriesOffline(session, deliveryDatas);
            DataSource.getInstance().eventBus.post(new DeliveryListUpdateEvent());
        }
    }

    /**
     * Drops the delivery with this id from the stored list, then rebuilds, persists and announces
     * the list in the same way as updateDeliveryItemOffline.
     */
    public void removeDeliveryItemOffline(Context context, Long podDataId) {
        SessionManager session = new SessionManager(context);
        String deliveriesJson = session.fetchDeliveryData();
        if (deliveriesJson != null){
            Type type = new TypeToken<List<DeliveryData>>(){}.getType();
            List<DeliveryData> deliveryDatas = new Gson().fromJson(deliveriesJson, type);
            for(DeliveryData data : deliveryDatas){
                if(data.id == podDataId) {
                    deliveryDatas.remove(data);
                    break;
                }
            }
            updateDeliveries(deliveryDatas);
            storeDeliveriesOffline(session, deliveryDatas);
            DataSource.getInstance().eventBus.post(new DeliveryListUpdateEvent());
        }
    }

    /**
     * These getters return the live maps. A caller that edits one changes the state here, but
     * nothing is persisted until one of the store methods runs.
     */
    public HashMap<Long, StatusData> getOfflineChangedDeliveries() { return offlineChangedDeliveries; }

    public HashMap<Long, PodData> getOfflinePODs() { return offlinePODs; }

    public HashMap<Long, CashTipData> getOfflineCashTips() { return offlineCashTips; }

    public HashMap<Long, PodData> getOfflineFailedDeliveries() { return offlineFailedDeliveries; }
}
