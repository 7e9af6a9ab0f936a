package com.elrario.sdk.recorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.elrario.sdk.log.Log2;
import com.elrario.sdk.runtime.Utils2;
import com.elrario.sdk.state.AudioConfig;
import com.elrario.sdk.state.CountryInfo;
import com.elrario.sdk.state.PlanEntry;
import com.elrario.sdk.state.SdkState;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationUtils {

    private double[] ringBuffer = null;
    private double[] bufferOne = null;
    private double[] bufferTwo = null;
    /**
     * Next write position in ringBuffer, from 0 up to and including ringBuffer.length.
     */
    private int currentIndex = 0;

    /**
     * The ring holds 8000 samples per unit of size, so size 2 gives 16000 doubles.
     */
    public LocationUtils(int size) {
        ringBuffer = new double[8000 * size];
    }

    /**
     * Stores samples so the newest ones always end just before currentIndex. An input at least as
     * long as the ring keeps only its last ring-length samples and resets the index to 0.
     * Otherwise the input is copied at currentIndex, wrapping to the start when it passes the end.
     */
    public synchronized final void appendSamples(double[] toWrite)
    {
        if(toWrite.length >= ringBuffer.length){
            System.arraycopy(toWrite, toWrite.length - ringBuffer.length, ringBuffer, 0, ringBuffer.length);
            currentIndex = 0;
        }else if(toWrite.length + currentIndex <= ringBuffer.length){
            System.arraycopy(toWrite, 0, ringBuffer, currentIndex, toWrite.length);
            // This can leave currentIndex equal to ringBuffer.length. The next append copies zero
            // samples in the wrap branch and then writes from 0, and readSamples maps that value
            // onto the ring with the modulo.
            currentIndex += toWrite.length;
        }else{
            System.arraycopy(toWrite, 0, ringBuffer, currentIndex, ringBuffer.length - currentIndex);
            System.arraycopy(toWrite, ringBuffer.length - currentIndex, ringBuffer, 0, toWrite.length - (ringBuffer.length - currentIndex));
            // Wrap example: ring 16000, currentIndex 15000, input 3000. Samples 0..999 fill
            // 15000..15999, samples 1000..2999 land at 0..1999, and the new index is 2000.
            currentIndex = toWrite.length - (ringBuffer.length - currentIndex);
        }
    }

    /**
     * The server's geocodeUrl template is formatted with latitude then longitude. Any failure is
     * logged and yields null.
     */
    public static String reverseGeocodeCountry(double latitude, double longitude) {
        long t = System.currentTimeMillis();
        final String url = String.format(SdkState.instance.getServerConfig().geocodeUrl, latitude, longitude);
        String country = null;
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        try {
            if (url != null && !TextUtils.isEmpty(url)) {
                urlConnection = (HttpURLConnection) new URL(url).openConnection();
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);
                urlConnection.connect();
                inputStream = urlConnection.getInputStream();
                country = parseCountry(Utils2.readStream(inputStream), t);
            } else {
                Log2.debug("AlternativeGeocoder", "Server address is null");
            }
        } catch (Exception ex) {
            StringWriter writer = new StringWriter();
            ex.printStackTrace(new PrintWriter(writer));
            Log2.error("AlternativeGeocoder", "Error calling Google geocode webservice" + writer.toString());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        long te = System.currentTimeMillis();
        Log2.debug("AlternativeGeocoder", "getCountryFromLocation - null: " + (te-t));
        return country;
    }

    // Extracts the short country code from a geocode JSON response, or null if none is found.
    private static String parseCountry(String jsonString, long t) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        final String status = json.getString("status");
        if ("OK".equalsIgnoreCase(status)) {
            JSONArray results = json.getJSONArray("results");
            if (results.length() > 0) {
                for (int i=0; i<results.length(); i++) {
                    JSONObject result = results.getJSONObject(i);
                    JSONArray address_components = result.getJSONArray("address_components");
                    for (int j=0; j<address_components.length(); j++){
                        JSONObject address_component = address_components.getJSONObject(j);
                        JSONArray types = address_component.getJSONArray("types");
                        for (int k=0; k<types.length(); k++){
                            String type = types.getString(k);
                            if (type.contains("country")) {
                                String short_name = address_component.getString("short_name");
                                long te = System.currentTimeMillis();
                                Log2.debug("AlternativeGeocoder", "getCountryFromLocation: " + (te-t));
                                return short_name;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * A non-empty country from the finder wins (source 0). If neither the finder nor countryInfo
     * has a country, the default locale's country is used (source 2), and "US" is used as a last
     * resort (source 3). An existing country is kept, with its old source, when the finder gives
     * nothing. lastUpdate is refreshed in every case.
     */
    public static void applyCountryInfo(final String finderCountry, CountryInfo countryInfo){
        if(finderCountry != null && !TextUtils.isEmpty(finderCountry)){
            Log2.debug("CountryFinder", "Found country: " + finderCountry);
            countryInfo.source = 0;
            countryInfo.country = finderCountry;
        }

        if (TextUtils.isEmpty(countryInfo.country)){
            String loc = Locale.getDefault().getCountry();
            if(loc!=null &&!TextUtils.isEmpty(loc)){
                Log2.debug("CountryFinder", "Using Locale: " + loc);
                countryInfo.source = 2;
            }else{
                loc = "US";
                countryInfo.source = 3;

                Log2.debug("CountryFinder", "Forcing default: " + loc);
            }

            countryInfo.country = loc;
        }

        countryInfo.lastUpdate = System.currentTimeMillis();
    }

    /**
     * Returns the newest 8000 * size samples, oldest first, in a per-channel array. That array is
     * allocated on first use and reused afterwards, so the next read on the same channel
     * overwrites what an earlier caller got. Both this method and appendSamples are synchronized,
     * so a read never sees half an append.
     */
    public synchronized final double[] readSamples(int channel, int size)
    {
        int required = 8000 * size;
        // Asking for more samples than the ring holds would read data that was never kept.
        if(required > ringBuffer.length)
            throw new RuntimeException("Size exceeds buffer size");
        if(bufferOne==null && channel==1)
            bufferOne = new double[required];
        else if(bufferTwo==null && channel==2)
            bufferTwo = new double[required];
        else
            if (channel == 1)
                Arrays.fill(bufferOne, 0);
            else
                Arrays.fill(bufferTwo, 0);

        // start of the most recent 'required' samples, wrapped into the ring
        int readIndex = currentIndex - required;
        // Plain % can be negative in Java, so the ring length is added before the second %.
        // Example: currentIndex 2000, required 8000, ring 16000 gives -6000, which maps to 10000.
        readIndex = ((readIndex % ringBuffer.length) + ringBuffer.length) % ringBuffer.length;

        if(channel==1)
            return copyRingSegment(bufferOne, required, currentIndex, readIndex);
        else
            return copyRingSegment(bufferTwo, required, currentIndex, readIndex);
    }

    /**
     * When readIndex is below currentIndex, the segment is one contiguous block. Otherwise it runs
     * from readIndex to the end of the ring and continues from 0. Example: readIndex 10000, ring
     * 16000 copies 6000 samples, then 2000 samples from 0. A full-ring read has readIndex equal to
     * currentIndex, so it takes the wrapping path.
     */
    private double[] copyRingSegment(double[] target, int required, int currentIndex, int readIndex) {
        if (readIndex < currentIndex) {
            System.arraycopy(ringBuffer, readIndex, target, 0, required);
        } else {
            System.arraycopy(ringBuffer, readIndex, target,
                    0, ringBuffer.length - readIndex);
            System.arraycopy(ringBuffer, 0, target,
                    ringBuffer.length - readIndex, target.length - (ringBuffer.length - readIndex));
        }
        return target;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Unlike isNetworkConnected, a Wi-Fi network that is still connecting also counts.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnectedOrConnecting());
    }

    /**
     * Coordinates are stored as strings and are only read back while coarse location is held.
     * Otherwise they are 0. A source of -1 means no country info was ever saved.
     */
    public static CountryInfo loadLocation(Context context){
        SharedPreferences preferences = context.getSharedPreferences("privatedata", Context.MODE_PRIVATE);
        CountryInfo countryInfo = new CountryInfo();
        countryInfo.country = preferences.getString("location.country", "");
        if(Utils2.hasCoarseLocation(context)) {
            countryInfo.longitude = Double.parseDouble(preferences.getString("location.longitude", "0"));
            countryInfo.latitude = Double.parseDouble(preferences.getString("location.latitude", "0"));
        }
        else{
            countryInfo.longitude = 0;
            countryInfo.latitude = 0;
        }
        countryInfo.lastUpdate = preferences.getLong("location.lastupdate", 0L);
        countryInfo.source = preferences.getInt("location.countrysource", -1);
        return countryInfo;
    }

    /**
     * Without coarse location the stored coordinates are overwritten with "0", so earlier values
     * do not survive the permission being revoked.
     */
    public static void saveLocation(Context context, CountryInfo countryInfo){
        SharedPreferences preferences = context.getSharedPreferences("privatedata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("location.country", countryInfo.country);
        if(Utils2.hasCoarseLocation(context)) {
            editor.putString("location.longitude", "" + countryInfo.longitude);
            editor.putString("location.latitude", "" + countryInfo.latitude);
        }else{
            editor.putString("location.longitude", "0");
            editor.putString("location.latitude", "0");
        }
        editor.putLong("location.lastupdate", countryInfo.lastUpdate);
        editor.putInt("location.countrysource", countryInfo.source);
        editor.commit();
    }

    public static String getExtra(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("privatedata", Context.MODE_PRIVATE);
        String value = preferences.getString("extra." + key, "");
        return value;
    }

    public static void setForegroundDiscovery(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("privatedata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("foreground_discovery", value);
        editor.commit();
    }

    public static void setBackgroundDiscovery(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("privatedata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("background_discovery", value);
        editor.commit();
    }

    public static void saveRecordSettings(Context context, AudioConfig audioConfig){
        SharedPreferences preferences = context.getSharedPreferences("privatedata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("record.owner", audioConfig.owner);
        editor.putInt("record.owner.buffer", audioConfig.ownerBuffer);
        editor.putInt("record.owner.rate", audioConfig.ownerRate);
        editor.putInt("record.notowner.buffer", audioConfig.notOwnerBuffer);
        editor.putInt("record.notowner.rate", audioConfig.notOwnerRate);
        editor.putInt("record.notowner.channels", audioConfig.notOwnerChannels);
        editor.commit();
    }

    /**
     * -1 marks a value that was never saved. owner defaults to true.
     */
    public static AudioConfig loadRecordSettings(Context context){
        SharedPreferences preferences = context.getSharedPreferences("privatedata", Context.MODE_PRIVATE);
        AudioConfig toRet = new AudioConfig();
        toRet.owner = preferences.getBoolean("record.owner", true);
        toRet.ownerBuffer = preferences.getInt("record.owner.buffer", -1);
        toRet.ownerRate = preferences.getInt("record.owner.rate", -1);
        toRet.notOwnerBuffer = preferences.getInt("record.notowner.buffer", -1);
        toRet.notOwnerRate = preferences.getInt("record.notowner.rate", -1);
        toRet.notOwnerChannels = preferences.getInt("record.notowner.channels", -1);
        return toRet;
    }

    /**
     * Entries come out in HashMap iteration order, so parameter order is not fixed. Null keys or
     * values become empty strings, and an empty map gives "".
     */
    public static String buildQueryString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for(Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            String key = entry.getKey();
            result.append(key == null ? "" : URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            String value = entry.getValue();
            result.append(value == null ? "" : URLEncoder.encode(value, "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Any failure reading the preference is reported as false.
     */
    public static boolean isDevKeyManual(Context context) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("privatedata", Context.MODE_PRIVATE);
            return preferences.getBoolean("DEV_KEY_MANUAL", false);
        } catch (Exception e) {
            Log2.logThrowable("Utils", e);
            return false;
        }
    }

    /**
     * Expands the entries into a repeating slot schedule of lcm slots. Slot i lists,
     * comma-separated, the ids whose priority divides i. Example: priorities 2 (id 7) and 3 (id 9)
     * give lcm 6 and the slots "7,9", "", "7", "9", "7", "". Priorities are taken as positive
     * divisors. The slot count grows with the LCM, so many coprime priorities make it large
     * quickly.
     */
    public static void savePlan(Context context, List<PlanEntry> plan)
    {
        // An empty plan leaves the stored schedule and its position untouched.
        if (plan.size() == 0) {
            return;
        }
        int[] ids = new int[plan.size()];
        int[] prioArray = new int[plan.size()];
        int a = 0;

        // build two arrays with item identifiers and their priority
        for (PlanEntry entry : plan) {
            ids[a] = entry.id;
            prioArray[a] = entry.priority;
            a++;
        }

        // calculate the least common multiple from the priorities
        int lcm = prioArray[0];
        for ( int j=1; j<prioArray.length; j++ ) {
            a = lcm;
            int b = prioArray[j];
            // Euclid's algorithm: a ends as the gcd of the running lcm and this priority, and lcm
            // * (p / gcd) is their LCM.
            while (b > 0) {
                int tmp = a % b;
                a = b;
                b = tmp;
            }
            lcm = lcm * (prioArray[j] / a);
        }

        String[] actual = new String[lcm];
        String tmpStore;
        for ( int i = 0; i < lcm; i++ ) {
            tmpStore = "";
            for ( int j = 0; j < prioArray.length; j++ ) {
                if ( i % prioArray[j] == 0 ) {
                    tmpStore += ids[j] + ",";
                }
            }
            if ( !"".equals(tmpStore) )
                actual[i] = tmpStore.substring(0, tmpStore.length()-1);
            else
                actual[i] = tmpStore;
        }

        SharedPreferences preferences = context.getSharedPreferences("privatedata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        int oldLen = preferences.getInt("plan.tot", 0);
        // Old slots are removed and committed first, so a shorter new plan leaves no stale plan_N
        // keys behind.
        if ( oldLen != 0 ) {
            for (int z=0; z < oldLen; z++)
                editor.remove("plan_" + z);
            editor.remove("plan.tot");
            editor.commit();
        }

        editor.putInt("plan.tot", actual.length);
        // A new schedule always starts again from slot 0.
        editor.putInt("plan.actual", 0);
        for (a=0; a<actual.length; a++)
            editor.putString("plan_" + a, actual[a]);
        editor.commit();
    }

    /**
     * Returns the body for codes below 400. For 400 and above, or any failure, it returns null.
     * Unreachable-network errors are logged only as warnings.
     */
    public static String httpGet(String url) {
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            // An empty Accept-Encoding asks the server for an uncompressed body.
            urlConnection.setRequestProperty("Accept-Encoding", "");
            // Asks the server to close the connection after the response instead of keeping it
            // open for reuse.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)
                urlConnection.setRequestProperty("Connection", "close");
            urlConnection.setDoInput(true);
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();

            if (responseCode >= 400) {
                readErrorStream(urlConnection);
                return null;
            } else {
                inputStream = urlConnection.getInputStream();
                return Utils2.readStream(inputStream);
            }
        } catch (UnknownHostException | SocketTimeoutException | ConnectException e) {
            Log2.warn("NetworkUtils", "No internet on device: " + e);
        } catch (Exception ex) {
            Log2.logThrowableWithMessage("NetworkUtils", "Error calling GET request to: " + url + " details: " + readErrorStream(urlConnection), ex);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return null;
    }

    /**
     * Returns the response body with line breaks removed on HTTP 200. It returns "ERROR" for any
     * other code or any exception.
     */
    public static String httpPost(String address, String data, String mimetype) {
        HttpURLConnection urlConnection = null;
        OutputStream os = null;
        BufferedWriter writer = null;
        String serverResponse = "";
        try {
            // body is sent as UTF-8, so the fixed length must count encoded bytes
            int bodyLength = data.getBytes("UTF-8").length;
            urlConnection = (HttpURLConnection) new URL(address).openConnection();
            urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setFixedLengthStreamingMode(bodyLength);

            String login = "<USERNAME>";
            String password = "<PASSWORD>";
            byte[] credentials = (login + ":" + password).getBytes();
            // NO_WRAP keeps the Base64 value on one line, as a header value must be.
            String unauthBasic = "Basic " + Base64.encodeToString(credentials, Base64.NO_WRAP);
            urlConnection.setRequestProperty("Authorization", unauthBasic);

            urlConnection.setRequestProperty("Content-Type", mimetype);
            urlConnection.setRequestProperty("Content-Length", Integer.toString(bodyLength));
            urlConnection.setRequestProperty("Accept-Encoding", "");
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)
                urlConnection.setRequestProperty("Connection", "close");
            os = urlConnection.getOutputStream();
            writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            Log2.debug("Post", "Sending: " + data);
            writer.write(data);
            writer.flush();
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                Log2.debug("Post", "Post sent to: " + address);
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                while ((line = br.readLine()) != null)
                    serverResponse += line;
            } else {
                serverResponse = "ERROR";
                Log2.warn("Post", "Error during post config code: " + responseCode);
            }
        } catch (UnknownHostException | SocketTimeoutException | ConnectException e) {
            serverResponse = "ERROR";
            Log2.warn("Post", "No internet on device: " + e);
        } catch (Exception e) {
            serverResponse = "ERROR";
            Log2.logThrowableWithMessage("Post", "Exception while posting data to server: " + readErrorStream(urlConnection), e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        return serverResponse;
    }

    /**
     * Joins the error body with line breaks removed. It returns "" for a null connection, a
     * missing error stream or a read failure.
     */
    public static String readErrorStream(HttpURLConnection connection) {
        String toRet = "";
        try {
            if (connection != null) {
                InputStream error = connection.getErrorStream();
                if (error != null) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(error));
                    while ((line = br.readLine()) != null)
                        toRet += line;
                }
            }
        } catch (Exception ex) {
            Log2.error("NetworkUtils","Exception while downloading error stream: " + ex);
        }
        return toRet;
    }

    private static String[] loadPlanSlots(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("privatedata", Context.MODE_PRIVATE);

        // Without a saved plan the count is 0 and the array is empty. A missing slot key reads as
        // "".
        int len = prefs.getInt("plan.tot", 0);
        String[] result = new String[len];
        for (int a=0; a < len; a++)
            result[a] = prefs.getString("plan_" + a, "");

        return result;
    }

    /**
     * Each call consumes one slot. It returns the items whose id is listed in the current slot, in
     * the order of the items list, and then advances plan.actual circularly. An empty slot still
     * advances the position. An empty items list returns early and does not advance.
     */
    public static ArrayList getActivePlanItems(Context context, List items)
    {
        if (items.size() == 0) {
            return new ArrayList();
        }
        SharedPreferences prefs = context.getSharedPreferences("privatedata", Context.MODE_PRIVATE);
        int actualPos = prefs.getInt("plan.actual", 0);

        ArrayList tempList = new ArrayList();
        final String[] planSlots = loadPlanSlots(context);

        if (planSlots.length > 0) {
            String idsListLine;
            // A stored position outside the current schedule throws here and falls back to slot 0.
            try {
                idsListLine = planSlots[actualPos];
            } catch (Exception ex) {
                Log2.logThrowable("LocalPreference", ex);
                idsListLine = planSlots[0];
                actualPos = 0;
            }

            if (!idsListLine.equals("")) {
                String[] idsList = Utils2.splitTokens(idsListLine, ",");
                int[] idsListClean = new int[idsList.length];
                for ( int j=0; j<idsList.length; j++ ) {
                    idsListClean[j] = Integer.parseInt(idsList[j]);
                }

                // return only active plan items from items list
                for (Object item : items) {
                    PlanEntry entry = (PlanEntry) item;
                    for (int id : idsListClean) {
                        if (entry.id == id) {
                            tempList.add(entry);
                            break;
                        }
                    }
                }
            }

            // compute next position (circularly)
            actualPos++;
            if (actualPos >= planSlots.length)
                actualPos = 0;

            // update preferences
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("plan.actual", actualPos).commit();
        }
        else {
            Log2.error("LocalPreference", "Actual plan is empty!");
        }

        return tempList;
    }
}
