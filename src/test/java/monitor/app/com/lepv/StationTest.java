package monitor.app.com.lepv;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StationTest extends AppTest {

    /** The stationName of each row of the next station list. */
    String names() throws Exception {
        StringBuilder names = new StringBuilder();
        JSONArray rows = answer("stationlist", "0", "20").getJSONArray("rows");
        for (int i = 0; i < rows.length(); i++) {
            names.append(rows.getJSONObject(i).getString("stationName")).append(';');
        }
        return names.toString();
    }

    @Test
    public void stationListPagesAndSearchesTheUsersOwnStations() throws Exception {
        start();
        js("demologin");
        // Offset "1" with one row gives the second station, and total counts both before paging.
        JSONObject second = answer("stationlist", "1", "1");
        assertEquals(2, second.getInt("total"));
        assertEquals("Demo Barn", second.getJSONArray("rows").getJSONObject(0).getString("stationName"));
        JSONObject roof = answer("stationlist", "0", "1").getJSONArray("rows").getJSONObject(0);
        assertEquals(2, roof.getInt("status"));
        // dayPower is the energy of the latest day with readings, summed over the station's
        // equipment: 3.5 from A1000001 and 0.5 from B2000002 make 4.
        assertEquals(4, roof.getDouble("dayPower"), 0);
        assertEquals(APP + "stationlist.html", js("gotostationlist", "Roof", "", ""));
        assertEquals("Demo Roof;", names());
        // B2000002 belongs to station 1, Demo Roof, so the SN filter keeps only that station.
        js("gotostationlist", "", "B2000002", "");
        assertEquals("Demo Roof;", names());
        // Status "0" means none of the station's equipment has readings, which matches Demo Barn
        // only, since Demo Roof's status is 2.
        js("gotostationlist", "", "", "0");
        assertEquals("Demo Barn;", names());
        // A new start logged in as the installer shows that the list is scoped to the account.
        start();
        js("login", INSTALLER, "install-pwd");
        assertEquals("", names());
    }

    @Test
    public void registerAStationUnlessAnInstaller() throws Exception {
        start();
        js("login", INSTALLER, "install-pwd");
        // An installer's account gets "" and this toast instead of the registration page.
        assertEquals("", js("gotostationsign"));
        assertEquals("安装商或集成商不能直接注册电站！", ShadowToast.getTextOfLatestToast());
        js("demologin");
        assertEquals(APP + "stationsign.html", js("gotostationsign"));
        assertEquals(2, answer("timezone").getInt("total"));
        assertEquals("China", answer("areainfo", "0").getJSONArray("rows").getJSONObject(0).getString("name"));
        assertEquals("Jiangsu", answer("areainfo", "1").getJSONArray("rows").getJSONObject(0).getString("name"));
        assertEquals("", js("addStation", "{\"street\":\"3 Sun Road\"}"));
        // The new station is appended, so the list then shows it after the two demo stations.
        assertEquals("stationlist.html", js("addStation", "{\"stationName\":\"Field\",\"areaid\":\"3\",\"timezone\":\"1\"}"));
        assertEquals("Demo Roof;Demo Barn;Field;", names());
    }

    @Test
    public void stationOverviewIsComputedFromTheReadings() throws Exception {
        start();
        js("demologin");
        // Station 0 is not one of the demo account's stations, so no page opens; " 1", with its
        // leading space, still selects station 1.
        assertEquals("", js("sendstationlistid", "0"));
        assertEquals(APP + "stationview.html", js("sendstationlistid", " 1"));
        assertEquals("1 Sun Road", answer("stationdetail").getString("street"));
        JSONObject overview = answer("overview_1");
        // Each value is summed over the station's two inverters: power 2600 + 0 from the latest
        // readings, and dayEnergy 3.5 + 0.5 from the latest day. totalEnergy adds each item's
        // initPower to every reading's energy.
        assertEquals(8, overview.getDouble("capacity"), 0);
        assertEquals(2600, overview.getDouble("power"), 0);
        assertEquals(4, overview.getDouble("dayEnergy"), 0);
        assertEquals(159.5, overview.getDouble("totalEnergy"), 0);
        // Hourly power summed over both inverters: A1000001's 900 at 09 is part of the 1500, and
        // the 2600 at 12 is A1000001's 2600 plus B2000002's 0.
        assertEquals("[{\"time\":\"2026-12-11 09\",\"value\":1500},{\"time\":\"2026-12-11 12\",\"value\":2600}]",
                answer("overview_2").getString("rows"));
        assertEquals("Sunny", answer("weather").getString("weather"));
        js("sendstationlistid", "2");
        // Station 2 gets no weather answer, so success is false.
        assertEquals(false, answer("weather").getBoolean("success"));
    }

    @Test
    public void stationChartsGiveTheLatestDayOrTheChosenMonth() throws Exception {
        start();
        js("demologin");
        js("sendstationlistid", "1");
        // With no arguments the station chart falls back to the latest day per hour, the same rows
        // as overview_2.
        assertEquals(answer("overview_2").getString("rows"), answer("stationchart").getString("rows"));
        // The month chart sums powers per day: on the 11th, 900 + 2600 + 600 + 0 = 4100.
        assertEquals("[{\"time\":\"2026-12-10\",\"value\":5900},{\"time\":\"2026-12-11\",\"value\":4100}]",
                answer("stationchart", "2", "2026-12").getString("rows"));
    }

    @Test
    public void mapPageGetsTheStationsFields() throws Exception {
        start();
        js("demologin");
        assertEquals(APP + "stationmap.html",
                js("gotostationmap", "Demo Roof", DEMO, " 1", "4", "2", "1 Sun Road", "32.06", "118.79", ""));
        JSONObject map = answer("stationMap");
        assertEquals("Demo Roof", map.getString("stationName"));
        assertEquals("118.79", map.getString("mstationLng"));
        assertEquals(1, controller.get().nowstationid);
    }

    @Test
    public void stationOwnerInfo() throws Exception {
        start();
        js("login", INSTALLER, "install-pwd");
        assertEquals(INSTALLER, js("getstationemail"));
        // gotostationuser remembers the owner's address, and stationUser then answers with that
        // user's name and email.
        assertEquals(APP + "stationuser.html", js("gotostationuser", DEMO));
        assertEquals("demo", answer("stationUser").getString("name"));
        assertEquals(DEMO, answer("stationUser").getString("email"));
    }
}
