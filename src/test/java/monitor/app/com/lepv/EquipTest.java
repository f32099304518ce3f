package monitor.app.com.lepv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class EquipTest extends AppTest {

    JSONObject firstRow(String name, Object... args) throws Exception {
        // Takes the first row of a paged answer, which is the row at the requested offset.
        return answer(name, args).getJSONArray("rows").getJSONObject(0);
    }

    /** Logs in to the demo account and opens its station with the two inverters. */
    void openStation() throws Exception {
        start();
        js("demologin");
        // The equipment calls that follow act on the station selected here.
        js("sendstationlistid", "1");
    }

    @Test
    public void equipmentListPagesTheStationsEquipment() throws Exception {
        openStation();
        assertEquals(APP + "equiplist.html", js("gotoequiplist"));
        JSONObject first = answer("equiplist", 0, 1);
        assertEquals(2, first.getInt("total"));
        assertEquals("A1000001", first.getJSONArray("rows").getJSONObject(0).getString("SN"));
        assertEquals("B2000002", firstRow("equiplist", 1, 1).getString("SN"));
    }

    @Test
    public void addEquipmentByTypeBrandAndModel() throws Exception {
        openStation();
        assertEquals(2, answer("equipType").getInt("total"));
        JSONObject brands = answer("equipBrand", "1");
        assertEquals(2, brands.getInt("total"));
        assertEquals("Helio", brands.getJSONArray("rows").getJSONObject(1).getString("name"));
        assertEquals(10, firstRow("equipModel", "1", "2").getInt("size"));
        // The new inverter is appended after the two seeded ones, so it is the row at offset 2.
        assertEquals(APP + "equiplist.html", js("addEquip", "C3000003", "1", "2", "10", "3", "20", "south roof"));
        assertEquals("3", firstRow("equiplist", 2, 1).getString("phase"));
        assertEquals(APP + "equiplist.html", js("addEquip", "M4000004", "2", "3", "0", "3", null, null));
        // Five arguments select a different equiplist bridge method from the two-argument one
        // above; js tells them apart only by argument count.
        JSONObject meter = firstRow("equiplist", 1, 1, 2, 0, 20);
        assertFalse(meter.has("phase"));
        assertEquals("0", meter.getString("initPower"));
        assertEquals("", js("addEquip", "A1000001", "1", "1", "5", "1", "0", ""));
    }

    @Test
    public void equipmentDetailsAndItsTabs() throws Exception {
        openStation();
        assertEquals(APP + "equipdetail.html", js("equipdetail", "B2000002"));
        // Power is the latest reading's and dayEnergy sums the latest day's readings. Status 2
        // means B2000002's latest reading carries a fault code, even though its power is 0.
        JSONObject detail = answer("getequipdetail");
        assertEquals(0, detail.getDouble("power"), 0);
        assertEquals(0.5, detail.getDouble("dayEnergy"), 0);
        assertEquals(2, detail.getInt("status"));
        js("equipdetail", "A1000001");
        assertEquals(2600, answer("getequipdetail").getDouble("power"), 0);
        assertEquals(1, answer("getequipdetail").getInt("status"));
        // gotoequipdetail returns whichever tab was opened last: the export page after
        // gotoequipexport, and the detail page again after gotobackequipdetail.
        assertEquals(APP + "equipexport.html", js("gotoequipexport"));
        assertEquals(APP + "equipexport.html", js("gotoequipdetail"));
        assertEquals(APP + "equipdetail.html", js("gotobackequipdetail"));
        assertEquals(APP + "equipdetail.html", js("gotoequipdetail"));
    }

    @Test
    public void equipmentChartsGiveTheLatestDayOrTheChosenMonth() throws Exception {
        openStation();
        js("equipdetail", "A1000001");
        JSONArray latestDay = answer("equipchart").getJSONArray("rows");
        // With no arguments the chart covers the latest day, summed per hour: each key is the
        // first 13 characters of the time, as in "2026-12-11 09", and the values are powers.
        assertEquals("[{\"time\":\"2026-12-11 09\",\"value\":900},{\"time\":\"2026-12-11 12\",\"value\":2600}]",
                latestDay.toString());
        assertEquals("[{\"time\":\"2026-12-10\",\"value\":3},{\"time\":\"2026-12-11\",\"value\":3.5}]",
                answer("equipchart", "2", "2026-12", "2").getString("rows"));
        // The six-argument equipChart is a separate bridge method; given these arguments it is
        // expected to give the same latest-day rows.
        assertEquals(latestDay.toString(), answer("equipChart", 1, "A1000001", 1, "", 1, 1).getString("rows"));
    }

    @Test
    public void faultsSinceADate() throws Exception {
        openStation();
        js("equipdetail", "B2000002");
        // Times are compared as text, so every "2026-12-11 …" reading counts from "2026-12-11" but
        // falls before "2026-12-12", which leaves no faults.
        assertEquals("E017", firstRow("equipfault", "2026-12-11").getString("fault"));
        assertEquals(0, answer("equipfault", "2026-12-12").getInt("total"));
    }
}
