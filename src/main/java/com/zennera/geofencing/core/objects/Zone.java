/*
 * Models a named geofence zone as a list of latitude/longitude points plus a Mapbox polygon built
 * from those points, and offers static helpers that parse zones from JSON and test a location
 * against them. Parsing runs from parseZones to fromJson to the string constructor, which reads
 * coordinates through parseCoordinates and passes them to the list constructor, where the polygon
 * is built. Point tests go through containsPoint or findZoneContaining into isInAnyZone, which
 * drops zones with no usable ring before calling TurfJoins.inside. A boolean flag marks master
 * zones, which can be found, filtered out on parse, or removed from a list.
 */
package com.zennera.geofencing.core.objects;

import android.text.TextUtils;

import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.zennera.geofencing.ui.other.Statics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.mapbox.turf.TurfJoins;

public class Zone {
    private final String name;
    /**
     * Stored as passed, not copied, so getPoints returns the caller's own list; changing it later
     * does not change the polygon, which was built from a separate ring list.
     */
    private final ArrayList<LatLng> points;
    private final boolean master;
    private final String qrCode;
    /**
     * Assigned by buildPolygon during construction; a zone with no parsed points still gets a
     * polygon, but its outer ring is empty.
     */
    private Polygon polygon;

    /**
     * An empty, blank or malformed geocodeData string yields a zone with no points, which
     * isInAnyZone then skips.
     */
    public Zone(String name, String geocodeData, boolean master, String qrCode) {
        this(name, parseCoordinates(geocodeData), master, qrCode);
    }

    public ArrayList<LatLng> getPoints() {
        return points;
    }

    public int getZoneType() {
        return zoneType;
    }

    /**
     * Set only in the list constructor, always to 0, so in isInAnyZone an excluded type of 0
     * removes the first usable zone and any other value removes none.
     */
    private final int zoneType;

    public String getName() {
        return name;
    }

    // Returns a copy of the list without its first master zone.
    public static ArrayList<Zone> removeMasterZones(ArrayList<Zone> zones) {
        // Null and empty input is returned as the same reference, not a copy.
        if (zones == null || zones.size() == 0) return zones;
        // Works on a copy so the caller's list keeps its master zone.
        ArrayList<Zone> result = new ArrayList<>(zones);
        try {
            for (Iterator<Zone> iterator = result.iterator(); iterator.hasNext(); ) {
                Zone z = iterator.next();
                if (z != null && z.master) {
                    iterator.remove();
                    // Stops after the first match, so later master zones stay; for example,
                    // [A(master), B, C(master)] gives [B, C].
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Expects a JSON array of objects whose "lat" and "lng" values parse as doubles, e.g.
     * [{"lat":"1.5","lng":"2"}] gives one point (1.5, 2); null, blank or non-array input returns
     * an empty list, never null.
     */
    public static ArrayList<LatLng> parseCoordinates(String str) {
        if (TextUtils.isEmpty(str)) return new ArrayList<>();
        // Catches whitespace-only input, which TextUtils.isEmpty lets through.
        if (str.trim().equals("")) return new ArrayList<>();
        String jsonString = str.trim();
        if (!(Statics.isJson(jsonString) && Statics.isJsonArray(jsonString))) return new ArrayList<>();
        ArrayList<LatLng> result = new ArrayList<>();
        // A JSON error or a non-numeric value stops parsing but keeps the points read so far, so a
        // bad third entry leaves two points.
        try {
            JSONArray array = new JSONArray(jsonString);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                double latitude = Double.parseDouble(object.getString("lat"));
                double longitude = Double.parseDouble(object.getString("lng"));
                result.add(new LatLng(latitude, longitude));
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the first master zone in list order, or null when there is none or the list is null
     * or empty.
     */
    public static Zone findMasterZone(ArrayList<Zone> zones) {
        if (zones == null || zones.size() == 0) return null;
        for (Zone z : zones) {
            if (z != null && z.master) return z;
        }
        return null;
    }

    /**
     * Checks zones in list order, so where zones overlap the earlier one wins; returns null when
     * no zone contains the point.
     */
    public static Zone findZoneContaining(LatLng pt, ArrayList<Zone> zones) {
        if (zones == null || zones.size() == 0) return null;
        for (Zone zone : zones) {
            if (containsPoint(pt, zone)) return zone;
        }
        return null;
    }

    /**
     * Keeps master zones in the result.
     */
    public static ArrayList<Zone> parseZones(String jsonString) {
        return parseZones(jsonString, false);
    }

    /**
     * With ignoreMaster set, every master zone is dropped, unlike removeMasterZones, which drops
     * only the first.
     */
    public static ArrayList<Zone> parseZones(String jsonString, boolean ignoreMaster) {
        if (TextUtils.isEmpty(jsonString)) return new ArrayList<>();
        if (jsonString.trim().equals("")) return new ArrayList<>();
        String jsonStr = jsonString.trim();
        if (!(Statics.isJson(jsonStr) && Statics.isJsonArray(jsonStr))) return new ArrayList<>();
        ArrayList<Zone> zones = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(jsonStr);
            for (int i = 0; i < array.length(); i++) {
                // A non-object entry throws and ends the loop, keeping the zones already added.
                Zone zone = fromJson(array.getJSONObject(i));
                // fromJson returns null for an entry that lacks geocode_data or isMasterZone, so
                // that entry is skipped and parsing continues.
                if (zone != null && !(ignoreMaster && zone.master)) zones.add(zone);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return zones;
    }

    /**
     * Goes through isInAnyZone's polygon checks, so a null zone or one without points gives false.
     */
    public static boolean containsPoint(LatLng point, Zone zone) {
        final ArrayList<Zone> zones = new ArrayList<>();
        zones.add(zone);
        return isInAnyZone(point, zones);
    }

    public Polygon getPolygon() {
        return polygon;
    }

    /**
     * name and qr_code default to empty strings, while geocode_data and isMasterZone are required.
     */
    public static Zone fromJson(JSONObject object) {
        try {
            String name = object.optString("name", "");
            String geocodeData = object.getString("geocode_data");
            boolean isMasterZone = object.getBoolean("isMasterZone");
            String qrCode = object.optString("qr_code", "");
            return new Zone(name, geocodeData, isMasterZone, qrCode);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Skips zones without a usable polygon and, for each excluded type, the first zone of that type.
    public static boolean isInAnyZone(LatLng pt, ArrayList<Zone> zones, int... excludeTypes) {
        if (zones == null || zones.size() == 0) return false;
        ArrayList<Zone> filtered = new ArrayList<>(zones);
        for (Iterator<Zone> it = filtered.iterator(); it.hasNext(); ) {
            Zone z = it.next();
            boolean invalid = (z == null || z.getPolygon() == null);
            if (!invalid) {
                boolean empty = true;
                // A polygon counts as usable if any of its rings has at least one point.
                for (List<Point> ring : z.getPolygon().coordinates())
                    if (ring != null && ring.size() > 0) {
                        empty = false;
                        break;
                    }
                invalid = empty;
            }
            if (invalid) it.remove();
        }
        // Exclusion runs after invalid zones are removed, so it counts only usable zones.
        for (int excl : excludeTypes) {
            for (Iterator<Zone> it = filtered.iterator(); it.hasNext(); ) {
                if (it.next().getZoneType() == excl) {
                    it.remove();
                    break;
                }
            }
        }
        for (Zone zone : filtered)
            if (TurfJoins.inside(Point.fromLngLat(pt.longitude, pt.latitude), zone.getPolygon())) return true;
        return false;
    }

    public String getQrCode() {
        return qrCode;
    }


    public Zone(String name, ArrayList<LatLng> points, boolean master, String qrCode){
        this.zoneType = 0;
        // A null name becomes "", but qrCode is stored as given, so getQrCode can return null.
        this.name = (name == null)?"":name;
        this.points = (points == null)? new ArrayList<>():points;
        this.master = master;
        this.qrCode = qrCode;
        // Must run after points is assigned, since buildPolygon reads it through getPoints.
        this.buildPolygon();
    }

    private void buildPolygon(){
        List<List<Point>> polygonRings = new ArrayList<>();
        List<Point> outerRing = new ArrayList<>();
        for (LatLng p : getPoints())
            outerRing.add(Point.fromLngLat(p.longitude, p.latitude));
        // The polygon has a single outer ring and no holes, with the points in their parsed order.
        polygonRings.add(outerRing);
        this.polygon = Polygon.fromLngLats(polygonRings);
    }

}
