/*
 * Resolves the advertising ID on a background thread and hands it to a listener on the main
 * thread. The cached value from AdCachePreferences is used when present. Play services is queried
 * only when the cache is null or empty, and a fresh answer is cached.
 */
package com.dramerio.tmelib.internal.adcache;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdvertisingIdFetcher extends AsyncTask<Void, Void, String> {

    AdvertisingIdListener listener;
    Context context;

    public AdvertisingIdFetcher(Context context, AdvertisingIdListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public interface AdvertisingIdListener {
        void onResult(String advertisingId);
    }

    /**
     * Each call creates a new task, because an AsyncTask instance can be executed only once.
     */
    public static void fetch(Context context, AdvertisingIdListener listener) {
        new AdvertisingIdFetcher(context, listener).execute();
    }

    @Override
    protected String doInBackground(Void... params) {
        String advertisingId = AdCachePreferences.getAdvertisingId(context);

        if (advertisingId == null || advertisingId.length() == 0) {
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                advertisingId = adInfo.getId();
                AdCachePreferences.saveAdvertisingId(context, advertisingId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return advertisingId;
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    /**
     * The result may be null, and a null listener is skipped.
     */
    protected void deliverResult(String result){
        super.onPostExecute(result);

        if (listener != null) {
            listener.onResult(result);
        }
    }

}
