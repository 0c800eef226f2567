/*
 * Builds the province, city and district name lists that back a three-level region picker, where
 * provinceList[i], cityList[i][j] and districtList[i][j][k] line up by index. The private
 * constructor of the singleton starts decodeNewCitiesJson on a worker thread: requsetCitisJson
 * loads flat province, city and district records over HTTP, or from the newcitiesjson.json asset
 * when any of the three comes back empty. The records are grouped by the leading digits of their
 * "code", and the result is appended to the public lists on the UI thread in one step. Until that
 * step runs, the getters return empty lists and the lookup methods return "".
 */
package io.influx.emall.model;

import io.influx.library.basic.BasicApplication;
import io.influx.library.utils.FileUtils;
import io.influx.library.utils.JsonUtils;
import io.influx.library.utils.ThreadPoolUtils;
import io.influx.library.web.HttpRequest;
import io.influx.library.web.listener.impl.StringHttpRequestListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Map;

public class CityModel {

    private interface DecodeListener {
        void onComplete();
    }

    /**
     * Created lazily by getMy; the first call therefore also starts the background load.
     */
    public static CityModel my = null;

    /**
     * The three nested lists share index positions: city j of province i has its districts at
     * districtList.get(i).get(j).
     */
    private ArrayList<String> provinceList = new ArrayList<String>();
    private ArrayList<ArrayList<String>> cityList = new ArrayList<ArrayList<String>>();
    private ArrayList<ArrayList<ArrayList<String>>> districtList = new ArrayList<ArrayList<ArrayList<String>>>();
    /**
     * Raw records parsed by Gson, each a Map with "code" and "name" strings; they are consumed
     * during grouping and set to null afterwards.
     */
    private ArrayList<Map> pList = new ArrayList<Map>();
    private ArrayList<Map> cList = new ArrayList<Map>();
    private ArrayList<Map> dList = new ArrayList<Map>();

    private CityModel() {
        decodeNewCitiesJson();
    }

    public static CityModel getMy() {
        if (my == null) {
            my = new CityModel();
        }
        return my;
    }

    /**
     * Reads the cities.json asset line by line into one string, parses it into a Map and appends
     * the result through decodeCitiesList. It does not clear the three lists first, so its entries
     * add to anything already in them.
     */
    public void getCitiesJson() {
        InputStream is = null;
        BufferedReader ir = null;
        String line;
        StringBuffer sb = new StringBuffer();
        try {
            is = FileUtils.loadFileFromAsset("cities.json");
            ir = new BufferedReader(new InputStreamReader(is));
            while ((line = ir.readLine()) != null) {
                sb.append(line);
            }
            Map cities = null;
            if (sb != null && sb.length() > 0) {
                cities = JsonUtils.getGson().fromJson(sb.toString(), Map.class);
                decodeCitiesList(cities);
            }
        } catch (Exception ex) {
            // Any failure, including a missing asset or bad JSON, is rethrown as a
            // RuntimeException that carries only the original message.
            throw new RuntimeException(ex.getMessage());
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (ir != null) {
                    ir.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects a "citylist" array in which each province object holds "p" (its name) and "c" (its
     * cities); each city has "n" (its name) and "a" (areas whose names are under "s"). A missing
     * or empty "c" still adds the province with empty city and district lists, which keeps the
     * indexes aligned.
     */
    private void decodeCitiesList(Map cities) {
        ArrayList<Map> mapList = (ArrayList<Map>) cities.get("citylist");
        if (mapList != null && mapList.size() > 0) {
            for (int i = 0; i < mapList.size(); i++) {
                ArrayList<Map> cMapList = (ArrayList<Map>) mapList.get(i).get("c");
                ArrayList<String> cList = new ArrayList<String>();
                ArrayList<ArrayList<String>> aaList = new ArrayList<ArrayList<String>>();
                if (cMapList != null && cMapList.size() > 0) {
                    for (int j = 0; j < cMapList.size(); j++) {
                        ArrayList<Map> aMapList = (ArrayList<Map>) cMapList.get(j).get("a");
                        ArrayList<String> aList = new ArrayList<String>();
                        if (aMapList != null && aMapList.size() > 0) {
                            for (int k = 0; k < aMapList.size(); k++) {
                                aList.add((String) aMapList.get(k).get("s"));
                            }
                        }
                        // Added even when the city has no "a" entries, so
                        // districtList.get(i).get(j) exists for every city j.
                        aaList.add(aList);
                        String strCity = (String) cMapList.get(j).get("n");
                        // Appends 市 unless the name already ends in 区, 乡, 县 or 市. For example, a
                        // name ending in 县 is kept unchanged.
                        if(!strCity.endsWith("区")&&!strCity.endsWith("乡") && !strCity.endsWith("县")&&!strCity.endsWith("市") ){
                            strCity+="市";
                        }
                        cList.add(strCity);
                    }
                }
                provinceList.add((String) mapList.get(i).get("p"));
                cityList.add(cList);
                districtList.add(aaList);
            }
        }
    }


    /**
     * The grouping below matches records by code prefix. For example, province code "120000" gives
     * the key "12", city "120300" gives "1203" and matches it, and district "120301" gives "1203"
     * and lands under that city. Provinces and cities keep the order in which they appear in the
     * source arrays.
     */
    public void decodeNewCitiesJson() {
        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                requsetCitisJson();
                final ArrayList<String> provinces = new ArrayList<String>();
                final ArrayList<ArrayList<String>> cities = new ArrayList<ArrayList<String>>();
                final ArrayList<ArrayList<ArrayList<String>>> districts = new ArrayList<ArrayList<ArrayList<String>>>();

                for (int i = 0; i < pList.size(); i++) {
                    // Only the first two characters identify a province, so each code string must
                    // be at least that long; city and district codes need at least four.
                    String pCode = ((String) pList.get(i).get("code")).substring(0, 2);

                    provinces.add((String) pList.get(i).get("name"));
                    ArrayList<String> cclist = new ArrayList<String>();
                    ArrayList<ArrayList<String>> ddList = new ArrayList<ArrayList<String>>();
                    for (int j = 0; j < cList.size(); j++) {
                        String cCode = ((String) cList.get(j).get("code")).substring(0, 4);
                        if (cCode.substring(0, 2).equals(pCode)) {
                            cclist.add((String) cList.get(j).get("name"));
                            // Matched cities and districts are removed from the source lists so
                            // later provinces scan fewer entries. The index is then stepped back
                            // so the element that shifted into slot j is not skipped.
                            cList.remove(j);
                            j--;

                            ArrayList<String> dddlist = new ArrayList<String>();
                            for (int k = 0; k < dList.size(); k++) {
                                String dCode = ((String) dList.get(k).get("code")).substring(0, 4);
                                if (dCode.equals(cCode)) {
                                    dddlist.add((String) dList.get(k).get("name"));
                                    dList.remove(k);
                                    k--;
                                }
                            }
                            ddList.add(dddlist);
                        }

                    }
                    cities.add(cclist);
                    districts.add(ddList);
                }

                // The raw lists are dropped once grouping is done.
                pList = null;
                cList = null;
                dList = null;
                //解析完在主线程里一起加进列表，界面不会读到解析到一半的列表
                BasicApplication.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        provinceList.addAll(provinces);
                        cityList.addAll(cities);
                        districtList.addAll(districts);
                    }
                });
            }
        });
    }

    /**
     * Sends the three requests in a nested chain: the city request is issued only from the
     * province success callback, and the district request only from the city success callback.
     * When the chain completes, the three raw lists hold Gson's parse of each response, meaning
     * lists of string-keyed maps.
     */
    private void requsetCitisJson() {
        HttpRequest provinceHr = new HttpRequest("GET", "http://regions.example/resource/regiondata/province/data.js", null);
        HttpRequest cityHr = new HttpRequest("GET", "http://regions.example/resource/regiondata/city/data.js", null);
        HttpRequest districtHr = new HttpRequest("GET", "http://regions.example/resource/regiondata/district/data.js", null);
        provinceHr.syncSend(new StringHttpRequestListener() {
            @Override
            public void onSuccess(HttpURLConnection connection) throws Exception {
                super.onSuccess(connection);
                pList = JsonUtils.getGson().fromJson(result, ArrayList.class);

                cityHr.syncSend(new StringHttpRequestListener() {
                    @Override
                    public void onSuccess(HttpURLConnection connection) throws Exception {
                        super.onSuccess(connection);
                        cList = JsonUtils.getGson().fromJson(result, ArrayList.class);

                        districtHr.syncSend(new StringHttpRequestListener() {
                            @Override
                            public void onSuccess(HttpURLConnection connection) throws Exception {
                                super.onSuccess(connection);
                                dList = JsonUtils.getGson().fromJson(result, ArrayList.class);
                            }

                            @Override
                            public void onError(Exception e) {
                                super.onError(e);
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
            }
        });

        // If any of the three lists is empty after the network step, all three are replaced from
        // the newcitiesjson.json asset, whose top-level "province", "city" and "district" arrays
        // use the same record shape.
        if (pList.size() <= 0 || cList.size() <= 0 || dList.size() <= 0) {
            InputStream is = null;
            BufferedReader ir = null;
            String line;
            StringBuffer sb = new StringBuffer();

            try {
                is = FileUtils.loadFileFromAsset("newcitiesjson.json");
                ir = new BufferedReader(new InputStreamReader(is));
                while ((line = ir.readLine()) != null) {
                    sb.append(line);
                }
                Map cities = null;
                if (sb != null && sb.length() > 0) {
                    cities = JsonUtils.getGson().fromJson(sb.toString(), Map.class);
                    pList = (ArrayList<Map>) cities.get("province");
                    cList = (ArrayList<Map>) cities.get("city");
                    dList = (ArrayList<Map>) cities.get("district");
                }
            } catch (Exception ex) {
                throw new RuntimeException(ex.getMessage());
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (ir != null) {
                        ir.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public ArrayList<String> getProvinceList() {
        return provinceList;
    }

    public ArrayList<ArrayList<String>> getCityList() {
        return cityList;
    }

    public ArrayList<ArrayList<ArrayList<String>>> getDistrictList() {
        return districtList;
    }

    /**
     * Joins the three names with no separator. For example, (0, 1, 2) gives provinceList[0] +
     * cityList[0][1] + districtList[0][1][2]. A level whose list is still empty contributes "",
     * while an index past the end of a non-empty list throws IndexOutOfBoundsException.
     */
    public String getCityTextByNum(int province, int city, int district) {
        String strProvince = "";
        String strCity = "";
        String strDistrict = "";

        if (provinceList != null && provinceList.size() > 0) {
            strProvince = provinceList.get(province);
        }

        if ((cityList != null && cityList.size() > 0) && (cityList.get(province) != null && cityList.get(province).size() > 0)) {
            strCity = cityList.get(province).get(city);
        }

        if (districtList != null && districtList.size() > 0 && districtList.get(province) != null && districtList.get(province).get(city) != null && districtList.get(province).get(city).size() > 0) {
            strDistrict = districtList.get(province).get(city).get(district);
        }
        return strProvince + strCity + strDistrict;
    }

    /**
     * Returns "" until the background load has filled provinceList.
     */
    public String getProvinceByNum(int province) {
        String strProvince = "";

        if (provinceList != null && provinceList.size() > 0) {
            strProvince = provinceList.get(province);
        }
        return strProvince;

    }

    /**
     * Returns "" while the city list, or that province's entry in it, is empty.
     */
    public String getCityByNum(int province, int city) {
        String strCity = "";

        if ((cityList != null && cityList.size() > 0) && (cityList.get(province) != null && cityList.get(province).size() > 0)) {
            strCity = cityList.get(province).get(city);
        }
        return strCity;
    }

    /**
     * Returns "" while the district list, or that city's entry in it, is empty.
     */
    public String getDistrictByNum(int province, int city, int district) {
        String strDistrict = "";
        if (districtList != null && districtList.size() > 0 && districtList.get(province) != null && districtList.get(province).get(city) != null && districtList.get(province).get(city).size() > 0) {
            strDistrict = districtList.get(province).get(city).get(district);
        }
        return strDistrict;
    }
}
